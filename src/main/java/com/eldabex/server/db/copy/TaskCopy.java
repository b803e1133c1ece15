/*
 * Declares a single method that copies a task's data from one task id to a new task id.
 */
package com.eldabex.server.db.copy;

import com.eldabex.server.db.DbShell;

public interface TaskCopy {
	int copyTask(DbShell shell, int task_id, int task_id_new);
}

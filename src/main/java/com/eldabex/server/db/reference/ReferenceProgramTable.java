/*
 * Adds a program hook keyed by customer and task ids; ReferenceRectTable builds on it.
 */
package com.eldabex.server.db.reference;

import com.eldabex.server.db.DbShell;

public interface ReferenceProgramTable extends ReferenceTaskTable {
	int beforeProgramRemove(DbShell shell, int cstm_id, int task_id);
}

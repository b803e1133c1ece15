/*
 * Adds a rect hook keyed by customer, task and program, and inherits the program, task and
 * customer hooks.
 */
package com.eldabex.server.db.reference;

import com.eldabex.server.db.DbShell;

public interface ReferenceRectTable extends ReferenceProgramTable {
	int beforeRectRemove(DbShell shell, int cstm_id, int task_id,
			int program_id);
}

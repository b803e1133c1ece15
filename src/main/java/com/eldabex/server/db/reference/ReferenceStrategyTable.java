/*
 * Adds a strategy hook keyed by customer and task, on top of the inherited task and customer
 * hooks.
 */
package com.eldabex.server.db.reference;

import com.eldabex.server.db.DbShell;

public interface ReferenceStrategyTable extends ReferenceTaskTable {
	int beforeStrategyRemove(DbShell shell, int cstm_id, int task_id);
}

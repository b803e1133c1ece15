/*
 * Adds a date-range hook keyed by customer and task, on top of the inherited task and customer
 * hooks.
 */
package com.eldabex.server.db.reference;

import com.eldabex.server.db.DbShell;

public interface ReferenceDateRangeTable extends ReferenceTaskTable {
	int beforeDateRangeRemove(DbShell shell, int cstm_id, int task_id);
}

/*
 * Adds a task hook keyed by customer id; the date-range, program and strategy interfaces extend it
 * directly.
 */
package com.eldabex.server.db.reference;

import com.eldabex.server.db.DbShell;

public interface ReferenceTaskTable extends ReferenceCustomerTable {
	int beforeTaskRemove(DbShell shell, int cstm_id);
}

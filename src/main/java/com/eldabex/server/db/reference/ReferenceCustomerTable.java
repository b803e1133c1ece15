/*
 * Declares a single hook taking a shell and customer id; the task and terminal interfaces extend
 * it.
 */
package com.eldabex.server.db.reference;

import com.eldabex.server.db.DbShell;

public interface ReferenceCustomerTable {
	int beforeCustomerRemove(DbShell shell, int cstm_id);
}

/*
 * Adds a terminal hook keyed by a long terminal id, next to the inherited customer hook.
 */
package com.eldabex.server.db.reference;

import com.eldabex.server.db.DbShell;

public interface ReferenceTerminalTable extends ReferenceCustomerTable {
	int beforeTerminalRemove(DbShell shell, long terminal_id);
}

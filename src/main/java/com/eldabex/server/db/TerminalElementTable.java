/*
 * Base for tables whose rows hang off a terminal device. It answers the ReferenceTerminalTable
 * callback by deleting every row for that customer and device from whichever table the subclass
 * names through getTableName.
 */
package com.eldabex.server.db;

import com.eldabex.server.db.reference.ReferenceTerminalTable;

abstract class TerminalElementTable extends CustomerElementTable implements ReferenceTerminalTable {

	@Override
	public int beforeTerminalRemove(DbShell shell, long dev_id) {

		// Both the shell's customer id and dev_id must be nonzero, so one call can never wipe rows
		// across customers or devices.
		if (shell.getCstmId() == 0)
			throw new IllegalArgumentException("invalid customer id!");
		
		if (dev_id == 0)
			throw new IllegalArgumentException("invalid device id!");
		
		// Both ids are numbers written straight into the statement text, so no parameter map is
		// passed and null is used.
		String delete = new StringBuilder("DELETE FROM ").append(getTableName()).append(" ")
				.append("WHERE CSTM_ID=").append(shell.getCstmId())
				.append(" AND DEV_ID=").append(dev_id)
				.toString();
		
		return shell.delete(delete, null);
	}
}

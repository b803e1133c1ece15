/*
 * Holds per-device terminal events for each customer. It offers a pass-through read mapped by
 * TerminalEventMapper and a purge of old events. Through its table name it also takes part in the
 * device-removal cleanup that TerminalElementTable provides.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.TerminalEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalEventTable extends TerminalElementTable {
	
	// CSTM_ID, DEV_ID, DATE_TIME, EVENT
	private static final String TABLE_NAME = "tb_terminal_event".intern();
	
	/**
	 * This name is what TerminalElementTable.beforeTerminalRemove deletes from when a device is
	 * removed.
	 */
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Runs caller-supplied SQL on the shell's connection; the query has to select DEV_ID,
	 * DATE_TIME and EVENT.
	 */
	public static List<TerminalEvent> readAll(DbShell shell,
			String sql, Map<String, Object> parameters) {
		return shell.getConnection().query(sql, parameters, new TerminalEventMapper());
	}
	
	/**
	 * Deletes one device's events that are strictly older than time, within the shell's customer.
	 * With time at 12:00, an 11:59 event is deleted and a 12:00 event is kept. A null time
	 * compares as SQL NULL, so no rows match.
	 */
	public static int remove(DbShell shell, long dev_id, Date time) {
		
		if (dev_id == 0)
			throw new IllegalArgumentException("invalid device id!");
		
		String delete = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID = :CSTM_ID "
				+ "AND DEV_ID = :DEV_ID AND DATE_TIME < :DATE_TIME ";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("DEV_ID", dev_id);
		parameters.put("DATE_TIME", time);
		
		return shell.delete(delete, parameters);
	}
}

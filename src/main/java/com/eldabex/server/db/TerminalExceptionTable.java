/*
 * Runs caller-supplied named-parameter queries through the shell's connection, mapping rows with
 * one of two row mappers, and deletes a device's tb_exception rows older than a cutoff, scoped to
 * the shell's customer id.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.TerminalException;
import com.eldabex.server.model.TerminalExp;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalExceptionTable extends CustomerElementTable {

	private static final String TABLE_NAME = "tb_exception";

	@Override protected String getTableName() {
		return TABLE_NAME;
	}

	public static List<TerminalException> readAll(DbShell shell, String query, Map<String, Object> params){
		return shell.getConnection().query(query, params, new TerminalExceptionMapper());
	}

	/**
	 * The query must return every column TerminalExpMapper reads.
	 */
	public static List<TerminalExp> readAllExp(DbShell shell, String query, Map<String, Object> params){
		return shell.getConnection().query(query, params, new TerminalExpMapper());
	}

	/**
	 * Deletes only rows strictly older than time, so a row stamped exactly at time stays; a zero
	 * dev_id throws before any SQL runs.
	 */
	public static int remove(DbShell shell, long dev_id, Date time) {
		if (dev_id == 0)
			throw new IllegalArgumentException("invalid device id!");
		
		final String delete = "DELETE FROM " + TABLE_NAME 
				+ " WHERE CSTM_ID = :CSTM_ID AND DEV_ID = :DEV_ID AND DATE_TIME < :DATE_TIME ";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("DEV_ID", dev_id);
		parameters.put("DATE_TIME",  time);
		return shell.delete(delete, parameters);
	}

}

/*
 * Turns one result-set row into a TerminalException. Besides DEV_ID, DATE_TIME and EVENT it needs
 * a NAME column holding the device name, so queries using it must supply that column as well.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.TerminalException;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class TerminalExceptionMapper implements RowMapper<TerminalException> {
	
	@Override
	public TerminalException mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		TerminalException terminalevent = new TerminalException();
		terminalevent.setDeviceId(rs.getLong("DEV_ID"));
		// NAME is read as the device name, so the query has to provide it, for instance by joining
		// a table that holds device names.
		terminalevent.setDeviceName(rs.getString("NAME"));
		terminalevent.setEventTime(rs.getTimestamp("DATE_TIME"));
		terminalevent.setEvent(rs.getInt("EVENT"));
		
		return terminalevent;
	}
}

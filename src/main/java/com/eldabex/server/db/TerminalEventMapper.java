/*
 * Turns one result-set row into a TerminalEvent from the DEV_ID, DATE_TIME and EVENT columns, so
 * every query using it has to select those labels.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.TerminalEvent;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class TerminalEventMapper implements RowMapper<TerminalEvent> {

	@Override
	public TerminalEvent mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		TerminalEvent terminalevent = new TerminalEvent();
		terminalevent.setDeviceId(rs.getLong("DEV_ID"));
		// DATE_TIME is read as a JDBC Timestamp, keeping time-of-day and not just the date.
		terminalevent.setEventTime(rs.getTimestamp("DATE_TIME"));
		terminalevent.setEvent(rs.getInt("EVENT"));
		
		return terminalevent;
	}
}

/*
 * Turns one result row into a TerminalExp, copying device id, name, event time and four counter
 * columns; a SQL NULL in an integer column arrives as 0 through JDBC getInt.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.TerminalExp;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class TerminalExpMapper implements RowMapper<TerminalExp> {

	@Override
	public TerminalExp mapRow(ResultSet rs, int rowNum) throws SQLException {

		TerminalExp terminalevent = new TerminalExp();
		terminalevent.setDeviceId(rs.getLong("DEV_ID"));
		terminalevent.setDeviceName(rs.getString("NAME"));
		// A NULL DATE_TIME yields a null event time.
		terminalevent.setEventTime(rs.getTimestamp("DATE_TIME"));
		terminalevent.setTimeExp(rs.getInt("TIME_EXP"));
		terminalevent.setPlayExp(rs.getInt("PLAY_EXP"));
		terminalevent.setOffExp(rs.getInt("POWER_EXP"));
		terminalevent.setResetExp(rs.getInt("RESET_EXP"));

        return terminalevent;
	}
}

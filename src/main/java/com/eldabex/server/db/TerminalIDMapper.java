/*
 * Builds a Terminal from only the DEV_ID column, leaving all other fields at their defaults, so a
 * query may select just that column.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Terminal;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

class TerminalIDMapper implements RowMapper<Terminal> {

	@Override
	public Terminal mapRow(ResultSet rs, int rowNum) throws SQLException {

		Terminal terminal = new Terminal();

		terminal.setDeviceId(rs.getLong("DEV_ID"));

        return terminal;
	}
}

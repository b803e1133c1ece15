package com.eldabex.server.db;

import com.eldabex.server.model.TodoTerminal;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads DEV_ID, NAME and DESCP of a tb_terminal_todo row; SQL passed to TodoTerminalTable.readAll
 * must name them. CSTM_ID is selected too but the model has no place for it.
 */
final class TodoTerminalMapper implements RowMapper<TodoTerminal> {

	@Override
	public TodoTerminal mapRow(ResultSet rs, int rowNum) throws SQLException {
		TodoTerminal terminal = new TodoTerminal();
		terminal.setDeviceId(rs.getLong("DEV_ID"));
		terminal.setDeviceName(rs.getString("NAME"));
		terminal.setDescription(rs.getString("DESCP"));
		return terminal;
	}
}

/*
 * Builds one new Config per result-set row by reading columns by label, so any query given this
 * mapper must select every column named here or JDBC throws SQLException.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Config;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Config mapper which can map records from result set into Config objects
 *
 */
final class ConfigMapper implements RowMapper<Config> {

	@Override
	public Config mapRow(ResultSet rs, int rowNum) throws SQLException {
		Config config = new Config();
		config.setConfigId(rs.getInt("CONFIG_ID"));
		config.setConfigName(rs.getString("NAME"));
		config.setDescription(rs.getString("DESCP"));
		
		config.setConfigXml(rs.getString("CONFIG_XML"));
		config.setTodoXml(rs.getString("TODO_XML"));
		config.setModifyState(rs.getInt("MODIFY_STATE"));
		// VERSION is read as a timestamp, not a number; a SQL NULL here or in CREATE_TIME gives
		// null.
		config.setVersion(rs.getTimestamp("VERSION"));
		
		config.setCreateTime(rs.getTimestamp("CREATE_TIME"));
		config.setCreateUser(rs.getString("CREATE_USER"));
		
		return config;
	}

}

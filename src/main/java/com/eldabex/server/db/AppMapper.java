/*
 * Spring JDBC row mapper that builds an App from one result row by column name. Any query using it
 * must select all seven columns it reads.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.App;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class AppMapper implements RowMapper<App> {

	@Override
	public App mapRow(ResultSet rs, int row_num) throws SQLException {
		
		App app = new App();
		app.setAppVersion(rs.getString("VERSION"));
		app.setAppName(rs.getString("NAME"));
		app.setDescription(rs.getString("DESCP"));
		// A SQL NULL in SIZE or SUM comes back as 0 from getInt and getLong.
		app.setSize(rs.getInt("SIZE"));
		app.setCheckSum(rs.getLong("SUM"));
		app.setImportTime(rs.getTimestamp("IMPORT_TIME"));
		app.setImportUser(rs.getString("IMPORT_USER"));
		return app;
	}
}

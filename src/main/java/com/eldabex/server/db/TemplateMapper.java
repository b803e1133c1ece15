/*
 * Builds one Template per result row, column by column; the query must supply all ten columns read
 * here, MAIN_RECT and CATEGORY among them.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Template;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class TemplateMapper implements RowMapper<Template> {

	@Override
	public Template mapRow(ResultSet rs, int rowNum) throws SQLException {
		Template p = new Template();
		p.setTempId(rs.getInt("TMPLT_ID"));
		p.setTempName(rs.getString("NAME"));
		p.setTempDesc(rs.getString("DESCP"));
		p.setCategory(rs.getString("CATEGORY"));
		p.setWidth(rs.getInt("WIDTH"));
		p.setHeight(rs.getInt("HEIGHT"));
		p.setMainRect(rs.getInt("MAIN_RECT"));
		p.setState(rs.getInt("STATE"));
		p.setCreateTime(rs.getTimestamp("CREATE_TIME"));
		p.setCreateUser(rs.getString("CREATE_USER"));
		return p;
	}

}

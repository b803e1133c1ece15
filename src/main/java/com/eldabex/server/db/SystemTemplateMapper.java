/*
 * Turns one row of a system template query into a SystemTemplate by reading columns by label.
 * Every SELECT given to it must supply TMPLT_ID, NAME, DESCP, CATEGORY, WIDTH, HEIGHT, MAIN_RECT,
 * STATE, CREATE_TIME and CREATE_USER, and SQL NULL in an int column arrives as 0 through JDBC
 * getInt.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.SystemTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * {@link SystemTemplate}映射
 *
 */
final class SystemTemplateMapper implements RowMapper<SystemTemplate>{
	@Override public SystemTemplate mapRow(ResultSet rs,int rowNum)throws SQLException{
		SystemTemplate temp=new SystemTemplate();
		temp.setTempId(rs.getInt("TMPLT_ID"));
		temp.setTempName(rs.getString("NAME"));
		temp.setTempDesc(rs.getString("DESCP"));
		temp.setCategory(rs.getString("CATEGORY"));
		temp.setWidth(rs.getInt("WIDTH"));
		temp.setHeight(rs.getInt("HEIGHT"));
		temp.setMainRect(rs.getInt("MAIN_RECT"));
		temp.setState(rs.getInt("STATE"));
		temp.setCreateTime(rs.getTimestamp("CREATE_TIME"));
		temp.setCreateUser(rs.getString("CREATE_USER"));
		return temp;
	}
}

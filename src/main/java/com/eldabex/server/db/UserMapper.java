package com.eldabex.server.db;

import com.eldabex.server.model.User;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads USER_ID, NAME, PASSWORD, DESCP and CREATE_TIME of a tb_user row. PASSWORD is copied as
 * stored.
 */
final class UserMapper implements RowMapper<User> {

	@Override
	public User mapRow(ResultSet rs, int rowNum) throws SQLException {
		User user = new User();
		user.setUserId(rs.getInt("USER_ID"));
		user.setUserName(rs.getString("NAME"));
		user.setPassword(rs.getString("PASSWORD"));
		user.setDescription(rs.getString("DESCP"));
		user.setCreateTime(rs.getTimestamp("CREATE_TIME"));
		return user;
	}
}

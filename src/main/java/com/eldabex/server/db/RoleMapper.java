/*
 * Builds a Role from one tb_role row, copying id, name, description and the two creation columns.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Role;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads ROLE_ID, NAME, DESCP, CREATE_TIME and CREATE_USER of a tb_role row.
 */
final class RoleMapper implements RowMapper<Role> {

	@Override
	public Role mapRow(ResultSet rs, int rowNum) throws SQLException {
		Role role = new Role();
		role.setRoleId(rs.getInt("ROLE_ID"));
		role.setRoleName(rs.getString("NAME"));
		role.setDescription(rs.getString("DESCP"));
		// getTimestamp keeps the time of day and returns null for a NULL column, so createTime is
		// then null.
		role.setCreateTime(rs.getTimestamp("CREATE_TIME"));
		role.setCreateUser(rs.getString("CREATE_USER"));
		return role;
	}
}

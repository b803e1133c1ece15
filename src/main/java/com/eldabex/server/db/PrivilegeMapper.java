/*
 * Builds a Privilege from one tb_privilege row; NAME becomes the privilege name and DESCP the
 * description.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Privilege;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads PRIVILEGE_ID, NAME and DESCP of a tb_privilege row.
 */
final class PrivilegeMapper implements RowMapper<Privilege> {

	@Override
	public Privilege mapRow(ResultSet rs, int rowNum) throws SQLException {
		Privilege privilege = new Privilege();
		// A NULL PRIVILEGE_ID reads as 0 under JDBC getInt.
		privilege.setPrivilegeId(rs.getInt("PRIVILEGE_ID"));
		privilege.setPrivilegeName(rs.getString("NAME"));
		privilege.setDescription(rs.getString("DESCP"));
		return privilege;
	}
}

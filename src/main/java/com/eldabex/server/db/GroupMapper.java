/*
 * Builds a Group from one row, reading columns by the alias labels that the SELECTs in GroupTable
 * produce.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Group;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * The data mapper for group
 *
 */
final class GroupMapper implements RowMapper<Group> {
		public Group mapRow(ResultSet rs, int rowNum) throws SQLException {
			Group group = new Group();
			group.setGroupId(rs.getInt("GROUP_ID"));
			group.setGroupName(rs.getString("NAME"));
			group.setDescription(rs.getString("DESCP"));
			// getInt yields 0 for SQL NULL, so a root group gets parent id 0, the value
			// GroupTable.exist treats as no parent.
			group.setParentId(rs.getInt("PARENT_ID"));
			group.setParentName(rs.getString("PARENT_NAME"));
			group.setDepth(rs.getInt("DEPTH"));
			group.setChildNum(rs.getInt("SUB_NUM"));
			group.setDeviceNum(rs.getInt("DEV_NUM"));
			group.setCreateTime(rs.getTimestamp("CREATE_TIME"));
			group.setCreateUser(rs.getString("CREATE_USER"));
			return group;
		}
}

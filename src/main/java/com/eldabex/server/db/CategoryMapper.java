/*
 * Row mapper that builds a Category from one result row by column name. Queries using it must
 * alias the parent's name as PARENT_NAME and select the other eight columns it reads.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Category;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class CategoryMapper implements RowMapper<Category> {

	@Override
	public Category mapRow(ResultSet rs, int row_num) throws SQLException {
		
		Category category = new Category();

		category.setCategoryId(rs.getInt("CAT_ID"));
		category.setCategoryName(rs.getString("NAME"));
		category.setDescription(rs.getString("DESCP"));
		
		// A NULL PARENT_ID reads back as 0 through getInt, matching the 0 that CategoryTable
		// treats as no parent.
		category.setParentId(rs.getInt("PARENT_ID"));
		category.setParentName(rs.getString("PARENT_NAME"));
		category.setDepth(rs.getInt("DEPTH"));		
		
		category.setChildNum(rs.getInt("SUB_NUM"));
		category.setCreateTime(rs.getTimestamp("CREATE_TIME"));
		category.setCreateUser(rs.getString("CREATE_USER"));
		
		return category;
	}
}

/*
 * Turns one row of the category queries into a SourceCategory, reading the column labels that the
 * joined selects in SourceCategoryTable assign.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.SourceCategory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class SourceCategoryMapper implements RowMapper<SourceCategory> {
    @Override
    public SourceCategory mapRow(ResultSet rs, int rowNum) throws SQLException {
        SourceCategory category = new SourceCategory();
        category.setCategoryId(rs.getInt("CAT_ID"));
        category.setCategoryName(rs.getString("NAME"));
        category.setDescription(rs.getString("DESCP"));
        // ResultSet.getInt gives 0 for SQL NULL, so a top-level category comes back with parent id
        // 0; PARENT_NAME is null for it because of the left join.
        category.setParentId(rs.getInt("PARENT_ID"));
        category.setParentName(rs.getString("PARENT_NAME"));
        category.setDepth(rs.getInt("DEPTH"));
        category.setChildNum(rs.getInt("SUB_NUM"));
        category.setCreateTime(rs.getTimestamp("CREATE_TIME"));
        category.setCreateUser(rs.getString("CREATE_USER"));
        return category;
    }
}

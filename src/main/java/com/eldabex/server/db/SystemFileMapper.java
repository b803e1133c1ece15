/*
 * Maps one result row with system-file columns into a new SystemFile, copying each column into its
 * setter.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.SystemFile;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class SystemFileMapper implements RowMapper<SystemFile> {

    @Override
    public SystemFile mapRow(ResultSet rs, int rst_no) throws SQLException {

        SystemFile file = new SystemFile();
        // JDBC getInt and getLong return 0 for SQL NULL, so a NULL CAT_ID, SIZE, SUM or USE_COUNT
        // reads as 0. NULL timestamps and strings stay null.
        file.setFileId(rs.getLong("FILE_ID"));
        file.setFileName(rs.getString("NAME"));
        file.setDescription(rs.getString("DESCP"));
        file.setCategoryId(rs.getInt("CAT_ID"));
        file.setType(rs.getInt("TYPE"));
        file.setSize(rs.getLong("SIZE"));
        file.setCheckSum(rs.getLong("SUM"));
        file.setUploadTime(rs.getTimestamp("UPLOAD_TIME"));
        file.setUploadUser(rs.getString("UPLOAD_USER"));
        file.setCheckTime(rs.getTimestamp("CHECK_TIME"));
        file.setCheckUser(rs.getString("CHECK_USER"));
        file.setVender(rs.getString("VENDER"));
        file.setUseCount(rs.getInt("USE_COUNT"));
        file.setCheckState(rs.getInt("CHECK_STATE"));

        return  file;
    }
}

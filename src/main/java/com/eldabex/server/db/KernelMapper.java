/*
 * Turns one tb_kernel result row into a Kernel by column label, so any query given this mapper
 * must select all seven columns from VERSION to IMPORT_USER. JDBC yields 0 for a NULL SIZE or SUM.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Kernel;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class KernelMapper implements RowMapper<Kernel> {

    @Override
    public Kernel mapRow(ResultSet rs, int rowNum) throws SQLException {

        Kernel kernel = new Kernel();
        kernel.setKernelVersion(rs.getString("VERSION"));
        kernel.setKernelName(rs.getString("NAME"));
        kernel.setDescription(rs.getString("DESCP"));
        kernel.setSize(rs.getInt("SIZE"));
        kernel.setCheckSum(rs.getLong("SUM"));
        kernel.setImportTime(rs.getTimestamp("IMPORT_TIME"));
        kernel.setImportUser(rs.getString("IMPORT_USER"));

        return kernel;
    }
}

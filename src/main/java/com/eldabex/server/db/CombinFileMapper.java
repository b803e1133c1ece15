/*
 * Turns each row of a combin-file query into a new CombinFile by reading columns by label;
 * CombinFileTable's read queries alias f.NAME and f.DESCP so these labels match.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.CombinFile;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * combin file mapper to map records from result set into CombinFile objects
 *
 */
final class CombinFileMapper implements RowMapper<CombinFile> {

	@Override
	public CombinFile mapRow(ResultSet rs, int rowNum) throws SQLException {
		CombinFile cfile = new CombinFile();		
		cfile.setFileId(rs.getLong("FILE_ID"));
		cfile.setFileName(rs.getString("NAME"));  
		cfile.setDescription(rs.getString("DESCP")); 
		cfile.setType(rs.getInt("TYPE"));
		// getLong and getInt give 0 when the column is SQL NULL, so a missing value reads as 0.
		cfile.setSize(rs.getLong("SIZE"));
		cfile.setCheckSum(rs.getLong("SUM"));
		cfile.setSegmentId(rs.getLong("SEGMENT_ID"));
		
		return cfile;
	}

}

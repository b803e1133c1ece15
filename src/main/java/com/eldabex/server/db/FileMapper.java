/*
 * Maps one row of a file query to a File, reading every column by its label, so the query must
 * alias the category name as CAT_NAME. Unlike DustbinFileMapper, it reads CHECK_STATE from the row
 * and sets no customer fields.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.File;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * 文件映射类
 * 
 */
final class FileMapper implements RowMapper<File> {
	/**
	 * 映射函数
	 * 
	 * @param rs
	 *            结果集
	 * @param rowNum
	 *            记录编号
	 * @return 映射后的File对象
	 */
	@Override
	public File mapRow(ResultSet rs, int rowNum) throws SQLException {
		// 构造对象
		File file = new File();
		file.setFileId(rs.getLong("FILE_ID"));
		file.setFileName(rs.getString("NAME"));
		file.setDescription(rs.getString("DESCP"));
		// getInt yields 0 for a NULL CAT_ID, as in a file that restore brought back with its
		// category cleared.
		file.setCategoryId(rs.getInt("CAT_ID"));
		file.setCategoryName(rs.getString("CAT_NAME"));

		file.setType(rs.getInt("TYPE"));
		file.setSize(rs.getLong("SIZE"));
		file.setCheckSum(rs.getLong("SUM"));
		file.setSegmentNum(rs.getInt("SEGMENT_NUM"));
		file.setFlag(rs.getInt("FLAG"));
		file.setUploadTime(rs.getTimestamp("UPLOAD_TIME"));
		file.setUploadUser(rs.getString("UPLOAD_USER"));
		file.setCheckTime(rs.getTimestamp("CHECK_TIME"));
		file.setCheckUser(rs.getString("CHECK_USER"));
		file.setVender(rs.getString("VENDER"));
		file.setUseCount(rs.getInt("USE_COUNT"));
		file.setCheckState(rs.getInt("CHECK_STATE"));

		return file;
	}
}

/*
 * Maps one row of a recycle-bin query to a DustbinFile, reading every column by its label. It
 * needs the caller's SELECT to provide aliases such as CSTM_NAME and CAT_NAME, which the read and
 * readAll queries in FileDustbinTable supply through joins.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.DustbinFile;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * 文件回收站映射类
 * 
 */
final class DustbinFileMapper implements RowMapper<DustbinFile> {
	/**
	 * 映射函数
	 * 
	 * @param rs
	 *            结果集
	 * @param rowNum
	 *            记录编号
	 * @return 映射后的DustbinFile对象
	 */
	@Override
	public DustbinFile mapRow(ResultSet rs, int rowNum) throws SQLException {
		// 构造对象
		DustbinFile file = new DustbinFile();
		file.setCstmId(rs.getInt("CSTM_ID"));
		// CSTM_NAME and CAT_NAME come from LEFT JOINs in those queries, so they are null when no
		// matching customer or category row exists.
		file.setCstmName(rs.getString("CSTM_NAME"));
		file.setFileId(rs.getLong("FILE_ID"));
		file.setFileName(rs.getString("NAME"));
		file.setDescription(rs.getString("DESCP"));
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
		// 回收站表中没有核查状态列, 固定置为1
		file.setCheckState(1);

		return file;
	}
}

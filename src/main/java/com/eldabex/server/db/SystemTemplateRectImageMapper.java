/*
 * Builds one SystemTemplateRectImage per result row by column label. The query must select
 * TMPLT_ID, RECT_ID, IMAGE_ID, SEQ, FILE_ID, FILE_NAME, PLAY_TIME, SWAP_STYLE, SWAP_TIME and
 * SCALE_STYLE under exactly these names.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.SystemTemplateRectImage;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * {@link SystemTemplateRectImage}映射
 *
 */
final class SystemTemplateRectImageMapper implements RowMapper<SystemTemplateRectImage>{
	@Override public SystemTemplateRectImage mapRow(ResultSet rs,int rowNum)throws SQLException{
		SystemTemplateRectImage rect=new SystemTemplateRectImage();
		rect.setTempId(rs.getInt("TMPLT_ID"));
		rect.setRectId(rs.getInt("RECT_ID"));
		rect.setImageId(rs.getInt("IMAGE_ID"));
		rect.setSeq(rs.getInt("SEQ"));
		// FILE_ID is read with getLong, unlike the other ids, which are read with getInt; as with
		// getInt, a SQL NULL yields 0.
		rect.setFileId(rs.getLong("FILE_ID"));
		rect.setFileName(rs.getString("FILE_NAME"));
		rect.setPlayTime(rs.getInt("PLAY_TIME"));
		rect.setSwapStyle(rs.getInt("SWAP_STYLE"));
		rect.setSwapTime(rs.getInt("SWAP_TIME"));
		rect.setScaleStyle(rs.getInt("SCALE_STYLE"));
		return rect;
	}
}

/*
 * Builds one TemplateRectImage per result row; the query must supply all ten columns read here,
 * including the FILE_NAME text.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.TemplateRectImage;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class TemplateRectImageMapper implements RowMapper<TemplateRectImage> {

	@Override
	public TemplateRectImage mapRow(ResultSet rs, int rowNum) throws SQLException {
		TemplateRectImage p = new TemplateRectImage();
		p.setTempId(rs.getInt("TMPLT_ID"));
		p.setRectId(rs.getInt("RECT_ID"));
		p.setImageId(rs.getInt("IMAGE_ID"));
		p.setSeq(rs.getInt("SEQ"));
		// FILE_ID is read as a long, unlike the other numeric columns, since file ids can exceed
		// the int range (see 0x7FFFFFFF in TaskFileView).
		p.setFileId(rs.getLong("FILE_ID"));
		p.setFileName(rs.getString("FILE_NAME"));
		p.setPlayTime(rs.getInt("PLAY_TIME"));
		p.setSwapStyle(rs.getInt("SWAP_STYLE"));
		p.setSwapTime(rs.getInt("SWAP_TIME"));
		p.setScaleStyle(rs.getInt("SCALE_STYLE"));
		return p;
	}
}

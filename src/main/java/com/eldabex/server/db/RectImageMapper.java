/*
 * Turns one joined result row into a RectImage by copying eleven named columns onto a new
 * instance; the queries in RectImageTable alias their columns to exactly these labels, including
 * FILE_NAME taken from the file table's NAME.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.RectImage;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row in the result set to an RectImage object.
 */
final class RectImageMapper implements RowMapper<RectImage> {

	@Override
	public RectImage mapRow(ResultSet rs, int rowNum) throws SQLException {
		RectImage rect = new RectImage();
		rect.setTaskId(rs.getInt("TASK_ID"));
		rect.setProgramId(rs.getInt("PRGM_ID"));
		rect.setRectId(rs.getInt("RECT_ID"));
		rect.setImageId(rs.getInt("IMAGE_ID"));
		rect.setSequenceNum(rs.getInt("SEQ"));
		// FILE_ID is read as a long because RectImageTable compares file ids against the largest
		// signed 32-bit value and treats ids above it separately.
		rect.setFileId(rs.getLong("FILE_ID"));
		rect.setFileName(rs.getString("FILE_NAME"));
		rect.setPlayTime(rs.getInt("PLAY_TIME"));
		rect.setSwapStyle(rs.getInt("SWAP_STYLE"));
		rect.setSwapTime(rs.getInt("SWAP_TIME"));
		rect.setScaleStyle(rs.getInt("SCALE_STYLE"));
		return rect;
	}
}

/*
 * Turns each result-set row into a new RectText, reading the identifiers and sequence number as
 * ints and the text as a string.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.RectText;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class RectTextMapper implements RowMapper<RectText> {
	/*
	 * (non-Javadoc)
	 * @see org.springframework.jdbc.core.RowMapper#mapRow(java.sql.ResultSet, int)
	 */
	@Override
	public RectText mapRow(ResultSet rs, int rowNum) throws SQLException {
		RectText rect = new RectText();
		// Columns are read by name, so each query using this mapper must select all six of them.
		rect.setTaskId(rs.getInt("TASK_ID"));
		rect.setProgramId(rs.getInt("PRGM_ID"));
		rect.setRectId(rs.getInt("RECT_ID"));
		rect.setTextId(rs.getInt("TEXT_ID"));
		rect.setSequenceNum(rs.getInt("SEQ"));
		rect.setText(rs.getString("TEXT"));
		return rect;
	}
}

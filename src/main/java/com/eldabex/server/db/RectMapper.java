/*
 * Builds a Rect from a row, letting the TYPE column choose the concrete instance through
 * RectType.getRect, then copying the shared id, name, layer, position and size columns onto it.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Rect;
import com.eldabex.server.model.RectType;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Map a row in the result set to an Rect object, which depends on current Rect type
 */
final class RectMapper implements RowMapper<Rect> {

	@Override
	public Rect mapRow(ResultSet rs, int rowNum) throws SQLException {
		// TYPE must be read before anything else, because the object being filled is created from
		// it.
		int type = rs.getInt("TYPE");
		Rect rect = RectType.getRect(type);
		
		rect.setTaskId(rs.getInt("TASK_ID"));
		rect.setProgramId(rs.getInt("PRGM_ID"));
		rect.setRectId(rs.getInt("RECT_ID"));
		rect.setRectName(rs.getString("NAME"));
		rect.setDescription(rs.getString("DESCP"));
		rect.setLayer(rs.getInt("LAYER"));
		rect.setRecType(type);
		rect.setPosX(rs.getInt("POS_X"));
		rect.setPosY(rs.getInt("POS_Y"));
		rect.setWidth(rs.getInt("WIDTH"));
		rect.setHeight(rs.getInt("HEIGHT"));

		// The raw DETAIL string is passed on last, after all the common fields have been set.
		rect._setDetail(rs.getString("DETAIL"));
		
		return rect;
	}
}

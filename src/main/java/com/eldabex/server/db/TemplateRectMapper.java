/*
 * Turns one result row of a template rect into a Rect. TYPE is read once, both to get the matching
 * instance from RectType.getRect and to store as its rect type, and the other columns fill in its
 * template and rect ids, name, description, layer, position, size and DETAIL string.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Rect;
import com.eldabex.server.model.RectType;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class TemplateRectMapper implements RowMapper<Rect> {
	@Override
	public Rect mapRow(ResultSet rs, int rowNum) throws SQLException {
		int type = rs.getInt("TYPE");
		Rect rect = RectType.getRect(type);
		rect.setTemplateId(rs.getInt("TMPLT_ID"));
		rect.setRectId(rs.getInt("RECT_ID"));
		rect.setRectName(rs.getString("NAME"));
		rect.setDescription(rs.getString("DESCP"));
		rect.setLayer(rs.getInt("LAYER"));
		rect.setRecType(type);
		rect.setPosX(rs.getInt("POS_X"));
		rect.setPosY(rs.getInt("POS_Y"));
		rect.setWidth(rs.getInt("WIDTH"));
		rect.setHeight(rs.getInt("HEIGHT"));
		rect._setDetail(rs.getString("DETAIL"));
		return rect;
	}
}

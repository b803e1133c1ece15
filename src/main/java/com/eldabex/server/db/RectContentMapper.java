/*
 * Builds a RectContent from one result row: ContentType.getRect creates the object from
 * CONTENT_TYPE and DETAIL, and then the key, sequence and file columns are copied onto it.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.ContentType;
import com.eldabex.server.model.RectContent;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class RectContentMapper implements RowMapper<RectContent> {
	@Override
	public RectContent mapRow(ResultSet rs, int rowNum) throws SQLException {
		int contentType = rs.getInt("CONTENT_TYPE");	//コンテントタイプ種別
		String detail = rs.getString("DETAIL");
		RectContent content = ContentType.getRect(contentType, detail);	//コンテントオブジェクト生成

		content.setTaskId(rs.getInt("TASK_ID"));
		content.setProgramId(rs.getInt("PRGM_ID"));
		content.setRectId(rs.getInt("RECT_ID"));
		content.setContentId(rs.getInt("CONTENT_ID"));
		content.setSequenceNum(rs.getInt("SEQ"));

		// FILE_ID is read with getLong, so a NULL file id reads as 0.
		content.setFileId(rs.getLong("FILE_ID"));
		content.setFileName(rs.getString("FILE_NAME"));

		content._setDetail(detail);	//データベースから読み出したデータで再設定する
		return content;
	}
}

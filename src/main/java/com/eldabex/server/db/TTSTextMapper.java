/*
 * Maps one row into a TTSText by column label. Queries using it must return TASK_ID, PRGM_ID,
 * TEXT_ID, SEQ, FILE_NAME, TEXT and DETAIL; PRGM_ID fills the program id and SEQ fills the
 * sequence number.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.TTSText;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * {@link TTSText}映射
 *
 */
final class TTSTextMapper implements RowMapper<TTSText>{
	@Override public TTSText mapRow(ResultSet rs,int rowNum)throws SQLException{
		TTSText ttsText=new TTSText();
		ttsText.setTaskId(rs.getInt("TASK_ID"));
		ttsText.setProgramId(rs.getInt("PRGM_ID"));
		ttsText.setTextId(rs.getInt("TEXT_ID"));
		ttsText.setSequenceNum(rs.getInt("SEQ"));
		ttsText.setFileName(rs.getString("FILE_NAME"));
		ttsText.setText(rs.getString("TEXT"));
		// DETAIL is stored through _setDetail rather than through an ordinary setter.
		ttsText._setDetail(rs.getString("DETAIL"));
		return ttsText;
	}
}

/*
 * Turns one play-log result row into a new PlayLog; Spring's RowMapper contract calls mapRow once
 * per row.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.PlayLog;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class PlayLogMapper implements RowMapper<PlayLog> {
	
	@Override
	public PlayLog mapRow(ResultSet rs, int rowNum) throws SQLException {
		PlayLog keylog = new PlayLog();
		keylog.setDeviceId(rs.getLong("DEV_ID"));
		// The NAME column fills the device name. The size and play fields are read as int and the
		// two ids as long.
		keylog.setDeviceName(rs.getString("NAME"));
		keylog.setFileName(rs.getString("FILE_NAME"));
		keylog.setDateTime(rs.getTimestamp("DATE_TIME"));
		keylog.setFileId(rs.getLong("FILE_ID"));
		keylog.setSize(rs.getInt("SIZE"));
		keylog.setPlayCount(rs.getInt("PLAY_COUNT"));
		keylog.setPlayMode(rs.getInt("PLAY_MODE"));
		keylog.setPlayTimes(rs.getInt("PLAY_TIMES"));
		return keylog;
	}

}

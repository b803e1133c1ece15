/*
 * Turns one row of a monthly play-log query into a PlayLog, reading device, file, play-statistics
 * and city columns by name, so the SQL passed to PlayLogTable.readMonth must select every column
 * read here, CITY_NAME included.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.PlayLog;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class PlayLogMonthMapper implements RowMapper<PlayLog> {

    @Override
    public PlayLog mapRow(ResultSet rs, int rowNum) throws SQLException {
        PlayLog playLog = new PlayLog();

        playLog.setDeviceId(rs.getLong("DEV_ID"));
        playLog.setDeviceName(rs.getString("NAME"));
        playLog.setDeviceDescription(rs.getString("DEV_DESCP"));
        playLog.setFileName(rs.getString("FILE_NAME"));
        playLog.setDateTime(rs.getTimestamp("DATE_TIME"));
        playLog.setFileId(rs.getLong("FILE_ID"));
        // getInt and getLong return 0 for a SQL NULL, so a missing size or count reads as zero.
        playLog.setSize(rs.getInt("SIZE"));
        playLog.setPlayCount(rs.getInt("PLAY_COUNT"));
        playLog.setPlayMode(rs.getInt("PLAY_MODE"));
        playLog.setPlayTimes(rs.getInt("PLAY_TIMES"));

        playLog.setCityName(rs.getString("CITY_NAME"));

        return playLog;
    }
}

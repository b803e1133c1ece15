/*
 * Builds a KeyLog from one result row. The query must supply DEV_ID, DATE_TIME and KEY_COUNT, plus
 * a NAME column that is stored as the device name.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.KeyLog;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class KeyLogMapper implements RowMapper<KeyLog> {

    @Override
    public KeyLog mapRow(ResultSet rs, int rowNum) throws SQLException {

        KeyLog keylog = new KeyLog();
        keylog.setDeviceId(rs.getLong("DEV_ID"));
        keylog.setDeviceName(rs.getString("NAME"));
        keylog.setDateTime(rs.getTimestamp("DATE_TIME"));
        keylog.setKeycount(rs.getInt("KEY_COUNT"));

        return keylog;
    }
}

/*
 * Turns one result row into a SystemSource by copying seven columns into its setters.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.SystemSource;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class SystemSourceMapper implements RowMapper<SystemSource> {

    @Override
    public SystemSource mapRow(ResultSet rs, int rst_no) throws SQLException {

        SystemSource source = new SystemSource();
        source.setSourceId(rs.getInt("SOURCE_ID"));
        source.setName(rs.getString("NAME"));
        source.setDescp(rs.getString("DESCP"));
        // A NULL VERSION stays null, while a NULL CAT_ID, TYPE or STATE is read by getInt as 0.
        source.setVersion(rs.getTimestamp("VERSION"));
        source.setCatId(rs.getInt("CAT_ID"));
        source.setType(rs.getInt("TYPE"));
        source.setState(rs.getInt("STATE"));
        return source;
    }
}

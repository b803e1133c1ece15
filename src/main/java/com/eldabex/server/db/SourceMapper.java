/*
 * Builds a Source from one row of a source query, copying the customer id, category, type, state
 * and creation fields; the VERSION column becomes the task version.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Source;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class SourceMapper implements RowMapper<Source> {
    @Override
    public Source mapRow(ResultSet rs, int rowNum) throws SQLException {
        Source source = new Source();
        source.setCstmId(rs.getInt("CSTM_ID"));
        source.setSourceId(rs.getInt("SOURCE_ID"));
        source.setName(rs.getString("NAME"));
        source.setDescription(rs.getString("DESCP"));
        source.setTaskVersion(rs.getTimestamp("VERSION"));
        // getInt yields 0 when CAT_ID is NULL, so a source with no category gets category id 0.
        source.setCatId(rs.getInt("CAT_ID"));
        source.setType(rs.getInt("TYPE"));
        source.setState(rs.getInt("STATE"));
        source.setCreateTime(rs.getTimestamp("CREATE_TIME"));
        source.setCreateUser(rs.getString("CREATE_USER"));
        return source;
    }
}

/*
 * Turns one result-set row into a RectVideo, reading the task, program, rect and video ids and SEQ
 * as ints, FILE_ID as a long and FILE_NAME as a string; CSTM_ID is not read.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.RectVideo;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class RectVideoMapper implements RowMapper<RectVideo> {

    @Override
    public RectVideo mapRow(ResultSet rs, int rowNum) throws SQLException {
        final RectVideo rect = new RectVideo();

        rect.setTaskId(rs.getInt("TASK_ID"));
        rect.setProgramId(rs.getInt("PRGM_ID"));
        rect.setRectId(rs.getInt("RECT_ID"));
        rect.setVideoId(rs.getInt("VIDEO_ID"));
        rect.setSequenceNum(rs.getInt("SEQ"));
        rect.setFileId(rs.getLong("FILE_ID"));
        rect.setFileName(rs.getString("FILE_NAME"));

        return rect;
    }
}

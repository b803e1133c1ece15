/*
 * Maps a result row into a ProgramMusic. It reads the task, program and music ids, the sequence
 * number, the file id and the file name by column name, so any query using it must select all six.
 * A numeric NULL arrives as 0.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.ProgramMusic;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class ProgramMusicMapper implements RowMapper<ProgramMusic> {

    @Override
    public ProgramMusic mapRow(ResultSet rs, int rowNum) throws SQLException {
        ProgramMusic programMusic = new ProgramMusic();

        programMusic.setTaskId(rs.getInt("TASK_ID"));
        programMusic.setProgramId(rs.getInt("PRGM_ID"));
        programMusic.setMusicId(rs.getInt("MUSIC_ID"));
        programMusic.setSequenceNum(rs.getInt("SEQ"));
        programMusic.setFileId(rs.getLong("FILE_ID"));
        programMusic.setFileName(rs.getString("FILE_NAME"));

        return programMusic;
    }
}

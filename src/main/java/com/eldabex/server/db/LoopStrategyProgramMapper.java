/*
 * Maps one result row to a LoopStrategyProgram, reading SEQ as the sequence number and PRGM_NAME
 * as the program name. Each label must be in the query's select list, or JDBC raises SQLException.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.LoopStrategyProgram;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class LoopStrategyProgramMapper implements RowMapper<LoopStrategyProgram> {

    @Override
    public LoopStrategyProgram mapRow(ResultSet rs, int rowNum) throws SQLException {
        LoopStrategyProgram strategyProgram = new LoopStrategyProgram();
        strategyProgram.setTaskId(rs.getInt("TASK_ID"));
        strategyProgram.setStrategyId(rs.getInt("STRATEGY_ID"));
        strategyProgram.setSerialId(rs.getInt("SERIAL_ID"));
        strategyProgram.setSequenceNum(rs.getInt("SEQ"));
        strategyProgram.setProgramId(rs.getInt("PRGM_ID"));
        strategyProgram.setProgramName(rs.getString("PRGM_NAME"));
        strategyProgram.setPlayCount(rs.getInt("PLAY_COUNT"));

        return strategyProgram;
    }
}

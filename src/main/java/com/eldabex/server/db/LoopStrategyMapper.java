/*
 * Maps one result row to a LoopStrategy by column label. It reads the ids, name and description,
 * then START_DATE and STOP_DATE as timestamps, then WEEK_DAYS, START_TIME and STOP_TIME as plain
 * ints, then the creation time and user.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.LoopStrategy;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class LoopStrategyMapper implements RowMapper<LoopStrategy> {

    @Override
    public LoopStrategy mapRow(ResultSet rs, int rowNum) throws SQLException {

        LoopStrategy strategy = new LoopStrategy();
        strategy.setTaskId(rs.getInt("TASK_ID"));
        strategy.setStrategyId(rs.getInt("STRATEGY_ID"));
        strategy.setStrategyName(rs.getString("NAME"));
        strategy.setDescription(rs.getString("DESCP"));

        strategy.setStartDate(rs.getTimestamp("START_DATE"));
        strategy.setStopDate(rs.getTimestamp("STOP_DATE"));
        // JDBC getInt returns 0 for a NULL column, so an unset WEEK_DAYS, START_TIME or STOP_TIME
        // arrives as 0.
        strategy.setWeekDays(rs.getInt("WEEK_DAYS"));
        strategy.setStartTime(rs.getInt("START_TIME"));
        strategy.setStopTime(rs.getInt("STOP_TIME"));

        strategy.setCreateTime(rs.getTimestamp("CREATE_TIME"));
        strategy.setCreateUser(rs.getString("CREATE_USER"));

        return strategy;
    }
}

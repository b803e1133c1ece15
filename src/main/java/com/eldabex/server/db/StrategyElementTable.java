/*
 * Gives task-element tables a cleanup step that deletes their rows for one task and strategy
 * before that strategy is removed.
 */
package com.eldabex.server.db;

import com.eldabex.server.db.reference.ReferenceStrategyTable;

abstract class StrategyElementTable extends TaskElementTable implements ReferenceStrategyTable {

    @Override
    public int beforeStrategyRemove(DbShell shell, int task_id, int strategy_id) {

        if(task_id == 0)
            throw new IllegalArgumentException("invalid task id!");

        if(strategy_id == 0)
            throw new IllegalArgumentException("invalid strategy id!");

        // Customer, task and strategy ids are ints written straight into the SQL, so no parameter
        // map is passed. Both ids must be nonzero.
        String sql = new StringBuilder()
                .append("DELETE FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=").append(shell.getCstmId()).append(" ")
                .append("AND TASK_ID=").append(task_id).append(" ")
                .append("AND STRATEGY_ID=").append(strategy_id)
                .toString();
        return shell.delete(sql, null);

    }
}

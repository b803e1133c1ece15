/*
 * Manages single strategy-program rows, which form an ordered list per strategy with sequence
 * numbers starting at 1. Reads go straight to LoopStrategyProgramTable on a fresh DbShell without
 * a transaction. Each write runs in one transaction that checks existence, uses getMaxSequence and
 * adjustSequence to shift neighbouring sequence numbers around the affected position, writes the
 * row, and marks the task's strategies as changed before committing. Any failure rolls back and is
 * rethrown wrapped in a RuntimeException.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.LoopProgramTable;
import com.eldabex.server.db.LoopStrategyProgramTable;
import com.eldabex.server.db.LoopStrategyTable;
import com.eldabex.server.db.LoopTaskTable;
import com.eldabex.server.model.LoopStrategy;
import com.eldabex.server.model.LoopStrategyProgram;

import java.util.List;

public class LoopStrategyProgramHandle extends Handle {

    public LoopStrategyProgramHandle(IUserInfo userInfo) {
        super(userInfo);
    }

    public LoopStrategyProgram read(int task_id, int strategy_id, int serialId) {
        if (task_id == 0) throw new IllegalArgumentException("invalid task id!");
        if (strategy_id == 0) throw new IllegalArgumentException("invalid strategy id!");
        if (serialId == 0) throw new IllegalArgumentException("invalid serial id!");

        LoopStrategyProgramTable strategyProgramTable = new LoopStrategyProgramTable();
        return strategyProgramTable.read(new DbShell(this.getCstmId()), task_id, strategy_id,serialId);
    }

    public List<LoopStrategyProgram> readAll(int task_id,int strategy_id) {
        if (task_id == 0) throw new IllegalArgumentException("invalid task id!");
        if (strategy_id == 0) throw new IllegalArgumentException("invalid strategy id!");

        LoopStrategyProgramTable strategyProgramTable = new LoopStrategyProgramTable();
        return strategyProgramTable.readAll(new DbShell(this.getCstmId()), task_id, strategy_id);
    }

    /**
     * Looks up strategy-program rows by program id rather than by strategy, within one task.
     */
    public List<LoopStrategyProgram> readAllWithProgramID(int task_id,int prgm_id){
        if (task_id == 0) throw new IllegalArgumentException("invalid task id!");
        if (prgm_id == 0) throw new IllegalArgumentException("invalid prgm id!");

        LoopStrategyProgramTable strategyProgramTable = new LoopStrategyProgramTable();
        return strategyProgramTable.readAllWithProgramID(new DbShell(this.getCstmId()), task_id, prgm_id);
    }

    /**
     * Adds a program to a strategy at the requested position. The task, the strategy and the
     * program must all exist for the task, and a fresh serial id is drawn for the new row.
     */
    public boolean create(LoopStrategyProgram strategy) {

        // Zero ids are rejected before a shell is opened; the sequence number is not checked here
        // because it is normalised later.
        if (strategy.getTaskId() == 0) throw new IllegalArgumentException("invalid task id!");
        if (strategy.getStrategyId() == 0) throw new IllegalArgumentException("invalid strategy id!");
        if (strategy.getProgramId() == 0) throw new IllegalArgumentException("invalid program id!");

        DbShell shell = new DbShell(this.getCstmId());
        shell.BeginTransaction();
        try {
            int task_id = strategy.getTaskId();
            int strategy_id = strategy.getStrategyId();
            int program_id = strategy.getProgramId();

            // The three existence checks run inside the transaction, so a missing task, strategy
            // or program aborts before any serial id or sequence work.
            LoopTaskTable loopTaskTable = new LoopTaskTable();
            if (!loopTaskTable.exist(shell, task_id))
                throw new IllegalArgumentException("task not exist!");

            LoopStrategyTable loopStrategyTable = new LoopStrategyTable();
            if(!loopStrategyTable.exist(shell,task_id,strategy_id))
                throw  new IllegalArgumentException("strategy not exist!");
            LoopProgramTable loopProgramTable = new LoopProgramTable();
            if(!loopProgramTable.exist(shell,task_id,program_id))
                throw  new IllegalArgumentException("program not exist!");
            LoopStrategyProgramTable loopStrategyProgramTable = new LoopStrategyProgramTable();
            // Serial ids are random and redrawn until unused within this task and strategy.
            int serial_id = IDCreator.GenerateInt();
            while (loopStrategyProgramTable.exist(shell, task_id, strategy_id, serial_id)) {
                serial_id = IDCreator.GenerateInt();
            }
            strategy.setSerialId(serial_id);
            // The position is clamped to 1..max+1. With max 4, a request of 2 shifts positions 2
            // to 4 up by one and inserts at 2; a request of 7 becomes 5 and shifts nothing; 0 or
            // less is treated as 1.
            int seq = strategy.getSequenceNum();
            if (seq <= 0) seq = 1;
            int max_seq = loopStrategyProgramTable.getMaxSequence(shell, task_id, strategy_id);
            if (seq <= max_seq) {
                loopStrategyProgramTable.adjustSequence(shell, task_id, strategy_id, seq, max_seq, 1);
            } else {
                seq = max_seq + 1;
            }
            strategy.setSequenceNum(seq);
            loopStrategyProgramTable.add(shell, strategy);
            // The task is flagged as changed only after the row is added, inside the same
            // transaction.
            loopTaskTable.setStrategeChanged(shell,task_id);
            shell.Commit();
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
        return true;
    }

    /**
     * Updates a row identified by its serial id and moves it to a new position; the stored row is
     * read to get its current sequence number.
     */
    public boolean modify(LoopStrategyProgram strategy) {

        if (strategy.getTaskId() == 0) throw new IllegalArgumentException("invalid task id!");
        if (strategy.getStrategyId() == 0) throw new IllegalArgumentException("invalid strategy id!");
        if (strategy.getProgramId() == 0) throw new IllegalArgumentException("invalid program id!");
        if (strategy.getSerialId() == 0) throw new IllegalArgumentException("invalid serial id!");

        DbShell shell = new DbShell(this.getCstmId());
        shell.BeginTransaction();
        try {
            LoopStrategyProgramTable loopStrategyProgramTable = new LoopStrategyProgramTable();
            int task_id = strategy.getTaskId();
            int strategy_id = strategy.getStrategyId();
            int program_id = strategy.getProgramId();
            LoopTaskTable loopTaskTable = new LoopTaskTable();
            if (!loopTaskTable.exist(shell, task_id))
                throw new IllegalArgumentException("task not exist!");
            LoopStrategyTable loopStrategyTable = new LoopStrategyTable();
            if (!loopStrategyTable.exist(shell, task_id, strategy_id))
                throw new IllegalArgumentException("strategy not exist!");
            LoopProgramTable loopProgramTable = new LoopProgramTable();
            if (!loopProgramTable.exist(shell, task_id, program_id))
                throw new IllegalArgumentException("program not exist!");

            LoopStrategyProgram old = loopStrategyProgramTable.read(shell, task_id, strategy_id,strategy.getSerialId());
            if(old == null) throw  new IllegalArgumentException("strategy not exist!");
            // Moving later: with old 2, new 6 and max 4, the target clamps to 4 and positions 2 to
            // 4 shift down by one. Moving earlier: with old 4 and new 1, positions 1 to 4 shift up
            // by one. The moved row's own number is then overwritten by modify, and an unchanged
            // position shifts nothing.
            int seq = strategy.getSequenceNum();
            if(seq <= 0) seq = 1;
            int seqOld = old.getSequenceNum();
            if(seq > seqOld){
                int max_seq = loopStrategyProgramTable.getMaxSequence(shell,task_id,strategy_id);
                if(seq > max_seq) seq = max_seq;
                loopStrategyProgramTable.adjustSequence(shell,task_id,strategy_id,seqOld,seq,-1);
            } else if(seq < seqOld){
                loopStrategyProgramTable.adjustSequence(shell,task_id,strategy_id,seq,seqOld,1);
            }
            strategy.setSequenceNum(seq);
            loopStrategyProgramTable.modify(shell, strategy);
            loopTaskTable.setStrategeChanged(shell, task_id);
            shell.Commit();
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
        return true;
    }

    /**
     * Deletes one row and closes the gap it leaves: with 5 rows, removing position 2 shifts
     * positions 2 to 5 down by one before the delete, while removing the last position shifts
     * nothing.
     */
    public boolean remove(int task_id, int strategy_id,int serial_id) {
        if (task_id == 0) throw new IllegalArgumentException("invalid task id!");
        if (strategy_id == 0) throw new IllegalArgumentException("invalid strategy id!");
        if (serial_id == 0) throw new IllegalArgumentException("invalid serial id!");

        DbShell shell = new DbShell(this.getCstmId());
        shell.BeginTransaction();
        try {
            LoopStrategyProgramTable loopStrategyTable = new LoopStrategyProgramTable();
            LoopStrategyProgram strategy = loopStrategyTable.read(shell, task_id, strategy_id,serial_id);
            if (strategy == null)
                throw new IllegalArgumentException("strategy not exist!");

            // The last position in this strategy forms the upper end of the shift range.
            int seq = loopStrategyTable.getMaxSequence(shell,task_id,strategy_id);
            if(strategy.getSequenceNum() != seq)
                loopStrategyTable.adjustSequence(shell,task_id,strategy_id,strategy.getSequenceNum(),seq,-1);
            loopStrategyTable.remove(shell, task_id, strategy_id,serial_id);
            LoopTaskTable loopTaskTable = new LoopTaskTable();
            loopTaskTable.setStrategeChanged(shell,task_id);
            shell.Commit();
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
        return true;
    }

    /**
     * Applies the same sequence shift as remove, but deletes the row through the table's clear,
     * passing the program id as well. The strategy is then reloaded with its remaining programs to
     * decide whether it must go too.
     */
    public boolean clear(int task_id,int strategy_id,int serial_id,int prgm_id){
        if (task_id == 0) throw new IllegalArgumentException("invalid task id!");
        if (prgm_id == 0) throw new IllegalArgumentException("invalid program id!");
        if (strategy_id == 0) throw new IllegalArgumentException("invalid strategy id!");
        if (serial_id == 0) throw new IllegalArgumentException("invalid serial id!");

        DbShell shell = new DbShell(this.getCstmId());
        shell.BeginTransaction();
        try {
            LoopStrategyTable loopStrategyTable = new LoopStrategyTable();
            LoopStrategyProgramTable loopStrategyprogramTable = new LoopStrategyProgramTable();
            LoopStrategyProgram strategy = loopStrategyprogramTable.read(shell, task_id, strategy_id,serial_id);
            if(strategy == null)
                throw new IllegalArgumentException("strategy not exist!");
            int seq = loopStrategyprogramTable.getMaxSequence(shell,task_id,strategy_id);
            if(strategy.getSequenceNum() != seq)
                loopStrategyprogramTable.adjustSequence(shell,task_id,strategy_id,strategy.getSequenceNum(),seq,-1);
            loopStrategyprogramTable.clear(shell,task_id,strategy_id,serial_id,prgm_id);
            // Programs are read after the clear in the same transaction, so the count reflects the
            // deletion just made.
            LoopStrategy s = loopStrategyTable.read(shell,task_id,strategy_id);
            if(s != null){
                if(s != null){
                    s.getPrograms().addAll(new LoopStrategyProgramTable().readAll(shell,task_id,strategy_id));
                }
                // a strategy left without programs is removed as well
                if(s.getPrograms() == null || s.getPrograms().size() <= 0){
                    loopStrategyTable.remove(shell,task_id,strategy_id);
                }
            }

            // The change flag is set whether or not the strategy itself was removed.
            LoopTaskTable loopTaskTable = new LoopTaskTable();
            loopTaskTable.setStrategeChanged(shell,task_id);
            shell.Commit();
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
        return true;
    }

}

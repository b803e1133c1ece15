/*
 * Manages the loop strategies of a task and the program lists attached to them, working through
 * the table classes over a DbShell bound to the handle's customer id. Reads fetch strategy rows
 * first, then program rows, and join them in memory onto each strategy's program list. Each write
 * runs in one transaction: it validates inputs, checks that the task or strategy exists, checks
 * for conflicts, writes rows, and marks the task's strategies as changed before committing. Any
 * failure rolls back; ConflictException is rethrown as a new ConflictException carrying the same
 * conflicting strategies, and every other exception is wrapped in RuntimeException.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.LoopProgramTable;
import com.eldabex.server.db.LoopStrategyProgramTable;
import com.eldabex.server.db.LoopStrategyTable;
import com.eldabex.server.db.LoopTaskTable;
import com.eldabex.server.db.reference.ReferenceStrategyTable;
import com.eldabex.server.model.LoopStrategy;
import com.eldabex.server.model.LoopStrategyProgram;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LoopStrategyHandle extends Handle {

    public LoopStrategyHandle(IUserInfo userInfo) {
        super(userInfo);
    }

    /**
     * Returns null when no strategy matches; otherwise that strategy's programs are appended to
     * the list already on the returned object. Zero ids are rejected before any database access.
     */
    public LoopStrategy read(int task_id, int strategy_id) {
        if (task_id == 0) throw new IllegalArgumentException("invalid task id!");
        if (strategy_id == 0) throw new IllegalArgumentException("invalid strategy id!");

        DbShell shell = new DbShell(this.getCstmId());

        LoopStrategyTable loopStrategyTable = new LoopStrategyTable();
        LoopStrategy strategy = loopStrategyTable.read(shell, task_id, strategy_id);
        if(strategy != null){
            LoopStrategyProgramTable loopStrategyProgramTable = new LoopStrategyProgramTable();
            strategy.getPrograms().addAll(loopStrategyProgramTable.readAll(shell,task_id,strategy_id));
        }
        return strategy;
    }

    /**
     * Loads strategies with the caller's SQL and parameters, then loads every program of the task
     * in one query and attaches each to the strategy with the same id. Programs whose strategy is
     * not in the SQL result are skipped, so a filtered query gets only matching programs. When the
     * query returns null or no rows, the program table is not read and that result is returned as
     * is.
     */
    public List<LoopStrategy> readAll(String sql, Map<String,Object> parameters,int task_id) {
        if (task_id == 0) throw new IllegalArgumentException("invalid task id!");

        List<LoopStrategy> strategys = null;
        List<LoopStrategyProgram> programs = null;
        DbShell shell = new DbShell(this.getCstmId());
        LoopStrategyTable loopStrategyTable = new LoopStrategyTable();
        strategys = loopStrategyTable.readAll(shell,sql,parameters);
        if(strategys != null && strategys.size() > 0){
            LoopStrategyProgramTable loopStrategyProgramTable = new LoopStrategyProgramTable();
            programs = loopStrategyProgramTable.readAll(shell,task_id);
        }
        if(programs != null && programs.size() > 0){
            // Keyed by strategy id; if two rows share an id, the later one wins and only it
            // receives programs.
            Map<Integer, LoopStrategy> strategysMap = new HashMap<>();
            for(LoopStrategy s : strategys){
                strategysMap.put(s.getStrategyId(),s);
            }
            for(LoopStrategyProgram p : programs){
                if(strategysMap.get(p.getStrategyId()) != null)
                    strategysMap.get(p.getStrategyId()).getPrograms().add(p);
            }
            return strategys;
        }
        return strategys;
    }

    /**
     * Performs the same join as the SQL variant, but the strategies are all those of the task, so
     * strategies and programs come from the same task.
     */
    public List<LoopStrategy> readAll(int task_id) {
        if (task_id == 0) throw new IllegalArgumentException("invalid task id!");

        List<LoopStrategy> strategys = null;
        List<LoopStrategyProgram> programs = null;
        DbShell shell = new DbShell(this.getCstmId());
        LoopStrategyTable loopStrategyTable = new LoopStrategyTable();
        strategys = loopStrategyTable.readAll(shell,task_id);
        if(strategys != null && strategys.size() > 0){
            LoopStrategyProgramTable loopStrategyProgramTable = new LoopStrategyProgramTable();
            programs = loopStrategyProgramTable.readAll(shell,task_id);
        }
        if(programs != null && programs.size() > 0){
            Map<Integer, LoopStrategy> strategysMap = new HashMap<>();
            for(LoopStrategy s : strategys){
                strategysMap.put(s.getStrategyId(),s);
            }
            for(LoopStrategyProgram p : programs){
                strategysMap.get(p.getStrategyId()).getPrograms().add(p);
            }
            return strategys;
        }
        return strategys;
    }

    /**
     * Inserts a new strategy and one strategy-program row per entry of prgmIds, each with the
     * given playCount. The task id, non-blank name, non-null description, both dates, the day
     * order and positive weekdays are checked before the transaction opens. Inside it, the task
     * must exist and no conflicting strategy may be found.
     */
    public boolean create(LoopStrategy strategy,String[] prgmIds,int playCount) throws ConflictException {

        if (strategy.getTaskId() == 0) throw new IllegalArgumentException("invalid task id!");
        if (StringUtils.isBlank(strategy.getStrategyName()))
            throw new IllegalArgumentException("strategy name cannot null!");
        if(strategy.getDescription() == null)  throw  new IllegalArgumentException("strategy description cannot null!");

        Date startDate = strategy.getStartDate();
        Date stopDate = strategy.getStopDate();
        if(startDate == null || stopDate ==  null) throw new IllegalArgumentException("invalid date range");
        // Rebuilding each Date from year, month and day gives local midnight, so the range check
        // compares calendar days only: a start of 10 May 18:00 and a stop of 10 May 09:00 both
        // become 10 May 00:00 and pass, while a stop on 9 May fails.
        startDate = new Date(startDate.getYear(),startDate.getMonth(),startDate.getDate());
        stopDate = new Date(stopDate.getYear(),stopDate.getMonth(),stopDate.getDate());
        if(stopDate.before(startDate)) throw new IllegalArgumentException("invalid date range");
        long startLong = startDate.getTime()/1000/3600/24;
        long stopLong = stopDate.getTime() /1000/3600/24;

        int weekdays = strategy.getWeekDays();
        // Zero and negative values are rejected; a positive value passes on unchanged.
        if(weekdays <= 0){
            throw new IllegalArgumentException("invalid weekdays");

        }

        DbShell shell = new DbShell(this.getCstmId());
        shell.BeginTransaction();
        try {
            String name = strategy.getStrategyName().trim();
            int task_id = strategy.getTaskId();
            LoopTaskTable loopTaskTable = new LoopTaskTable();
            if (!loopTaskTable.exist(shell, task_id))
                throw new IllegalArgumentException("task not exist!");

            LoopStrategyTable loopStrategyTable = new LoopStrategyTable();
            // Conflicts are looked up with the incoming strategy before it has an id; any match
            // aborts with a ConflictException listing the clashing strategies.
            List<LoopStrategy> ss = loopStrategyTable.conflictStrategy(shell,strategy);
            if(ss != null && ss.size() > 0){
                throw new ConflictException(ss,"invalit date time");
            }
            // Random ids are redrawn until none exists for this task, and the check runs in the
            // same transaction that inserts the row.
            int strategy_id = IDCreator.GenerateInt();
            while (loopStrategyTable.exist(shell, task_id, strategy_id)) {
                strategy_id = IDCreator.GenerateInt();
            }
            strategy.setStrategyName(name);
            strategy.setStrategyId(strategy_id);
            // Create time and user are set here, overwriting whatever the caller put in the
            // object, and validDateTime runs only after every field is set.
            strategy.setCreateTime(new Date());
            strategy.setCreateUser(getUserName());
            if(!strategy.validDateTime())
                throw  new IllegalArgumentException("invalid start or stop date or time!");
            loopStrategyTable.add(shell, strategy);

            LoopStrategyProgramTable loopStrategyProgramTable = new LoopStrategyProgramTable();
            // Sequence numbers follow the array order starting at 1. A null or empty array creates
            // a strategy without programs.
            if(prgmIds != null && prgmIds.length > 0){
                for(int n = 0; n< prgmIds.length; n++){
                    LoopStrategyProgram strategyProgram = new LoopStrategyProgram();
                    int serialId = IDCreator.GenerateInt();
                    while(loopStrategyProgramTable.exist(shell, task_id, strategy_id, serialId)){
                        serialId = IDCreator.GenerateInt();
                    }
                    strategyProgram.setTaskId(task_id);
                    strategyProgram.setStrategyId(strategy_id);
                    strategyProgram.setSerialId(serialId);
                    strategyProgram.setSequenceNum(n + 1);

                    LoopProgramTable loopProgramTable = new LoopProgramTable();
                    // Each id string is parsed with Integer.parseInt. A non-numeric entry throws
                    // NumberFormatException and a missing program throws IllegalArgumentException;
                    // either rolls back the strategy and any program rows already added.
                    if (!loopProgramTable.exist(shell, task_id, Integer.parseInt(prgmIds[n])))
                        throw new IllegalArgumentException("program not exist!");
                    strategyProgram.setProgramId(Integer.parseInt(prgmIds[n]));
                    // The program name is copied from the program row into the strategy-program
                    // row.
                    strategyProgram.setProgramName(loopProgramTable.read(shell,task_id,Integer.parseInt(prgmIds[n])).getProgramName());
                    strategyProgram.setPlayCount(playCount);
                    loopStrategyProgramTable.add(shell,strategyProgram);
                }
            }
            // Flags the task as having changed strategies; this comes last so it commits together
            // with the rows it describes.
            loopTaskTable.setStrategeChanged(shell,task_id);
            shell.Commit();
        } catch(ConflictException ex){
            shell.Rollback();
            throw new ConflictException(ex.getConflictStrategy(),"invalit date time");
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
        return true;
    }

    /**
     * Updates an existing strategy's fields after the same argument checks as create, plus a
     * non-zero strategy id that must already exist for the task. The program list is not touched
     * here.
     */
    public boolean modify(LoopStrategy strategy) throws ConflictException{

        if (strategy.getTaskId() == 0) throw new IllegalArgumentException("invalid task id!");
        if (strategy.getStrategyId() == 0) throw new IllegalArgumentException("invalid strategy id!");
        if (StringUtils.isBlank(strategy.getStrategyName()))
            throw new IllegalArgumentException("strategy name cannot null!");
        if(strategy.getDescription() == null) {
            throw new IllegalArgumentException("strategy descript");
        }
        Date startDate = strategy.getStartDate();
        Date stopDate = strategy.getStopDate();
        if(startDate == null || stopDate ==  null) throw new IllegalArgumentException("invalid date range");
        startDate = new Date(startDate.getYear(),startDate.getMonth(),startDate.getDate());
        stopDate = new Date(stopDate.getYear(),stopDate.getMonth(),stopDate.getDate());
        if(stopDate.before(startDate)) throw new IllegalArgumentException("invalid date range");
        long startLong = startDate.getTime()/1000/3600/24;
        long stopLong = stopDate.getTime()/1000/3600/24;

        int weekdays = strategy.getWeekDays();
        if(weekdays <= 0){
            throw new IllegalArgumentException("invalid weekdays");

        }

        DbShell shell = new DbShell(this.getCstmId());
        shell.BeginTransaction();
        try {
            String name = strategy.getStrategyName().trim();
            LoopStrategyTable loopStrategyTable = new LoopStrategyTable();
            int task_id = strategy.getTaskId();
            int strategy_id = strategy.getStrategyId();
            LoopStrategy old = loopStrategyTable.read(shell, task_id, strategy_id);
            if(old == null) throw new IllegalArgumentException("strategy not exist!");

            // The conflict check receives the strategy with its id set, unlike in create.
            List<LoopStrategy> ss = loopStrategyTable.conflictStrategy(shell,strategy);
            if(ss != null && ss.size() > 0){
                throw new ConflictException(ss,"invalit date time");
            }

            strategy.setStrategyName(name);
            strategy.setWeekDays(weekdays);
            // Create time and create user are rewritten with the current time and user on every
            // modify.
            strategy.setCreateTime(new Date());
            strategy.setCreateUser(getUserName());
            if(!strategy.validDateTime())
                throw  new IllegalArgumentException("invalid start or stop date or time!");
            loopStrategyTable.modify(shell, strategy);
            LoopTaskTable loopTaskTable = new LoopTaskTable();
            loopTaskTable.setStrategeChanged(shell,task_id);
            shell.Commit();
        } catch(ConflictException ex){
            shell.Rollback();
            throw new ConflictException(ex.getConflictStrategy(),"invalit date time");
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
        return true;
    }

    /**
     * Deletes one strategy after each referencing table has cleared its rows for it. Reading the
     * strategy first turns a missing id into an IllegalArgumentException, which surfaces wrapped
     * in a RuntimeException.
     */
    public boolean remove(int task_id, int strategy_id) {
        if (task_id == 0) throw new IllegalArgumentException("invalid task id!");
        if (strategy_id == 0) throw new IllegalArgumentException("invalid strategy id!");

        DbShell shell = new DbShell(this.getCstmId());
        shell.BeginTransaction();
        try {
            LoopStrategyTable loopStrategyTable = new LoopStrategyTable();
            LoopStrategy strategy = loopStrategyTable.read(shell, task_id, strategy_id);
            if (strategy == null)
                throw new IllegalArgumentException("strategy not exist!");

            // Tables holding rows tied to a strategy; each gets beforeStrategyRemove before the
            // strategy row is deleted.
            ReferenceStrategyTable referenceStrategyTables[] = {
                    new LoopStrategyProgramTable(),
            };

            for (ReferenceStrategyTable referenceDateRangeTable : referenceStrategyTables) {
                referenceDateRangeTable.beforeStrategyRemove(shell, task_id, strategy_id);
            }

            loopStrategyTable.remove(shell, task_id, strategy_id);
            LoopTaskTable loopTaskTable = new LoopTaskTable();
            loopTaskTable.setStrategeChanged(shell,task_id);
            shell.Commit();
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
        return true;
    }

    public boolean removeAll(int task_id) {
        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        DbShell shell = new DbShell(this.getCstmId());
        shell.BeginTransaction();
        try {
            LoopStrategyTable loopStrategyTable = new LoopStrategyTable();
            LoopStrategyProgramTable loopStrategyProgramTable = new LoopStrategyProgramTable();
            // Program rows go before strategy rows for the task, the same order as remove, and
            // both deletes commit with the change flag.
            loopStrategyProgramTable.removeAll(shell,task_id);
            loopStrategyTable.removeAll(shell,task_id);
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

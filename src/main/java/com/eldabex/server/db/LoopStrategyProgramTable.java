/*
 * Stores and queries rows of tb_strategy_program. Each row ties a program and a play count to a
 * position (SEQ) inside one strategy of one task, and is keyed by customer, task, strategy and
 * serial IDs. Every statement built here is scoped to the customer ID taken from the DbShell,
 * binds its values as named parameters and is handed to the shell to run. Read methods left-join
 * tb_loop_program to attach the program name, and write methods insert, update, delete or copy
 * entries. getMaxSequence and adjustSequence read and shift SEQ values, while beforeProgramRemove
 * deletes a program's entries and then renumbers what remains.
 */
package com.eldabex.server.db;

import com.eldabex.server.db.reference.ReferenceProgramTable;
import com.eldabex.server.model.LoopStrategyProgram;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Table accessor for strategy-program entries that keeps no state beyond the constant table name;
 * beforeProgramRemove and copyTask are marked as overrides, and the other methods are its own
 * reads and writes.
 */
public class LoopStrategyProgramTable extends StrategyElementTable implements ReferenceProgramTable {
	/**
	 * 表名
	 */
	private static final String TABLE_NAME = "tb_strategy_program";
	
	/**
	 * Returns the constant table name, which each statement built in this class splices into its
	 * SQL text.
	 */
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * 删除一个节目在策略中的对应关系
	 * 
	 * @param shell 数据DB命令行
	 * @param task_id 任务ID
	 * @param prgm_id  节目ID
	 * @return 删除的记录数
	 */
	@Override
	public int beforeProgramRemove(DbShell shell, int task_id, int prgm_id) {
		// Zero is rejected for both IDs before any SQL runs, so bad input deletes and renumbers
		// nothing.
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (prgm_id == 0) {
			throw new IllegalArgumentException("invalid strategye id!");
		}
		
		// 删除与指定任务对应节目的关系
		StringBuilder delete = new StringBuilder();
		// The delete is not limited to one strategy: every entry of the program within this task
		// and customer is removed, whichever strategy holds it.
		delete.append("DELETE FROM ").append(getTableName()).append(" ");
		delete.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID");
		
		Map<String, Object> parametersDelete = new HashMap<String, Object>();
		parametersDelete.put("CSTM_ID", shell.getCstmId());
		parametersDelete.put("TASK_ID", task_id);
		parametersDelete.put("PRGM_ID", prgm_id);
		
		// The delete runs first so that the renumbering below sees the gaps it leaves; this count,
		// not the update's, is what the method returns.
		int ret = shell.delete(delete.toString(), parametersDelete);
		
		// 将SEQ进行调整
		StringBuilder update = new StringBuilder();
		// Renumbers SEQ to 1..n within each strategy of the task, using a multi-table UPDATE
		// joined to the derived table s. Strategies that never held the program are compacted too,
		// e.g. SEQ 2,3,4 becomes 1,2,3.
		update.append("UPDATE ").append(getTableName()).append(" AS u, ");
		update.append("(SELECT ");
		update.append("t1.CSTM_ID AS CSTM_ID, ");
		update.append("t1.TASK_ID AS TASK_ID, ");
		update.append("t1.STRATEGY_ID AS STRATEGY_ID, ");
		update.append("t1.SERIAL_ID AS SERIAL_ID, ");
		// For each row t1, COUNT(t2.SEQ) counts the rows of the same strategy whose SEQ is at or
		// below t1's, which is its rank: with SEQ 1,3,4 left after a delete, the ranks are 1, 2
		// and 3.
		update.append("COUNT(t2.SEQ) AS SEQ, ");
		update.append("t1.PRGM_ID AS PRGM_ID, ");
		update.append("t1.PLAY_COUNT AS PLAY_COUNT ");
		update.append("FROM ").append(getTableName()).append(" as t1, ").append(getTableName()).append(" t2 ");
		update.append("WHERE ");
		update.append("t1.CSTM_ID=:CSTM_ID AND ");
		update.append("t1.TASK_ID=:TASK_ID AND ");
		update.append("t1.CSTM_ID=t2.CSTM_ID AND ");
		update.append("t1.TASK_ID=t2.TASK_ID AND ");
		update.append("t1.STRATEGY_ID=t2.STRATEGY_ID AND ");
		// Because the comparison is inclusive, rows that share a SEQ all get the count of every
		// row up to that value, e.g. SEQ 1,2,2 yields 1,3,3.
		update.append("t1.SEQ >= t2.SEQ ");
		// Grouping includes SERIAL_ID, so each entry of a strategy forms its own group and gets
		// its own count.
		update.append("GROUP BY t1.CSTM_ID, t1.TASK_ID, t1.STRATEGY_ID, t1.SERIAL_ID) s ");
		update.append("SET ");
		update.append("u.SEQ = s.SEQ ");
		update.append("WHERE ");
		update.append("u.CSTM_ID=:CSTM_ID AND ");
		update.append("u.TASK_ID=:TASK_ID AND ");
		update.append("u.CSTM_ID=s.CSTM_ID AND ");
		update.append("u.TASK_ID=s.TASK_ID AND ");
		update.append("u.STRATEGY_ID=s.STRATEGY_ID AND ");
		// Matching on all four key columns writes each derived rank back to the exact row it was
		// computed for.
		update.append("u.SERIAL_ID=s.SERIAL_ID");
		
		Map<String, Object> parametersUpdate = new HashMap<String, Object>();
		parametersUpdate.put("CSTM_ID", shell.getCstmId());
		parametersUpdate.put("TASK_ID", task_id);
		
		// The renumbering runs on the same shell after the delete, and its row count is not used.
		shell.update(update.toString(), parametersDelete);
		
		return ret;
	}
	
	/**
	 * 对应指定信息的计划设置项是否存在
	 * 
	 * @param shell 数据DB命令行
	 * @param task_id 任务ID
	 * @param strategy_id 策略ID
	 * @param serial_id  计划ID
	 * @return
	 */
	public boolean exist(DbShell shell, int task_id, int strategy_id, int serial_id) {
		// All three key IDs must be non-zero; the customer ID comes from the shell, not from the
		// caller.
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (strategy_id == 0) {
			throw new IllegalArgumentException("invalid strategye id!");
		}
		if (serial_id == 0) {
			throw new IllegalArgumentException("invalid serial id!");
		}
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT 1 FROM ").append(getTableName()).append(" ");
		query.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ");
		query.append("AND STRATEGY_ID=:STRATEGY_ID AND SERIAL_ID=:SERIAL_ID ");
		// LIMIT 0, 1 stops at the first matching row, since queryExist only needs to know whether
		// one exists.
		query.append("LIMIT 0, 1");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("STRATEGY_ID", strategy_id);
		parameters.put("SERIAL_ID", serial_id);
		
		return shell.queryExist(query.toString(), parameters);
	}

	/**
	 * 名称是否存在
	 * 
	 * @param shell 数据DB命令行
	 * @param task_id 任务ID
	 * @param strategy_id 策略ID
	 * @param name  名称
	 * @return
	 */
	public boolean exist(DbShell shell, int task_id, int strategy_id, String name) {
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (strategy_id == 0) {
			throw new IllegalArgumentException("invalid strategye id!");
		}
		// trimToNull turns a null, empty or whitespace-only name into null, which is rejected;
		// otherwise the trimmed name is what the query compares, e.g. '  A ' is matched as 'A'.
		if ((name = StringUtils.trimToNull(name)) == null) {
			throw new IllegalArgumentException("time range name cannot null!");
		}
		

		StringBuilder query = new StringBuilder();
		query.append("SELECT 1 FROM ").append(getTableName()).append(" ");
		query.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ");
		// The name is matched within one strategy of the task only, so the same name under another
		// strategy does not count as existing.
		query.append("AND STRATEGY_ID=:STRATEGY_ID AND NAME=:NAME ");
		query.append("LIMIT 0, 1");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("STRATEGY_ID", strategy_id);
		parameters.put("NAME", name);
		
		return shell.queryExist(query.toString(), parameters);
	}

	/**
	 * 读取一个计划设置项信息
	 * 
	 * @param shell 数据DB命令行
	 * @param task_id 任务ID
	 * @param strategy_id 策略ID
	 * @param serial_id  计划ID
	 * @return
	 */
	public LoopStrategyProgram read(DbShell shell, int task_id, int strategy_id, int serial_id) {
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (strategy_id == 0) {
			throw new IllegalArgumentException("invalid strategye id!");
		}
		if (serial_id == 0) {
			throw new IllegalArgumentException("invalid serial id!");
		}

		StringBuilder query = new StringBuilder();
		// Columns prefixed with t come from the derived table; PRGM_NAME is the NAME column of the
		// joined program row.
		query.append("SELECT ").append("t.CSTM_ID AS CSTM_ID, ");
		query.append("t.TASK_ID AS TASK_ID, ");
		query.append("STRATEGY_ID, ");
		query.append("SERIAL_ID, ");
		query.append("t.SEQ AS SEQ, ");
		query.append("t.PRGM_ID AS PRGM_ID, ");
		query.append("p.NAME AS PRGM_NAME, ");
		query.append("PLAY_COUNT ");
		// The derived table filters down to the one keyed entry before the join happens.
		query.append("FROM (SELECT * FROM ").append(getTableName()).append(" ");
		query.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ");
		query.append("AND STRATEGY_ID=:STRATEGY_ID AND SERIAL_ID=:SERIAL_ID ");
		query.append("ORDER BY SEQ ASC ) AS t ");
		// LEFT JOIN keeps the entry even when no tb_loop_program row matches on customer, task and
		// program; PRGM_NAME is then null.
		query.append("LEFT JOIN tb_loop_program as p ON p.CSTM_ID=t.CSTM_ID ");
		query.append("AND p.TASK_ID=t.TASK_ID AND p.PRGM_ID=t.PRGM_ID");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("STRATEGY_ID", strategy_id);
		parameters.put("SERIAL_ID", serial_id);
		
		// The row is mapped by LoopStrategyProgramMapper, the same mapper every read method in
		// this class uses.
		return shell.queryForObject(query.toString(), parameters, new LoopStrategyProgramMapper());
	}

	/**
	 * 读取指定任务指定策略下所有计划
	 * 
	 * @param shell 数据DB命令行
	 * @param task_id 任务ID
	 * @param strategy_id 策略ID
	 * @return
	 */
	public List<LoopStrategyProgram> readAll(DbShell shell, int task_id, int strategy_id) {
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (strategy_id == 0) {
			throw new IllegalArgumentException("invalid strategye id!");
		}
		
		StringBuilder query = new StringBuilder();
		// Selects the same columns as read, so the shared mapper can be applied to every row of
		// the list.
		query.append("SELECT ").append("t.CSTM_ID AS CSTM_ID, ");
		query.append("t.TASK_ID AS TASK_ID, ");
		query.append("STRATEGY_ID, ");
		query.append("SERIAL_ID, ");
		query.append("t.SEQ AS SEQ, ");
		query.append("t.PRGM_ID AS PRGM_ID, ");
		query.append("p.NAME AS PRGM_NAME, ");
		query.append("PLAY_COUNT ");
		query.append("FROM (SELECT * FROM ").append(getTableName()).append(" ");
		query.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND STRATEGY_ID=:STRATEGY_ID ");
		query.append("ORDER BY SEQ ASC ) AS t ");
		query.append("LEFT JOIN tb_loop_program as p ON p.CSTM_ID=t.CSTM_ID ");
		query.append("AND p.TASK_ID=t.TASK_ID AND p.PRGM_ID=t.PRGM_ID ");
		// the join does not keep the order of the derived table, so the outer query sorts
		query.append("ORDER BY t.SEQ ASC");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("STRATEGY_ID", strategy_id);
		
		return shell.query(query.toString(), parameters, new LoopStrategyProgramMapper());
	}
	
	/**
	 * 读取指定任务指定节目关联的所有计划
	 * 
	 * @param shell 数据DB命令行
	 * @param task_id 任务ID
	 * @param prgm_id 节目ID
	 * @return
	 */
	public List<LoopStrategyProgram> readAllWithProgramID(DbShell shell, int task_id, int prgm_id) {
		// Both IDs must be non-zero.
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (prgm_id == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT ").append("t.CSTM_ID AS CSTM_ID, ");
		query.append("t.TASK_ID AS TASK_ID, ");
		query.append("STRATEGY_ID, ");
		query.append("SERIAL_ID, ");
		query.append("t.SEQ AS SEQ, ");
		query.append("t.PRGM_ID AS PRGM_ID, ");
		query.append("p.NAME AS PRGM_NAME, ");
		query.append("PLAY_COUNT ");
		query.append("FROM (SELECT * FROM ").append(getTableName()).append(" ");
		// Matches the entries that reference the program anywhere in the task, across all
		// strategies. This is the same customer, task and program condition that
		// beforeProgramRemove deletes by.
		query.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ");
		query.append("ORDER BY SEQ ASC ) AS t ");
		query.append("LEFT JOIN tb_loop_program as p ON p.CSTM_ID=t.CSTM_ID ");
		query.append("AND p.TASK_ID=t.TASK_ID AND p.PRGM_ID=t.PRGM_ID ");
		// the join does not keep the order of the derived table, so the outer query sorts
		query.append("ORDER BY t.SEQ ASC");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", prgm_id);
		
		return shell.query(query.toString(), parameters, new LoopStrategyProgramMapper());
	}
	
	/**
	 * 读取指定任务下所有计划
	 * 
	 * @param shell 数据DB命令行
	 * @param task_id 任务ID
	 * @return
	 */
	public List<LoopStrategyProgram> readAll(DbShell shell, int task_id) {
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT ").append("t.CSTM_ID AS CSTM_ID, ");
		query.append("t.TASK_ID AS TASK_ID, ");
		query.append("STRATEGY_ID, ");
		query.append("SERIAL_ID, ");
		query.append("t.SEQ AS SEQ, ");
		query.append("t.PRGM_ID AS PRGM_ID, ");
		query.append("p.NAME AS PRGM_NAME, ");
		query.append("PLAY_COUNT ");
		query.append("FROM (SELECT * FROM ").append(getTableName()).append(" ");
		query.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID  ");
		// Rows come out grouped by strategy and, within each strategy, ordered by SEQ, e.g.
		// strategy 1 with SEQ 1,2, then strategy 2 with SEQ 1.
		query.append("ORDER BY STRATEGY_ID, SEQ ASC ) AS t ");
		query.append("LEFT JOIN tb_loop_program as p ON p.CSTM_ID=t.CSTM_ID ");
		query.append("AND p.TASK_ID=t.TASK_ID AND p.PRGM_ID=t.PRGM_ID ");
		// The outer sort repeats the inner one because the join need not preserve the derived
		// table's order.
		query.append("ORDER BY t.STRATEGY_ID, t.SEQ ASC");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		
		return shell.query(query.toString(), parameters, new LoopStrategyProgramMapper());
	}

	/**
	 * 读取指定sql下的所有计划
	 * 
	 * @param shell 数据DB命令行
	 * @param sql SQL文
	 * @param parameters 检索参数
	 * @return
	 */
	public List<LoopStrategyProgram> readAll(DbShell shell, String sql, Map<String, Object> parameters) {
		// Runs the caller's SQL and parameters as given: no ID checks are made and no customer
		// filter is added here. The rows go through the same mapper as the other reads.
		return shell.query(sql, parameters, new LoopStrategyProgramMapper());
	}

	/**
	 * 添加一个计划
	 * 
	 * @param shell 数据DB命令行
	 * @param strategyProgram 计划信息
	 * @return
	 */
	public int add(DbShell shell, LoopStrategyProgram strategyProgram) {
		// Each of the four IDs must be non-zero. SEQ and play count are not checked and are stored
		// as given.
		if (strategyProgram.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (strategyProgram.getStrategyId() == 0) {
			throw new IllegalArgumentException("invalid strategye id!");
		}
		if (strategyProgram.getSerialId() == 0) {
			throw new IllegalArgumentException("invalid serial id!");
		}
		if (strategyProgram.getProgramId() == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		
		StringBuilder insert = new StringBuilder();
		insert.append("INSERT INTO ").append(getTableName()).append("(");
		insert.append("CSTM_ID, ");
		insert.append("TASK_ID, ");
		insert.append("STRATEGY_ID, ");
		insert.append("SERIAL_ID, ");
		// SEQ is stored exactly as the object holds it, and no renumbering happens here; a value
		// such as getMaxSequence() + 1 places the entry after the last one.
		insert.append("SEQ, ");
		insert.append("PRGM_ID, ");
		insert.append("PLAY_COUNT");
		insert.append(") ");
		
		insert.append("VALUES(");
		insert.append(":CSTM_ID, ");
		insert.append(":TASK_ID, ");
		insert.append(":STRATEGY_ID, ");
		insert.append(":SERIAL_ID, ");
		insert.append(":SEQ, ");
		insert.append(":PRGM_ID, ");
		insert.append(":PLAY_COUNT");
		insert.append(")");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", strategyProgram.getTaskId());
		parameters.put("STRATEGY_ID", strategyProgram.getStrategyId());
		parameters.put("SERIAL_ID", strategyProgram.getSerialId());
		parameters.put("SEQ", strategyProgram.getSequenceNum());
		parameters.put("PRGM_ID", strategyProgram.getProgramId());
		parameters.put("PLAY_COUNT", strategyProgram.getPlayCount());
		
		// Returns whatever shell.insert reports for this single-row insert.
		return shell.insert(insert.toString(), parameters);
	}

	/**
	 * 修改一个计划信息
	 * 
	 * @param shell 数据DB命令行
	 * @param strategyProgram 计划信息
	 * @return
	 */
	public int modify(DbShell shell, LoopStrategyProgram strategyProgram) {
		// The four IDs must be non-zero; the first three together with the customer ID locate the
		// row.
		if (strategyProgram.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (strategyProgram.getStrategyId() == 0) {
			throw new IllegalArgumentException("invalid time range id!");
		}
		if (strategyProgram.getSerialId() == 0) {
			throw new IllegalArgumentException("invalid serial id!");
		}
		if (strategyProgram.getProgramId() == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		
		StringBuilder update = new StringBuilder();
		// Only SEQ, PRGM_ID and PLAY_COUNT are rewritten; the key columns stay as they are.
		update.append("UPDATE ").append(getTableName()).append(" SET  ");
		update.append("SEQ = :SEQ, ");
		update.append("PRGM_ID = :PRGM_ID, ");
		update.append("PLAY_COUNT = :PLAY_COUNT ");
		update.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ");
		update.append("AND STRATEGY_ID=:STRATEGY_ID AND SERIAL_ID=:SERIAL_ID");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", strategyProgram.getTaskId());
		parameters.put("STRATEGY_ID", strategyProgram.getStrategyId());
		parameters.put("SERIAL_ID", strategyProgram.getSerialId());
		parameters.put("SEQ", strategyProgram.getSequenceNum());
		parameters.put("PRGM_ID", strategyProgram.getProgramId());
		parameters.put("PLAY_COUNT", strategyProgram.getPlayCount());
		
		// Returns the shell's update result, so a key with no matching row changes nothing.
		return shell.update(update.toString(), parameters);
	} 
	
	/**
	 * 删除一个指定策略下指定计划
	 * 
	 * @param shell 数据DB命令行
	 * @param task_id 任务ID
	 * @param strategy_id 策略ID
	 * @param serial_id 计划ID
	 * @return
	 */
	public int remove(DbShell shell, int task_id, int strategy_id, int serial_id) {
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (strategy_id == 0) {
			throw new IllegalArgumentException("invalid strategye id!");
		}
		if (serial_id == 0) {
			throw new IllegalArgumentException("invalid serial id!");
		}
		
		// 删除指定的计划
		StringBuilder delete = new StringBuilder();
		// Deletes by full key without renumbering SEQ, so the strategy keeps a gap where this
		// entry was, e.g. removing SEQ 2 from 1,2,3 leaves 1,3.
		delete.append("DELETE FROM ").append(getTableName()).append(" ");
		delete.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ");
		delete.append("AND STRATEGY_ID=:STRATEGY_ID AND SERIAL_ID=:SERIAL_ID");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("STRATEGY_ID", strategy_id);
		parameters.put("SERIAL_ID", serial_id);
		
		return shell.delete(delete.toString(), parameters);
	}
	
	/**
	 * 删除一个指定任务下所有计划
	 * 
	 * @param shell 数据DB命令行
	 * @param task_id 任务ID
	 * @return
	 */
	public int removeAll(DbShell shell, int task_id) {
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		
		// 删除任务下所有计划
		StringBuilder delete = new StringBuilder();
		// Clears the entries of every strategy of the task in one statement, still scoped to the
		// shell's customer.
		delete.append("DELETE FROM ").append(getTableName()).append(" ");
		delete.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		
		return shell.delete(delete.toString(), parameters);
	}

	/**
	 * 清除一个计划设置项信息
	 * 
	 * @param shell 数据DB命令行
	 * @param task_id 任务ID
	 * @param strategy_id 策略ID
	 * @param serial_id 计划ID
	 * @param prgm_id 节目ID
	 * @return
	 */
	public int clear(DbShell shell, int task_id, int strategy_id, int serial_id, int prgm_id) {
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (strategy_id == 0) {
			throw new IllegalArgumentException("invalid strategye id!");
		}
		if (serial_id == 0) {
			throw new IllegalArgumentException("invalid serial id!");
		}
		if (prgm_id == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}

		StringBuilder delete = new StringBuilder();
		delete.append("DELETE FROM ").append(getTableName()).append(" ");
		delete.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ");
		// Unlike remove, the extra PRGM_ID condition deletes nothing if the entry now holds a
		// different program. SEQ is not renumbered here either.
		delete.append("AND STRATEGY_ID=:STRATEGY_ID AND SERIAL_ID=:SERIAL_ID AND PRGM_ID=:PRGM_ID");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("STRATEGY_ID", strategy_id);
		parameters.put("SERIAL_ID", serial_id);
		parameters.put("PRGM_ID", prgm_id);
		
		return shell.delete(delete.toString(), parameters);
	}
	
	/**
	 * 获取指定策略下计划顺序的当前最大序号
	 * 
	 * @param shell
	 * @param task_id
	 * @param strategy_id
	 * @return
	 */
	public int getMaxSequence(DbShell shell, int task_id, int strategy_id) {
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (strategy_id == 0) {
			throw new IllegalArgumentException("invalid strategy id!");
		}
		
		StringBuilder query = new StringBuilder();
		// Takes MAX(SEQ) over one strategy of the task.
		query.append("SELECT MAX(SEQ) AS MAX_SEQ FROM ").append(getTableName()).append(" ");
		query.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND STRATEGY_ID=:STRATEGY_ID ");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("STRATEGY_ID", strategy_id);
		
		int max_seq;
		try {
			// Queried directly through the shell's connection; an EmptyResultDataAccessException
			// from that call is taken as a maximum of 0.
			max_seq = shell.getConnection().queryForInt(query.toString(), parameters);
		}
		catch (EmptyResultDataAccessException exp) {
			max_seq = 0;
		}
		
		// Negative results are clamped, so the method never returns less than 0, e.g. -3 becomes 0
		// and 7 stays 7.
		return max_seq >= 0 ? max_seq : 0;
	}
	
	/**
	 * 调整指定区间计划顺序的序号
	 * 
	 * @param shell
	 * @param task_id
	 * @param strategy_id
	 * @param low
	 * @param high
	 * @param range
	 * @return
	 */
	public int adjustSequence(DbShell shell, int task_id, int strategy_id, int low, int high, int range) {
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (strategy_id == 0) {
			throw new IllegalArgumentException("invalid strategy id!");
		}
		// A zero shift returns 0 at once without touching the table; low and high are never
		// checked.
		if (range == 0)
			return 0;
		
		StringBuilder update = new StringBuilder();
		update.append("UPDATE ").append(getTableName()).append(" SET ");
		// Adds range to each matching SEQ, so a negative range moves entries toward lower
		// positions.
		update.append("SEQ=SEQ+:RANGE ");
		update.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND STRATEGY_ID=:STRATEGY_ID ");
		// Both bounds are inclusive: low=2, high=4, range=1 turns SEQ 2,3,4 into 3,4,5 and leaves
		// position 2 free. If low is greater than high, no row matches.
		update.append("AND (:LOW_SEQ<=SEQ AND SEQ<=:HIGH_SEQ)");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("STRATEGY_ID", strategy_id);
		parameters.put("LOW_SEQ", low);
		parameters.put("HIGH_SEQ", high);
		parameters.put("RANGE", range);
		
		return shell.update(update.toString(), parameters);
	}
	
	/**
	 * Copies all entries of one task into another for the same customer with a single INSERT ...
	 * SELECT; both task IDs must be non-zero.
	 */
	@Override
	public int copyTask(DbShell shell, int src_task_id, int dest_task_id) {
		if (src_task_id == 0) {
			throw new IllegalArgumentException("invalid source task id!");
		}
		if (dest_task_id == 0) {
			throw new IllegalArgumentException("invalid destination task id!");
		}
		
		StringBuilder insert = new StringBuilder();
		insert.append("INSERT INTO ").append(getTableName()).append(" (");
		insert.append("CSTM_ID, ");
		insert.append("TASK_ID, ");
		insert.append("STRATEGY_ID, ");
		insert.append("SERIAL_ID, ");
		insert.append("SEQ, ");
		insert.append("PRGM_ID, ");
		insert.append("PLAY_COUNT) ");
		
		insert.append("SELECT ");
		insert.append("CSTM_ID, ");
		// Each copied row gets the destination task ID, while strategy, serial, SEQ, program and
		// play count keep their source values.
		insert.append(":DEST_TASK_ID AS TASK_ID, ");
		insert.append("STRATEGY_ID, ");
		insert.append("SERIAL_ID, ");
		insert.append("SEQ, ");
		insert.append("PRGM_ID, ");
		insert.append("PLAY_COUNT ");
		
		insert.append("FROM ").append(getTableName()).append(" ");
		// Only the source task's rows under the shell's customer are read, so other customers'
		// rows are never copied.
		insert.append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("DEST_TASK_ID", dest_task_id);
		parameters.put("SRC_TASK_ID", src_task_id);
		
		// Returns what shell.insert reports for the one INSERT ... SELECT statement that holds
		// every copied row.
		return shell.insert(insert.toString(), parameters);
	}
}

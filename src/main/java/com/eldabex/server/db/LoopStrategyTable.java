/*
 * Reads and writes rows of tb_strategy, the playing strategies of loop tasks, through a DbShell.
 * Each method checks its ids, builds a named-parameter SQL string and hands it to the shell
 * together with a parameter map. Every statement is scoped by the shell's getCstmId() value as
 * well as by task id, so one shell only touches its own customer's rows. Reads map rows with
 * LoopStrategyMapper, and writes return the shell's affected-row count. conflictStrategy finds
 * strategies of the same task whose week-day bits, date range and time range all overlap a given
 * one, and copyTask clones a task's strategies under a new task id.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.LoopStrategy;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LoopStrategyTable extends TaskElementTable {

	//数据库表名称
	private static final String TABLE_NAME = "tb_strategy";
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * 查询轮询任务播放策略是否存在
	 * @param shell 数据库访问连接
	 * @param task_id 指定的任务编号
	 * @param strategy_id 指定的策略编号
	 * @return true: 存在, false: 不存在
	 */
	public boolean exist(DbShell shell, int task_id, int strategy_id) {
		// Only zero is rejected as an id; negative values pass through to the query unchanged.
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(strategy_id == 0) {
			throw new IllegalArgumentException("invalid strategy id!");
		}
		// LIMIT 0, 1 means offset 0 and one row, so the database can stop at the first match;
		// queryExist only needs to know whether any row came back.
		String query = new StringBuilder("SELECT 1 FROM ")
				.append(getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND STRATEGY_ID=:STRATEGY_ID ")
				.append("LIMIT 0, 1")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("STRATEGY_ID", strategy_id);
		return shell.queryExist(query, parameters);
	}
	
	/**
	 * 查询轮询任务播放策略名称是否重复
	 * @param shell 数据库访问连接
	 * @param task_id 指定的任务编号
	 * @param name 指定的策略名
	 * @return true: 存在 false: 不存在
	 */
	public boolean exist(DbShell shell, int task_id, String name) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		// The name is trimmed before matching, so " Loop A " is looked up as "Loop A"; a null or
		// all-blank name throws instead of being matched.
		if((name = StringUtils.trimToNull(name)) == null) {
			throw new IllegalArgumentException("strategy name cannot null!");
		}
		String query = new StringBuilder("SELECT 1 FROM ")
				.append(getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND NAME=:NAME ")
				.append("LIMIT 0, 1")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("NAME", name);
		return shell.queryExist(query, parameters);
	}
	
	/**
	 * 查询轮询任务的指定的播放策略信息
	 * @param shell 数据库访问连接
	 * @param task_id 轮询任务编号
	 * @param strategy_id 策略编号
	 * @return {@link LoopStrategy} 实例，null: 不存在
	 */
	public LoopStrategy read(DbShell shell, int task_id, int strategy_id) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(strategy_id == 0) {
			throw new IllegalArgumentException("invalid strategy id!");
		}
		String query = new StringBuilder("SELECT CSTM_ID, TASK_ID, STRATEGY_ID, NAME, DESCP, ")
				.append("START_DATE, STOP_DATE, WEEK_DAYS, START_TIME, STOP_TIME, ")
				.append("CREATE_TIME, CREATE_USER ")
				.append("FROM ").append(getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND STRATEGY_ID=:STRATEGY_ID ")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("STRATEGY_ID", strategy_id);
		// Customer, task and strategy id together pick at most one row, which LoopStrategyMapper
		// turns into the returned object.
		return shell.queryForObject(query, parameters, new LoopStrategyMapper());
	}
	
	/**
	 * 查询指定的轮询任务的所有播放策略信息
	 * @param shell 数据库访问连接
	 * @param task_id 轮询任务编号
	 * @return {@link List<LoopStrategy>}
	 */
	public List<LoopStrategy> readAll(DbShell shell, int task_id) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		// Rows come back sorted by START_DATE ascending, so callers get the strategies in the
		// order they begin.
		String query = new StringBuilder("SELECT CSTM_ID, TASK_ID, STRATEGY_ID, NAME, DESCP, ")
				.append("START_DATE, STOP_DATE, WEEK_DAYS, START_TIME, STOP_TIME, ")
				.append("CREATE_TIME, CREATE_USER ")
				.append("FROM ").append(getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ")
				.append("ORDER BY START_DATE ASC")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		return shell.query(query, parameters, new LoopStrategyMapper());
	}
	
	/**
	 * 查询指定的轮询播放策略列表
	 * @param shell 数据库访问连接
	 * @param sql sql语句
	 * @param parameters 参数列表
	 * @return {@link List<LoopStrategy>}
	 */
	public List<LoopStrategy> readAll(DbShell shell, String sql, Map<String, Object> parameters) {
		// Runs the caller's SQL and parameters as given, with no customer or task filter added;
		// the statement has to return the columns LoopStrategyMapper reads, such as the list used
		// in read().
		return shell.query(sql, parameters, new LoopStrategyMapper());
	}
	
	/**
	 * 添加播放策略至轮询任务
	 * @param shell 数据库访问连接
	 * @param strategy 轮询播放策略信息
	 * @return 影响记录数
	 */
	public int add(DbShell shell, LoopStrategy strategy) {
		// Requires a task id, a strategy id, a non-blank name and a non-null description; the
		// dates, week days and times are passed through without checks.
		if(strategy.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(strategy.getStrategyId() == 0) {
			throw new IllegalArgumentException("invalid strategy id!");
		}
		if(StringUtils.isBlank(strategy.getStrategyName())) {
			throw new IllegalArgumentException("strategy name cannot null!");
		}
		if(strategy.getDescription() == null) {
			throw new IllegalArgumentException("strategy description cannot null!");
		}
		String insert = new StringBuilder("INSERT INTO ").append(getTableName()).append("("
				+ "CSTM_ID, TASK_ID, STRATEGY_ID, NAME, DESCP, ")
				.append("START_DATE, STOP_DATE, WEEK_DAYS, START_TIME, STOP_TIME, ")
				.append("CREATE_TIME, CREATE_USER) ")
				.append("VALUES(:CSTM_ID, :TASK_ID, :STRATEGY_ID, :NAME, :DESCP, ")
				.append(":START_DATE, :STOP_DATE, :WEEK_DAYS, :START_TIME, :STOP_TIME, ")
				.append(":CREATE_TIME, :CREATE_USER)")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		// CSTM_ID comes from the shell rather than from the strategy object, so the row is stored
		// under the shell's customer.
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", strategy.getTaskId());
		parameters.put("STRATEGY_ID", strategy.getStrategyId());
		parameters.put("NAME", strategy.getStrategyName());
		parameters.put("DESCP", strategy.getDescription());
		parameters.put("START_DATE", strategy.getStartDate());
		parameters.put("STOP_DATE", strategy.getStopDate());
		parameters.put("WEEK_DAYS", strategy.getWeekDays());
		parameters.put("START_TIME", strategy.getStartTime());
		parameters.put("STOP_TIME", strategy.getStopTime());
		parameters.put("CREATE_TIME", strategy.getCreateTime());
		parameters.put("CREATE_USER", strategy.getCreateUser());
		return shell.insert(insert, parameters);
	}
	
	/**
	 * 修改轮询任务播放策略信息
	 * @param shell 数据库访问连接
	 * @param strategy 播放策略信息
	 * @return 影响记录数
	 */
	public int modify(DbShell shell, LoopStrategy strategy) {
		// Applies the same required-field checks as add before any SQL is built.
		if(strategy.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(strategy.getStrategyId() == 0) {
			throw new IllegalArgumentException("invalid strategy id!");
		}
		if(StringUtils.isBlank(strategy.getStrategyName())) {
			throw new IllegalArgumentException("strategy name cannot null!");
		}
		if(strategy.getDescription() == null) {
			throw new IllegalArgumentException("strategy description cannot null!");
		}
		// CREATE_TIME and CREATE_USER are left out of SET, so the values written by add stay; the
		// three key columns only select the row to change.
		String update = new StringBuilder("UPDATE ").append(getTableName()).append(" SET  ")
				.append("NAME = :NAME,")
				.append("DESCP = :DESCP,")
				.append("START_DATE = :START_DATE, ")
				.append("STOP_DATE = :STOP_DATE, ")
				.append("WEEK_DAYS = :WEEK_DAYS, ")
				.append("START_TIME = :START_TIME, ")
				.append("STOP_TIME = :STOP_TIME ")
				.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND STRATEGY_ID=:STRATEGY_ID")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", strategy.getTaskId());
		parameters.put("STRATEGY_ID", strategy.getStrategyId());
		parameters.put("NAME", strategy.getStrategyName());
		parameters.put("DESCP", strategy.getDescription());
		parameters.put("START_DATE", strategy.getStartDate());
		parameters.put("STOP_DATE", strategy.getStopDate());
		parameters.put("WEEK_DAYS", strategy.getWeekDays());
		parameters.put("START_TIME", strategy.getStartTime());
		parameters.put("STOP_TIME", strategy.getStopTime());
		// A count of 0 means no row matched the customer, task and strategy id.
		return shell.update(update, parameters);
	}
	
	/**
	 * 从轮询任务中删除指定的播放策略信息
	 * @param shell 数据库访问连接
	 * @param task_id 指定的任务编号
	 * @param strategy_id 指定的策略编号
	 * @return 影响记录数
	 */
	public int remove(DbShell shell, int task_id, int strategy_id) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(strategy_id == 0) {
			throw new IllegalArgumentException("invalid strategy id!");
		}
		String delete = new StringBuilder("DELETE FROM ").append(getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND STRATEGY_ID=:STRATEGY_ID")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("STRATEGY_ID", strategy_id);
		// Returns the number of deleted rows, 0 when the strategy is not there.
		return shell.delete(delete, parameters);
	}
	
	/**
	 * 从轮询任务中删除所有播放策略信息
	 * @param shell 数据库访问连接
	 * @param task_id 指定的任务编号
	 * @return 影响记录数
	 */
	public int removeAll(DbShell shell, int task_id) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		// Deletes every strategy of the task for this customer in one statement; a task with none
		// gives 0.
		String delete = new StringBuilder("DELETE FROM ").append(getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		return shell.delete(delete, parameters);
	}
	
	/**
	 * 查询与指定播放策略在播放时间上有冲突的策略列表
	 * @param shell 数据库访问连接
	 * @param strategy 指定的播放策略
	 * @return {@link List<LoopStrategy>}, null: 不存在冲突的策略
	 */
	public List<LoopStrategy> conflictStrategy(DbShell shell, LoopStrategy strategy) {
		if(strategy.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		// Both dates must be non-null, since the getYear calls below dereference them.
		Date startDate = strategy.getStartDate();
		Date stopDate = strategy.getStopDate();
		// The Date(year, month, day) constructor rebuilds each value at midnight local time,
		// dropping the time of day, so the date bounds compare by whole days.
		startDate = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate());
		stopDate = new Date(stopDate.getYear(), stopDate.getMonth(), stopDate.getDate());
		// Only a stop day before the start day is rejected; equal days form a valid one-day range,
		// whatever the times of day were.
		if(stopDate.before(startDate)) {
			throw new IllegalArgumentException("invalid strategy");
		}
		// A stored row conflicts only when all three tests hold: it shares at least one week-day
		// bit (masks 0b0011 and 0b0110 share 0b0010 and match, while 0b0001 and 0b0100 give 0 and
		// don't), its date range overlaps, and its time range overlaps. The bounds are inclusive,
		// so a range that ends exactly where the other starts still counts as a conflict.
		String query = new StringBuilder("SELECT CSTM_ID, TASK_ID, STRATEGY_ID, NAME, DESCP, ")
				.append("START_DATE, STOP_DATE, WEEK_DAYS, START_TIME, STOP_TIME, ")
				.append("CREATE_TIME, CREATE_USER ")
				.append("FROM ").append(getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND STRATEGY_ID<>:STRATEGY_ID ")
				.append("AND ((WEEK_DAYS & :WEEK_DAYS) <> 0) ")
				.append("AND (START_DATE<=:STOP_DATE AND STOP_DATE>=:START_DATE) ")
				.append("AND (START_TIME<=:STOP_TIME AND STOP_TIME>=:START_TIME) ")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", strategy.getTaskId());
		// Excluding the strategy's own id keeps a strategy that is being modified from conflicting
		// with its stored copy.
		parameters.put("STRATEGY_ID", strategy.getStrategyId());
		parameters.put("WEEK_DAYS", strategy.getWeekDays());
		// The day-truncated dates are bound here, not the values read from the strategy.
		parameters.put("START_DATE", startDate);
		parameters.put("STOP_DATE", stopDate);
		parameters.put("START_TIME", strategy.getStartTime());
		parameters.put("STOP_TIME", strategy.getStopTime());
		return shell.query(query, parameters, new LoopStrategyMapper());
	}
	
	/**
	 * 复制任务的所有播放策略至目标任务
	 * @param shell 数据库访问连接
	 * @param src_task_id 源任务编号
	 * @param dest_task_id 目标任务编号
	 * @return 影响记录数
	 */
	@Override
	public int copyTask(DbShell shell, int src_task_id, int dest_task_id) {
		if(src_task_id == 0) {
			throw new IllegalArgumentException("invalid source task id!");
		}
		if(dest_task_id == 0) {
			throw new IllegalArgumentException("invalid destination task id!");
		}
		// INSERT ... SELECT copies every source row in one statement and replaces only TASK_ID
		// with the destination id; strategy ids, names and creation data are kept, and a source
		// task without strategies inserts 0 rows.
		String insert = new StringBuilder("INSERT INTO ").append(getTableName())
				.append("(CSTM_ID, TASK_ID, STRATEGY_ID, NAME, DESCP, ")
				.append("START_DATE, STOP_DATE, WEEK_DAYS, START_TIME, STOP_TIME, ")
				.append("CREATE_TIME, CREATE_USER) ")
				.append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, STRATEGY_ID, NAME, DESCP, ")
				.append("START_DATE, STOP_DATE, WEEK_DAYS, START_TIME, STOP_TIME, ")
				.append("CREATE_TIME, CREATE_USER ")
				.append("FROM ").append(getTableName()).append(" ")
				.append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Source and destination are both read and written under the shell's customer, so copying
		// never crosses customers.
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("DEST_TASK_ID", dest_task_id);
		parameters.put("SRC_TASK_ID", src_task_id);
		return shell.insert(insert, parameters);
	}
}

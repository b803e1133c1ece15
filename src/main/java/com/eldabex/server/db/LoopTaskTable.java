/*
 * Stores loop tasks in tb_loop_task by overriding TaskTable's hooks with the loop-task table names
 * and its own SQL. It also serves as the row mapper for its own reads: read and both readAll
 * overloads pass this to the shell, and mapRow builds each LoopTask through getTaskObject. Every
 * statement is limited to the shell's getCstmId() value. The four version columns go through
 * DbUtils.NullTo1970 on both insert and update.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.LoopTask;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.TaskColumn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LoopTaskTable extends TaskTable<LoopTask> {

	/**
	 * The source and rect-content names are the same strings that LoopTaskSourceTable returns, so
	 * both classes address the same tables.
	 */
	private static final String TABLE_NAME = "tb_loop_task";
	private static final String SOURCE_TABLE_NAME = "tb_loop_source";
	private static final String RECT_CONTENT_TABLE_NAME = "tb_loop_rect_content";
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected LoopTask getTaskObject() {
		// Creates a new LoopTask on each call, so every mapped row gets its own object.
		return new LoopTask();
	}

	@Override
	protected String getSourceTableName() {
		return SOURCE_TABLE_NAME;
	}

	@Override
	protected String getRectContentTableName() {
		return RECT_CONTENT_TABLE_NAME;
	}
	
	@Override
	public LoopTask read(DbShell shell, int task_id) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		// Customer and task id together select the single task row, which mapRow converts.
		String query = new StringBuilder("SELECT CSTM_ID, TASK_ID, NAME, DESCP, ")
				.append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STRATEGY_VERSION, ")
				.append("STATE, CREATE_TIME, CREATE_USER ")
				.append("FROM ").append(getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		return shell.queryForObject(query, parameters, this);
	}
	
	@Override
	public List<LoopTask> readAll(DbShell shell) {
		// Lists every loop task of the shell's customer, with no ordering or paging.
		String query = new StringBuilder("SELECT CSTM_ID, TASK_ID, NAME, DESCP, ")
				.append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STRATEGY_VERSION, ")
				.append("STATE, CREATE_TIME, CREATE_USER ")
				.append("FROM ").append(getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		return shell.query(query, parameters, this);
	}
	
	@Override
	public List<LoopTask> readAll(DbShell shell, Condition<TaskColumn> condition) {
		String query = new StringBuilder("SELECT CSTM_ID, TASK_ID, NAME, DESCP, ")
				.append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STRATEGY_VERSION, ")
				.append("STATE, CREATE_TIME, CREATE_USER ")
				.append("FROM ").append(getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID ")
				.toString();
		// Only the condition's ordering and paging fragments are used. They are appended as text
		// right after the trailing space of the WHERE clause, not bound as parameters, and nothing
		// else from the condition reaches the query.
		query = new StringBuilder(query)
				.append(condition.getOrderSql())
				.append(condition.getPageSql())
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		return shell.query(query, parameters, this);
	}
	
	@Override
	public int add(DbShell shell, LoopTask task) {
		// Requires a task id, a non-blank name and a non-null description; state and creation
		// fields are inserted as given.
		if(task.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(StringUtils.isBlank(task.getTaskName())) {
			throw new IllegalArgumentException("task name cannot null!");
		}
		if(task.getDescription() == null) {
			throw new IllegalArgumentException("task description cannot null!");
		}
		String insert = new StringBuilder("INSERT INTO ").append(getTableName()).append("("
				+ "CSTM_ID, TASK_ID, NAME, DESCP, ")
				.append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STRATEGY_VERSION, ")
				.append("STATE, CREATE_TIME, CREATE_USER) ")
				.append("VALUES(:CSTM_ID, :TASK_ID, :NAME, :DESCP, ")
				.append(":TASK_VERSION, :FILE_VERSION, :PLAY_VERSION, :STRATEGY_VERSION, ")
				.append(":STATE, :CREATE_TIME, :CREATE_USER)")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task.getTaskId());
		parameters.put("NAME", task.getTaskName());
		parameters.put("DESCP", task.getDescription());
		// Each of the four version values is passed through DbUtils.NullTo1970 before binding,
		// both here and in modify.
		parameters.put("TASK_VERSION", DbUtils.NullTo1970(task.getTaskVersion()));
		parameters.put("FILE_VERSION", DbUtils.NullTo1970(task.getFileVersion()));
		parameters.put("PLAY_VERSION", DbUtils.NullTo1970(task.getPlayVersion()));
		parameters.put("STRATEGY_VERSION", DbUtils.NullTo1970(task.getStrategyVersion()));
		parameters.put("STATE", task.getState());
		parameters.put("CREATE_TIME", task.getCreateTime());
		parameters.put("CREATE_USER", task.getCreateUser());
		return shell.insert(insert, parameters);
	}
	
	@Override
	public int modify(DbShell shell, LoopTask task) {
		if(task.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(StringUtils.isBlank(task.getTaskName())) {
			throw new IllegalArgumentException("task name cannot null!");
		}
		if(task.getDescription() == null) {
			throw new IllegalArgumentException("task description cannot null!");
		}
		// Rewrites the name, the description, all four versions and the state, but leaves
		// CREATE_TIME and CREATE_USER as add stored them.
		String update = new StringBuilder("UPDATE ").append(getTableName()).append(" SET  ")
				.append("NAME = :NAME,")
				.append("DESCP = :DESCP,")
				.append("TASK_VERSION = :TASK_VERSION, ")
				.append("FILE_VERSION = :FILE_VERSION, ")
				.append("PLAY_VERSION = :PLAY_VERSION, ")
				.append("STRATEGY_VERSION = :STRATEGY_VERSION, ")
				.append("STATE = :STATE ")
				.append("where CSTM_ID=:CSTM_ID AND TASK_ID = :TASK_ID")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task.getTaskId());
		parameters.put("NAME", task.getTaskName());
		parameters.put("DESCP", task.getDescription());
		parameters.put("TASK_VERSION", DbUtils.NullTo1970(task.getTaskVersion()));
		parameters.put("FILE_VERSION", DbUtils.NullTo1970(task.getFileVersion()));
		parameters.put("PLAY_VERSION", DbUtils.NullTo1970(task.getPlayVersion()));
		parameters.put("STRATEGY_VERSION", DbUtils.NullTo1970(task.getStrategyVersion()));
		parameters.put("STATE", task.getState());
		return shell.update(update, parameters);
	}

	@Override
	@Deprecated
	protected int copyTask(DbShell shell, int src_task_id, int dest_task_id) {
		// Marked deprecated. It copies the task row itself under the destination id with INSERT
		// ... SELECT, keeping the name, versions, state and creation data; a missing source row
		// inserts nothing.
		if(src_task_id == 0) {
			throw new IllegalArgumentException("invalid source task id!");
		}
		if(dest_task_id == 0) {
			throw new IllegalArgumentException("invalid destination task id!");
		}
		String insert = new StringBuilder("INSERT INTO ").append(getTableName())
				.append("(CSTM_ID, TASK_ID, NAME, DESCP, ")
				.append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STRATEGY_VERSION, ")
				.append("STATE, CREATE_TIME, CREATE_USER) ")
				.append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, NAME, DESCP, ")
				.append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STRATEGY_VERSION, ")
				.append("STATE, CREATE_TIME, CREATE_USER ")
				.append("FROM ").append(getTableName()).append(" ")
				.append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID")
				.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("DEST_TASK_ID", dest_task_id);
		parameters.put("SRC_TASK_ID", src_task_id);
		return shell.insert(insert, parameters);
	}

	@Override
	public LoopTask mapRow(ResultSet rs, int rowNum) throws SQLException {
		//封装成LoopTask对象
		LoopTask task = getTaskObject();
		// getInt returns 0 for SQL NULL, so a null TASK_ID or STATE reads as 0, while the
		// timestamp and string columns read as null.
		task.setTaskId(rs.getInt("TASK_ID"));		//任务编号
		task.setTaskName(rs.getString("NAME"));		//任务名称
		task.setDescription(rs.getString("DESCP"));	//任务描述
		task.setTaskVersion(rs.getTimestamp("TASK_VERSION"));	//任务版本
		task.setFileVersion(rs.getTimestamp("FILE_VERSION"));	//任务素材版本
		task.setPlayVersion(rs.getTimestamp("PLAY_VERSION"));	//任务播放版本
		task.setStrategyVersion(rs.getTimestamp("STRATEGY_VERSION"));	//轮询任务播放策略版本
		task.setState(rs.getInt("STATE"));	//任务状态
		task.setCreateTime(rs.getTimestamp("CREATE_TIME"));	//任务创建时间
		task.setCreateUser(rs.getString("CREATE_USER"));	//任务创建人
		
		//返回任务实例
		return task;
	}
}

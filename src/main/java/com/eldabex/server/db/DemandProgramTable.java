/*
 * Reads and writes on-demand program rows for the customer held by the DbShell. read and readAll
 * run named-parameter SELECTs and pass this object to the shell as the row mapper, so mapRow turns
 * each row into a DemandProgram created by getProgramObject. add and modify check the program
 * first, then bind one map entry per named placeholder. copyTask duplicates all rows of one task
 * under another task id in a single INSERT ... SELECT. Every statement takes CSTM_ID from
 * shell.getCstmId() to filter or fill its rows.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.DemandProgram;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * @ClassName: DemandProgramTable
 * @Description: 点播程序表操作类
 * 
 */
public class DemandProgramTable extends ProgramTable<DemandProgram> {
	/************************************ 常量定义区 ************************************/

	/** 点播程序表名称 */
	private static final String TABLE_NAME = "tb_demand_program";

	/************************************ 函数定义区 ************************************/

	/**
	 * 返回表名称
	 * 
	 * @return 表名称
	 */
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * 返回创建的程序对象
	 * 
	 * @return 程序对象
	 */
	@Override
	protected DemandProgram getProgramObject() {
		// mapRow calls this once per row, so each mapped row gets its own new DemandProgram
		// instance.
		return new DemandProgram();
	}

	/**
	 * 读取指定任务中指定的程序
	 * 
	 * @param shell
	 *            DbShell对象
	 * @param task_id
	 *            任务id
	 * @param program_id
	 *            程序id
	 * @return 读取的程序对象
	 */
	@Override
	public DemandProgram read(DbShell shell, int task_id, int program_id) {
		// 参数验证
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		// Only zero is rejected for either id, and the check runs before any SQL is built, so a
		// call with task 5 and program 0 throws without reaching the database; negative ids pass
		// through to the query.
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		// 构造SQL语句
		String query = new StringBuilder("SELECT CSTM_ID, TASK_ID, PRGM_ID, NAME, DESCP, SEQ, ").append("WIDTH, HEIGHT, MAIN_RECT, STATE, ").append("PLAY_STYLE, PLAY_COUNT, CREATE_TIME, CREATE_USER ").append("FROM ").append(this.getTableName()).append(" ").append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID").toString();
		// 组建参数列表
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The customer id comes from the shell, not from an argument, so a caller can read only
		// programs of the shell's own customer.
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		// 查询一个对象
		return shell.queryForObject(query, parameters, this);
	}

	/**
	 * 查询指定任务中的所有程序, 按序号升序排列
	 * 
	 * @param shell
	 *            DbShell对象
	 * @param task_id
	 *            任务id
	 * @return 程序对象列表
	 */
	@Override
	public List<DemandProgram> readAll(DbShell shell, int task_id) {
		// 参数验证
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		// 构造SQL语句
		String query = new StringBuilder("SELECT CSTM_ID, TASK_ID, PRGM_ID, NAME, DESCP, SEQ, ").append("WIDTH, HEIGHT, MAIN_RECT, STATE, ").append("PLAY_STYLE, PLAY_COUNT, CREATE_TIME, CREATE_USER ").append("FROM ").append(this.getTableName()).append(" ").append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ").append("ORDER BY SEQ ASC").toString();
		// 组建参数
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Rows come back ordered by SEQ ascending, e.g. stored SEQ values 3, 1, 2 return as 1, 2,
		// 3; the statement gives no order for rows with equal SEQ.
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		// 查询所有对象
		return shell.query(query, parameters, this);
	}

	/**
	 * 添加程序
	 * 
	 * @param shell
	 *            DbShell对象
	 * @param program
	 *            待添加的程序对象
	 * @return 插入操作执行状态
	 */
	@Override
	public int add(DbShell shell, DemandProgram program) {
		// 参数验证
		if (program.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		// isBlank rejects null, empty and whitespace-only names, while the description check that
		// follows allows an empty string and rejects only null.
		if (StringUtils.isBlank(program.getProgramName()))
			throw new IllegalArgumentException("program name cannot null!");
		if (program.getDescription() == null)
			throw new IllegalArgumentException("program description cannot null!");
		// 构造SQL语句
		String insert = new StringBuilder("INSERT INTO ").append(this.getTableName()).append("(CSTM_ID, TASK_ID, PRGM_ID, NAME, DESCP, SEQ, ").append("WIDTH, HEIGHT, MAIN_RECT, STATE, PLAY_STYLE, PLAY_COUNT, ").append("CREATE_TIME, CREATE_USER) ").append("VALUES(:CSTM_ID, :TASK_ID, :PRGM_ID, :NAME, :DESCP, :SEQ, ").append(":WIDTH, :HEIGHT, :MAIN_RECT, :STATE, :PLAY_STYLE, :PLAY_COUNT, ").append(":CREATE_TIME, :CREATE_USER)").toString();
		// 组建参数列表
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Each key must match a :NAME placeholder in the VALUES list exactly, one entry per
		// inserted column.
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", program.getTaskId());
		parameters.put("PRGM_ID", program.getProgramId());
		parameters.put("NAME", program.getProgramName());
		parameters.put("DESCP", program.getDescription());
		parameters.put("SEQ", program.getSequenceNum());
		parameters.put("WIDTH", program.getWidth());
		parameters.put("HEIGHT", program.getHeight());
		// 如果主窗口编码为0, 则转换为null
		parameters.put("MAIN_RECT", DbUtils.ZeroToNull(program.getMainRectId()));
		parameters.put("STATE", program.getState());
		parameters.put("PLAY_STYLE", program.getPlayStyle());
		parameters.put("PLAY_COUNT", program.getPlayCount());
		// CREATE_TIME and CREATE_USER are written only here; copyTask carries them over unchanged
		// and modify does not touch them.
		parameters.put("CREATE_TIME", program.getCreateTime());
		parameters.put("CREATE_USER", program.getCreateUser());
		// 插入记录
		return shell.insert(insert, parameters);
	}

	/**
	 * 修改程序, 只会修改程序的名称/描述信息/序号/主窗口/状态/播放方式及播放次数
	 * 
	 * @param shell
	 *            DbShell对象
	 * @param program
	 *            待更新的程序对象
	 * @return 更新操作执行状态
	 */
	@Override
	public int modify(DbShell shell, DemandProgram program) {
		// 参数验证
		if (program.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		// These checks match add's, so a program that passes add also passes modify.
		if (StringUtils.isBlank(program.getProgramName()))
			throw new IllegalArgumentException("program name cannot null!");
		if (program.getDescription() == null)
			throw new IllegalArgumentException("program description cannot null!");
		// 构造SQL语句
		String update = new StringBuilder("UPDATE ").append(this.getTableName()).append(" SET ").append(" NAME = :NAME,").append("DESCP = :DESCP,").append("SEQ = :SEQ, ").append("WIDTH = :WIDTH, HEIGHT = :HEIGHT, ").append("MAIN_RECT = :MAIN_RECT, ").append("STATE = :STATE, ").append("PLAY_STYLE = :PLAY_STYLE, ").append("PLAY_COUNT = :PLAY_COUNT ").append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID").toString();
		// 组建参数列表
		Map<String, Object> parameters = new HashMap<String, Object>();
		// CREATE_TIME and CREATE_USER are not in the SET list, so they keep their inserted values.
		// WIDTH and HEIGHT are written so that copyProgram can hand the source resolution on. The
		// key columns are only matched, never changed.
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", program.getTaskId());
		parameters.put("PRGM_ID", program.getProgramId());
		parameters.put("NAME", program.getProgramName());
		parameters.put("DESCP", program.getDescription());
		// SEQ is rewritten on every modify, which moves the program within readAll's ordering.
		parameters.put("SEQ", program.getSequenceNum());
		parameters.put("WIDTH", program.getWidth());
		parameters.put("HEIGHT", program.getHeight());
		// 如果主窗口编码为0, 则转换为null
		parameters.put("MAIN_RECT", DbUtils.ZeroToNull(program.getMainRectId()));
		parameters.put("STATE", program.getState());
		parameters.put("PLAY_STYLE", program.getPlayStyle());
		parameters.put("PLAY_COUNT", program.getPlayCount());
		// 更新对象
		return shell.update(update, parameters);
	}

	/**
	 * 映射信息
	 * 
	 * @param rs
	 *            结果集对象
	 * @param rowNum
	 *            行数
	 */
	@Override
	public DemandProgram mapRow(ResultSet rs, int rowNum) throws SQLException {
		// Columns are read by name and match the SELECT lists of read and readAll; CSTM_ID is
		// selected there but not mapped here.
		DemandProgram program = this.getProgramObject();

		program.setTaskId(rs.getInt("TASK_ID"));
		program.setProgramId(rs.getInt("PRGM_ID"));
		program.setProgramName(rs.getString("NAME"));
		program.setDescription(rs.getString("DESCP"));
		program.setSequenceNum(rs.getInt("SEQ"));
		program.setWidth(rs.getInt("WIDTH"));
		program.setHeight(rs.getInt("HEIGHT"));
		// getInt returns 0 for SQL NULL, so a MAIN_RECT stored as null by add or modify comes back
		// as 0, reversing the ZeroToNull conversion.
		program.setMainRectId(rs.getInt("MAIN_RECT"));
		program.setState(rs.getInt("STATE"));
		program.setPlayStyle(rs.getInt("PLAY_STYLE"));
		program.setPlayCount(rs.getInt("PLAY_COUNT"));
		// getTimestamp returns null when CREATE_TIME is NULL.
		program.setCreateTime(rs.getTimestamp("CREATE_TIME"));
		program.setCreateUser(rs.getString("CREATE_USER"));

		return program;
	}

	/**
	 * 复制任务中的程序到另一个任务中
	 * 
	 * @param shell
	 *            DbShell对象
	 * @param src_task_id
	 *            源任务id
	 * @param dest_task_id
	 *            目标任务id
	 * @return 插入操作执行状态
	 */
	@Override
	public int copyTask(DbShell shell, int src_task_id, int dest_task_id) {
		// 参数验证
		if (src_task_id == 0)
			throw new IllegalArgumentException("invalid source task id!");
		if (dest_task_id == 0)
			throw new IllegalArgumentException("invalid destination task id!");
		// 构造SQL语句
		String insert = new StringBuilder("INSERT INTO ").append(this.getTableName()).append("(CSTM_ID, TASK_ID, PRGM_ID, NAME, DESCP, SEQ, ").append("WIDTH, HEIGHT, MAIN_RECT, STATE, PLAY_STYLE, PLAY_COUNT, ").append("CREATE_TIME, CREATE_USER) ").append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, PRGM_ID, NAME, DESCP, SEQ, ").append("WIDTH, HEIGHT, MAIN_RECT, STATE, PLAY_STYLE, PLAY_COUNT, ").append("CREATE_TIME, CREATE_USER ").append("FROM ").append(this.getTableName()).append(" ").append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID").toString();
		// 组建参数列表
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The SELECT picks the source task's rows and reinserts them with TASK_ID replaced by
		// DEST_TASK_ID, while PRGM_ID, SEQ and the creation fields are copied unchanged. For
		// example, task 7 holding programs 1 and 2, copied to task 9, yields rows (9, 1) and (9,
		// 2). A source task with no rows inserts nothing.
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("DEST_TASK_ID", dest_task_id);
		parameters.put("SRC_TASK_ID", src_task_id);
		// 复制任务中的程序
		return shell.insert(insert, parameters);
	}
}

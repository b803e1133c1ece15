/*
 * Maps one program table to Program model objects through Spring JDBC, with each subclass
 * supplying the table name and the concrete object each row becomes. Every statement is built by
 * appending getTableName() to fixed SQL text and binds named parameters. Every statement is scoped
 * by the customer id taken from the DbShell, not from the caller. Reads pass this class itself to
 * the shell as the RowMapper, so their SELECTs must return every column mapRow reads, including a
 * USED column. getMaxSequence and adjustSequence read and shift SEQ values within one task, and
 * copyTask duplicates a task's programs into another task.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Program;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * program表の定義クラス。ジェネリック型のプログラムに対して汎用的な定義。
 * @param _T プログラムモデルオブジェクトの型を表す
 */
public abstract class ProgramTable<_T extends Program> extends TaskElementTable implements RowMapper<_T> {

	protected ProgramTable() {}

	/**
	 * The returned name is concatenated into the SQL text rather than bound as a parameter, so it
	 * must be a fixed table identifier.
	 */
	@Override
	protected abstract String getTableName();	//テーブル名を取得：サブクラスで実装する
	/**
	 * mapRow calls this once per result row, so it must return a new instance each time; a shared
	 * instance would make every list element the same object holding the last row.
	 */
	protected abstract _T getProgramObject();	//プログラムモデルオブジェクトを生成する：サブクラスで実装する


	/**
	 * program_idのプログラムが存在するか？
	 * @param shell DB操作シェル
	 * @param task_id プログラムのタスクIDを指定する
	 * @param program_id プログラムIDを指定する
	 * @return 存在する場合はtrue
	 */
	public boolean exist(DbShell shell, int task_id, int program_id) {
		//SQLコマンドを構築して実行する
		if (task_id == 0) throw new IllegalArgumentException("invalid task id!");
		// Only zero is treated as an unset id and rejected before any query runs; negative ids are
		// passed through to the query.
		if (program_id == 0) throw new IllegalArgumentException("invalid program id!");

		// LIMIT 0, 1 means offset 0 and count 1, so the result has at most one row however many
		// rows match.
		final String query = new StringBuilder("SELECT 1 FROM ")
			.append(this.getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("LIMIT 0, 1")
			.toString();

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);	//int
		parameters.put("PRGM_ID", program_id);

		return shell.queryExist(query, parameters);
	}

	/**
	 * nameのプログラムが存在するか？
	 * @param shell DB操作シェル
	 * @param task_id プログラムのタスクIDを指定する
	 * @param name プログラムのテキスト名
	 * @return 存在する場合はtrue
	 */
	public boolean exist(DbShell shell, int task_id, String name) {
		//SQLコマンドを構築して実行する
		if (task_id == 0) throw new IllegalArgumentException("invalid task id!");
		// trimToNull rejects null, empty and whitespace-only names, and it also replaces name with
		// its trimmed form, so "  Menu " is looked up as "Menu".
		if ((name = StringUtils.trimToNull(name)) == null) throw new IllegalArgumentException("program name cannot null!");

		final String query = new StringBuilder("SELECT 1 FROM ")
			.append(this.getTableName()).append(" ")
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
	 * タスクにより、プログラム情報を読み取る。
	 * @param shell DB操作シェル
	 * @param task_id プログラムのタスクIDを指定する
	 * @param program_id プログラムのプログラムIDを指定する
	 * @return 読み出されたプログラムオブジェクトを返す。
	 */
	public _T read(DbShell shell, int task_id, int program_id) {
		//プログラム情報を読み取る
		if (task_id == 0) throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0) throw new IllegalArgumentException("invalid program id!");

		// The constant 0 AS USED is there because mapRow reads a USED column and would throw an
		// SQLException without it. A single read therefore never reports strategy references,
		// unlike readAll.
		final String query = new StringBuilder("SELECT CSTM_ID, TASK_ID, PRGM_ID, NAME, DESCP, SEQ, WIDTH, HEIGHT, MAIN_RECT, STATE, CREATE_TIME, CREATE_USER, 0 AS USED FROM ")
			.append(this.getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID")
			.toString();	//返値が1プログラム、但しused列も付かす

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);

		return (_T) shell.queryForObject(query, parameters, this);
	}

	/**
	 * programテーブルからtask_idのprogramリストを取得（表示順にintegrated）
	 * @param shell DB操作シェル
	 * @param task_id タスクIDを指定する
	 * @return 取得したprogramリストを戻す
	 */
	public List<_T> readAll(DbShell shell, int task_id) {
		//タスクのプログラムリストを取得する
		if (task_id== 0) throw new IllegalArgumentException("invalid task id!");

		// USED comes from a LEFT JOIN with tb_strategy_program grouped to one row per program, so
		// multiple references never duplicate a program row. For example, program 5 referenced by
		// three strategy rows joins one grouped row and gets USED=5, while program 6 with no
		// reference gets NULL, which IFNULL turns into 0. The unqualified columns from WIDTH to
		// CREATE_USER resolve to tb, because sp selects only the three key columns.
		final String query = new StringBuilder("SELECT tb.CSTM_ID, tb.TASK_ID, tb.PRGM_ID, tb.NAME, tb.DESCP, tb.SEQ, ")
			.append("WIDTH, HEIGHT, MAIN_RECT, STATE, CREATE_TIME, CREATE_USER,  ")
			.append("IFNULL(sp.PRGM_ID, 0) AS USED FROM (")
			.append("SELECT * FROM ").append(this.getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ")
			.append("ORDER BY SEQ ASC) AS tb ")
			.append("LEFT JOIN (SELECT CSTM_ID, TASK_ID, PRGM_ID FROM tb_strategy_program WHERE ")
			.append("CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID GROUP BY CSTM_ID, TASK_ID, PRGM_ID) AS sp ")
			.append("ON tb.PRGM_ID=sp.PRGM_ID AND tb.TASK_ID=sp.TASK_ID AND tb.CSTM_ID=sp.CSTM_ID ")
			// the order of a derived table is not kept by the join, so the outer query sorts
			.append("ORDER BY tb.SEQ ASC")
			.toString();

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);	//int

		return shell.query(query, parameters, this);
	}

	/**
	 * Runs caller-supplied SQL through mapRow, so the statement must select every column mapRow
	 * reads, USED included. No argument check is made here.
	 */
	public List<_T> readAll(DbShell shell, String sql, Map<String, Object> parameters) {
		return shell.query(sql, parameters, this);
	}

	/**
	 * プログラムを追記する。
	 * @param shell DB操作シェル
	 * @param program 対象のプログラムオブジェクト
	 */
	public int add(DbShell shell, _T program) {
		//プログラムを追加する

		if (program.getTaskId() == 0) throw new IllegalArgumentException("invalid task id!");
		if (program.getProgramId() == 0) throw new IllegalArgumentException("invalid program id!");
		// The name must contain non-whitespace text, but the description only has to be non-null,
		// so an empty description is accepted.
		if (StringUtils.isBlank(program.getProgramName())) throw new IllegalArgumentException("program name cannot null!");
		if (program.getDescription() == null) throw new IllegalArgumentException("program description cannot null!");

		final String insert = new StringBuilder("INSERT INTO ")
			.append(this.getTableName())
			.append("(CSTM_ID, TASK_ID, PRGM_ID, NAME, DESCP, SEQ, ")
			.append("WIDTH, HEIGHT, MAIN_RECT, STATE, CREATE_TIME, CREATE_USER) ")
			.append("VALUES(:CSTM_ID, :TASK_ID, :PRGM_ID, :NAME, :DESCP, :SEQ, ")
			.append(":WIDTH, :HEIGHT, :MAIN_RECT, :STATE, :CREATE_TIME, :CREATE_USER)")
			.toString();

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", program.getTaskId());	//int
		parameters.put("PRGM_ID", program.getProgramId());	//int
		parameters.put("NAME", program.getProgramName());
		parameters.put("DESCP", program.getDescription());
		parameters.put("SEQ", program.getSequenceNum());		//int
		parameters.put("WIDTH", program.getWidth());		//int
		parameters.put("HEIGHT", program.getHeight());	//int
		// MAIN_RECT passes through DbUtils.ZeroToNull; on the way back, mapRow reads a NULL
		// MAIN_RECT as 0 because ResultSet.getInt returns 0 for SQL NULL.
		parameters.put("MAIN_RECT", DbUtils.ZeroToNull(program.getMainRectId()));	//int
		parameters.put("STATE", program.getState());		//int
		parameters.put("CREATE_TIME", program.getCreateTime());
		parameters.put("CREATE_USER", program.getCreateUser());

		return shell.insert(insert, parameters);
	}

	/**
	 * プログラムを変更する。
	 * @param shell DB操作シェル
	 * @param program 対象のプログラムオブジェクト
	 * @return 対象レコードの件数。0の場合は変更されていない
	 */
	public int modify(DbShell shell, _T program) {
		//プログラムを変更する

		if (program.getTaskId() == 0) throw new IllegalArgumentException("invalid task id!");
		if (program.getProgramId() == 0) throw new IllegalArgumentException("invalid program id!");
		if (StringUtils.isBlank(program.getProgramName())) throw new IllegalArgumentException("program name cannot null!");
		if (program.getDescription() == null) throw new IllegalArgumentException("program description cannot null!");

		// NAME, DESCP, SEQ, WIDTH, HEIGHT, MAIN_RECT and STATE change; the creation fields keep
		// their stored values. The width and height let copyProgram hand the source resolution on.
		final String update = new StringBuilder("UPDATE ")
			.append(this.getTableName()).append(" SET  ")
			.append("NAME = :NAME,")	//テキスト
			.append("DESCP = :DESCP,")
			.append("SEQ = :SEQ, ")	//int
			.append("WIDTH = :WIDTH, HEIGHT = :HEIGHT, ")	//int
			.append("MAIN_RECT = :MAIN_RECT, ")	//int
			.append("STATE = :STATE ")	//int
			.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID")
			.toString();

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", program.getTaskId());
		parameters.put("PRGM_ID", program.getProgramId());
		parameters.put("NAME", program.getProgramName());
		parameters.put("DESCP", program.getDescription());
		parameters.put("SEQ", program.getSequenceNum());
		parameters.put("WIDTH", program.getWidth());
		parameters.put("HEIGHT", program.getHeight());
		parameters.put("MAIN_RECT", DbUtils.ZeroToNull(program.getMainRectId()));
		parameters.put("STATE", program.getState());

		return shell.update(update, parameters);
	}

	/**
	 * プログラムを削除する。
	 * @param shell DB操作シェル
	 * @param task_id タスクIDを指定する
	 * @param program_id プログラムIDを指定する
	 * @return 削除されたレコード件数を戻す
	 */
	public int remove(DbShell shell, int task_id, int program_id) {
		//プログラムを削除する
		if (task_id == 0) throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0) throw new IllegalArgumentException("invalid program id!");

		final String delete = new StringBuilder("DELETE FROM ")
			.append(this.getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID")
			.toString();

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);

		// Only the row in this table is deleted; rows in tb_strategy_program that readAll counts
		// as USED are not touched by this statement.
		return shell.delete(delete, parameters);
	}


	/**
	 * プログラムの最大順序を取得。
	 * @param shell DB操作シェル
	 * @param task_id プログラムのタスクIDを指定する
	 * @return 現在task_idプログラムリストの最大順序が戻される。レコードが無い場合は0
	 */
	public int getMaxSequence(DbShell shell, int task_id) {
		//テーブルの最大順序を取得
		if (task_id== 0) throw new IllegalArgumentException("invalid task id");

		// An aggregate query without GROUP BY still returns one row when nothing matches, with MAX
		// giving NULL.
		final String query = new StringBuilder("SELECT MAX(SEQ) AS MAX_SEQ FROM ")
			.append(this.getTableName()).append(" ")
			.append(" WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID")
			.toString();

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);

		int max_seq;

		try {
			max_seq = shell.getConnection().queryForInt(query, parameters);
		} catch (EmptyResultDataAccessException exp) {	//該当レコードがない場合
			max_seq = 0;
		}

		// The clamp keeps the result non-negative, so a stored maximum of -2 returns 0, the same
		// as a task with no programs.
		return (max_seq >= 0) ? max_seq : 0;
	}

	/**
	 * 対象の順序を更改。low～highの間で、range量移動する。
	 * @param shell DB操作シェル
	 * @param task_id タスクIDを指定する
	 * @param low 対象の最小順序を指定
	 * @param high 対象の最大順序を指定
	 * @param range 対象の移動範囲を指定。辿る場合は負値を指定
	 * @return 更改されたレコード件数が戻される
	 */
	public int adjustSequence(DbShell shell, int task_id, int low, int high, int range) {
		//対象の順序を更改
		//lowとhighの指定範囲内のrecordの順序をranngeずつ移動する。
		if (task_id== 0) throw new IllegalArgumentException("invalid task id");
		// A zero shift skips the UPDATE and reports 0 rows changed.
		if (range == 0) return 0;		//更改範囲ゼロの場合は動きなしを戻す

		// Both bounds are inclusive, and if low exceeds high no row matches. For example, low=3,
		// high=5 and range=-1 turn SEQ 3, 4, 5 into 2, 3, 4 and leave 2 and 6 unchanged, so SEQ 2
		// is held twice until the caller moves that row.
		final String update = new StringBuilder("UPDATE ")
			.append(this.getTableName()).append(" SET ")
			.append("SEQ=SEQ+:RANGE ")
			.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ")
			.append("AND (:LOW_SEQ<=SEQ AND SEQ<=:HIGH_SEQ)")
			.toString();

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("LOW_SEQ", low);
		parameters.put("HIGH_SEQ", high);
		parameters.put("RANGE", range);

		return shell.update(update, parameters);
	}

	@Override
	public _T mapRow(ResultSet rs, int rowNum) throws SQLException {
		_T program = this.getProgramObject();

		// CSTM_ID is not mapped; each query already restricts rows to the shell's customer.
		program.setTaskId(rs.getInt("TASK_ID"));
		program.setProgramId(rs.getInt("PRGM_ID"));
		program.setProgramName(rs.getString("NAME"));
		program.setDescription(rs.getString("DESCP"));
		program.setSequenceNum(rs.getInt("SEQ"));
		program.setWidth(rs.getInt("WIDTH"));
		program.setHeight(rs.getInt("HEIGHT"));
		program.setMainRectId(rs.getInt("MAIN_RECT"));
		program.setState(rs.getInt("STATE"));

		program.setCreateTime(rs.getTimestamp("CREATE_TIME"));
		program.setCreateUser(rs.getString("CREATE_USER"));
		// USED is 0 from read, and either the program's own id or 0 from readAll, because getInt
		// maps NULL to 0.
		program.setUsed(rs.getInt("USED"));

		return program;
	}

	/**
	 * プログラムのMAIN_RECT=NULLに更改
	 * @param shell DB操作シェル
	 * @param task_id タスクIDを指定する
	 * @param program_id プログラムIDを指定する
	 * @return 更改されたレコード件数が戻される
	 */
	public int clearMainRect(DbShell shell, int task_id, int program_id) {
		//プログラムのMAIN_RECT=NULLに更改

		if (task_id == 0) throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0) throw new IllegalArgumentException("invalid program id!");

		// MAIN_RECT is set to SQL NULL directly, which mapRow later reads back as 0.
		final String update = new StringBuilder("UPDATE ")
			.append(this.getTableName()).append(" SET  ")
			.append("MAIN_RECT = NULL ")
			.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID")
			.toString();

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);

		return shell.update(update, parameters);
	}

	@Override
	public int copyTask(DbShell shell, int src_task_id, int dest_task_id) {
		if (src_task_id == 0) throw new IllegalArgumentException("invalid source task id!");
		if (dest_task_id == 0) throw new IllegalArgumentException("invalid destination task id!");

		//コピー先ではMAIN_RECTをNULLにする
		final String insert = new StringBuilder("INSERT INTO ")
				.append(this.getTableName())
				.append("(CSTM_ID, TASK_ID, PRGM_ID, NAME, DESCP, SEQ, ")
				.append("WIDTH, HEIGHT, MAIN_RECT, STATE, CREATE_TIME, CREATE_USER) ")
				.append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, PRGM_ID, NAME, DESCP, SEQ, ")
				.append("WIDTH, HEIGHT, NULL AS MAIN_RECT, STATE, CREATE_TIME, CREATE_USER ")
				.append("FROM ").append(this.getTableName()).append(" ")
				.append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID")
				.toString();

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("DEST_TASK_ID", dest_task_id);
		parameters.put("SRC_TASK_ID", src_task_id);

		return shell.insert(insert, parameters);
	}
}

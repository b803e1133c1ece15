/*
 * Reads and writes the rows of a rect content table whose name each subclass supplies through
 * getTableName. Every method builds named-parameter SQL, fills a map of values and hands both to
 * the DbShell, which runs the statement and returns rows or affected counts. Apart from the
 * caller-supplied readAll, every statement filters on the customer id the shell reports. The read
 * queries attach a display name to each row from one of four name tables, picked by content type
 * and file id range. Sequence numbers order contents within a rect: getMaxSequence and
 * adjustSequence let callers append or shift them, and copyTask and copyProgram duplicate rows
 * under new keys.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.RectContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * 機能：矩形コンテントテーブルを処理する抽象クラス<br>
 * <br>
 * 機能説明：
 * <UL>
 * <LI>各種DBメソッドの共通処理をまとめる<br>
 * </UL>
 */
public abstract class RectContentTable extends RectElementTable {
	
	/** コンストラクタ */
	protected RectContentTable() {
		super();
	}

	/**
	 * The returned name is appended into the SQL text rather than bound, so it decides which table
	 * every statement here targets.
	 */
	@Override
	protected abstract String getTableName();
	
	/** コンテントの存在を検索する ※find*/
	public boolean exist(DbShell shell,
			int task_id, int program_id, int rect_id, int content_id) {
		// Only zero is rejected for each key; any other value, including a negative one, reaches
		// the query.
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid content id!");
		if (content_id == 0)
			throw new IllegalArgumentException("invalid content id!");
		
		// SELECT 1 with offset 0 and count 1 stops at the first matching row, so only presence is
		// tested and no columns are read.
		String query
			= new StringBuilder("SELECT 1 FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID AND CONTENT_ID=:CONTENT_ID ")
			.append("LIMIT 0, 1")
			.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("CONTENT_ID", content_id);

		return shell.queryExist(query, parameters);
	}

	/** コンテントを検索する ※find*/
	public RectContent read(DbShell shell,
			int task_id, int program_id, int rect_id, int content_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid content id!");
		if (content_id == 0)
			throw new IllegalArgumentException("invalid content id!");

		// The CASE picks FILE_NAME by type and id range: for image, video or flash, a FILE_ID
		// above 0x7FFFFFFF reads tb_file and 1..0x7FFFFFFF reads tb_system_file; custom and system
		// sources read tb_source and tb_system_source. For example, a video with FILE_ID
		// 0x80000000 gets f.NAME, while a file-type row with FILE_ID 0 or less falls to the empty
		// string. The join conditions repeat these ranges, so each row matches at most one name
		// table.
		String query
			= new StringBuilder("SELECT TASK_ID, PRGM_ID, RECT_ID, CONTENT_ID, CONTENT_TYPE, SEQ, t.FILE_ID AS FILE_ID, ")
			.append("(CASE WHEN (CONTENT_TYPE=:CONTENT_IMAGE OR CONTENT_TYPE=:CONTENT_VIDEO OR CONTENT_TYPE=:CONTENT_FLASH) AND t.FILE_ID>0x7FFFFFFF THEN f.NAME ")
			.append("WHEN (CONTENT_TYPE=:CONTENT_IMAGE OR CONTENT_TYPE=:CONTENT_VIDEO OR CONTENT_TYPE=:CONTENT_FLASH) AND 0<t.FILE_ID AND t.FILE_ID<=0x7FFFFFFF THEN sf.NAME ")
			.append("WHEN CONTENT_TYPE=:CONTENT_CUSTOM_SOURCE THEN s.NAME ")
			.append("WHEN CONTENT_TYPE=:CONTENT_SYSTEM_SOURCE THEN ss.NAME ")
			.append("ELSE '' ")
			.append("END)AS FILE_NAME, DETAIL FROM (SELECT * FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID AND CONTENT_ID=:CONTENT_ID) AS t ")
			.append("LEFT JOIN tb_file AS f ON (CONTENT_TYPE=:CONTENT_IMAGE OR CONTENT_TYPE=:CONTENT_VIDEO  OR CONTENT_TYPE=:CONTENT_FLASH) AND t.FILE_ID>0x7FFFFFFF AND t.FILE_ID=f.FILE_ID ")
			.append("LEFT JOIN tb_system_file AS sf ON (CONTENT_TYPE=:CONTENT_IMAGE OR CONTENT_TYPE=:CONTENT_VIDEO  OR CONTENT_TYPE=:CONTENT_FLASH) AND  0<t.FILE_ID AND t.FILE_ID<=0x7FFFFFFF AND t.FILE_ID=sf.FILE_ID ")
			.append("LEFT JOIN tb_source AS s ON CONTENT_TYPE=:CONTENT_CUSTOM_SOURCE AND t.FILE_ID=s.SOURCE_ID ")
			.append("LEFT JOIN tb_system_source AS ss ON CONTENT_TYPE=:CONTENT_SYSTEM_SOURCE AND t.FILE_ID=ss.SOURCE_ID ")
			.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("CONTENT_ID", content_id);
		// The five type values are bound because the CASE and the join conditions refer to them by
		// name; every name they use must be present in the map.
		parameters.put("CONTENT_IMAGE", 1);
		parameters.put("CONTENT_VIDEO", 2);
		parameters.put("CONTENT_FLASH", 6);
		parameters.put("CONTENT_CUSTOM_SOURCE", 4);
		parameters.put("CONTENT_SYSTEM_SOURCE", 5);

		return shell.queryForObject(
				query, parameters, new RectContentMapper());
	}
	
	/** コンテントリストの先頭を検索する　※find*/
	public RectContent readFirst(DbShell shell, int task_id, int program_id,
			int rect_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect_id id!");
		
		// The derived table sorts by SEQ and keeps only the first row before any join, so just the
		// lowest-sequence content of the rect is looked up in the name tables.
		String query
			= new StringBuilder("SELECT TASK_ID, PRGM_ID, RECT_ID, CONTENT_ID, CONTENT_TYPE, SEQ, t.FILE_ID AS FILE_ID, ")
			.append("(CASE WHEN (CONTENT_TYPE=:CONTENT_IMAGE OR CONTENT_TYPE=:CONTENT_VIDEO OR CONTENT_TYPE=:CONTENT_FLASH) AND t.FILE_ID>0x7FFFFFFF THEN f.NAME ")
			.append("WHEN (CONTENT_TYPE=:CONTENT_IMAGE OR CONTENT_TYPE=:CONTENT_VIDEO OR CONTENT_TYPE=:CONTENT_FLASH) AND 0<t.FILE_ID AND t.FILE_ID<=0x7FFFFFFF THEN sf.NAME ")
			.append("WHEN CONTENT_TYPE=:CONTENT_CUSTOM_SOURCE THEN s.NAME ")
			.append("WHEN CONTENT_TYPE=:CONTENT_SYSTEM_SOURCE THEN ss.NAME ")
			.append("ELSE '' ")
			.append("END)AS FILE_NAME, DETAIL FROM (SELECT * FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID ")
			.append("ORDER BY SEQ ASC ")
			.append("LIMIT 0, 1) AS t ")
			.append("LEFT JOIN tb_file AS f ON (CONTENT_TYPE=:CONTENT_IMAGE OR CONTENT_TYPE=:CONTENT_VIDEO OR CONTENT_TYPE=:CONTENT_FLASH) AND t.FILE_ID>0x7FFFFFFF AND t.FILE_ID=f.FILE_ID ")
			.append("LEFT JOIN tb_system_file AS sf ON (CONTENT_TYPE=:CONTENT_IMAGE OR CONTENT_TYPE=:CONTENT_VIDEO OR CONTENT_TYPE=:CONTENT_FLASH) AND  0<t.FILE_ID AND t.FILE_ID<=0x7FFFFFFF AND t.FILE_ID=sf.FILE_ID ")
			.append("LEFT JOIN tb_source AS s ON CONTENT_TYPE=:CONTENT_CUSTOM_SOURCE AND t.FILE_ID=s.SOURCE_ID ")
			.append("LEFT JOIN tb_system_source AS ss ON CONTENT_TYPE=:CONTENT_SYSTEM_SOURCE AND t.FILE_ID=ss.SOURCE_ID ")
			.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("CONTENT_IMAGE", 1);
		parameters.put("CONTENT_VIDEO", 2);
		parameters.put("CONTENT_FLASH", 6);
		parameters.put("CONTENT_CUSTOM_SOURCE", 4);
		parameters.put("CONTENT_SYSTEM_SOURCE", 5);

		return shell.queryForObject(
				query, parameters, new RectContentMapper());
	}
	
	/** コンテントリストを検索する　※find*/
	public List<RectContent> readAll(DbShell shell, int task_id, int program_id,
			int rect_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect_id id!");
		
		// Same projection and joins as read, but every content of the rect is returned; the inner
		// filter narrows rows to one rect before the left joins, and rows without a matching name
		// table still appear.
		String query
			= new StringBuilder("SELECT TASK_ID, PRGM_ID, RECT_ID, CONTENT_ID, CONTENT_TYPE, SEQ, t.FILE_ID AS FILE_ID, ")
			.append("(CASE WHEN (CONTENT_TYPE=:CONTENT_IMAGE OR CONTENT_TYPE=:CONTENT_VIDEO OR CONTENT_TYPE=:CONTENT_FLASH) AND t.FILE_ID>0x7FFFFFFF THEN f.NAME ")
			.append("WHEN (CONTENT_TYPE=:CONTENT_IMAGE OR CONTENT_TYPE=:CONTENT_VIDEO OR CONTENT_TYPE=:CONTENT_FLASH) AND 0<t.FILE_ID AND t.FILE_ID<=0x7FFFFFFF THEN sf.NAME ")
			.append("WHEN CONTENT_TYPE=:CONTENT_CUSTOM_SOURCE THEN s.NAME ")
			.append("WHEN CONTENT_TYPE=:CONTENT_SYSTEM_SOURCE THEN ss.NAME ")
			.append("ELSE '' ")
			.append("END)AS FILE_NAME, DETAIL FROM (SELECT * FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID ")
			.append("ORDER BY SEQ ASC ) AS t ")
			.append("LEFT JOIN tb_file AS f ON (CONTENT_TYPE=:CONTENT_IMAGE OR CONTENT_TYPE=:CONTENT_VIDEO OR CONTENT_TYPE=:CONTENT_FLASH) AND t.FILE_ID>0x7FFFFFFF AND t.FILE_ID=f.FILE_ID ")
			.append("LEFT JOIN tb_system_file AS sf ON (CONTENT_TYPE=:CONTENT_IMAGE OR CONTENT_TYPE=:CONTENT_VIDEO OR CONTENT_TYPE=:CONTENT_FLASH) AND  0<t.FILE_ID AND t.FILE_ID<=0x7FFFFFFF AND t.FILE_ID=sf.FILE_ID ")
			.append("LEFT JOIN tb_source AS s ON CONTENT_TYPE=:CONTENT_CUSTOM_SOURCE AND t.FILE_ID=s.SOURCE_ID ")
			.append("LEFT JOIN tb_system_source AS ss ON CONTENT_TYPE=:CONTENT_SYSTEM_SOURCE AND t.FILE_ID=ss.SOURCE_ID ")
			// the order of a derived table is not kept by the join, so the outer query sorts
			.append("ORDER BY t.SEQ ASC")
			.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("CONTENT_IMAGE", 1);
		parameters.put("CONTENT_VIDEO", 2);
		parameters.put("CONTENT_FLASH", 6);
		parameters.put("CONTENT_CUSTOM_SOURCE", 4);
		parameters.put("CONTENT_SYSTEM_SOURCE", 5);
		
		// Each joined row becomes one RectContent through RectContentMapper, in ascending SEQ
		// order because of the outer sort.
		return shell.query(query, parameters, new RectContentMapper());
	}
	
	/** 指定のSQLでコンテントリストを検索する */
	public List<RectContent> readAll(
			DbShell shell, String sql, Map<String, Object> parameters) {

		// The SQL and parameters go to the shell unchanged; no customer filter is added here, so
		// any CSTM_ID condition must be in the caller's SQL.
		return shell.query(sql, parameters, new RectContentMapper());
	}
	
	/** コンテントを作成する ※add*/
	public int add(DbShell shell, RectContent content) {
		// SEQ is not validated, so callers choose the position, for example getMaxSequence plus
		// one to append.
		if (content.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (content.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (content.getRectId() == 0)
			throw new IllegalArgumentException("invalid rect id!");
		if (content.getContentId() == 0)
			throw new IllegalArgumentException("invalid content id!");
		// コンテント種別3と7はファイルを持たない
		if (content.getContentType() != 3
				&& content.getContentType() != 7
				&& content.getFileId() == 0L)
			throw new IllegalArgumentException("invalid file id!");

		// CSTM_ID comes from the shell, not from the content object, so a row is always stored
		// under the shell's customer.
		String insert
			= new StringBuilder("INSERT INTO ").append(getTableName())
			.append("(CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, CONTENT_ID, CONTENT_TYPE, ")
			.append("SEQ, FILE_ID, DETAIL) ")
			.append("VALUES(:CSTM_ID, :TASK_ID, :PRGM_ID, :RECT_ID, :CONTENT_ID, :CONTENT_TYPE, ")
			.append(":SEQ, :FILE_ID, :DETAIL)").toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", content.getTaskId());
		parameters.put("PRGM_ID", content.getProgramId());
		parameters.put("RECT_ID", content.getRectId());
		parameters.put("CONTENT_ID", content.getContentId());
		parameters.put("CONTENT_TYPE", content.getContentType());
		parameters.put("SEQ", content.getSequenceNum());
		parameters.put("FILE_ID", content.getFileId());
		parameters.put("DETAIL", content._getDetail());

		// Returns whatever count the shell's insert reports for the single-row insert.
		return shell.insert(insert, parameters);
	}

	/** コンテントを更新する ※modify*/
	public int modify(DbShell shell, RectContent content) {
		// The content type is checked only to decide whether a file id is required; the update
		// below leaves CONTENT_TYPE unchanged.
		if (content.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (content.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (content.getRectId() == 0)
			throw new IllegalArgumentException("invalid content id!");
		if (content.getContentId() == 0)
			throw new IllegalArgumentException("invalid content id!");
		if (content.getContentType() != 3
				&& content.getContentType() != 7
				&& content.getFileId() == 0L)
			throw new IllegalArgumentException("invalid file id!");

		// Only SEQ, FILE_ID and DETAIL change; the five key columns in the WHERE clause locate the
		// row and are never rewritten.
		String update
			= new StringBuilder("UPDATE ").append(getTableName()).append(" SET  ")
			.append("SEQ = :SEQ,")
			.append("FILE_ID = :FILE_ID,")
			.append("DETAIL = :DETAIL ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID AND CONTENT_ID=:CONTENT_ID")
			.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", content.getTaskId());
		parameters.put("PRGM_ID", content.getProgramId());
		parameters.put("RECT_ID", content.getRectId());
		parameters.put("CONTENT_ID", content.getContentId());
		parameters.put("SEQ", content.getSequenceNum());
		parameters.put("FILE_ID", content.getFileId());
		parameters.put("DETAIL", content._getDetail());

		// The shell's result is returned as is; a key that matches no row produces no change.
		return shell.update(update, parameters);
	}

	/** コンテントを削除する ※remove*/
	public int remove(DbShell shell,
			int task_id, int program_id, int rect_id, int content_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid content id!");
		if (content_id == 0)
			throw new IllegalArgumentException("invalid content id!");

		// The WHERE clause covers the full key, so at most the one content is deleted; sequence
		// numbers of the remaining contents are not closed up here.
		String delete
			= new StringBuilder("DELETE FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID AND CONTENT_ID=:CONTENT_ID")
			.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("CONTENT_ID", content_id);

		return shell.delete(delete, parameters);
	}

	/** シーケンス番号の最大値を求める */
	public int getMaxSequence(DbShell shell,
			int task_id, int program_id, int rect_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid content id!");

		// MAX(SEQ) is taken across every content of the one rect for this customer.
		String query
			= new StringBuilder("SELECT MAX(SEQ) AS MAX_SEQ FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID ")
			.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		
		int max_seq;
		
		// An empty result is turned into 0 instead of propagating the exception.
		try {
			max_seq = shell.getConnection().queryForInt(query, parameters);
		} catch (EmptyResultDataAccessException exp) {
			max_seq = 0;
		}
		
		// Negative results clamp to 0, so a rect whose maximum is -1 reports 0 and callers always
		// get a value of at least 0.
		return (max_seq >= 0) ? max_seq : 0;
	}
	
	/** 範囲内のシーケンス番号をずらす */
	public int adjustSequence(DbShell shell,
			int task_id, int program_id, int rect_id,
			int low, int high, int range) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid content id!");
		// A zero shift would change nothing, so no statement is run and 0 is returned.
		if (range == 0)
			return 0;

		// Both bounds are inclusive and the shift may be negative: with low 3, high 5 and range 1,
		// sequences 3, 4 and 5 become 4, 5 and 6; with range -1 they become 2, 3 and 4.
		String update
			= new StringBuilder("UPDATE ").append(getTableName()).append(" SET ")
			.append("SEQ=SEQ+:RANGE ")
			.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ")
			.append("AND PRGM_ID=:PRGM_ID AND RECT_ID=:RECT_ID ")
			.append("AND (:LOW_SEQ<=SEQ AND SEQ<=:HIGH_SEQ)")
			.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("LOW_SEQ", low);
		parameters.put("HIGH_SEQ", high);
		parameters.put("RANGE", range);

		return shell.update(update, parameters);
	}

	/** オーバーライドした各テーブル専用のタスク複写処理 */
	@Override
	public int copyTask(DbShell shell, int src_task_id, int dest_task_id) {
		if (src_task_id == 0)
			throw new IllegalArgumentException("invalid source task id!");
		if (dest_task_id == 0)
			throw new IllegalArgumentException("invalid destination task id!");
		
		// Every row of the source task for this customer is re-inserted with only TASK_ID
		// replaced, so program, rect and content ids and SEQ carry over unchanged.
		String insert
			= new StringBuilder("INSERT INTO ").append(getTableName())
			.append("(CSTM_ID, TASK_ID, ")
			.append("PRGM_ID, RECT_ID, CONTENT_ID, CONTENT_TYPE, SEQ, FILE_ID, DETAIL) ")
			.append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
			.append("PRGM_ID, RECT_ID, CONTENT_ID, CONTENT_TYPE, SEQ, FILE_ID, DETAIL ")
			.append("FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID")
			.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("SRC_TASK_ID", src_task_id);
		parameters.put("DEST_TASK_ID", dest_task_id);

		// The count from the shell covers all rows copied by the single INSERT ... SELECT.
		return shell.insert(insert, parameters);
	}
	
	/** オーバーライドした各テーブル専用のプログラム複写処理 */
	@Override
	public int copyProgram(DbShell shell,
			int src_task_id, int src_program_id,
			int dest_task_id, int dest_program_id) {
		if (src_task_id == 0)
			throw new IllegalArgumentException("invalid source task id!");
		if (src_program_id == 0)
			throw new IllegalArgumentException("invalid source program id!");
		if (dest_task_id == 0)
			throw new IllegalArgumentException("invalid destination task id!");
		if (dest_program_id == 0)
			throw new IllegalArgumentException("invalid source program id!");

		// As copyTask but limited to one source program, replacing both TASK_ID and PRGM_ID while
		// rect and content ids are kept.
		String insert
			= new StringBuilder("INSERT INTO ").append(getTableName())
			.append("(CSTM_ID, TASK_ID, ")
			.append("PRGM_ID, RECT_ID, CONTENT_ID, CONTENT_TYPE, SEQ, FILE_ID, DETAIL) ")
			.append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
			.append(":DEST_PRGM_ID AS PRGM_ID, RECT_ID, CONTENT_ID, CONTENT_TYPE, SEQ, FILE_ID, DETAIL ")
			.append("FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID ")
			.append("AND PRGM_ID = :SRC_PRGM_ID")
			.toString();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("SRC_TASK_ID", src_task_id);
		parameters.put("SRC_PRGM_ID", src_program_id);
		parameters.put("DEST_TASK_ID", dest_task_id);
		parameters.put("DEST_PRGM_ID", dest_program_id);
		
		return shell.insert(insert, parameters);
	}
}

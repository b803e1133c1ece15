/*
 * Moves file records between tb_file and the tb_file_dustbin recycle bin, and queries the bin. All
 * methods are static and run named-parameter SQL through a DbShell. moveInto copies a tb_file row
 * into the bin with a delete time and user, restore copies a bin row back into tb_file, and remove
 * deletes a bin row. Neither moveInto nor restore deletes the row it copied from, so a complete
 * move also needs a delete on the source table. Reads join the bin with tb_category and
 * tb_customer and map rows through DustbinFileMapper.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.DustbinFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 文件回收站表操作类
 * 
 */
public class FileDustbinTable extends CustomerElementTable {
	/************************************ 常量定义区 ************************************/

	/** 文件回收站名称 */
	private static final String TABLE_NAME = "tb_file_dustbin";

	/************************************ 函数定义区 ************************************/

	/**
	 * 获取表名称
	 * 
	 * @return 表名称
	 */
	@Override
	protected String getTableName() {
		// The static methods below write tb_file_dustbin literally and do not call this method.
		return TABLE_NAME;
	}

	/**
	 * 判断指定删除文件是否存在
	 * 
	 * @param shell
	 *            DbShell对象
	 * @param cstm_id
	 *            客户id
	 * @param file_id
	 *            文件id
	 * @return 存在记录返回true, 否则返回false
	 */
	public static boolean exist(DbShell shell, int cstm_id, long file_id) {
		// 参数验证
		if (cstm_id == 0)
			throw new IllegalArgumentException("invalid customer id!");
		// Only zero ids are rejected; the customer id is an explicit argument here rather than the
		// shell's, so the bin of any customer can be checked.
		if (file_id == 0)
			throw new IllegalArgumentException("invalid file id!");

		// LIMIT 0, 1 stops at the first match, so the query only tells whether at least one such
		// row exists.
		String query = "SELECT 1 FROM tb_file_dustbin WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID LIMIT 0, 1";
		// 组建参数对象
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", cstm_id);
		parameters.put("FILE_ID", file_id);
		// 执行查询操作
		return shell.queryExist(query, parameters);
	}

	/**
	 * 利用客户id和文件id得到指定文件信息
	 * 
	 * @param shell
	 *            DbShell对象
	 * @param cstm_id
	 *            客户id
	 * @param file_id
	 *            文件id
	 * @return 对应文件id的文件信息
	 */
	public static DustbinFile read(DbShell shell, int cstm_id, long file_id) {
		// 参数验证
		if (cstm_id == 0)
			throw new IllegalArgumentException("invalid customer id!");
		if (file_id == 0)
			throw new IllegalArgumentException("invalid file id!");

		// The inner SELECT narrows the bin to the one file before the joins; the LEFT JOINs keep
		// that row even when its category or customer is missing, leaving CAT_NAME or CSTM_NAME
		// null.
		String query = "SELECT f.CSTM_ID AS CSTM_ID, m.NAME AS CSTM_NAME, FILE_ID, f.NAME AS NAME, f.DESCP AS DESCP, f.CAT_ID AS CAT_ID, c.NAME AS CAT_NAME, TYPE, SIZE, "
				+ "SUM, SEGMENT_NUM,FLAG,UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, CHECK_USER, VENDER, USE_COUNT FROM (SELECT * FROM tb_file_dustbin WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID) as f LEFT JOIN "
				+ "tb_category as c ON f.CSTM_ID=c.CSTM_ID AND f.CAT_ID=c.CAT_ID LEFT JOIN tb_customer as m ON f.CSTM_ID=m.CSTM_ID";
		// 组建参数对象
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", cstm_id);
		parameters.put("FILE_ID", file_id);
		// 查询一个对象
		return shell.queryForObject(query, parameters, new DustbinFileMapper());
	}

	/**
	 * 读取回收站所有文件信息
	 * 
	 * @param shell
	 *            DbShell对象
	 * @return 回收站所有文件信息
	 */
	public static List<DustbinFile> readAll(DbShell shell) {
		// Unlike read, this query has no customer filter, so it returns bin entries for every
		// customer; the parameter map is empty because the statement has no placeholders.
		String query = "SELECT f.CSTM_ID AS CSTM_ID, m.NAME AS CSTM_NAME, FILE_ID, f.NAME AS NAME, f.DESCP AS DESCP, f.CAT_ID AS CAT_ID, c.NAME AS CAT_NAME, TYPE, SIZE, "
				+ "SUM, SEGMENT_NUM,FLAG,UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, CHECK_USER, VENDER, USE_COUNT FROM (SELECT * FROM tb_file_dustbin ) as f LEFT JOIN tb_category as c ON f.CSTM_ID=c.CSTM_ID"
				+ " AND f.CAT_ID=c.CAT_ID LEFT JOIN tb_customer as m ON f.CSTM_ID=m.CSTM_ID";
		// 组建参数对象
		Map<String, Object> parameters = new HashMap<String, Object>();
		// 查询所有对象
		return shell.query(query, parameters, new DustbinFileMapper());
	}

	/**
	 * 通过指定查询SQL语句读取回收站文件
	 * 
	 * @param shell
	 *            DbShell对象
	 * @param sql
	 *            查询的预处理SQL语句
	 * @param parameters
	 *            参数对象
	 * @return 查询结果列表
	 */
	public static List<DustbinFile> readAll(DbShell shell, String sql, Map<String, Object> parameters) {
		// Runs the caller's SQL directly on the shell's connection; the result must contain every
		// column DustbinFileMapper reads, including CSTM_NAME and CAT_NAME, or mapping fails when
		// it reads a missing column.
		return shell.getConnection().query(sql, parameters, new DustbinFileMapper());
	}

	/**
	 * 将指定文件移动到回收站中
	 * 
	 * @param shell
	 *            DbShell对象
	 * @param file_id
	 *            文件id
	 * @param user_name
	 *            用户名
	 * @return 插入操作执行状态
	 */
	public static int moveInto(DbShell shell, long file_id, String user_name) {
		// 参数验证
		if (file_id == 0)
			throw new IllegalArgumentException("invalid file id!");
		// trimToNull both rejects blank names and keeps the trimmed form, e.g. "  admin " is
		// recorded as "admin".
		if ((user_name = StringUtils.trimToNull(user_name)) == null)
			throw new IllegalArgumentException("user name cannot null or empty!");

		// The row is copied from tb_file for the shell's customer, with DELETE_TIME set by the
		// database's NOW() and DELETE_USER bound from user_name; CHECK_STATE is not copied. If no
		// tb_file row matches, nothing is inserted.
		String insert = "INSERT INTO tb_file_dustbin(CSTM_ID, FILE_ID, NAME, DESCP, CAT_ID, TYPE, SIZE, SUM,SEGMENT_NUM,FLAG, UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, CHECK_USER, VENDER, USE_COUNT, "
				+ "DELETE_TIME, DELETE_USER) SELECT CSTM_ID, FILE_ID, NAME, DESCP, CAT_ID, TYPE, SIZE, SUM,SEGMENT_NUM,FLAG, UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, CHECK_USER, VENDER"
				+ ", USE_COUNT, NOW() AS DELETE_TIME, :DELETE_USER AS DELETE_USER FROM tb_file WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID";
		// 组建参数列表
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("FILE_ID", file_id);
		parameters.put("DELETE_USER", user_name);
		// 执行插入操作
		return shell.insert(insert, parameters);
	}

	/**
	 * 将回收站中指定文件移动到文件表中
	 * 
	 * @param shell
	 *            DbShell对象
	 * @param cstm_id
	 *            客户id
	 * @param file_id
	 *            文件id
	 * @return 插入操作执行状态
	 */
	public static int restore(DbShell shell, int cstm_id, long file_id) {
		// 参数验证
		if (file_id == 0)
			throw new IllegalArgumentException("invalid file id!");

		// CAT_ID is reset to NULL, so the restored file has no category, and CHECK_STATE is fixed
		// to 1 through the parameter, the same value DustbinFileMapper reports. The customer comes
		// from the cstm_id argument, not from the shell.
		String insert = "INSERT INTO tb_file(CSTM_ID, FILE_ID, NAME, DESCP, CAT_ID, TYPE, SIZE, SUM,SEGMENT_NUM,FLAG, UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, CHECK_USER, VENDER, USE_COUNT, CHECK_STATE) "
				+ "SELECT CSTM_ID, FILE_ID, NAME, DESCP, NULL AS CAT_ID, TYPE, SIZE, SUM,SEGMENT_NUM,FLAG, UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, CHECK_USER, VENDER, USE_COUNT, :"
				+ "CHECK_STATE AS CHECK_STATE FROM tb_file_dustbin WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID";
		// 组建参数列表
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", cstm_id);
		parameters.put("FILE_ID", file_id);
		parameters.put("CHECK_STATE", 1);
		// 执行插入操作
		return shell.insert(insert, parameters);
	}

	/**
	 * 将指定文件从回收站中删除
	 * 
	 * @param shell
	 *            DbShell对象
	 * @param cstm_id
	 *            客户id
	 * @param file_id
	 *            文件id
	 * @return 删除操作执行状态
	 */
	public static int remove(DbShell shell, int cstm_id, long file_id) {
		// 参数验证
		if (cstm_id == 0)
			throw new IllegalArgumentException("invalid customer id!");
		if (file_id == 0)
			throw new IllegalArgumentException("invalid file id!");
		// 构造SQL语句
		String delete = "DELETE FROM tb_file_dustbin WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID";
		// 组建参数列表
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Deletes only the bin row; the result is whatever shell.delete reports.
		parameters.put("CSTM_ID", cstm_id);
		parameters.put("FILE_ID", file_id);
		// 执行删除操作
		return shell.delete(delete, parameters);
	}
}

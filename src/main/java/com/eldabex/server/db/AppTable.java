/*
 * Static data access for the tb_app table keyed by VERSION: existence checks, reads mapped through
 * AppMapper, paging, insert, update and delete. Each method runs through the DbShell passed in,
 * with named parameters bound from a fresh map per call. Version and name arguments are checked
 * for blankness before any SQL runs, and the lookups also trim them.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.App;
import com.eldabex.server.query.AppColumn;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AppTable 	 {

	public static boolean exist (DbShell db, String version) {
		
		if ((version = StringUtils.trimToNull(version)) == null) {
			throw new IllegalArgumentException("app version cannot null!");
		}
		
		// LIMIT 0, 1 stops at the first match, since only existence matters.
		String sql = "SELECT 1 FROM tb_app WHERE VERSION=:VERSION LIMIT 0, 1";
		Map<String, Object> parameters = new HashMap<>();	
		parameters.put("VERSION", version);
	
		return db.queryExist(sql, parameters);
	}	
	
	public static boolean nameExist (DbShell db, String name) {
		
		if ((name = StringUtils.trimToNull(name)) == null) {
			throw new IllegalArgumentException("app name cannot null!");
		}
		
		String sql = "SELECT 1 FROM tb_app WHERE NAME=:NAME LIMIT 0, 1";
		Map<String, Object> parameters = new HashMap<>();	
		parameters.put("NAME", name);
	
		return db.queryExist(sql, parameters);
	}
	
	public static App read(DbShell db, String version) {

		if ((version = StringUtils.trimToNull(version)) == null) {
			throw new IllegalArgumentException("app version cannot null!");
		}
		
		String sql = "SELECT VERSION, NAME, DESCP, SIZE, SUM, IMPORT_TIME, IMPORT_USER FROM tb_app WHERE VERSION=:VERSION";
		Map<String, Object> parameters = new HashMap<>();	
		parameters.put("VERSION", version);

		return db.queryForObject(sql, parameters, new AppMapper());
	}	
	
	public static List<App> readAll (DbShell db) {
		
		final String sql = "SELECT VERSION, NAME, DESCP, SIZE, SUM, IMPORT_TIME, IMPORT_USER FROM tb_app ";
		// The parameters are null because this statement has no placeholders.
		return db.query(sql, null, new AppMapper());
	}

	public static List<App> readAll (DbShell db, String sql, Map<String, Object> parameters) {
		
		// Runs caller-supplied SQL through db.getConnection() and maps each row with AppMapper.
		// The SQL must therefore select every column that mapper reads.
		return db.getConnection().query(sql, parameters, new AppMapper());
	}	

	public static List<App> readAll (DbShell db, Condition<AppColumn> condition) {

		String sql = "SELECT VERSION, NAME, DESCP, SIZE, SUM, IMPORT_TIME, IMPORT_USER FROM tb_app ";
		// Only ordering and paging come from the condition, appended right after the table name.
		// No WHERE clause is added.
		sql += condition.getOrderSql() + condition.getPageSql();
		return db.query(sql, null, new AppMapper());
	}	
	
	public static Result<App> readPage(DbShell db, Condition<AppColumn> condition) {
		
		final String sql_lines = "SELECT COUNT(1) AS TOTAL_NUM FROM tb_app ";
		int total_num = db.queryForInt(sql_lines, null);	
		
		// When the count is 0, no page query runs and the result carries null rows with a total of
		// 0.
		return new ResultImp<App>(total_num, total_num > 0 ? readAll(db, condition) : null);
	}	
	
	/**
	 * Version and name must be non-blank. The other fields are bound as the App holds them.
	 */
	public static int add (DbShell db, App app) {
		
		if (StringUtils.isBlank(app.getAppVersion())) {
			throw new IllegalArgumentException("invalid app version!");
		}
		if (StringUtils.isBlank(app.getAppName())) {
			throw new IllegalArgumentException("app name cannot null!");
		}
		
		String sql = 
				"INSERT INTO tb_app(" +
						" VERSION, NAME, DESCP, SIZE, SUM, IMPORT_TIME, IMPORT_USER" +
						") VALUES(" +		
						":VERSION, :NAME, :DESCP, :SIZE, :SUM, :IMPORT_TIME, :IMPORT_USER" +
						")";
		
		Map<String, Object> parameters = new HashMap<>();
		
		parameters.put("VERSION", app.getAppVersion());
		parameters.put("NAME", app.getAppName());
		parameters.put("DESCP", app.getDescription());
		parameters.put("SIZE", app.getSize());
		parameters.put("SUM", app.getCheckSum());
		// The import time is passed through DbUtils.NullTo1970 before binding rather than bound
		// directly.
		parameters.put("IMPORT_TIME", DbUtils.NullTo1970(app.getImportTime()));
		parameters.put("IMPORT_USER", app.getImportUser());

		return db.insert(sql, parameters);
	}
	
	public static int modify(DbShell db, App app) {
		
		if (StringUtils.isBlank(app.getAppVersion())) {
			throw new IllegalArgumentException("invalid app version!");
		}
		if (StringUtils.isBlank(app.getAppName())) {
			throw new IllegalArgumentException("app name cannot null!");
		}
		
		// Only NAME and DESCP change. Size, checksum and import fields keep their stored values,
		// and VERSION picks the row.
		String sql = "UPDATE tb_app SET "
				+" NAME = :NAME, DESCP = :DESCP WHERE VERSION=:VERSION";
		
		Map<String, Object> parameters = new HashMap<>();		
		parameters.put("VERSION", app.getAppVersion());
		parameters.put("NAME", app.getAppName());
		parameters.put("DESCP", app.getDescription());

		return db.update(sql, parameters);
	}	

	public static int remove (DbShell db, String version) {
		
		if ((version = StringUtils.trimToNull(version)) == null) {
			throw new IllegalArgumentException("app version cannot null!");
		}
		
		String sql = "DELETE FROM tb_app WHERE VERSION=:VERSION";
		
		Map<String, Object> parameters = new HashMap<>();		
		parameters.put("VERSION", version);	
		
		return db.delete(sql, parameters);
	}
}

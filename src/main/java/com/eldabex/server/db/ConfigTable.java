/*
 * Reads and writes the tb_config rows of one customer, taking the customer id from the DbShell
 * passed to each static method, so the shell's customer id must be set before any call. Each
 * method builds named-parameter SQL, hands it to the shell, and turns rows into Config objects
 * through ConfigMapper. Zero ids and blank names are rejected with IllegalArgumentException before
 * any SQL runs. Through CustomerElementTable the class also deletes a customer's config rows
 * before that customer is removed.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Config;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.ConfigColumn;
import com.eldabex.server.query.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ConfigTable extends CustomerElementTable {
	
	/**
	 * Shared by every statement here and returned by getTableName, so the inherited
	 * customer-removal delete hits the same table.
	 */
	private static final String TABLE_NAME = "tb_config";
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Returns true when the shell's customer has a config with this id; LIMIT 0, 1 stops after the
	 * first match because only existence matters. An id of 0 throws, while negative ids go through
	 * to the query.
	 */
	public static boolean exist(DbShell shell, int config_id){
		if( config_id == 0 )
			throw new IllegalArgumentException("invalid config id!");
		
		final String query = new StringBuilder()
			.append("SELECT 1 ")
			.append("FROM ").append(TABLE_NAME).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND CONFIG_ID=:CONFIG_ID ")
			.append("LIMIT 0, 1")
			.toString();
			
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("CONFIG_ID", config_id);
		
		return shell.queryExist(query, parameters); 
	}
	
	public static boolean exist(DbShell shell, String name){
		// Trimming first means a name with surrounding spaces is looked up by its inner text, and
		// a null, empty or all-space name becomes null and is rejected.
		name = StringUtils.trimToNull(name); 
		if( name == null )
			throw new IllegalArgumentException("config name cannot null!");
		
		final String query = new StringBuilder()
			.append("SELECT 1 ")
			.append("FROM ").append(TABLE_NAME).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND NAME=:NAME ")
			.append("LIMIT 0, 1")
			.toString();
			
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("NAME", name);
			
		return shell.queryExist(query, parameters); 
	}

	/**
	 * Returns the matching config, or null when no row matches, because DbShell.queryForObject
	 * turns an empty result into null.
	 */
	public static Config read(DbShell shell, int config_id){
		if( config_id == 0 )
			throw new IllegalArgumentException("invalid config id!");
		
		final String query = new StringBuilder()
			.append("SELECT CONFIG_ID, NAME, DESCP, CONFIG_XML, TODO_XML, MODIFY_STATE, ")
				.append("VERSION, CREATE_TIME, CREATE_USER ")
			.append("FROM ").append(TABLE_NAME).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND CONFIG_ID=:CONFIG_ID")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("CONFIG_ID", config_id);
		
		return shell.queryForObject(query, parameters, new ConfigMapper());
	}

	/**
	 * Has no ORDER BY, so rows come back in whatever order the database returns them; the list is
	 * empty when the customer has no configs.
	 */
	public static List<Config> readAll(DbShell shell){
		final String query = new StringBuilder()
			.append("SELECT CONFIG_ID, NAME, DESCP, CONFIG_XML, TODO_XML, MODIFY_STATE, ")
				.append("VERSION, CREATE_TIME, CREATE_USER ")
			.append("FROM ").append(TABLE_NAME).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		
		return shell.query(query, parameters, new ConfigMapper());
	}
	
	/**
	 * Runs the caller's SQL and parameters as given, directly on the shell's template rather than
	 * through DbShell.query, so no CSTM_ID filter is added and the SQL must select the same
	 * columns the other reads here select.
	 */
	public static List<Config> readAll(DbShell shell, String sql, Map<String, Object> parameters){
		return shell.getConnection().query(sql, parameters,	new ConfigMapper());
	}
	
	public static List<Config> readAll(DbShell shell, Condition<ConfigColumn> condition){
		// The base query ends with a space after the customer filter so the condition's fragments
		// can be appended directly; only its order SQL and then its page SQL are added, since
		// paging has to follow ordering.
		String query = new StringBuilder()
			.append("SELECT CONFIG_ID, NAME, DESCP, CONFIG_XML, TODO_XML, MODIFY_STATE, ")
				.append("VERSION, CREATE_TIME, CREATE_USER ")
			.append("FROM ").append(TABLE_NAME).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.toString();
		
		query += condition.getOrderSql();
		query += condition.getPageSql();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		
		return shell.query(query, parameters, new ConfigMapper());
	}

	/**
	 * Counts the customer's configs first and fetches the page only when the count is positive:
	 * with 0 rows the result is built as (0, null) and the second query is skipped, so callers
	 * must allow a null list. The total covers all of the customer's configs, not just the page.
	 */
	public static Result<Config> readPage(DbShell shell, Condition<ConfigColumn> condition){
		
		final String query = new StringBuilder()
			.append("SELECT COUNT(1) AS TOTAL_NUM ")
			.append("FROM ").append(TABLE_NAME).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		
		final int total = shell.queryForInt(query, parameters);
		
		final Result<Config> result = new ResultImp<Config>(total, 
				total > 0 ? readAll(shell, condition) : null);
		
		return result;
	}
	
	/**
	 * Inserts one config under the shell's customer and returns the insert's row count. The config
	 * id comes from the caller rather than being generated, and must be non-zero; the name must
	 * not be blank.
	 */
	public static int add(DbShell shell, Config config){
		
		if( config.getConfigId() == 0 )
			throw new IllegalArgumentException("invalid config id!");
		if( StringUtils.isBlank(config.getConfigName()) )
			throw new IllegalArgumentException("config name cannot null!");
		
		final String insert = new StringBuilder()
			.append("INSERT INTO ").append(TABLE_NAME).append("(")
			.append(" CSTM_ID, CONFIG_ID, NAME, DESCP, CONFIG_XML, TODO_XML, MODIFY_STATE, ")
				.append("VERSION, CREATE_TIME, CREATE_USER) ")
			.append("VALUES(:CSTM_ID, :CONFIG_ID, :NAME, :DESCP, :CONFIG_XML, :TODO_XML, :MODIFY_STATE, ")
				.append(":VERSION, :CREATE_TIME, :CREATE_USER)")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("CONFIG_ID", config.getConfigId());
		parameters.put("NAME", config.getConfigName());
		parameters.put("DESCP", config.getDescription());
		parameters.put("CONFIG_XML", config.getConfigXml());
		parameters.put("TODO_XML", config.getTodoXml());
		parameters.put("MODIFY_STATE", config.getModifyState());
		// A null version or create time is stored as the epoch date, Date(0), instead of NULL.
		parameters.put("VERSION", DbUtils.NullTo1970(config.getVersion()));
		parameters.put("CREATE_TIME", DbUtils.NullTo1970(config.getCreateTime()));
		parameters.put("CREATE_USER", config.getCreateUser());
		
		return shell.insert(insert, parameters); 
	}
	
	/**
	 * Overwrites name, description, both XML fields, modify state and version of one config of the
	 * shell's customer; CREATE_TIME and CREATE_USER stay as stored. Returns the rows updated, 0
	 * when no such config exists.
	 */
	public static int modify(DbShell shell, Config config){
		
		if( config.getConfigId() == 0 )
			throw new IllegalArgumentException("invalid config id!");
		if( StringUtils.isBlank(config.getConfigName()) )
			throw new IllegalArgumentException("config name cannot null!");
		
		final String update = new StringBuilder()
			.append("UPDATE ").append(TABLE_NAME).append(" SET ")
			.append(" NAME = :NAME, DESCP = :DESCP, CONFIG_XML = :CONFIG_XML, ")
				.append("TODO_XML = :TODO_XML, MODIFY_STATE = :MODIFY_STATE, VERSION = :VERSION ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND CONFIG_ID=:CONFIG_ID")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("CONFIG_ID", config.getConfigId());
		
		parameters.put("NAME", config.getConfigName());
		parameters.put("DESCP", config.getDescription());
		parameters.put("CONFIG_XML", config.getConfigXml());
		parameters.put("TODO_XML", config.getTodoXml());
		parameters.put("MODIFY_STATE", config.getModifyState());
		parameters.put("VERSION", DbUtils.NullTo1970(config.getVersion()));
		
		return shell.update(update, parameters);
	}
	
	/**
	 * Deletes one config of the shell's customer and returns the rows deleted, 0 if it was absent.
	 */
	public static int remove(DbShell shell, int config_id){
		if( config_id == 0 )
			throw new IllegalArgumentException("invalid config id!");
		
		final String delete = new StringBuilder()
			.append("DELETE FROM ").append(TABLE_NAME).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND CONFIG_ID=:CONFIG_ID")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("CONFIG_ID", config_id);
		
		return shell.delete(delete, parameters);
	}
	
	/**
	 * Deletes every config of the shell's customer and has no id check, so a shell with customer
	 * id 0 deletes the rows stored under CSTM_ID 0.
	 */
	public static int removeAll(DbShell shell){
		
		final String delete = new StringBuilder()
			.append("DELETE FROM ").append(TABLE_NAME).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		
		return shell.delete(delete, parameters);
	}
}

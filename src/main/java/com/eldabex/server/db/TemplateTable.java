/*
 * Stores the templates of each customer in tb_template and runs their lookups, inserts, updates
 * and deletes. Each operation is a static method that builds named-parameter SQL and executes it
 * through a DbShell. Most overloads take the customer id from the shell; variants with an explicit
 * customer_id let a caller act for a given customer, and the shell-based forms of read, modify and
 * remove refuse a shell whose customer id is 0. Rows are mapped through TemplateMapper. readPage
 * pairs a count query with readAll(condition) to build paged results.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Template;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.Result;
import com.eldabex.server.query.TemplateColumn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.RowMapper;

public class TemplateTable extends CustomerElementTable {
	
	private static final String TABLE_NAME = "tb_template";
	
	/**
	 * Gives CustomerElementTable, which works through instances, the name of the table it should
	 * act on.
	 */
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Tells whether the template id exists for the shell's customer. A zero id is rejected.
	 */
	public static boolean exist(DbShell shell, int temp_id) {
		
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		
		String query = "SELECT 1 FROM " + TABLE_NAME + 
				" WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		
		return shell.queryExist(query, parameters);
	}
	
	/**
	 * Looks up a template by name within the shell's customer. The name is trimmed first, and a
	 * null or blank name is rejected.
	 */
	public static boolean exist(DbShell shell, String temp_name) {
		
		temp_name = StringUtils.trimToNull(temp_name);
		
		if (temp_name == null)
			throw new IllegalArgumentException("template name cannot null!");
		
		String query = "SELECT 1 FROM " + TABLE_NAME + 
				" WHERE CSTM_ID=:CSTM_ID AND NAME=:NAME";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("NAME", temp_name);
		
		return shell.queryExist(query, parameters);
	}
	
	/**
	 * Works only with a shell bound to a customer; it forwards the shell's customer id to the
	 * three-argument read.
	 */
	public static Template read(DbShell shell, int temp_id) {
		
		if (shell.getCstmId() == 0)
			throw new IllegalArgumentException("this method must in customer shell!");
		
		return read(shell, shell.getCstmId(), temp_id);
	}
	
	/**
	 * Loads one template by customer id and template id, so a caller can read a template for any
	 * customer it names.
	 */
	public static Template read(DbShell shell, int customer_id, int temp_id) {
		
		if (customer_id == 0)
			throw new IllegalArgumentException("invalid customer id!");
		
		if (temp_id == 0)
			throw new IllegalArgumentException("invalid template id!");
		
		String query = "SELECT TMPLT_ID, NAME, DESCP, CATEGORY, WIDTH, HEIGHT, MAIN_RECT, STATE, CREATE_TIME, CREATE_USER"
				+ " FROM " + TABLE_NAME
				+ " WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", customer_id);
		parameters.put("TMPLT_ID", temp_id);
		
		return shell.queryForObject(query, parameters, new TemplateMapper());
	}
	
	/**
	 * Returns the distinct CATEGORY values of the customer's templates, sorted, using an inline
	 * mapper that reads just that column.
	 */
	public static List<String> readAllCategorys(DbShell shell) {
		
		String query = "SELECT DISTINCT CATEGORY FROM " + TABLE_NAME
				+ " WHERE CSTM_ID=:CSTM_ID "
				+ " ORDER BY CATEGORY";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		
		return shell.query(query, parameters, new RowMapper<String>() {

			@Override
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {

				return rs.getString("CATEGORY");
			}
		});
	}
	
	/**
	 * Runs caller-supplied SQL straight on shell.getConnection(), not through shell.query. The
	 * query must select the columns that TemplateMapper reads.
	 */
	public static List<Template> readAll(DbShell shell,
			String sql, Map<String, Object> parameters) {
		return shell.getConnection().query(sql, parameters, new TemplateMapper());
	}
	
	/**
	 * Takes only the ordering and paging clauses from the condition and appends them after the
	 * customer filter. The trailing space in the base query keeps them from running into CSTM_ID.
	 */
	public static List<Template> readAll(DbShell shell, Condition<TemplateColumn> condition) {
		
		String query = "SELECT TMPLT_ID, NAME, DESCP, CATEGORY, WIDTH, HEIGHT, MAIN_RECT, STATE, CREATE_TIME, CREATE_USER"
				+ " FROM " + TABLE_NAME
				+ " WHERE CSTM_ID=:CSTM_ID " 
				+ " ";
		
		query += condition.getOrderSql();
		query += condition.getPageSql();
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		
		return shell.query(query, parameters, new TemplateMapper());
	}
	
	/**
	 * Counts all of the customer's templates, then fetches the page only when the count is above
	 * zero. A customer with no templates gets ResultImp(0, null), and the second query never runs.
	 */
	public static Result<Template> readPage(DbShell shell, Condition<TemplateColumn> condition) {
		
		String query = "SELECT COUNT(1) AS TOTAL_NUM FROM " + TABLE_NAME
				+ " WHERE CSTM_ID=:CSTM_ID ";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		
		int total = shell.queryForInt(query, parameters);
		
		return new ResultImp<Template>(total, total > 0 ? readAll(shell, condition) : null);
	}
	
	/**
	 * Returns every template of the shell's customer, with no ORDER BY.
	 */
	public static List<Template> readAll(DbShell shell) {
		
		String query = "SELECT TMPLT_ID, NAME, DESCP, CATEGORY, WIDTH, HEIGHT, MAIN_RECT, STATE, CREATE_TIME, CREATE_USER"
				+ " FROM " + TABLE_NAME
				+ " WHERE CSTM_ID=:CSTM_ID " 
				+ " ";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		
		return shell.query(query, parameters, new TemplateMapper());
	}
	
	/**
	 * A null category is rejected, but an empty string is allowed and matches only an empty
	 * CATEGORY. Matches are sorted by NAME.
	 */
	public static List<Template> readAll(DbShell shell, String category) {
		
		if (category == null)
			throw new IllegalArgumentException("invalid category!");
		
		String query = "SELECT TMPLT_ID, NAME, DESCP, CATEGORY, WIDTH, HEIGHT, MAIN_RECT, STATE, CREATE_TIME, CREATE_USER"
				+ " FROM " + TABLE_NAME
				+ " WHERE CSTM_ID=:CSTM_ID AND CATEGORY=:CATEGORY"
				+ " ORDER BY NAME";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CATEGORY", category);
		parameters.put("CSTM_ID", shell.getCstmId());
		
		return shell.query(query, parameters, new TemplateMapper());
	}
	
	/**
	 * Inserts the template under the shell's customer id. The two-argument form adds no check of
	 * its own.
	 */
	public static int add(DbShell shell, Template temp) {
		
		return add(shell, shell.getCstmId(), temp);
	}
	
	/**
	 * Inserts every column. The template id, supplied by the caller, must be nonzero and the name
	 * must not be blank; the other fields go in as given, nulls included.
	 */
	public static int add(DbShell shell, int customer_id, Template template) {
		
		if (customer_id == 0)
			throw new IllegalArgumentException("invalid customer id!");
		
		if (template.getTempId() == 0)
			throw new IllegalArgumentException("invalid template id!");
		
		if (StringUtils.isBlank(template.getTempName()))
			throw new IllegalArgumentException("template name cannot null!");
		
		String insert = "INSERT INTO " + TABLE_NAME + 
				"(CSTM_ID, TMPLT_ID, NAME, DESCP, CATEGORY, WIDTH, HEIGHT, MAIN_RECT, STATE, "
				+ "CREATE_TIME, CREATE_USER ) "
				+ " VALUES(:CSTM_ID, :TMPLT_ID, :NAME, :DESCP, :CATEGORY,"
				+ ":WIDTH, :HEIGHT, :MAIN_RECT, :STATE, :CREATE_TIME, "
				+ ":CREATE_USER)";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", customer_id);
		parameters.put("TMPLT_ID", template.getTempId());
		parameters.put("NAME", template.getTempName());
		parameters.put("CATEGORY", template.getCategory());
		parameters.put("DESCP", template.getTempDesc());
		parameters.put("WIDTH", template.getWidth());
		parameters.put("HEIGHT", template.getHeight());
		parameters.put("MAIN_RECT", template.getMainRect());
		parameters.put("STATE", template.getState());
		parameters.put("CREATE_TIME", template.getCreateTime());
		parameters.put("CREATE_USER", template.getCreateUser());
		
		return shell.insert(insert, parameters);
	}
	
	/**
	 * Works only with a shell bound to a customer, whose id it forwards to the three-argument
	 * modify.
	 */
	public static int modify(DbShell shell, Template template) {
		
		if (shell.getCstmId() == 0)
			throw new IllegalArgumentException("this method must in customer shell!");
		
		return modify(shell, shell.getCstmId(), template);
	}
	
	/**
	 * Changes only NAME, DESCP and MAIN_RECT. Category, size, state and creation fields stay as
	 * they were inserted.
	 */
	public static int modify(DbShell shell, int customer_id,
			Template template) {
		
		if (customer_id == 0)
			throw new IllegalArgumentException("invalid customer id!");
		
		if (template.getTempId() == 0)
			throw new IllegalArgumentException("invalid template id!");
		
		if (StringUtils.isBlank(template.getTempName()))
			throw new IllegalArgumentException("template name cannot null!");
		
		String update = "UPDATE " + TABLE_NAME + 
				" SET NAME = :NAME, DESCP = :DESCP, MAIN_RECT = :MAIN_RECT" 
				+ " WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", customer_id);
		parameters.put("TMPLT_ID", template.getTempId());
		parameters.put("NAME", template.getTempName());
		parameters.put("DESCP", template.getTempDesc());
		parameters.put("MAIN_RECT", template.getMainRect());
		
		return shell.update(update, parameters);
	}
	
	/**
	 * Works only with a shell bound to a customer, whose id it forwards to the three-argument
	 * remove.
	 */
	public static int remove(DbShell shell, int template_id) {
		
		if (shell.getCstmId() == 0)
			throw new IllegalArgumentException("this method must in customer shell!");
		
		return remove(shell, shell.getCstmId(), template_id);
	}
	
	/**
	 * Deletes the template row only. This statement does not touch tb_template_rect, whose rows
	 * TemplateRectTable.removeAll clears for a template.
	 */
	public static int remove(DbShell shell, int customer_id, int template_id) {
		
		if (customer_id == 0)
			throw new IllegalArgumentException("invalid customer id!");
		
		if (template_id == 0)
			throw new IllegalArgumentException("invalid template id!");
		
		String delete = "DELETE FROM " + TABLE_NAME + 
				" WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID";

		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", customer_id);
		parameters.put("TMPLT_ID", template_id);

		return shell.delete(delete, parameters);
	}
	
	/**
	 * Deletes every template of the shell's customer.
	 */
	public static int removeAll(DbShell shell) {
		
		String delete = "DELETE FROM " + TABLE_NAME + 
				" WHERE CSTM_ID=:CSTM_ID";

		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		
		return shell.delete(delete, parameters);
	}
}

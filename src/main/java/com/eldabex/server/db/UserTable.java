/*
 * Reads and writes user rows in tb_user, each row keyed by a customer id (CSTM_ID) and a user id.
 * For read, add, modify and remove, the shell-based overload passes shell.getCstmId() to the
 * explicit-customer overload, which checks the ids and name itself, so a shell with customer id 0
 * is refused either way. The names root and admin and the user ids 255 and 511 are treated as
 * super: list queries leave those names out, exist by name answers true for them without a query,
 * and readAllUserPrivilege gives the super ids every privilege. initDefault seeds a customer with
 * the root user under id 255.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Privilege;
import com.eldabex.server.model.User;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.Result;
import com.eldabex.server.query.UserColumn;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UserTable extends CustomerElementTable {
	private static final String TABLE_NAME = "tb_user";
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/* check if super user according to user name */
	public static boolean isSuper(String user_name) {
		// trimToNull turns a null, empty or all-blank name into null, which is rejected. The
		// remaining name is lowercased, so "  Root " becomes "root" and counts as super.
		if ((user_name= StringUtils.trimToNull(user_name)) == null) throw new IllegalArgumentException("user name cannot null!");
		user_name = user_name.toLowerCase();
		if(user_name.equals("root") || user_name.equals("admin")) 
			return true;
		else
			return false;
	}
	
	/* check if super user according to user id */
	public static boolean isSuper(int user_id) {
		// Only these two exact ids are super. Any other value, including 0 or a negative, returns
		// false with no database lookup.
		if(user_id==255 || user_id==511) 
			return true;
		else
			return false;
	}
	
	/* check user exist in the table according to user id */
	public static boolean exist(DbShell shell, int user_id) {
		// Unlike isSuper(int), this method refuses 0. The super ids 255 and 511 get no short cut
		// and are looked up like any other id.
		if(user_id==0) throw new IllegalArgumentException("invalid user id!");
		
		final String query = "SELECT 1 FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND USER_ID=:USER_ID";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("USER_ID", user_id);
		return shell.queryExist(query, parameters);
	}
	
	/* check user exist in the table according to user name */
	public static boolean exist(DbShell shell, String user_name) {
		if((user_name=StringUtils.trimToNull(user_name)) ==null) throw new IllegalArgumentException("user name cannot null!");
		// Root and admin, in any letter case, are reported as existing without touching the
		// database, matching isSuper(String). Other names reach the query trimmed but with their
		// case kept.
		if("root".equals(user_name.toLowerCase()) || "admin".equals(user_name.toLowerCase())) return true;
		
		final String query = "SELECT 1 FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND NAME=:NAME";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("NAME", user_name);
		return shell.queryExist(query, parameters);
	}
	
	/* read user according to user name, in the shell's customer */
	public static User read(DbShell shell, String user_name) {
		// A shell with customer id 0 names no customer, so this overload refuses it before
		// delegating.
		if(shell.getCstmId()==0) throw new IllegalArgumentException("this method must in customer shell!");
		return read(shell, shell.getCstmId(), user_name);
	}
	
	/* read user according to user name, in the given customer */
	public static User read(DbShell shell, int customer_id, String user_name) {
		if(customer_id==0) throw new IllegalArgumentException("invalid customer id!");
		// The name is trimmed before binding, so " guest " looks up guest.
		if((user_name = StringUtils.trimToNull(user_name)) == null) throw new IllegalArgumentException("user name cannot null!");
		
		final String query = "SELECT USER_ID, NAME, PASSWORD, DESCP, CREATE_TIME "
				+ "FROM " + TABLE_NAME + " " 
				+ " WHERE CSTM_ID=:CSTM_ID AND NAME=:NAME";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", customer_id);
		parameters.put("NAME", user_name);
		// UserMapper builds the User from the selected columns, PASSWORD included.
		return shell.queryForObject(query, parameters, new UserMapper());
	}
	
	/* read user according to user id, in the shell's customer */
	public static User read(DbShell shell, int user_id) {
		if(shell.getCstmId()==0) throw new IllegalArgumentException("this method must in customer shell!");
		return read(shell, shell.getCstmId(), user_id);
	}
	
	/* read user according to user id, in the given customer */
	public static User read(DbShell shell, int customer_id, int user_id) {
		if(customer_id==0) throw new IllegalArgumentException("invalid customer id!");
		if(user_id==0) throw new IllegalArgumentException("invalid user id!");
		
		final String query = "SELECT USER_ID, NAME, PASSWORD, DESCP, CREATE_TIME "
				+ "FROM " + TABLE_NAME + " " 
				+ " WHERE CSTM_ID=:CSTM_ID AND USER_ID=:USER_ID";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", customer_id);
		parameters.put("USER_ID", user_id);
		return shell.queryForObject(query, parameters, new UserMapper());
	}
	
	/* read user list */
	public static List<User> readAll(DbShell shell, Condition<UserColumn> condition) {
		String query = "SELECT USER_ID, NAME, PASSWORD, DESCP, CREATE_TIME "
				+ " FROM " + TABLE_NAME + " "
				+ " WHERE CSTM_ID=:CSTM_ID AND NAME<>'admin' AND NAME<>'root'";
		// The condition adds only its order and page fragments, appended after the fixed WHERE in
		// that order, so the exclusion of root and admin stays in force.
		query += condition.getOrderSql() + condition.getPageSql();
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		return shell.query(query, parameters, new UserMapper());
	}
	
	/* read total record and data list */
	public static Result<User> readPage(DbShell shell, Condition<UserColumn> condition) {
		// The count uses the same customer and root/admin filter as readAll but no paging. A
		// customer with 42 listed users gets total 42 even when the list holds only the requested
		// page.
		final String query = "SELECT COUNT(1) AS TOTAL_NUM FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND NAME<>'admin' AND NAME<>'root'";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		int total = shell.queryForInt(query, parameters);
		// When the count is 0 the list query is skipped, and the result carries null rather than
		// an empty list.
		return new ResultImp<User>(total, total>0? readAll(shell, condition):null);
	}
	
	/* read user list */
	public static List<User> readAll(DbShell shell) {
		// Same filter as the paged readAll but with no order or page clause, so rows come back in
		// whatever order the database returns them.
		String query = "SELECT USER_ID, NAME, PASSWORD, DESCP, CREATE_TIME "
				+ " FROM " + TABLE_NAME + " "
				+ " WHERE CSTM_ID=:CSTM_ID AND NAME<>'admin' AND NAME<>'root'";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		return shell.query(query, parameters, new UserMapper());
	}
	
	/* add default root user -- insert */
	public static int initDefault(DbShell shell, int customer_id) {
		if(customer_id==0) throw new IllegalArgumentException("invalid customer id!");
	
		// The creation time is the current clock, formatted as yyyy-MM-dd HH:mm:ss text for direct
		// use in the SQL.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Every value, including the customer id and the fixed user id 255, is written into the
		// statement text, which is why null is passed for the parameter map. 255 is one of the two
		// ids isSuper(int) accepts.
		final String insert = "INSERT INTO " + TABLE_NAME + "( CSTM_ID, USER_ID, NAME, PASSWORD, DESCP, CREATE_TIME) "
				+ "VALUES("
				+ customer_id + ", "
				+ 255 + ", " 
				+ "'root','<ROOT_PASSWORD_HASH>', '',"
				+ "'" + format.format(new java.util.Date()) + "'"
				+ ")";
		return shell.insert(insert, null);
	}
	
	/* add user -- insert */
	public static int add(DbShell shell, User user) {
		// No customer check here: the delegated overload throws when the shell's customer id is 0.
		return add(shell, shell.getCstmId(), user);
	}
	
	/* add user -- insert */
	public static int add(DbShell shell, int customer_id, User user) {
		if(customer_id==0) throw new IllegalArgumentException("invalid customer id!");
		// The caller must supply the user id, because this method does not generate one. A null or
		// blank name is refused.
		if(user.getUserId()==0) throw new IllegalArgumentException("invalid user id!");
		if(StringUtils.isBlank(user.getUserName())) throw new IllegalArgumentException("user name cannot null!");

		final String insert = "INSERT INTO " + TABLE_NAME 
				+ "(CSTM_ID, USER_ID, NAME, PASSWORD, DESCP, CREATE_TIME) "
				+ " VALUES(:CSTM_ID, :USER_ID, :NAME, :PASSWORD, :DESCP, :CREATE_TIME)";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", customer_id);
		parameters.put("USER_ID", user.getUserId());
		parameters.put("NAME", user.getUserName());
		parameters.put("PASSWORD", user.getPassword());
		parameters.put("DESCP", user.getDescription());
		// CREATE_TIME is taken from the User as given, not stamped here the way initDefault stamps
		// it.
		parameters.put("CREATE_TIME", user.getCreateTime());
		return shell.insert(insert, parameters);
	}
	
	/* modify user table -- update */
	public static int modify(DbShell shell, User user) {
		if(shell.getCstmId()==0) throw new IllegalArgumentException("this method must in customer shell!");
		return modify(shell, shell.getCstmId(), user);
	}
	
	/* modify user table -- update, static */
	public static int modify(DbShell shell, int customer_id, User user) {
		if(customer_id==0) throw new IllegalArgumentException("invalid customer id!");
		if(user.getUserId()==0) throw new IllegalArgumentException("invalid user id!");
		if(StringUtils.isBlank(user.getUserName())) throw new IllegalArgumentException("user name cannot null!");
	
		// Only PASSWORD and DESCP change; NAME and CREATE_TIME stay as they are, even though the
		// checks above still require a non-blank name.
		final String update = "UPDATE " + TABLE_NAME 
				+ " SET PASSWORD = :PASSWORD, DESCP = :DESCP "
				+ " WHERE CSTM_ID=:CSTM_ID AND USER_ID=:USER_ID";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", customer_id);
		parameters.put("USER_ID", user.getUserId());
		parameters.put("PASSWORD", user.getPassword());
		parameters.put("DESCP", user.getDescription());
		return shell.update(update, parameters);
	} 
	
	/* remove user table -- delete */
	public static int remove(DbShell shell, int user_id) {
		if(shell.getCstmId()==0) throw new IllegalArgumentException("this method must in customer shell!");
		return remove(shell, shell.getCstmId(), user_id);
	}
	
	/* remove user table -- delete */
	public static int remove(DbShell shell, int customer_id, int user_id) {
		if(customer_id==0) throw new IllegalArgumentException("invalid customer id!");
		if(user_id==0) throw new IllegalArgumentException("invalid user id!");
	
		// This statement touches tb_user only. Role links are handled by
		// UserRoleTable.removeUserAllRole, not here.
		final String delete = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND USER_ID=:USER_ID";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", customer_id);
		parameters.put("USER_ID", user_id);
		return shell.delete(delete, parameters);
	}
	
	/* remove all user of the customer from the table */
	public static int removeAll(DbShell shell) {
		// No zero check, so a shell with customer id 0 deletes the rows stored under customer 0.
		// Unlike the list queries, this also deletes the root and admin rows.
		final String delete = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		return shell.delete(delete, parameters);
	}
	
	/* read all privilege of user; super user gets all, others link user_role, role_privilege and privilege table by role_id and privilege_id, use subquery */
	public static List<Privilege> readAllUserPrivilege(DbShell shell, int user_id) {
		if(user_id==0) throw new IllegalArgumentException("invalid user id!");
		String query = null;
		Map<String, Object> parameters = null;
		// Super ids skip both the role lookup and the customer filter: every row of tb_privilege
		// is returned, and the parameter map stays null.
		if(isSuper(user_id)) {
			query = "SELECT PRIVILEGE_ID, NAME, DESCP FROM tb_privilege";
		} else {
			// The subqueries map the user id to its role ids in tb_user_role, then those role ids
			// to privilege ids in tb_role_privilege, both within the current customer. The outer
			// select then reads those privileges from tb_privilege, which is not filtered by
			// customer.
			final String query_role_privilege = "SELECT DISTINCT PRIVILEGE_ID FROM tb_role_privilege"
					+ " WHERE CSTM_ID=:CSTM_ID AND ROLE_ID IN (SELECT ROLE_ID FROM tb_user_role"
					+ " WHERE CSTM_ID=:CSTM_ID AND USER_ID=:USER_ID)";
			query = "SELECT PRIVILEGE_ID, NAME, DESCP FROM tb_privilege " 
					+ " WHERE PRIVILEGE_ID IN (" + query_role_privilege + ")"; 
			parameters = new HashMap<String, Object>();
			parameters.put("CSTM_ID", shell.getCstmId());
			parameters.put("USER_ID", user_id);
		}
		return shell.query(query, parameters, new PrivilegeMapper());
	}
}

/*
 * Keeps the user-to-role link rows in tb_user_role, each scoped to a customer id. Every static
 * method takes a DbShell and reads the current customer from shell.getCstmId(). It binds that
 * customer as CSTM_ID beside the user and role ids, then hands a named-parameter statement to the
 * shell as an existence check, a mapped role list, an insert or a delete. The methods keep no
 * state of their own, so they need no call order.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Role;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRoleTable extends CustomerElementTable {
	private static final String TABLE_NAME = "tb_user_role";
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/* check user if has the role */
	public static boolean userHaveRole(DbShell shell, int user_id, int role_id) {
		// No zero-id guard here, unlike the write methods. A zero user or role id simply runs the
		// query and matches only rows stored with that id.
		final String query = "SELECT 1 FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND USER_ID=:USER_ID AND ROLE_ID=:ROLE_ID";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("USER_ID", user_id);
		parameters.put("ROLE_ID", role_id);
		return shell.queryExist(query, parameters);
	}

	/* read all role of user -- link table with role table by ROLE_ID, use subquery */
	public static List<Role> readUserAllRole(DbShell shell, int user_id) {
		// The inner select gathers the role ids linked to the user within the customer, and the
		// outer select reads those roles from tb_role for the same customer. A role linked twice
		// therefore still comes back once, and RoleMapper turns each row into a Role.
		final String query = "SELECT ROLE_ID, NAME, DESCP, CREATE_TIME, CREATE_USER FROM tb_role" 
				+ " WHERE CSTM_ID=:CSTM_ID AND ROLE_ID IN (SELECT DISTINCT ROLE_ID FROM " + TABLE_NAME 
				+ " WHERE CSTM_ID=:CSTM_ID AND USER_ID=:USER_ID)";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("USER_ID", user_id);
		return shell.query(query, parameters, new RoleMapper());
	}
	
	/* assign role to user -- insert */
	public static int assignUserRole(DbShell shell, int user_id, int role_id) {
		// Zero is rejected for both ids before any SQL is built. Whether a duplicate link fails is
		// left to the table's keys and shell.insert.
		if(user_id==0) throw new IllegalArgumentException("invalid user id!");
		if(role_id ==0) throw new IllegalArgumentException("invalid role id!");
	
		final String insert = "INSERT INTO " + TABLE_NAME + "(CSTM_ID, USER_ID, ROLE_ID) VALUES(:CSTM_ID, :USER_ID, :ROLE_ID)";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("USER_ID", user_id);
		parameters.put("ROLE_ID", role_id);
		return shell.insert(insert, parameters);
	}
	
	/* remove role from user -- delete */
	public static int removeUserRole(DbShell shell, int user_id, int role_id) {
		if(user_id==0) throw new IllegalArgumentException("invalid user id!");
		if(role_id ==0) throw new IllegalArgumentException("invalid role id!");
	
		final String delete = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND USER_ID=:USER_ID AND ROLE_ID=:ROLE_ID";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("USER_ID", user_id);
		parameters.put("ROLE_ID", role_id);
		return shell.delete(delete, parameters);
	}
	
	/* remove user all role */
	public static int removeUserAllRole(DbShell shell, int user_id) {
		// Only the user id is checked; every role link of that user in the current customer is
		// deleted, whatever role it names.
		if(user_id==0) throw new IllegalArgumentException("invalid user id!");
	
		final String delete = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND USER_ID=:USER_ID";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("USER_ID", user_id);
		return shell.delete(delete, parameters);
	}
	
	/* remove role all user */
	public static int removeRoleAllUser(DbShell shell, int role_id) {
		// The mirror of removeUserAllRole: it drops one role from every user of the current
		// customer.
		if(role_id==0) throw new IllegalArgumentException("invalid role id!");
	
		final String delete = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND ROLE_ID=:ROLE_ID";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("ROLE_ID", role_id);
		return shell.delete(delete, parameters);
	}
}

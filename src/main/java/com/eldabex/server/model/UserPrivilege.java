/*
 * Links one user to one privilege by id and name. Ids start at 0 and names as empty strings. Every
 * setter stores its argument as given, so nothing here checks that a name belongs to its id, and
 * null names are kept.
 */
package com.eldabex.server.model;

public class UserPrivilege {
	// /////////////////////////////////////////////////////////////////
	// 字段：
	// /////////////////////////////////////////////////////////////////
	// 用户ID
	protected int userId = 0;
	// 用户名
	protected String userName = "";
	// 权限ID
	protected int privilegeId = 0;
	// 权限名称
	protected String privilegeName = "";

	public void setUserName(String newUserName) {
		userName = newUserName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserId(int newUserId) {
		userId = newUserId;
	}

	public int getUserId() {
		return userId;
	}

	public void setPrivilegeName(String newPrivilegeName) {
		privilegeName = newPrivilegeName;
	}

	public String getPrivilegeName() {
		return privilegeName;
	}

	public void setPrivilegeId(int newPrivilegeId) {
		privilegeId = newPrivilegeId;
	}

	public int getPrivilegeId() {
		return privilegeId;
	}
}

/*
 * Plain mutable bean for a privilege: a numeric id, a name and a description, defaulting to zero
 * and empty strings.
 */
package com.eldabex.server.model;

public class Privilege {
	
	// properties
	protected int privilegeId = 0;
	protected String privilegeName = "";
	protected String description = "";
	
	public int getPrivilegeId() {
		return privilegeId;
	}
	public void setPrivilegeId(int newPrivilegeId) {
		this.privilegeId = newPrivilegeId;
	}
	public String getPrivilegeName() {
		return privilegeName;
	}
	public void setPrivilegeName(String newPrivilegeName) {
		// No validation is done, so null or duplicate names are stored as given.
		this.privilegeName = newPrivilegeName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String newDescription) {
		this.description = newDescription;
	}
}

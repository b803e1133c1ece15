/*
 * A plain bean that pairs one role with one privilege, holding both ids and both names side by
 * side. Its setters store values without any checks.
 */
package com.eldabex.server.model;

public class RolePrivilege {

    /**
     * Ids default to 0 and names to empty strings until they are set.
     */
    protected int roleId = 0;
    protected String roleName = "";
    protected int privilegeId = 0;
    protected String privilegeName = "";

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int newRoleId) {
        roleId = newRoleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String newRoleName) {
        roleName = newRoleName;
    }

    public String getPrivilegeName() {
        return privilegeName;
    }

    public void setPrivilegeName(String newPrivilegeName) {
        privilegeName = newPrivilegeName;
    }

    public void setPrivilegeId(int newPrivilegeId) {
        privilegeId = newPrivilegeId;
    }

    public int getPrivilegeId() {
        return privilegeId;
    }
}

/*
 * A plain bean for a role: its numeric id, name, description, and who created it and when.
 */
package com.eldabex.server.model;

import java.util.Date;

public class Role {

    /**
     * The id starts at 0 until it is set; this bean assigns no ids itself.
     */
    protected int roleId = 0;
    protected String roleName = "";
    protected String description = "";
    /**
     * This stays null until setCreateTime is called. The getter and setter pass the Date reference
     * through unchanged, so the object is shared with the caller.
     */
    protected Date createTime = null;
    protected String createUser = "";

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String newDescription) {
        description = newDescription;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date newCreateTime) {
        createTime = newCreateTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String newCreateUser) {
        createUser = newCreateUser;
    }



}

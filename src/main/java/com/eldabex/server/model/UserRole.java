/*
 * Plain holder linking a user to a role, by ids and by names. Ids default to 0 and names to empty
 * strings. Every setter stores its argument without checks, so this class never ensures that a
 * name matches its id or that ids are positive, and null names are accepted.
 */
package com.eldabex.server.model;

// /////////////////////////////////////////////////////////////////
// 角色和用户关系实体类：
// /////////////////////////////////////////////////////////////////
public class UserRole {
    // /////////////////////////////////////////////////////////////////
    // 字段：
    // /////////////////////////////////////////////////////////////////
    // 用户Id
    protected int userId = 0;
    // 用户名
    protected String userName = "";
    // 角色Id
    protected int roleId = 0;
    // 角色名称
    protected String roleName = "";
    
    public void setUserId(int newUserId) {
        userId = newUserId;
    }
    
    public int getUserId() {
        return userId;
    }
    
    public void setUserName(String newUserName) {
        userName = newUserName;
    }
    
    public String getUserName() {
        return userName;
    }
    
    public void setRoleName(String newRoleName) {
        roleName = newRoleName;
    }
    
    public void setRoleId(int newRoleId) {
        roleId = newRoleId;
    }
    
    public int getRoleId() {
        return roleId;
    }
    
    public String getRoleName() {
        return roleName;
    }
    
}

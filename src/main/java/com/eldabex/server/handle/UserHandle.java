/*
 * Manages user accounts and their role assignments for the current user's customer, each call
 * working through its own DbShell. Passwords are stored as the upper-case result of
 * MD5.getMD5String. Creation, password changes, role changes and removal each run in a transaction
 * that is committed on success and rolled back on any exception. Methods declared to throw
 * Exception rethrow the original exception, while the role and remove methods wrap it in
 * RuntimeException.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.NameExistException;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.UserRoleTable;
import com.eldabex.server.db.UserTable;
import com.eldabex.server.model.Role;
import com.eldabex.server.model.User;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.Result;
import com.eldabex.server.query.UserColumn;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 用户级操作
 */
public class UserHandle extends Handle {

    public UserHandle(IUserInfo userInfo) {
        super(userInfo);
    }

    public User read(int user_id) {
    	// Zero is rejected as a user id before any database access.
    	if(user_id == 0) {
    		throw new IllegalArgumentException("invalid user id!");
    	}
    	
    	return UserTable.read(new DbShell(getCstmId()), user_id);
    	
    }

    public List<User> readAll() {
    	return UserTable.readAll(new DbShell(getCstmId()));
    }

    public Result<User> readPage(Condition<UserColumn> condition) {
    	return UserTable.readPage(new DbShell(getCstmId()), condition);
    }

    public boolean create(String name, String password, String description) throws Exception {
    	// The name is trimmed before use, so " bob " is checked and stored as "bob". A blank name,
    	// a null description or a short password is refused before the transaction starts.
    	if((name = StringUtils.trimToNull(name)) == null) {
    		throw new InnerException("name cannot null", "user name cannot null and cannot empty!");
    	}
    	
    	if(description == null) {
    		throw new IllegalArgumentException("user description cannot null !");
    	}
    
    	// Only the length is checked: four characters pass, three fail.
    	if(password == null || password.length() < 4) {
    		throw new InnerException("Invalid passord format","invalid user password!");
    	}
    	
    	DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();

        try {
            if(UserTable.exist(shell, name)) {
            	throw new NameExistException(new StringBuilder("user name [")
            		.append(name).append("] already exists!").toString());
            }
            
            // Ids are drawn from IDCreator.GenerateInt until one is not already taken in this
            // database.
            int user_id = IDCreator.GenerateInt();
            while(UserTable.exist(shell, user_id)) {
            	user_id = IDCreator.GenerateInt();
            }
            
            User user = new User();
            user.setUserId(user_id);
            user.setUserName(name);
            user.setDescription(description);
            // The hash is upper-cased so that the comparison in modifyPassword, which upper-cases
            // both sides, matches whatever case the hash comes out in.
            user.setPassword(MD5.getMD5String(password).toUpperCase());
            user.setCreateTime(new Date());
            
            UserTable.add(shell, user);
            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw ex;
        }
    }
    
    /**
     * Changes the password of the user given by getUserId(), not of an arbitrary user; both
     * passwords must be at least four characters long.
     */
    public boolean modifyPassword(String new_password, String old_password) throws Exception {
    
    	if(new_password == null || new_password.length() < 4) {
    		throw new InnerException("Invalid passord format", "invalid user new password!");
    	}
    	
    	if(old_password == null || old_password.length() < 4) {
    		throw new InnerException("Invalid passord format", "invalid user old password!");
    	}
    	
    	// Identical passwords return true at once, without reading the user or starting a
    	// transaction.
    	if(new_password.equals(old_password)) {
    		return true;
    	}
    	
    	DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();

        try {
            User user = UserTable.read(shell, getUserId());
            if(user == null) {
            	throw new IllegalArgumentException("invalid user!");
            }
           
            old_password = MD5.getMD5String(old_password).toUpperCase();
            // Both sides are upper-cased, so a stored hash in lower case still matches.
            if(!old_password.equals(user.getPassword().toUpperCase())) {
            	throw new InnerException("Invalid passord", "old password not matched!");
            }
            
            
            new_password = MD5.getMD5String(new_password).toUpperCase();
            user.setPassword(new_password);
            
            UserTable.modify(shell, user);
            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw ex;
        }
    }
    
    /**
     * Sets a new password for any user id without needing the old one; the stored value is hashed
     * and upper-cased as in create.
     */
    public boolean resetUserPassword(int user_id, String password) throws Exception {
    	if(user_id == 0) {
    		throw new IllegalArgumentException("invalid user id!");
    	}
    	
    	if(password == null || password.length() < 4) {
    		throw new InnerException("Invalid passord format", "invalid user password!");
    	}
    	
    	DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();

        try {
            User user = UserTable.read(shell, user_id);
            if(user == null) {
            	throw new IllegalArgumentException(new StringBuilder("user id[")
            		.append(user_id).append("] not exist!").toString());
            }
           
            password = MD5.getMD5String(password).toUpperCase();
            
            user.setPassword(password);
            
            UserTable.modify(shell, user);
            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw ex;
        }
    }
    
    public List<Role> readUserRoles(int user_id) {
    	if(user_id == 0) {
    		throw new IllegalArgumentException("invalid user id!");
    	}
    	
    	return UserRoleTable.readUserAllRole(new DbShell(getCstmId()), user_id);
    }
    
    public boolean assignRole(int user_id, int role_id) {
    	if(user_id == 0) {
    		throw new IllegalArgumentException("invalid user id!");
    	}
    	if(role_id == 0) {
    		throw new IllegalArgumentException("invalid role id!");
    	}
    	
    	// Users for which UserTable.isSuper is true are refused before the transaction, here and
    	// in cancelRole.
    	if(UserTable.isSuper(user_id)) {
    		throw new IllegalArgumentException("operation is invalid!");
    	}
    	
    	DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();

        try {
        	if(!UserTable.exist(shell, user_id)) {
            	throw new IllegalArgumentException(new StringBuilder("user id[")
            		.append(user_id).append("] not exist!").toString());
            }
        	
            // Assigning a role the user already holds fails instead of adding a second link. The
            // exception is caught below and rethrown wrapped in RuntimeException after the
            // rollback.
            if(UserRoleTable.userHaveRole(shell, user_id, role_id)) {
            	throw new IllegalArgumentException(new StringBuilder("user[")
            		.append(user_id).append("] has role[").append(role_id).append("] alreay!").toString());
            }
            
            UserRoleTable.assignUserRole(shell, user_id, role_id);
            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }
    
    public boolean cancelRole(int user_id, int role_id) {
    	if(user_id == 0) {
    		throw new IllegalArgumentException("invalid user id!");
    	}
    	if(role_id == 0) {
    		throw new IllegalArgumentException("invalid role id!");
    	}
    	if(UserTable.isSuper(user_id)) {
    		throw new IllegalArgumentException("operation is invalid!");
    	}
    
    	DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();

        try {
        	if(!UserTable.exist(shell, user_id)) {
            	throw new IllegalArgumentException(new StringBuilder("user id[")
            		.append(user_id).append("] not exist!").toString());
            }
        	
            // Only an existing user-role link can be removed; a missing one fails with a
            // not-have-role message.
            if(!UserRoleTable.userHaveRole(shell, user_id, role_id)) {
            	throw new IllegalArgumentException(new StringBuilder("user[")
            		.append(user_id).append("] not have role[").append(role_id).append("]!").toString());
            }
        	
            UserRoleTable.removeUserRole(shell, user_id, role_id);
            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }
    
    public boolean remove(int user_id) {

    	DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();

        try {
            // Reading first makes an unknown id fail with a not-exists message inside the
            // transaction, which is then rolled back.
            User old = UserTable.read(shell, user_id);
            if(old == null) {
            	throw new IllegalArgumentException(new StringBuilder("user[")
            		.append(user_id).append("] not exists!").toString());
            }
           
            UserTable.remove(shell, user_id);
                
            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }
}

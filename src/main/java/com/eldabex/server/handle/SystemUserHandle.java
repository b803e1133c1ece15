/*
 * Manages system user accounts on behalf of the acting user held in systemUserInfo. Each write
 * method checks its arguments, opens its own DbShell transaction, reads or writes through
 * SystemUserTable and commits; on any exception it rolls back and rethrows it wrapped in
 * RuntimeException. Passwords are stored as the upper-cased result of MD5.getMD5String, so inputs
 * are hashed and upper-cased before being stored or compared. Creating users and resetting another
 * user's password require the acting user to pass SystemUserTable.isSuper.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.ISystemUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SystemUserTable;
import com.eldabex.server.model.SystemUser;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SystemUserHandle {

	/**
	 * Not checked by the constructor; methods that need the acting user's id reach it through
	 * getUserId.
	 */
	protected ISystemUserInfo systemUserInfo;

	public SystemUserHandle(ISystemUserInfo systemUserInfo) {
		this.systemUserInfo = systemUserInfo;
	}

	/**
	 * 返回操作用户信息
	 * 
	 */
	@Deprecated
	public int getUserId() {
		return systemUserInfo.getUserId();
	}

	/**
	 * 返回操作用户信息
	 * 
	 */
	@Deprecated
	public String getUserName() {
		return systemUserInfo.getUserName();
	}

	/**
	 * 读系统用户
	 * 
	 * @param user_id
	 * @return SystemUser
	 */
	@Deprecated
	protected SystemUser read(int user_id) {
		if (user_id == 0) {
			throw new IllegalArgumentException("invalid user id!");
		}
		return SystemUserTable.read(new DbShell(), user_id);
	}

	/**
	 * 返回系统用户列表
	 * 
	 * @return List<SystemUser>
	 */
	@Deprecated
	protected List<SystemUser> readAll() {
		return SystemUserTable.readAll(new DbShell());
	}

	/**
	 * 新建系统用户
	 * 
	 * @param name
	 * @param password
	 * @param description
	 * @return boolean
	 */
	@Deprecated
	protected boolean create(String name, String password, String description) {
		// Blank names become null and are rejected; otherwise the trimmed name is checked and
		// stored, so "  bob " is saved as "bob".
		if ((name = StringUtils.trimToNull(name)) == null) {
			throw new IllegalArgumentException(
					"user name cannot null and cannot empty!");
		}
		if (description == null) {
			throw new IllegalArgumentException("user description cannot null !");
		}
		// Four characters is the minimum, so "abcd" passes and "abc" is rejected.
		if ((password == null) || password.length() < 4) {
			throw new IllegalArgumentException("invalid user password!");
		}

		if (!SystemUserTable.isSuper(getUserId())) {
			throw new IllegalArgumentException("invalid operation!");
		}

		DbShell shell = new DbShell();
		shell.BeginTransaction();
		try {
			// A duplicate name throws inside the try, so it is rolled back and reaches the caller
			// wrapped in RuntimeException.
			if (SystemUserTable.exist(shell, name)) {
				throw new IllegalArgumentException("user name [" + name
						+ "] already exists!");
			}

			// 用户ID
			int user_id = IDCreator.GenerateInt();
			// Keeps drawing ids until one is not already taken in the table.
			while (SystemUserTable.exist(shell, user_id)) {
				user_id = IDCreator.GenerateInt();
			}

			SystemUser user = new SystemUser();
			user.setUserId(user_id);
			user.setUserName(name);
			user.setDescription(description);
			// New users start with state 0 and level 1.
			user.setState(0);
			user.setLevel(1);
			user.setPassword(MD5.getMD5String(password).toUpperCase());
			user.setCreateTime(new Date());
			SystemUserTable.add(shell, user);

			shell.Commit();
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
		return true;
	}

	/**
	 * 修改系统用户密码
	 * 
	 * @param new_password
	 * @param old_password
	 * @return boolean
	 */
	public boolean modifyPassword(String new_password, String old_password) {
		if ((new_password == null) || new_password.length() < 4) {
			throw new IllegalArgumentException("invalid user new password!");
		}
		if ((old_password == null) || old_password.length() < 4) {
			throw new IllegalArgumentException("invalid user old password!");
		}
		// Identical passwords return at once, before any database access or check of the old
		// password.
		if (new_password.equals(old_password))
			return true;

		DbShell shell = new DbShell();
		shell.BeginTransaction();
		try {
			SystemUser user = SystemUserTable.read(shell, getUserId());
			if (user == null) {
				throw new IllegalArgumentException("invalid user!");
			}
			old_password = MD5.getMD5String(old_password).toUpperCase();
			// The stored hash is upper-cased too, so a stored hash in either case still matches.
			if (!old_password.equals(user.getPassword().toUpperCase())) {
				throw new IllegalArgumentException(
						"old password not matched!");
			}
			new_password = MD5.getMD5String(new_password).toUpperCase();
			user.setPassword(new_password);
			SystemUserTable.modify(shell, user);
			shell.Commit();
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
		return true;
	}

	/**
	 * 重置系统用户密码
	 * 
	 * @param user_id
	 * @param password
	 * @return boolean
	 */
	@Deprecated
	protected boolean resetSystemUserPassword(int user_id, String password) {
		if (user_id == 0) {
			throw new IllegalArgumentException("invalid user id!");
		}
		if ((password == null) || password.length() < 4) {
			throw new IllegalArgumentException("invalid user password!");
		}

		if (!SystemUserTable.isSuper(getUserId())) {
			throw new IllegalArgumentException("invalid operation!");
		}

		DbShell shell = new DbShell();
		shell.BeginTransaction();
		try {
			SystemUser user = SystemUserTable.read(shell, user_id);
			if (user == null) {
				throw new IllegalArgumentException("user id[" + user_id
						+ "] not exist!");
			}
			// The target's old password is not checked here; the super-user check above is the
			// only gate.
			password = MD5.getMD5String(password).toUpperCase();
			user.setPassword(password);
			SystemUserTable.modify(shell, user);
			shell.Commit();
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
		return true;
	}

}

/*
 * Reads, creates, edits and deletes roles, and grants or revokes their privileges, through static
 * table helpers. Each write opens a transaction on a fresh DbShell for the customer and rolls it
 * back on any exception. create and modify rethrow the original exception, while the privilege
 * methods and remove wrap it in RuntimeException. Role names are checked for uniqueness and stored
 * trimmed, and role IDs are random integers redrawn until unused.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.NameExistException;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.PrivilegeTable;
import com.eldabex.server.db.RolePrivilegeTable;
import com.eldabex.server.db.RoleTable;
import com.eldabex.server.db.UserRoleTable;
import com.eldabex.server.model.Privilege;
import com.eldabex.server.model.Role;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.Result;
import com.eldabex.server.query.RoleColumn;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 角色处理
 */
public class RoleHandle extends Handle {
	public RoleHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	public Role read(int role_id) {
		if (role_id == 0) {
			throw new IllegalArgumentException("invalid role id!");
		}
		return RoleTable.read(new DbShell(getCstmId()), role_id);
	}

	/**
	 * 读取所有角色
	 */
	public List<Role> readAll() {
		return RoleTable.readAll(new DbShell(getCstmId()));
	}

	/**
	 * 读取一页角色
	 * 
	 * @param condition
	 */
	public Result<Role> readPage(Condition<RoleColumn> condition) {
		return RoleTable.readPage(new DbShell(getCstmId()), condition);
	}

	/**
	 * 创建角色
	 * 
	 * @param name
	 * @param description
	 * @throws Exception
	 */
	public boolean create(String name, String description) throws Exception {
		// Trimming to null folds empty and whitespace-only names into one rejection; the
		// description may be empty but not null.
		name = StringUtils.trimToNull(name);
		if (name == null) {
			throw new InnerException("name cannot null","role name cannot null and cannot empty!");
		}
		if (description == null) {
			throw new IllegalArgumentException("role description cannot null !");
		}
		final DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			// The name check and the ID draw use the same shell and transaction as the insert
			// below.
			if (RoleTable.exist(shell, name)) {
				throw new NameExistException(
						new StringBuilder("role name [").append(name).append("] already exists!").toString());
			}
			// IDs are redrawn until RoleTable reports no role with that ID.
			int role_id = IDCreator.GenerateInt();
			while (RoleTable.exist(shell, role_id)) {
				role_id = IDCreator.GenerateInt();
			}

			Role role = new Role();
			role.setRoleId(role_id);
			role.setRoleName(name);
			role.setDescription(description);
			// Creation time and user are set only here; modify copies them from the stored role.
			role.setCreateTime(new Date());
			role.setCreateUser(getUserName());
			RoleTable.add(shell, role);
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw ex;
		}
	}

	/**
	 * 修改角色
	 * 
	 * @param role
	 * @throws Exception
	 */
	public boolean modify(Role role) throws Exception {
		if (role.getRoleId() == 0) {
			throw new IllegalArgumentException("Invalid role id!");
		}
		// A blank name fails with InnerException, as in create, while a null description is an
		// argument error.
		if (StringUtils.isBlank(role.getRoleName())) {
			throw new InnerException("name cannot null","invalid role name!");
		}
		if (role.getDescription() == null) {
			throw new IllegalArgumentException("invalid description!");
		}
		final DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			Role old = RoleTable.read(shell, role.getRoleId());
			if (old == null) {
				throw new IllegalArgumentException("role not exist!");
			}
			// 角色名称有改变，要重新检查是否有效
			String name = StringUtils.trim(role.getRoleName());
			String oldName = StringUtils.trim(old.getRoleName());
			// Names are compared after trimming, so keeping the current name, even with extra
			// spaces, skips the uniqueness check that would otherwise find the role itself.
			if (!name.equals(oldName) && RoleTable.exist(shell, name)) {
				throw new NameExistException(
						new StringBuilder("role name [").append(name).append("] already exists!").toString());
			}
			role.setRoleName(StringUtils.trim(role.getRoleName()));
			// Creation fields are copied from the stored role, so callers cannot change them
			// through modify.
			role.setCreateTime(old.getCreateTime());
			role.setCreateUser(old.getCreateUser());
			RoleTable.modify(shell, role);
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw ex;
		}
	}

	/**
	 * 读取指定角色权限
	 * 
	 * @param role_id
	 */
	public List<Privilege> readRolePrivileges(int role_id) {
		if (role_id == 0) {
			throw new IllegalArgumentException("invalid role id!");
		}
		// Reads outside any transaction and does not check that the role exists.
		return RolePrivilegeTable.readRoleAllPrivilege(new DbShell(getCstmId()), role_id);
	}

	/**
	 * 角色赋权
	 * 
	 * @param role_id       角色id
	 * @param privilege_id  权限id
	 */
	public boolean assignPrivilege(int role_id, int privilege_id) {
		if (role_id == 0) {
			throw new IllegalArgumentException("invalid role id!");
		}
		if (privilege_id == 0) {
			throw new IllegalArgumentException("invalid privilege id!");
		}
		final DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			// Both the role and the privilege must exist, and a grant the role already holds is
			// rejected rather than added twice.
			if (!RoleTable.exist(shell, role_id)) {
				throw new IllegalArgumentException(
						new StringBuilder("role id[").append(role_id).append("] not exist!").toString());
			}
			if (!PrivilegeTable.exist(shell, privilege_id)) {
				throw new IllegalArgumentException(
						new StringBuilder("privilege id[").append(privilege_id).append("] not exist!").toString());
			}
			if (RolePrivilegeTable.roleHavePrivilege(shell, role_id, privilege_id)) {
				throw new IllegalArgumentException(new StringBuilder("role[").append(role_id).append("] has privilege[")
						.append(privilege_id).append("] alreay!").toString());
			}
			RolePrivilegeTable.assignRolePrivilege(shell, role_id, privilege_id);
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 移除角色权限
	 * 
	 * @param role_id
	 * @param privilege_id
	 */
	public boolean removePrivilege(int role_id, int privilege_id) {
		if (role_id == 0) {
			throw new IllegalArgumentException("invalid role id!");
		}
		if (privilege_id == 0) {
			throw new IllegalArgumentException("invalid privilege id!");
		}
		final DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			if (!RoleTable.exist(shell, role_id)) {
				throw new IllegalArgumentException(
						new StringBuilder("role id[").append(role_id).append("] not exist!").toString());
			}
			// The privilege table is not consulted here; only the role and the grant itself must
			// exist.
			if (!RolePrivilegeTable.roleHavePrivilege(shell, role_id, privilege_id)) {
				throw new IllegalArgumentException(new StringBuilder("role[").append(role_id)
						.append("] not have privilege[").append(privilege_id).append("]!").toString());
			}
			RolePrivilegeTable.removeRolePrivilege(shell, role_id, privilege_id);
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 移除角色
	 * 
	 * @param role_id 角色id
	 */
	public boolean remove(int role_id){
		// role_id is not checked for zero here. An ID with no stored role surfaces as the
		// not-exists error below, wrapped in RuntimeException.
		final DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			Role old = RoleTable.read(shell, role_id);
			if (old == null) {
				throw new IllegalArgumentException(new StringBuilder("role[").append(role_id).append("] not exists!").toString());
			}
			// 移除角色关联的用户
			UserRoleTable.removeRoleAllUser(shell, role_id);

			// User and privilege links are removed before the role row in the same transaction, so
			// a failure at any step leaves all three untouched.
			RolePrivilegeTable.removeRoleAllPrivilege(shell, role_id);

			// 移除角色
			RoleTable.remove(shell, role_id);
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}
}

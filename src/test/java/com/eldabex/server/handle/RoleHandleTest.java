/*
 * Tests the role handle of one customer. Before each test, a role is created from a name with
 * surrounding spaces and read back as the first role the handle lists. The first test covers
 * trimming, the recorded creator, blank and duplicate names, description edits, and the removal of
 * a role's user and privilege links. The second test grants, re-grants, mis-grants and revokes a
 * privilege on that role. AfterClass removes the customer.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.NameExistException;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.Role;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/** Roles and the privileges granted on them. */
public class RoleHandleTest {

	private IUserInfo admin;
	private RoleHandle handle;
	private Role role;

	@Before
	public void createRole() throws Exception {
		admin = TestSupport.customer("t3roles");
		handle = new RoleHandle(admin);
		handle.create(" t3 Editors ", "");
		// The role object here is the stored copy, so its id and trimmed name come from the
		// handle, not from the call above.
		role = handle.readAll().get(0);
	}

	@AfterClass
	public static void clear() throws Exception {
		TestSupport.removeCustomer("t3roles");
	}

	/** Manage roles. */
	@Test
	public void createsModifiesAndRemovesARoleWithItsLinks() throws Exception {
		// The stored name has the leading and trailing spaces removed.
		assertEquals("t3 Editors", role.getRoleName());
		assertEquals("admin", role.getCreateUser());
		// A name of spaces only counts as empty.
		assertEquals("role name cannot null and cannot empty!",
				assertThrows(InnerException.class, () -> handle.create(" ", "")).getMessage());
		// The duplicate check compares against the trimmed stored name, so the unpadded name
		// clashes.
		assertEquals("role name [t3 Editors] already exists!",
				assertThrows(NameExistException.class, () -> handle.create("t3 Editors", "")).getMessage());
		role.setDescription("edits");
		handle.modify(role);
		assertEquals("edits", handle.read(role.getRoleId()).getDescription());

		// removing a role also drops its user and privilege links
		int cstmId = admin.getCstmId(), roleId = role.getRoleId();
		handle.assignPrivilege(roleId, 1);
		// The user-role link is inserted straight into the table, with user id 9, to show that
		// remove also deletes rows it did not create.
		TestSupport.execute("INSERT INTO tb_user_role(CSTM_ID, USER_ID, ROLE_ID) VALUES(?, 9, ?)", cstmId, roleId);
		assertTrue(handle.remove(roleId));
		assertNull(handle.read(roleId));
		// Sums both link counts of the customer; zero means every privilege link and user link
		// went with the role.
		assertEquals(0, TestSupport.count("SELECT (SELECT COUNT(*) FROM tb_role_privilege WHERE CSTM_ID=?)"
				+ " + (SELECT COUNT(*) FROM tb_user_role WHERE CSTM_ID=?)", cstmId, cstmId));
	}

	/** Grant and revoke privileges on a role. */
	@Test
	public void grantsAndRevokesASeededPrivilegeOnce() {
		int roleId = role.getRoleId();
		// Privilege 2 is one of the seeded privileges, and it reads back with the name file.
		assertTrue(handle.assignPrivilege(roleId, 2));
		assertEquals("file", handle.readRolePrivileges(roleId).get(0).getPrivilegeName());
		// A second grant of the same privilege and a grant of an unknown id both arrive as the
		// cause of a RuntimeException, while role id 0 is refused directly with
		// IllegalArgumentException.
		assertEquals("role[" + roleId + "] has privilege[2] alreay!",
				assertThrows(RuntimeException.class, () -> handle.assignPrivilege(roleId, 2)).getCause().getMessage());
		assertEquals("privilege id[999] not exist!",
				assertThrows(RuntimeException.class, () -> handle.assignPrivilege(roleId, 999)).getCause().getMessage());
		assertEquals("invalid role id!",
				assertThrows(IllegalArgumentException.class, () -> handle.assignPrivilege(0, 2)).getMessage());
		assertTrue(handle.removePrivilege(roleId, 2));
		assertEquals(0, handle.readRolePrivileges(roleId).size());
	}
}

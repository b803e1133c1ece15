package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.NameExistException;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.User;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/** Users: J11, J12, J13. */
public class UserHandleTest {

	private IUserInfo admin;
	private UserHandle handle;
	private User alice;

	@Before
	public void createAlice() throws Exception {
		admin = TestSupport.customer("t3users");
		handle = new UserHandle(admin);
		handle.create("alice", "pw12", "");
		alice = handle.readAll().get(0);
	}

	@AfterClass
	public static void clear() throws Exception {
		new CustomerHandle(TestSupport.admin()).remove(LoginHandle.getCustomer("t3users").getCstmId());
	}

	/** J11 Manage the customer's users. */
	@Test
	public void createsResetsAndRemovesUsers() throws Exception {
		assertEquals("alice", alice.getUserName());
		assertEquals(MD5.getMD5String("pw12").toUpperCase(), alice.getPassword());
		try {
			handle.create("alice", "pw12", "");
			throw new AssertionError("duplicate user added");
		} catch (NameExistException ex) {
			assertEquals("user name [alice] already exists!", ex.getMessage());
		}
		try {
			handle.create("bob", "abc", "");
			throw new AssertionError("short password accepted");
		} catch (InnerException ex) {
			assertEquals("Invalid passord format", ex.getInnerType());
			assertEquals("invalid user password!", ex.getMessage());
		}
		handle.resetUserPassword(alice.getUserId(), "pw99");
		assertNotNull(LoginHandle.Authenticate(admin.getCstmId(), "alice", "pw99"));
		assertTrue(handle.remove(alice.getUserId()));
		assertNull(handle.read(alice.getUserId()));
	}

	/** J12 Change my own password. */
	@Test
	public void changesOwnPasswordOnlyGivenTheOldOne() throws Exception {
		UserHandle own = new UserHandle(TestSupport.user(admin.getCstmId(), alice.getUserId(), "alice", "t3users"));
		try {
			own.modifyPassword("newpw1", "wrong");
			throw new AssertionError("wrong old password accepted");
		} catch (InnerException ex) {
			assertEquals("Invalid passord", ex.getInnerType());
			assertEquals("old password not matched!", ex.getMessage());
		}
		assertTrue(own.modifyPassword("newpw1", "pw12"));
		assertNull(LoginHandle.Authenticate(admin.getCstmId(), "alice", "pw12"));
		assertNotNull(LoginHandle.Authenticate(admin.getCstmId(), "alice", "newpw1"));
	}

	/** J13 Give and withdraw roles on users. */
	@Test
	public void givesAndWithdrawsARoleButNotOnBuiltInUsers() throws Exception {
		RoleHandle roles = new RoleHandle(admin);
		roles.create("t3 Editors", "");
		int roleId = roles.readAll().get(0).getRoleId();
		int userId = alice.getUserId();

		assertTrue(handle.assignRole(userId, roleId));
		assertEquals("t3 Editors", handle.readUserRoles(userId).get(0).getRoleName());
		try {
			handle.assignRole(userId, roleId);
			throw new AssertionError("role given twice");
		} catch (RuntimeException ex) {
			assertEquals("user[" + userId + "] has role[" + roleId + "] alreay!", ex.getCause().getMessage());
		}
		try {
			handle.assignRole(511, roleId);
			throw new AssertionError("role given to admin");
		} catch (IllegalArgumentException ex) {
			assertEquals("operation is invalid!", ex.getMessage());
		}
		assertTrue(handle.cancelRole(userId, roleId));
		assertEquals(0, handle.readUserRoles(userId).size());
	}
}

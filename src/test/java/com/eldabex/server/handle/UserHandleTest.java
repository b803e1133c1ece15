/*
 * Exercises UserHandle for the customer TestSupport sets up under "t3users", removed once after
 * all tests. Before each test alice is created with password pw12 and read back as the first user.
 * The tests cover creation, refusals, the admin reset, removal, a user changing her own password
 * and giving roles through RoleHandle. Logins are checked with LoginHandle.Authenticate.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.NameExistException;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.User;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/** The customer's users, their own password change and their roles. */
public class UserHandleTest {

	private IUserInfo admin;
	private UserHandle handle;
	private User alice;

	@Before
	public void createAlice() throws Exception {
		// admin is the acting user; its customer id is the one every login check below uses.
		admin = TestSupport.customer("t3users");
		handle = new UserHandle(admin);
		handle.create("alice", "pw12", "");
		alice = handle.readAll().get(0);
	}

	@AfterClass
	public static void clear() throws Exception {
		TestSupport.removeCustomer("t3users");
	}

	/** Manage the customer's users. */
	@Test
	public void createsResetsAndRemovesUsers() throws Exception {
		assertEquals("alice", alice.getUserName());
		// The stored password is the upper-cased MD5 string of the plain one.
		assertEquals(MD5.getMD5String("pw12").toUpperCase(), alice.getPassword());
		assertEquals("user name [alice] already exists!",
				assertThrows(NameExistException.class, () -> handle.create("alice", "pw12", "")).getMessage());
		// InnerException carries an inner type apart from its message, and both are checked
		// verbatim.
		InnerException shortPassword = assertThrows(InnerException.class, () -> handle.create("bob", "abc", ""));
		assertEquals("Invalid passord format", shortPassword.getInnerType());
		assertEquals("invalid user password!", shortPassword.getMessage());
		handle.resetUserPassword(alice.getUserId(), "pw99");
		// A non-null result shows the reset password now logs in.
		assertNotNull(LoginHandle.Authenticate(admin.getCstmId(), "alice", "pw99"));
		assertTrue(handle.remove(alice.getUserId()));
		// After a successful remove, reading the same id gives null.
		assertNull(handle.read(alice.getUserId()));
	}

	/** Change my own password. */
	@Test
	public void changesOwnPasswordOnlyGivenTheOldOne() throws Exception {
		// This handle acts as alice herself, built from her customer id, user id and name.
		UserHandle own = new UserHandle(TestSupport.user(admin.getCstmId(), alice.getUserId(), "alice", "t3users"));
		InnerException wrongOld = assertThrows(InnerException.class, () -> own.modifyPassword("newpw1", "wrong"));
		assertEquals("Invalid passord", wrongOld.getInnerType());
		assertEquals("old password not matched!", wrongOld.getMessage());
		assertTrue(own.modifyPassword("newpw1", "pw12"));
		// Once changed, the old password no longer logs in.
		assertNull(LoginHandle.Authenticate(admin.getCstmId(), "alice", "pw12"));
		assertNotNull(LoginHandle.Authenticate(admin.getCstmId(), "alice", "newpw1"));
	}

	/** Give and withdraw roles on users. */
	@Test
	public void givesAndWithdrawsARoleButNotOnBuiltInUsers() throws Exception {
		RoleHandle roles = new RoleHandle(admin);
		roles.create("t3 Editors", "");
		// The new role is taken as the first of the customer's roles.
		int roleId = roles.readAll().get(0).getRoleId();
		int userId = alice.getUserId();

		assertTrue(handle.assignRole(userId, roleId));
		assertEquals("t3 Editors", handle.readUserRoles(userId).get(0).getRoleName());
		// A repeated assignment surfaces as a RuntimeException whose cause holds the message.
		assertEquals("user[" + userId + "] has role[" + roleId + "] alreay!",
				assertThrows(RuntimeException.class, () -> handle.assignRole(userId, roleId)).getCause().getMessage());
		assertEquals("operation is invalid!",
				assertThrows(IllegalArgumentException.class, () -> handle.assignRole(511, roleId)).getMessage());
		assertTrue(handle.cancelRole(userId, roleId));
		assertEquals(0, handle.readUserRoles(userId).size());
	}
}

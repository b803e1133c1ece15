/*
 * Covers sign-in for system administrators and for a customer's users, and password change through
 * SystemUserHandle. Stored passwords are the upper-case MD5 hex of the plain text, so sign-in
 * compares hashes and is case-sensitive. A wrong password yields null, while an unknown user or a
 * blank argument throws.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.eldabex.server.TestSupport;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SystemUserTable;
import com.eldabex.server.model.SystemUser;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Sign-in of system administrators and of customer users. */
public class LoginHandleTest {

	/**
	 * A fixed user id for the test administrator, deleted before and after each test.
	 */
	private static final int SA_ID = 3009;

	@Before
	@After
	public void clear() {
		TestSupport.start();
		TestSupport.execute("DELETE FROM tb_system_user WHERE USER_ID=?", SA_ID);
	}

	/** System administrator sign-in and password change. */
	@Test
	public void signsASystemAdministratorInAndChangesItsPassword() throws Exception {
		SystemUser sa = new SystemUser();
		sa.setUserId(SA_ID);
		sa.setUserName("t3-sa");
		// Stored in the same form the login check produces: upper-case MD5 hex of the plain
		// password.
		sa.setPassword(MD5.getMD5String("secret").toUpperCase());
		sa.setCreateTime(new Date());
		SystemUserTable.add(new DbShell(), sa);

		SystemUser user = LoginHandle.Authenticate("t3-sa", "secret");
		assertEquals(SA_ID, user.getUserId());
		// The password differs from the stored one only in case, and a mismatch returns null
		// rather than throwing.
		assertNull(LoginHandle.Authenticate("t3-sa", "Secret"));
		assertEquals("password cannot null!",
				assertThrows(IllegalArgumentException.class, () -> LoginHandle.Authenticate("t3-sa", "")).getMessage());
		assertEquals("user[t3-nobody] not exist!",
				assertThrows(LoginException.class, () -> LoginHandle.Authenticate("t3-nobody", "secret")).getMessage());

		SystemUserHandle handle = new SystemUserHandle(user);
		assertEquals("invalid user new password!",
				assertThrows(IllegalArgumentException.class, () -> handle.modifyPassword("abc", "secret")).getMessage());
		assertEquals("old password not matched!",
				assertThrows(RuntimeException.class, () -> handle.modifyPassword("secret2", "wrong")).getCause().getMessage());
		handle.modifyPassword("secret2", "secret");
		// After the change the old password no longer signs in.
		assertNull(LoginHandle.Authenticate("t3-sa", "secret"));
		assertEquals(SA_ID, LoginHandle.Authenticate("t3-sa", "secret2").getUserId());
	}

	/** Customer user sign-in. */
	@Test
	public void signsANewCustomersAdminInWithTheGivenPassword() throws Exception {
		TestSupport.customer("t3login");
		int cstmId = LoginHandle.getCustomer("t3login").getCstmId();
		// A newly created customer has a user "admin" with password "admin" and id 511.
		assertEquals(511, LoginHandle.Authenticate(cstmId, "admin", "admin").getUserId());
		assertNull(LoginHandle.Authenticate(cstmId, "admin", "wrong"));
		assertEquals("customer short name cannot null!",
				assertThrows(IllegalArgumentException.class, () -> LoginHandle.getCustomer(" ")).getMessage());
		assertEquals("user[t3-nobody] not exist!",
				assertThrows(LoginException.class, () -> LoginHandle.Authenticate(cstmId, "t3-nobody", "pw12")).getMessage());
		TestSupport.removeCustomer("t3login");
	}
}

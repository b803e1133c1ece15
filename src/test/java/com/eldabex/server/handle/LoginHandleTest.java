package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldabex.server.TestSupport;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SystemUserTable;
import com.eldabex.server.model.SystemUser;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Sign-in: J09, J10. */
public class LoginHandleTest {

	private static final int SA_ID = 3009;

	@Before
	@After
	public void clear() {
		TestSupport.start();
		TestSupport.execute("DELETE FROM tb_system_user WHERE USER_ID=" + SA_ID);
	}

	/** J09 System administrator sign-in and password change. */
	@Test
	public void signsASystemAdministratorInAndChangesItsPassword() throws Exception {
		SystemUser sa = new SystemUser();
		sa.setUserId(SA_ID);
		sa.setUserName("t3-sa");
		sa.setPassword(MD5.getMD5String("secret").toUpperCase());
		sa.setCreateTime(new Date());
		SystemUserTable.add(new DbShell(), sa);

		SystemUser user = LoginHandle.Authenticate("t3-sa", "secret");
		assertEquals(SA_ID, user.getUserId());
		assertNull(LoginHandle.Authenticate("t3-sa", "Secret"));
		try {
			LoginHandle.Authenticate("t3-sa", "");
			throw new AssertionError("empty password accepted");
		} catch (IllegalArgumentException ex) {
			assertEquals("password cannot null!", ex.getMessage());
		}
		try {
			LoginHandle.Authenticate("t3-nobody", "secret");
			throw new AssertionError("unknown user signed in");
		} catch (LoginException ex) {
			assertEquals("user[t3-nobody] not exist!", ex.getMessage());
		}

		SystemUserHandle handle = new SystemUserHandle(user);
		try {
			handle.modifyPassword("abc", "secret");
			throw new AssertionError("short password accepted");
		} catch (IllegalArgumentException ex) {
			assertEquals("invalid user new password!", ex.getMessage());
		}
		try {
			handle.modifyPassword("secret2", "wrong");
			throw new AssertionError("wrong old password accepted");
		} catch (RuntimeException ex) {
			assertEquals("old password not matched!", ex.getCause().getMessage());
		}
		handle.modifyPassword("secret2", "secret");
		assertNull(LoginHandle.Authenticate("t3-sa", "secret"));
		assertEquals(SA_ID, LoginHandle.Authenticate("t3-sa", "secret2").getUserId());
	}

	/** J10 Customer user sign-in. */
	@Test
	public void signsANewCustomersAdminInWithTheGivenPassword() throws Exception {
		TestSupport.customer("t3login");
		int cstmId = LoginHandle.getCustomer("t3login").getCstmId();
		assertEquals(511, LoginHandle.Authenticate(cstmId, "admin", "admin").getUserId());
		assertNull(LoginHandle.Authenticate(cstmId, "admin", "wrong"));
		try {
			LoginHandle.getCustomer(" ");
			throw new AssertionError("blank short name read");
		} catch (IllegalArgumentException ex) {
			assertEquals("customer short name cannot null!", ex.getMessage());
		}
		try {
			LoginHandle.Authenticate(cstmId, "t3-nobody", "pw12");
			throw new AssertionError("unknown user signed in");
		} catch (LoginException ex) {
			assertEquals("user[t3-nobody] not exist!", ex.getMessage());
		}
		new CustomerHandle(TestSupport.admin()).remove(cstmId);
	}
}

package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.TestSupport;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.model.Customer;

import org.junit.AfterClass;
import org.junit.Test;

/** Customers: J04, J05, J06. */
public class CustomerHandleTest {

	private static final long DEV = 3000401L;

	private static int count(String sql) {
		return new DbShell().queryForInt(sql, null);
	}

	@AfterClass
	public static void clear() throws Exception {
		for (String shortName : new String[] { "t3acme", "t3reset", "t3dev" }) {
			Customer customer = LoginHandle.getCustomer(shortName);
			if (customer != null)
				new CustomerHandle(TestSupport.admin()).remove(customer.getCstmId());
		}
	}

	/** J04 Manage customers (tenants). */
	@Test
	public void createsACustomerWithRootAndAdminAndRemoveClearsItsRows() throws Exception {
		CustomerHandle handle = new CustomerHandle(TestSupport.admin());
		clear();
		Customer customer = new Customer();
		customer.setCstmName("t3 Acme");
		customer.setShortName("-t3acme");
		customer.setDescription("");
		try {
			handle.create(customer);
			throw new AssertionError("bad short name accepted");
		} catch (IllegalArgumentException ex) {
			assertEquals("invalid short_name!", ex.getMessage());
		}
		customer.setShortName("t3acme");
		handle.create(customer);

		Customer read = LoginHandle.getCustomer("t3acme");
		int id = read.getCstmId();
		assertEquals("t3 Acme", read.getCstmName());
		assertEquals(0, read.getDeviceCount());
		assertEquals(TestSupport.ADMIN_NAME, read.getCreateUser());
		assertEquals(1, count("SELECT COUNT(*) FROM tb_user WHERE CSTM_ID=" + id
				+ " AND USER_ID=255 AND NAME='root' AND PASSWORD='<ROOT_PASSWORD_HASH>'"));
		assertEquals(1, count("SELECT COUNT(*) FROM tb_user WHERE CSTM_ID=" + id
				+ " AND USER_ID=511 AND NAME='admin' AND PASSWORD='" + MD5.getMD5String("admin") + "'"));

		read.setCstmName("t3 Other");
		try {
			handle.modify(read);
			throw new AssertionError("name changed");
		} catch (RuntimeException ex) {
			assertEquals("custormer name cannot change!", ex.getCause().getMessage());
		}

		TestSupport.execute("INSERT INTO tb_terminal(DEV_ID, CSTM_ID) VALUES(" + DEV + ", " + id + ")");
		TestSupport.execute("INSERT INTO tb_role(CSTM_ID, ROLE_ID, NAME) VALUES(" + id + ", 7, 'r')");
		TestSupport.execute("INSERT INTO tb_user_role(CSTM_ID, USER_ID, ROLE_ID) VALUES(" + id + ", 9, 7)");
		handle.remove(id);
		assertNull(handle.read(id));
		assertEquals(0, count("SELECT (SELECT COUNT(*) FROM tb_user WHERE CSTM_ID=" + id
				+ ") + (SELECT COUNT(*) FROM tb_terminal WHERE CSTM_ID=" + id
				+ ") + (SELECT COUNT(*) FROM tb_role WHERE CSTM_ID=" + id
				+ ") + (SELECT COUNT(*) FROM tb_user_role WHERE CSTM_ID=" + id + ")"));
	}

	/** J05 Reset a customer's admin password. */
	@Test
	public void resetsTheAdminPasswordAndRestoresTheAdminId() throws Exception {
		int cstmId = TestSupport.customer("t3reset").getCstmId();
		CustomerHandle handle = new CustomerHandle(TestSupport.admin());
		try {
			handle.resetAdminPassword(cstmId, "abc");
			throw new AssertionError("short password accepted");
		} catch (IllegalArgumentException ex) {
			assertEquals("invalid user password!", ex.getMessage());
		}
		handle.resetAdminPassword(cstmId, "n3wPass");
		assertNotNull(LoginHandle.Authenticate(cstmId, "admin", "n3wPass"));
		assertNull(LoginHandle.Authenticate(cstmId, "admin", "admin"));

		// an "admin" row under another id is replaced by one with id 511
		TestSupport.execute("UPDATE tb_user SET USER_ID=777 WHERE CSTM_ID=" + cstmId + " AND NAME='admin'");
		handle.resetAdminPassword(cstmId, "n4wPass");
		assertEquals(511, LoginHandle.Authenticate(cstmId, "admin", "n4wPass").getUserId());
		assertEquals(1, count("SELECT COUNT(*) FROM tb_user WHERE CSTM_ID=" + cstmId + " AND NAME='admin'"));
	}

	/** J06 Serve terminal-facing look-ups. */
	@Test
	public void findsTheCustomerOfADeviceAndSetsItsAliveInterval() throws Exception {
		IUserInfo user = TestSupport.customer("t3dev");
		long dev = 3000601L;
		TestSupport.execute("INSERT INTO tb_terminal(DEV_ID, CSTM_ID) VALUES(" + dev + ", " + user.getCstmId() + ")");

		assertEquals("t3dev", CustomerHandle.getDeviceCustomer(dev).getShortName());
		assertEquals(1, TerminalHandle.updateAliveInterval(dev, 60));
		assertEquals(60, count("SELECT ALIVE_INTERVAL FROM tb_terminal WHERE DEV_ID=" + dev));
		try {
			CustomerHandle.getDeviceCustomer(0);
			throw new AssertionError("device 0 read");
		} catch (IllegalArgumentException ex) {
			assertEquals("invalid device id!", ex.getMessage());
		}
		try {
			TerminalHandle.updateAliveInterval(0, 60);
			throw new AssertionError("device 0 updated");
		} catch (IllegalArgumentException ex) {
			assertEquals("invale device id!", ex.getMessage());
		}
	}
}

/*
 * Covers CustomerHandle, driven as the system administrator, on three test customers. It checks
 * creation with its root and admin users, removal with the rows it must clear, resets of the admin
 * password, and the look-ups keyed by a terminal's device id. clear removes all three customers
 * after the class. The first test also calls it at its start, so a leftover t3acme cannot block
 * creation.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.Customer;

import org.junit.AfterClass;
import org.junit.Test;

/** Customers: managing them, resetting their admin password and the terminal-facing look-ups. */
public class CustomerHandleTest {

	private static final long DEV = 3000401L;

	@AfterClass
	public static void clear() throws Exception {
		for (String shortName : new String[] { "t3acme", "t3reset", "t3dev" })
			TestSupport.removeCustomer(shortName);
	}

	/** Manage customers (tenants). */
	@Test
	public void createsACustomerWithRootAndAdminAndRemoveClearsItsRows() throws Exception {
		CustomerHandle handle = new CustomerHandle(TestSupport.admin());
		clear();
		Customer customer = new Customer();
		customer.setCstmName("t3 Acme");
		// The leading hyphen is the only difference from the accepted short name below.
		customer.setShortName("-t3acme");
		customer.setDescription("");
		assertEquals("invalid short_name!",
				assertThrows(IllegalArgumentException.class, () -> handle.create(customer)).getMessage());
		customer.setShortName("t3acme");
		handle.create(customer);

		Customer read = LoginHandle.getCustomer("t3acme");
		int id = read.getCstmId();
		assertEquals("t3 Acme", read.getCstmName());
		assertEquals(0, read.getDeviceCount());
		assertEquals(TestSupport.ADMIN_NAME, read.getCreateUser());
		// Creation adds two users: root with id 255 and admin with id 511, whose stored password
		// is the MD5 of "admin".
		assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM tb_user WHERE CSTM_ID=?"
				+ " AND USER_ID=255 AND NAME='root' AND PASSWORD='<ROOT_PASSWORD_HASH>'", id));
		assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM tb_user WHERE CSTM_ID=?"
				+ " AND USER_ID=511 AND NAME='admin' AND PASSWORD=?", id, MD5.getMD5String("admin")));

		// The name is fixed once created; modify wraps the refusal in a RuntimeException.
		read.setCstmName("t3 Other");
		assertEquals("custormer name cannot change!",
				assertThrows(RuntimeException.class, () -> handle.modify(read)).getCause().getMessage());

		// Rows in tb_terminal, tb_role and tb_user_role that remove must clear along with the
		// users.
		TestSupport.execute("INSERT INTO tb_terminal(DEV_ID, CSTM_ID) VALUES(?, ?)", DEV, id);
		TestSupport.execute("INSERT INTO tb_role(CSTM_ID, ROLE_ID, NAME) VALUES(?, 7, 'r')", id);
		TestSupport.execute("INSERT INTO tb_user_role(CSTM_ID, USER_ID, ROLE_ID) VALUES(?, 9, 7)", id);
		handle.remove(id);
		assertNull(handle.read(id));
		// One query adds the four counts, so 0 means every one of the four tables holds nothing
		// for this customer.
		assertEquals(0, TestSupport.count("SELECT (SELECT COUNT(*) FROM tb_user WHERE CSTM_ID=?)"
				+ " + (SELECT COUNT(*) FROM tb_terminal WHERE CSTM_ID=?) + (SELECT COUNT(*) FROM tb_role WHERE CSTM_ID=?)"
				+ " + (SELECT COUNT(*) FROM tb_user_role WHERE CSTM_ID=?)", id, id, id, id));
	}

	/** Reset a customer's admin password. */
	@Test
	public void resetsTheAdminPasswordAndRestoresTheAdminId() throws Exception {
		int cstmId = TestSupport.customer("t3reset").getCstmId();
		CustomerHandle handle = new CustomerHandle(TestSupport.admin());
		// "abc" is refused as a new password, while "n3wPass" is accepted.
		assertEquals("invalid user password!",
				assertThrows(IllegalArgumentException.class, () -> handle.resetAdminPassword(cstmId, "abc")).getMessage());
		handle.resetAdminPassword(cstmId, "n3wPass");
		assertNotNull(LoginHandle.Authenticate(cstmId, "admin", "n3wPass"));
		// The old password no longer signs in.
		assertNull(LoginHandle.Authenticate(cstmId, "admin", "admin"));

		// an "admin" row under another id is replaced by one with id 511
		TestSupport.execute("UPDATE tb_user SET USER_ID=777 WHERE CSTM_ID=? AND NAME='admin'", cstmId);
		handle.resetAdminPassword(cstmId, "n4wPass");
		// The count of 1 shows that the row with id 777 did not stay beside the new one.
		assertEquals(511, LoginHandle.Authenticate(cstmId, "admin", "n4wPass").getUserId());
		assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM tb_user WHERE CSTM_ID=? AND NAME='admin'", cstmId));
	}

	/** Serve terminal-facing look-ups. */
	@Test
	public void findsTheCustomerOfADeviceAndSetsItsAliveInterval() throws Exception {
		IUserInfo user = TestSupport.customer("t3dev");
		long dev = 3000601L;
		TestSupport.execute("INSERT INTO tb_terminal(DEV_ID, CSTM_ID) VALUES(?, ?)", dev, user.getCstmId());

		assertEquals("t3dev", CustomerHandle.getDeviceCustomer(dev).getShortName());
		// Exactly one terminal row is updated, and the interval reads back as 60.
		assertEquals(1, TerminalHandle.updateAliveInterval(dev, 60));
		assertEquals(60, TestSupport.count("SELECT ALIVE_INTERVAL FROM tb_terminal WHERE DEV_ID=?", dev));
		// Device id 0 is refused by both look-ups, each with its own message.
		assertEquals("invalid device id!",
				assertThrows(IllegalArgumentException.class, () -> CustomerHandle.getDeviceCustomer(0)).getMessage());
		assertEquals("invale device id!",
				assertThrows(IllegalArgumentException.class, () -> TerminalHandle.updateAliveInterval(0, 60)).getMessage());
	}
}

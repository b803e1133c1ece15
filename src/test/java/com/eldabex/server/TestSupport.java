package com.eldabex.server;

import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SystemUserTable;
import com.eldabex.server.handle.CustomerHandle;
import com.eldabex.server.handle.LoginHandle;
import com.eldabex.server.model.Customer;
import com.eldabex.server.model.SystemUser;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Hosts the service layer as a caller does: loads applicationContext.xml once, keeps files under a
 * temporary storage root, and signs in a system administrator and customers' admins.
 */
public final class TestSupport {

	public static final String ADMIN_NAME = "test-admin";
	public static final String ADMIN_PASSWORD = "test-secret";

	private static ClassPathXmlApplicationContext context;

	private TestSupport() {}

	public static synchronized void start() {
		if (context != null)
			return;
		try {
			File root = Files.createTempDirectory("eldabex-storage").toFile();
			System.setProperty("storage.root", root.getAbsolutePath());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
	}

	/** The test's own system administrator, added once with a password it chooses, then signed in. */
	public static ISystemUserInfo admin() throws Exception {
		start();
		DbShell shell = new DbShell();
		if (!SystemUserTable.exist(shell, ADMIN_NAME)) {
			SystemUser user = new SystemUser();
			user.setUserId(1000);
			user.setUserName(ADMIN_NAME);
			user.setPassword(com.eldabex.server.handle.MD5.getMD5String(ADMIN_PASSWORD).toUpperCase());
			user.setDescription("");
			user.setCreateTime(new Date());
			SystemUserTable.add(shell, user);
		}
		return LoginHandle.Authenticate(ADMIN_NAME, ADMIN_PASSWORD);
	}

	/** Creates a customer (removing an earlier one of that short name) and signs its admin in. */
	public static IUserInfo customer(String shortName) throws Exception {
		CustomerHandle handle = new CustomerHandle(admin());
		Customer old = LoginHandle.getCustomer(shortName);
		if (old != null)
			handle.remove(old.getCstmId());
		Customer customer = new Customer();
		customer.setCstmName("customer " + shortName);
		customer.setShortName(shortName);
		customer.setDescription("");
		handle.create(customer);
		int cstmId = LoginHandle.getCustomer(shortName).getCstmId();
		return user(cstmId, LoginHandle.Authenticate(cstmId, "admin", "admin").getUserId(), "admin", shortName);
	}

	public static IUserInfo user(final int cstmId, final int userId, final String name, final String shortName) {
		return new IUserInfo() {
			public int getUserId() { return userId; }
			public String getUserName() { return name; }
			public int getCstmId() { return cstmId; }
			public String getShortName() { return shortName; }
		};
	}

	/** Writes an update package: the 80-byte GNAMP header (body length, CRC32, version) and the body. */
	public static File packageFile(File file, String version, byte[] body, boolean goodCrc) throws Exception {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(body);
		java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(80).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		header.put("GNAMP".getBytes("US-ASCII"), 0, 5);
		header.putInt(8, body.length);
		header.putInt(12, (int) crc.getValue() + (goodCrc ? 0 : 1));
		byte[] ver = version.getBytes("US-ASCII");
		System.arraycopy(ver, 0, header.array(), 16, ver.length);
		byte[] all = new byte[80 + body.length];
		System.arraycopy(header.array(), 0, all, 0, 80);
		System.arraycopy(body, 0, all, 80, body.length);
		Files.write(file.toPath(), all);
		return file;
	}

	public static void execute(String sql) {
		new DbShell().getConnection().getJdbcOperations().execute(sql);
	}
}

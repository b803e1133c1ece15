package com.eldabex.server;

import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SystemUserTable;
import com.eldabex.server.handle.CustomerHandle;
import com.eldabex.server.handle.DemandProgramHandle;
import com.eldabex.server.handle.DemandTaskHandle;
import com.eldabex.server.handle.FileHandle;
import com.eldabex.server.handle.LoginHandle;
import com.eldabex.server.handle.LoopProgramHandle;
import com.eldabex.server.handle.LoopTaskHandle;
import com.eldabex.server.handle.PluginProgramHandle;
import com.eldabex.server.handle.PluginTaskHandle;
import com.eldabex.server.handle.ProgramHandle;
import com.eldabex.server.model.Customer;
import com.eldabex.server.model.DemandProgram;
import com.eldabex.server.model.DemandTask;
import com.eldabex.server.model.LoopProgram;
import com.eldabex.server.model.LoopStrategy;
import com.eldabex.server.model.LoopTask;
import com.eldabex.server.model.PluginProgram;
import com.eldabex.server.model.PluginTask;
import com.eldabex.server.model.Program;
import com.eldabex.server.model.SystemUser;
import com.eldabex.server.model.Task;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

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
		removeCustomer(shortName);
		Customer customer = new Customer();
		customer.setCstmName("customer " + shortName);
		customer.setShortName(shortName);
		customer.setDescription("");
		new CustomerHandle(admin()).create(customer);
		int cstmId = LoginHandle.getCustomer(shortName).getCstmId();
		return user(cstmId, LoginHandle.Authenticate(cstmId, "admin", "admin").getUserId(), "admin", shortName);
	}

	/** Removes the customer of that short name, if there is one, with the rows that CustomerHandle.remove leaves. */
	public static void removeCustomer(String shortName) throws Exception {
		start();
		Customer old = LoginHandle.getCustomer(shortName);
		if (old != null) {
			purge(old.getCstmId());
			new CustomerHandle(admin()).remove(old.getCstmId());
		}
	}

	/** Deletes the customer's rows of the tables that CustomerHandle.remove does not clear. */
	public static void purge(int cstmId) {
		for (String table : new String[] { "tb_loop_rect_content", "tb_demand_rect_content", "tb_plugin_rect_content",
				"tb_strategy", "tb_strategy_program", "tb_combin_file", "tb_template", "tb_template_rect",
				"tb_template_rect_image", "tb_source", "tb_loop_source", "tb_demand_source", "tb_plugin_source",
				"tb_source_category", "tb_source_category_tree" })
			new DbShell().getConnection().getJdbcOperations().update("DELETE FROM " + table + " WHERE CSTM_ID=?", cstmId);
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

	/** A task of the kind (0 loop, 1 demand, 2 plugin playing for the next hour) with a 1920x1080 program "Main". */
	public static Program program(IUserInfo user, int kind) throws Exception {
		if (kind == 0) {
			LoopTask task = task(new LoopTask(), kind);
			new LoopTaskHandle(user).create(task);
			return program(new LoopProgramHandle(user), new LoopProgram(), task.getTaskId());
		}
		if (kind == 1) {
			DemandTask task = task(new DemandTask(), kind);
			new DemandTaskHandle(user).create(task);
			return program(new DemandProgramHandle(user), new DemandProgram(), task.getTaskId());
		}
		PluginTask task = task(new PluginTask(), kind);
		task.setStartTime(new Date());
		task.setStopTime(new Date(System.currentTimeMillis() + 3600000L));
		new PluginTaskHandle(user).create(task);
		return program(new PluginProgramHandle(user), new PluginProgram(), task.getTaskId());
	}

	private static <T extends Task> T task(T task, int kind) {
		task.setTaskName("Task " + kind);
		task.setDescription("");
		return task;
	}

	private static <P extends Program> P program(ProgramHandle<?, P> handle, P program, int taskId) throws Exception {
		program.setTaskId(taskId);
		program.setProgramName("Main");
		program.setDescription("");
		program.setWidth(1920);
		program.setHeight(1080);
		handle.create(program);
		return program;
	}

	/** Uploads a file (a 32x24 PNG for type 0, four bytes otherwise) through FileHandle and, if asked, approves it. */
	public static com.eldabex.server.model.File file(IUserInfo user, String name, int type, boolean approve) throws Exception {
		File tmp = Files.createTempFile("eldabex", name).toFile();
		if (type == 0)
			ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "png", tmp);
		else
			Files.write(tmp.toPath(), new byte[] { 1, 2, 3, 4 });
		FileHandle files = new FileHandle(user);
		com.eldabex.server.model.File file = files.upload(tmp.getPath(), name, "", 0, type, "");
		return approve ? files.check(file) : file;
	}

	/** Midnight of the day; month 1 is January. */
	public static Date date(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.getTime();
	}

	/** A loop strategy of the task from the start to the stop date, on the weekdays (Monday = 1), between the hours. */
	public static LoopStrategy strategy(int taskId, String name, Date start, Date stop, int weekDays, int startHour, int stopHour) {
		LoopStrategy strategy = new LoopStrategy();
		strategy.setTaskId(taskId);
		strategy.setStrategyName(name);
		strategy.setStartDate(start);
		strategy.setStopDate(stop);
		strategy.setWeekDays(weekDays);
		strategy.setStartTime(startHour * 3600);
		strategy.setStopTime(stopHour * 3600);
		return strategy;
	}

	/**
	 * A message server of the test's own: listens on a free loopback port, which it sets as message.port, and
	 * queues every line it receives. Tests poll it with a timeout.
	 */
	public static Messages messages() throws IOException {
		return new Messages(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
	}

	public static final class Messages extends LinkedBlockingQueue<String> implements Closeable {

		private final ServerSocket server;

		private Messages(ServerSocket server) {
			this.server = server;
			System.setProperty("message.port", String.valueOf(server.getLocalPort()));
			Thread reader = new Thread(() -> {
				while (!server.isClosed())
					try (Socket socket = server.accept();
							BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
						for (String line; (line = in.readLine()) != null;)
							add(line);
					} catch (IOException ex) {
						// closed, or a broken connection
					}
			});
			reader.setDaemon(true);
			reader.start();
		}

		/** Stops listening and clears message.port. */
		@Override
		public void close() throws IOException {
			System.clearProperty("message.port");
			server.close();
		}
	}

	public static int count(String sql, Object... args) {
		return new DbShell().getConnection().getJdbcOperations().queryForObject(sql, Integer.class, args);
	}

	public static void execute(String sql, Object... args) {
		new DbShell().getConnection().getJdbcOperations().update(sql, args);
	}
}

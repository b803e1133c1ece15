package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.Config;
import com.eldabex.server.model.LoopTask;
import com.eldabex.server.model.Terminal;
import com.eldabex.server.model.TodoTerminal;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Terminals (registration, assignments, approval, dashboard counts) and their configuration profiles, with notices caught on a socket of the test's own. */
public class TerminalHandleTest {

	private static final String SHORT = "t4term";
	/**
	 * Fixed device ids; setUp deletes their rows from every table the tests touch.
	 */
	private static final long DEV = 4160001L, DEV2 = 4160002L, DEV3 = 4160003L;
	/**
	 * Log tables whose rows reference a device; removing a terminal must leave none of them for
	 * that device.
	 */
	private static final String[] LOGS = { "tb_keylog", "tb_playlog", "tb_exception", "tb_terminal_event" };

	private IUserInfo user;
	private TerminalHandle handle;
	private TestSupport.Messages messages;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		for (String table : new String[] { "tb_terminal", "tb_terminal_todo", LOGS[0], LOGS[1], LOGS[2], LOGS[3] })
			TestSupport.execute("DELETE FROM " + table + " WHERE DEV_ID IN (?, ?, ?)", DEV, DEV2, DEV3);
		user = TestSupport.customer(SHORT);
		handle = new TerminalHandle(user);
		messages = TestSupport.messages();
	}

	@After
	public void tearDown() throws Exception {
		messages.close();
	}

	private static Terminal terminal(long devId, String name) {
		Terminal terminal = new Terminal();
		terminal.setDeviceId(devId);
		terminal.setDeviceName(name);
		terminal.setDescription("");
		return terminal;
	}

	private int loopTask(String name) throws Exception {
		LoopTask task = new LoopTask();
		task.setTaskName(name);
		task.setDescription("");
		new LoopTaskHandle(user).create(task);
		return task.getTaskId();
	}

	private int deviceCount() {
		// Read from the customer record looked up by short name, so it reflects each registration
		// and removal.
		return LoginHandle.getCustomer(SHORT).getDeviceCount();
	}

	/** Register, edit and remove terminals. */
	@Test
	public void registersEditsAndRemovesATerminalWhileTheDeviceCountFollows() throws Exception {
		// Spaces around the name are trimmed before it is stored.
		assertTrue(handle.create(terminal(DEV, " Lobby ")));
		assertEquals(1, deviceCount());
		Terminal stored = handle.read(DEV);
		assertEquals("Lobby", stored.getDeviceName());
		assertEquals("admin", stored.getCreateUser());
		assertNotNull(stored.getCreateTime());

		Terminal edit = handle.read(DEV);
		edit.setDeviceName("Hall");
		edit.setDescription("ground floor");
		assertTrue(handle.modify(edit));
		assertEquals("ground floor", handle.read(DEV).getDescription());

		// removing clears the device's log rows first
		for (String table : LOGS)
			TestSupport.execute("INSERT INTO " + table + "(CSTM_ID, DEV_ID, DATE_TIME) VALUES(?, ?, NOW())", user.getCstmId(), DEV);
		// One row was inserted into each log table first, so success here means those rows were
		// deleted together with the terminal.
		assertTrue(handle.remove(DEV));
		assertNull(handle.read(DEV));
		assertEquals(0, deviceCount());
		for (String table : LOGS)
			assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM " + table + " WHERE DEV_ID=?", DEV));
	}

	@Test
	public void refusesZeroIdsBlankNamesDuplicatesAndUnknownGroups() throws Exception {
		// Device id 0 fails with IllegalArgumentException and a blank name with InnerException,
		// both thrown directly rather than wrapped.
		assertEquals("invale device id!", assertThrows(IllegalArgumentException.class, () -> handle.create(terminal(0, "x"))).getMessage());
		assertEquals("device name cannot null and cannot empty!", assertThrows(InnerException.class, () -> handle.create(terminal(DEV, " "))).getMessage());
		handle.create(terminal(DEV, "Lobby"));
		// A duplicate id comes back wrapped: the caught RuntimeException carries the
		// InnerException as its cause.
		Throwable cause = assertThrows(RuntimeException.class, () -> handle.create(terminal(DEV, "Lobby"))).getCause();
		assertTrue(cause instanceof InnerException);
		assertEquals("device [" + DEV + "] already exists!", cause.getMessage());
		Terminal grouped = terminal(DEV2, "Grouped");
		grouped.setGroupId(123456789);
		cause = assertThrows(RuntimeException.class, () -> handle.create(grouped)).getCause();
		assertTrue(cause instanceof IllegalArgumentException);
		assertEquals("group[123456789] not exists!", cause.getMessage());
		// The failed creates leave the device count at 1.
		assertEquals(1, deviceCount());
		cause = assertThrows(RuntimeException.class, () -> handle.remove(DEV2)).getCause();
		assertTrue(cause instanceof IllegalArgumentException);
		assertEquals("device[" + DEV2 + "] not exists!", cause.getMessage());
	}

	/** Assign tasks, app, kernel, config and schedules to a terminal. */
	@Test
	public void assignsATaskAndScheduleAndNoticesTheTerminal() throws Exception {
		handle.create(terminal(DEV, "Lobby"));
		int taskId = loopTask("t4 loop");
		Terminal edit = handle.read(DEV);
		edit.setAssignLoopTaskId(taskId);
		edit.setRestSchedule("<rest/>");
		assertTrue(handle.modify(edit));
		// Changing the assignment sends noticeAssignChanged followed by the device id, polled for
		// up to 10 seconds.
		assertEquals("noticeAssignChanged " + DEV, messages.poll(10, TimeUnit.SECONDS));

		Terminal stored = handle.read(DEV);
		assertEquals(taskId, stored.getAssignLoopTaskId());
		assertEquals("t4 loop", stored.getAssignLoopTaskName());
		assertEquals("<rest/>", stored.getRestSchedule());
		// Setting a schedule gives the terminal a schedule version.
		assertNotNull(stored.getScheduleVersion());

		// a later capture schedule change bumps the version; with no message server listening the change still stands
		messages.close();
		// Keeps the first version so that the bump from the capture schedule change can be
		// compared against it.
		Date first = stored.getScheduleVersion();
		stored.setCaptureSchedule("<capture/>");
		assertTrue(handle.modify(stored));
		Terminal again = handle.read(DEV);
		assertEquals("<capture/>", again.getCaptureSchedule());
		assertTrue(again.getScheduleVersion().after(first));

		again.setDescription(null);
		// A null description is refused on modify.
		assertEquals("device description cannot null !", assertThrows(IllegalArgumentException.class, () -> handle.modify(again)).getMessage());
	}

	/** Approve pending ("to-do") terminals. */
	@Test
	public void approvesAPendingTerminal() throws Exception {
		TodoTerminalHandle todo = new TodoTerminalHandle(user);
		TodoTerminal pending = new TodoTerminal();
		pending.setDeviceId(DEV);
		pending.setDeviceName("Pending");
		pending.setDescription("");
		assertTrue(todo.create(pending));
		pending.setDeviceName("Door");
		assertTrue(todo.modify(pending));
		// readAll runs the caller's SQL with the named parameter :C bound from the map.
		assertEquals("Door", todo.readAll("SELECT CSTM_ID, DEV_ID, NAME, DESCP FROM tb_terminal_todo WHERE CSTM_ID=:C",
				Collections.<String, Object>singletonMap("C", user.getCstmId())).get(0).getDeviceName());

		// Approval creates the terminal from the pending row and deletes that row, as the null
		// read below shows.
		assertTrue(handle.createFromTodo(terminal(DEV, "Door")));
		Terminal approved = handle.read(DEV);
		approved.setDeviceName("Back door");
		assertTrue(handle.modify(approved));
		assertEquals("Back door", handle.read(DEV).getDeviceName());
		assertNull(todo.read(DEV));
		assertEquals(1, deviceCount());

		// Approving an id that has no pending row fails, and the cause holds the message.
		Throwable cause = assertThrows(RuntimeException.class, () -> handle.createFromTodo(terminal(DEV2, "Ghost"))).getCause();
		assertTrue(cause instanceof IllegalArgumentException);
		assertEquals("todo device[" + DEV2 + "] not exist!", cause.getMessage());
		pending.setDeviceName(" ");
		// The pending handle refuses a blank name with IllegalArgumentException, whereas
		// TerminalHandle.create throws InnerException.
		assertEquals("device name cannot null and cannot empty!", assertThrows(IllegalArgumentException.class, () -> todo.create(pending)).getMessage());
	}

	/** Dashboard counts. */
	@Test
	public void countsTerminalsAndTasksForTheDashboard() throws Exception {
		for (long dev : new long[] { DEV, DEV2, DEV3 })
			handle.create(terminal(dev, "T" + dev));
		// Sets the online flag directly in the table, since no terminal connects in this test.
		TestSupport.execute("UPDATE tb_terminal SET ONLINE_STATE=1 WHERE DEV_ID=?", DEV);
		Terminal assigned = handle.read(DEV2);
		assigned.setAssignLoopTaskId(loopTask("t4 dash"));
		handle.modify(assigned);

		assertEquals(3, handle.getTerminalCount());
		assertEquals(1, handle.getOnlineTerminalCount());
		// DEV and DEV3 have no task, and DEV2's assigned task has never been published, which is
		// why it counts as not updated.
		assertEquals(2, handle.getTaskNullTerminalCount());
		assertEquals(1, handle.getTaskNotUpdateTerminalCount());
		LoopTaskHandle tasks = new LoopTaskHandle(user);
		// The single loop task is still unchecked, so both counts are 1; no demand task exists.
		assertEquals(1, tasks.getTaskCount());
		assertEquals(1, tasks.getUncheckTaskCount());
		assertEquals(0, new DemandTaskHandle(user).getTaskCount());
	}

	/** Manage and publish terminal configuration profiles. */
	@Test
	public void publishesAConfigAndNoticesTheMessageServer() throws Exception {
		ConfigHandle configs = new ConfigHandle(user);
		Config config = new Config();
		config.setConfigName("Night");
		config.setDescription("");
		config.setTodoXml("<cfg/>");
		assertTrue(configs.create(config));
		int id = config.getConfigId();
		Config stored = configs.read(id);
		// A new config is pending with state 1, and its published XML stays empty until check.
		assertEquals(1, stored.getModifyState());
		assertEquals("", stored.getConfigXml());

		Config checked = configs.check(id);
		assertEquals("<cfg/>", checked.getConfigXml());
		assertEquals(0, checked.getModifyState());
		assertTrue(checked.getVersion().after(stored.getVersion()));
		assertEquals("configChanged " + id, messages.poll(10, TimeUnit.SECONDS));

		// A second check with nothing pending fails.
		Throwable cause = assertThrows(RuntimeException.class, () -> configs.check(id)).getCause();
		assertTrue(cause instanceof IllegalArgumentException);
		assertEquals("invalid[" + id + "] check state!", cause.getMessage());
		// an edit is pending again only while its XML differs from the published one
		checked.setTodoXml("<cfg2/>");
		configs.modify(checked);
		assertEquals(1, configs.read(id).getModifyState());
		config.setTodoXml(" ");
		assertEquals("config cannot null!", assertThrows(IllegalArgumentException.class, () -> configs.create(config)).getMessage());
		// a config assigned to a terminal cannot be removed
		handle.create(terminal(DEV, "Lobby"));
		Terminal edit = handle.read(DEV);
		edit.setAssignConfigId(id);
		handle.modify(edit);
		// While a terminal holds the config, remove fails with an IllegalStateException as the
		// cause; assigning config id 0 releases it.
		cause = assertThrows(RuntimeException.class, () -> configs.remove(id)).getCause();
		assertTrue(cause instanceof IllegalStateException);
		assertEquals("config[" + id + "] is used!", cause.getMessage());
		edit.setAssignConfigId(0);
		handle.modify(edit);
		assertTrue(configs.remove(id));
		assertNull(configs.read(id));
	}
}

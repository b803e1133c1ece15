/*
 * Exercises the play, key, event and exception log handles for one customer with one registered
 * terminal, writing log rows with SQL as a device would. Each read runs caller SQL, with the named
 * parameter :C standing for the customer id. Each remove deletes a device's rows older than a
 * given time. Every test writes two rows, one two days old and one current. prunes then uses a
 * Remover method reference to check that only the current row survives and that bad device ids
 * fail.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.PlayLog;
import com.eldabex.server.model.Terminal;
import com.eldabex.server.model.TerminalExp;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

/** The terminals' logs: the reads take the caller's SQL; the test writes the rows, as the device side would. */
public class TerminalLogHandleTest {

	/**
	 * UNKNOWN is never registered, so removing its logs fails.
	 */
	private static final long DEV = 4160011L, UNKNOWN = 4160019L;

	private IUserInfo user;
	/**
	 * Binds :C in every read query to this customer's id.
	 */
	private Map<String, Object> params;

	/**
	 * Lets the remove methods of the four handles share the checks in prunes.
	 */
	private interface Remover {
		boolean remove(long devId, Date time);
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		for (String table : new String[] { "tb_terminal", "tb_keylog", "tb_playlog", "tb_exception", "tb_terminal_event" })
			TestSupport.execute("DELETE FROM " + table + " WHERE DEV_ID IN (?, ?)", DEV, UNKNOWN);
		user = TestSupport.customer("t4logs");
		params = Collections.<String, Object>singletonMap("C", user.getCstmId());
		Terminal terminal = new Terminal();
		terminal.setDeviceId(DEV);
		terminal.setDeviceName("Lobby");
		terminal.setDescription("hall");
		// Log removal refuses devices without a terminal row, so DEV is registered first.
		new TerminalHandle(user).create(terminal);
	}

	/** Writes a row two days old and one of now, with the values of the given extra columns. */
	private void insert(String table, String columns, Object... values) {
		// Each extra column becomes one more placeholder, since replacing every word turns ",
		// KEY_COUNT" into ", ?". The arguments are the customer id, device id and days, followed
		// by the given values in column order.
		for (int days : new int[] { 2, 0 })
			TestSupport.execute("INSERT INTO " + table + "(CSTM_ID, DEV_ID, DATE_TIME" + columns + ") VALUES(?, ?, NOW() - INTERVAL ? DAY"
					+ columns.replaceAll("\\w+", "?") + ")", Stream.concat(Stream.of(user.getCstmId(), DEV, days), Stream.of(values)).toArray());
	}

	/** Prunes rows older than a day: the recent one stays; device 0 and an unknown device are refused. */
	private void prunes(String table, Remover remover) {
		// The cutoff of 86400000 ms is one day back, so the two-day-old row is deleted and the
		// current one stays.
		assertTrue(remover.remove(DEV, new Date(System.currentTimeMillis() - 86400000L)));
		assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM " + table + " WHERE DEV_ID=?", DEV));
		assertEquals("invale device id!",
				assertThrows(IllegalArgumentException.class, () -> remover.remove(0, new Date())).getMessage());
		// An unknown device fails wrapped in a RuntimeException, and its cause holds the message.
		assertEquals("device[" + UNKNOWN + "] not exists!",
				assertThrows(RuntimeException.class, () -> remover.remove(UNKNOWN, new Date())).getCause().getMessage());
	}

	/** Review and prune play logs (proof of play). */
	@Test
	public void readsAndPrunesPlayLogs() {
		// FILE_ID 2147483648 is one past the largest int, so the log must keep it as a long.
		insert("tb_playlog", ", FILE_ID, FILE_NAME, SIZE, PLAY_COUNT, PLAY_MODE, PLAY_TIMES", 2147483648L, "a.mp4", 10, 3, 1, 30);
		PlayLogHandle handle = new PlayLogHandle(user);
		List<PlayLog> logs = handle.readAll("SELECT p.DEV_ID, t.NAME, p.FILE_NAME, p.DATE_TIME, p.FILE_ID, p.SIZE, p.PLAY_COUNT, p.PLAY_MODE, p.PLAY_TIMES "
				+ "FROM tb_playlog p JOIN tb_terminal t ON t.DEV_ID=p.DEV_ID WHERE p.CSTM_ID=:C", params);
		assertEquals(2, logs.size());
		assertEquals("Lobby", logs.get(0).getDeviceName());
		assertEquals(2147483648L, logs.get(0).getFileId());
		assertEquals(30, logs.get(0).getPlayTimes());
		// Grouping by device and file folds both rows into one group, summing PLAY_COUNT to 3 + 3
		// = 6.
		List<PlayLog> month = handle.readMonth("SELECT p.DEV_ID, t.NAME, t.DESCP AS DEV_DESCP, p.FILE_NAME, MAX(p.DATE_TIME) AS DATE_TIME, p.FILE_ID, "
				+ "SUM(p.SIZE) AS SIZE, SUM(p.PLAY_COUNT) AS PLAY_COUNT, p.PLAY_MODE, SUM(p.PLAY_TIMES) AS PLAY_TIMES, c.NAME AS CITY_NAME "
				+ "FROM tb_playlog p JOIN tb_terminal t ON t.DEV_ID=p.DEV_ID LEFT JOIN tb_city c ON c.CITY_ID=t.CITY_ID "
				+ "WHERE p.CSTM_ID=:C GROUP BY p.DEV_ID, p.FILE_ID", params);
		assertEquals(1, month.size());
		assertEquals("hall", month.get(0).getDeviceDescription());
		assertEquals(6, month.get(0).getPlayCount());
		prunes("tb_playlog", handle::remove);
	}

	/** Review and prune key logs. */
	@Test
	public void readsAndPrunesKeyLogs() {
		insert("tb_keylog", ", KEY_COUNT", 7);
		KeyLogHandle handle = new KeyLogHandle(user);
		// Both rows carry KEY_COUNT 7, so checking the second row is enough.
		assertEquals(7, handle.readAll("SELECT k.DEV_ID, t.NAME, k.DATE_TIME, k.KEY_COUNT FROM tb_keylog k "
				+ "JOIN tb_terminal t ON t.DEV_ID=k.DEV_ID WHERE k.CSTM_ID=:C", params).get(1).getKeycount());
		prunes("tb_keylog", handle::remove);
	}

	/** Review and prune terminal events. */
	@Test
	public void readsAndPrunesTerminalEvents() {
		insert("tb_terminal_event", ", EVENT", 4);
		TerminalEventHandle handle = new TerminalEventHandle(user);
		assertEquals(4, handle.readAll("SELECT DEV_ID, DATE_TIME, EVENT FROM tb_terminal_event WHERE CSTM_ID=:C", params).get(0).getEvent());
		prunes("tb_terminal_event", handle::remove);
	}

	/** Review and prune terminal exceptions. */
	@Test
	public void readsGroupsAndPrunesTerminalExceptions() {
		insert("tb_exception", ", EVENT", 2);
		TerminalExceptionHandle handle = new TerminalExceptionHandle(user);
		assertEquals(2, handle.readAll("SELECT e.DEV_ID, t.NAME, e.DATE_TIME, e.EVENT FROM tb_exception e "
				+ "JOIN tb_terminal t ON t.DEV_ID=e.DEV_ID WHERE e.CSTM_ID=:C", params).size());
		// Both rows have EVENT 2, so TIME_EXP counts 2 and every other counter in the query sums
		// to 0.
		List<TerminalExp> grouped = handle.readAllExp("SELECT e.DEV_ID, t.NAME, MAX(e.DATE_TIME) AS DATE_TIME, SUM(e.EVENT=2) AS TIME_EXP, "
				+ "SUM(e.EVENT=3) AS PLAY_EXP, SUM(e.EVENT=1) AS POWER_EXP, 0 AS RESET_EXP FROM tb_exception e "
				+ "JOIN tb_terminal t ON t.DEV_ID=e.DEV_ID WHERE e.CSTM_ID=:C GROUP BY e.DEV_ID, t.NAME", params);
		assertEquals(1, grouped.size());
		assertEquals(2, grouped.get(0).getTimeExp());
		assertEquals(0, grouped.get(0).getOffExp());
		prunes("tb_exception", handle::remove);
	}
}

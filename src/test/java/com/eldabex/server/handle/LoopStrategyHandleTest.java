/*
 * Tests loop strategies: date, weekday and time windows in which a set of a loop task's programs
 * plays, each with a sequence number and play count. setUp builds one loop task with three
 * programs and clears its pending state, so that each test sees only the state its own calls set.
 * Creating or changing strategies or their program entries marks the task STRATEGY_CHANGE.
 * Overlapping windows are refused with a ConflictException naming the clashing strategies. Entry
 * sequence numbers are kept dense from 1 as entries are added, moved and removed.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.TestSupport;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.LoopStrategyProgramTable;
import com.eldabex.server.model.*;

import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/** Loop strategies and the programs inside a strategy. */
public class LoopStrategyHandleTest {

	/**
	 * One customer serves all tests; it is removed once after the class.
	 */
	private static final String CSTM = "t6bstrategy";

	private IUserInfo user;
	private LoopStrategyHandle strategies;
	private LoopTaskHandle tasks;
	private int task;
	/**
	 * Ids of programs P0, P1 and P2, in creation order.
	 */
	private int[] programs = new int[3];

	@Before
	public void setUp() throws Exception {
		user = TestSupport.customer(CSTM);
		strategies = new LoopStrategyHandle(user);
		tasks = new LoopTaskHandle(user);
		LoopTask loop = new LoopTask();
		loop.setTaskName("Mall");
		loop.setDescription("");
		tasks.create(loop);
		task = loop.getTaskId();
		for (int i = 0; i < programs.length; i++) {
			LoopProgram program = new LoopProgram();
			program.setTaskId(task);
			program.setProgramName("P" + i);
			program.setDescription("");
			program.setWidth(1920);
			program.setHeight(1080);
			new LoopProgramHandle(user).create(program);
			programs[i] = program.getProgramId();
		}
		// Clears the pending state set by the program creation above, so later state checks
		// reflect only the test's own calls.
		tasks.unnormalCheck(task);
	}

	@AfterClass
	public static void clear() throws Exception {
		TestSupport.removeCustomer(CSTM);
	}

	private static Date day(int month, int day) {
		return TestSupport.date(2024, month, day);
	}

	/**
	 * Turns program indexes into id strings in the given order; ids(1, 0) lists P1's id before
	 * P0's.
	 */
	private String[] ids(int... indexes) {
		String[] ids = new String[indexes.length];
		for (int i = 0; i < ids.length; i++)
			ids[i] = Integer.toString(programs[indexes[i]]);
		return ids;
	}

	/**
	 * Renders entries as "name:sequence" joined by spaces, e.g. "P1:1 P0:2"; trim drops the
	 * trailing space.
	 */
	private static String order(List<LoopStrategyProgram> entries) {
		StringBuilder order = new StringBuilder();
		for (LoopStrategyProgram entry : entries)
			order.append(entry.getProgramName()).append(":").append(entry.getSequenceNum()).append(" ");
		return order.toString().trim();
	}

	// manage loop playback strategies
	@Test
	public void createsAStrategyWithItsProgramsAndMarksTheTask() throws Exception {
		LoopStrategy weekdays = TestSupport.strategy(task, "Weekdays", day(1, 1), day(1, 31), 31, 8, 18);
		// The ids' order sets the sequence, P1 first, and the last argument, 2, is the play count
		// of every entry.
		assertTrue(strategies.create(weekdays, ids(1, 0), 2));
		LoopStrategy stored = strategies.read(task, weekdays.getStrategyId());
		assertEquals("Weekdays", stored.getStrategyName());
		assertEquals(day(1, 31), stored.getStopDate());
		assertEquals("P1:1 P0:2", order(stored.getPrograms()));
		assertEquals(2, stored.getPrograms().get(0).getPlayCount());
		assertEquals(Task.STRATEGY_CHANGE, tasks.read(task).getState());

		strategies.create(TestSupport.strategy(task, "Weekend", day(1, 6), day(1, 31), 96, 8, 18), ids(2), 1);
		assertEquals(2, strategies.readAll(task).size());
		// readAll lists "Weekend" second, holding the single program P2.
		assertEquals(1, strategies.readAll(task).get(1).getPrograms().size());
		assertTrue(strategies.remove(task, weekdays.getStrategyId()));
		assertNull(strategies.read(task, weekdays.getStrategyId()));
		// Removing a strategy also deletes its program entries.
		assertEquals(0, new LoopStrategyProgramHandle(user).readAll(task, weekdays.getStrategyId()).size());
		assertTrue(strategies.removeAll(task));
		assertEquals(0, strategies.readAll(task).size());
	}

	// dates, weekdays and times are checked, and overlapping strategies are refused
	@Test
	public void refusesBadRangesAndConflictingStrategies() throws Exception {
		LoopStrategy weekdays = TestSupport.strategy(task, "Weekdays", day(1, 1), day(1, 31), 31, 8, 18);
		strategies.create(weekdays, ids(0), 1);
		// A weekday mask of 0 is refused directly with an IllegalArgumentException.
		assertEquals("invalid weekdays", assertThrows(IllegalArgumentException.class,
				() -> strategies.create(TestSupport.strategy(task, "None", day(2, 1), day(2, 2), 0, 8, 18), ids(0), 1)).getMessage());
		// A stop date before the start date is refused directly as well.
		assertEquals("invalid date range", assertThrows(IllegalArgumentException.class,
				() -> strategies.create(TestSupport.strategy(task, "Back", day(2, 2), day(2, 1), 1, 8, 18), ids(0), 1)).getMessage());
		// Start hour 18 after stop hour 8 is caught inside the handle, so the message is the cause
		// of a RuntimeException.
		assertEquals("invalid start or stop date or time!", assertThrows(RuntimeException.class,
				() -> strategies.create(TestSupport.strategy(task, "Night", day(2, 1), day(2, 2), 1, 18, 8), ids(0), 1)).getCause().getMessage());
		// Friday evenings in the second half of January clash with the weekday strategy
		LoopStrategy friday = TestSupport.strategy(task, "Friday", day(1, 15), day(2, 15), 16, 17, 20);
		// The exception lists the clashing strategies; here the first is the weekday one.
		ConflictException conflict = assertThrows(ConflictException.class, () -> strategies.create(friday, ids(1), 1));
		assertEquals("invalit date time", conflict.getMessage());
		assertEquals(weekdays.getStrategyId(), conflict.getConflictStrategy().get(0).getStrategyId());
		// Times are seconds of the day: 18 * 3600 + 1 = 64801 starts one second after the weekday
		// window ends at 18:00, so no overlap remains.
		friday.setStartTime(18 * 3600 + 1);
		strategies.create(friday, ids(1), 1);
		// moved back into the weekday window it clashes again; moved to February it does not
		friday.setStartTime(17 * 3600);
		assertEquals("invalit date time", assertThrows(ConflictException.class, () -> strategies.modify(friday)).getMessage());
		// February 1 falls after the weekday strategy's stop date of January 31, so the window no
		// longer overlaps.
		friday.setStartDate(day(2, 1));
		assertTrue(strategies.modify(friday));
		assertEquals(day(2, 1), strategies.read(task, friday.getStrategyId()).getStartDate());
	}

	/**
	 * Builds an entry for program at position seq in strategy, with play count 2.
	 */
	private LoopStrategyProgram entry(int strategy, int program, int seq) {
		LoopStrategyProgram entry = new LoopStrategyProgram();
		entry.setTaskId(task);
		entry.setStrategyId(strategy);
		entry.setProgramId(program);
		entry.setSequenceNum(seq);
		entry.setPlayCount(2);
		return entry;
	}

	// manage the programs inside a strategy
	@Test
	public void addsMovesAndClearsTheProgramsOfAStrategy() throws Exception {
		LoopStrategy strategy = TestSupport.strategy(task, "Weekdays", day(1, 1), day(1, 31), 31, 8, 18);
		strategies.create(strategy, ids(0), 1);
		int id = strategy.getStrategyId();
		// Clears the state set by strategy creation, so the next state check reflects the entry
		// change alone.
		tasks.unnormalCheck(task);
		LoopStrategyProgramHandle entries = new LoopStrategyProgramHandle(user);
		// position 0 or 1 puts a program before the strategy's first one
		LoopStrategyProgram second = entry(id, programs[1], 0);
		assertTrue(entries.create(second));
		assertEquals(Task.STRATEGY_CHANGE, tasks.read(task).getState());
		// Position 9 lies past the end, so the entry is appended and numbered 3.
		LoopStrategyProgram third = entry(id, programs[2], 9);
		entries.create(third);
		assertEquals("P1:1 P0:2 P2:3", order(entries.readAll(task, id)));
		// The entry table holds no row under the strategy's name "Weekdays".
		assertFalse(new LoopStrategyProgramTable().exist(new DbShell(user.getCstmId()), task, id, "Weekdays"));
		assertEquals(2, entries.read(task, id, third.getSerialId()).getPlayCount());

		// Moving it to position 1 pushes P1 and P0 down to 2 and 3.
		third.setSequenceNum(1);
		entries.modify(third);
		assertEquals("P2:1 P1:2 P0:3", order(entries.readAll(task, id)));
		// Removing the entry closes the gap, renumbering P1 and P0 back to 1 and 2.
		entries.remove(task, id, third.getSerialId());
		assertEquals("P1:1 P0:2", order(entries.readAll(task, id)));
		// Finds P1's entries across all strategies of the task: one here.
		assertEquals(1, entries.readAllWithProgramID(task, programs[1]).size());

		// removing a program takes it out of its strategies and renumbers the rest
		new LoopProgramHandle(user).remove(task, programs[0]);
		assertEquals("P1:1", order(entries.readAll(task, id)));
		// clearing the last entry drops the strategy
		entries.clear(task, id, second.getSerialId(), programs[1]);
		assertNull(strategies.read(task, id));

		// Program id 0 is refused before any lookup.
		assertEquals("invalid program id!", assertThrows(IllegalArgumentException.class, () -> entries.create(entry(id, 0, 1))).getMessage());
	}
}

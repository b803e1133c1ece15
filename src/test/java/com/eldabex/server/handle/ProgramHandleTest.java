/*
 * Tests the programs (screens) of demand and loop tasks and copying one program's content into
 * another. A program's sequence number places it in its task, and creating or removing one shifts
 * the others to keep the numbers dense from 1. Each change sets bits in the owning task's state;
 * the tests clear that state with unnormalCheck first so each assertion sees one change. Removing
 * or copying into a loop program is checked against the strategies that list it.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.NameExistException;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.DemandProgram;
import com.eldabex.server.model.DemandTask;
import com.eldabex.server.model.LoopProgram;
import com.eldabex.server.model.LoopStrategy;
import com.eldabex.server.model.LoopTask;
import com.eldabex.server.model.Program;
import com.eldabex.server.model.RectText;
import com.eldabex.server.model.SLStaticTRect;
import com.eldabex.server.model.Task;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Programs (screens) of a task, and copying one program's content into another. */
public class ProgramHandleTest {

	private IUserInfo user;
	private DemandTaskHandle tasks;

	@Before
	public void setUp() throws Exception {
		user = TestSupport.customer("t6aprog");
		tasks = new DemandTaskHandle(user);
	}

	/** Removing the tasks clears their programs, regions, contents, music, sources and strategies. */
	@After
	public void clear() {
		// The wildcard handle type lets one loop clear all three task kinds of this customer.
		for (TaskHandle<?, ?> handle : new TaskHandle<?, ?>[] { new LoopTaskHandle(user), new DemandTaskHandle(user),
				new PluginTaskHandle(user) })
			for (Task task : handle.readAll())
				handle.remove(task.getTaskId());
	}

	/** A demand task with nothing pending. */
	private DemandTask task(String name) throws Exception {
		DemandTask task = new DemandTask();
		task.setTaskName(name);
		task.setDescription("");
		tasks.create(task);
		tasks.unnormalCheck(task.getTaskId());
		return task;
	}

	/**
	 * Fills any program subtype and returns the same object; height is always 720, so the width
	 * alone picks the resolution.
	 */
	private static <P extends Program> P program(P program, int taskId, String name, int seq, int width) {
		program.setTaskId(taskId);
		program.setProgramName(name);
		program.setDescription("");
		program.setSequenceNum(seq);
		program.setWidth(width);
		program.setHeight(720);
		return program;
	}

	// manage programs
	@Test
	public void managesProgramsInSequenceAndMarksThePlayListChanged() throws Exception {
		DemandProgramHandle programs = new DemandProgramHandle(user);
		int taskId = task("Lobby").getTaskId();
		// A sequence number of 0 is stored as 1, the first place.
		programs.create(program(new DemandProgram(), taskId, "Main", 0, 1280));
		DemandProgram main = programs.readAll(taskId).get(0);
		assertEquals(1, main.getSequenceNum());
		assertEquals(0, main.getMainRectId());
		assertEquals(0, main.getState());
		// Creating a program set state 0x10 on the task that task() had cleared.
		assertEquals(0x10, tasks.read(taskId).getState());

		// a program put first moves the others down, removing it moves them back
		DemandProgram intro = program(new DemandProgram(), taskId, "Intro", 1, 1280);
		// Position 1 puts Intro first, shifting Main to 2.
		programs.create(intro);
		assertEquals(2, programs.read(taskId, main.getProgramId()).getSequenceNum());
		// "Intro " differs from "Intro" only by a trailing space, yet counts as the same name.
		assertThrows(NameExistException.class, () -> programs.create(program(new DemandProgram(), taskId, "Intro ", 0, 1280)));
		assertEquals("invalid program resolution!",
				assertThrows(IllegalArgumentException.class, () -> programs.create(program(new DemandProgram(), taskId, "Wide", 0, 0))).getMessage());
		main.setWidth(1920);
		// modify must keep the stored width and height.
		assertEquals("resolution cannot change", assertThrows(IllegalArgumentException.class, () -> programs.modify(main)).getMessage());
		tasks.unnormalCheck(taskId);
		programs.remove(taskId, intro.getProgramId());
		assertEquals(1, programs.read(taskId, main.getProgramId()).getSequenceNum());
		// Removal leaves 0x11, one bit more than the 0x10 left by creation.
		assertEquals(0x11, tasks.read(taskId).getState());

		// removing a loop program takes it out of the strategies too
		LoopTask loop = new LoopTask();
		loop.setTaskName("Mall");
		loop.setDescription("");
		new LoopTaskHandle(user).create(loop);
		LoopProgramHandle loopPrograms = new LoopProgramHandle(user);
		LoopProgram screen = program(new LoopProgram(), loop.getTaskId(), "Main", 0, 1280);
		loopPrograms.create(screen);
		// A strategy with mask 127 over hours 0 to 24 that lists the new loop program.
		LoopStrategy strategy = TestSupport.strategy(loop.getTaskId(), "Always", new Date(1893456000000L), new Date(1896134400000L), 127, 0, 24);
		new LoopStrategyHandle(user).create(strategy, new String[] { Integer.toString(screen.getProgramId()) }, 1);
		loopPrograms.remove(loop.getTaskId(), screen.getProgramId());
		// Removing the loop program also took its entry out of the strategy.
		assertEquals(0, new LoopStrategyProgramHandle(user).readAll(loop.getTaskId(), strategy.getStrategyId()).size());
	}

	// copy a program
	@Test
	public void copiesAProgramsContentIntoAnotherProgram() throws Exception {
		DemandProgramHandle programs = new DemandProgramHandle(user);
		int srcTask = task("Source").getTaskId();
		DemandProgram source = program(new DemandProgram(), srcTask, "Main", 0, 1280);
		programs.create(source);
		SLStaticTRect rect = new SLStaticTRect();
		rect.setTaskId(srcTask);
		rect.setProgramId(source.getProgramId());
		rect.setRectName("Notice");
		rect.setDescription("");
		rect.setWidth(400);
		rect.setHeight(40);
		new DemandRectHandle(user).create(rect);
		RectText text = new RectText();
		text.setTaskId(srcTask);
		text.setProgramId(source.getProgramId());
		text.setRectId(rect.getRectId());
		text.setText("Hello");
		new DemandRectContentHandle(user).create(text);

		int destTask = task("Dest").getTaskId();
		DemandProgram dest = program(new DemandProgram(), destTask, "Copy", 0, 1920);
		programs.create(dest);
		// Clears the state from creating dest, so the state after the copy comes from the copy
		// alone.
		tasks.unnormalCheck(destTask);
		programs.copyProgram(srcTask, source.getProgramId(), destTask, dest.getProgramId());
		// The copy takes the source's width of 1280 in place of dest's 1920.
		assertEquals(1280, programs.read(destTask, dest.getProgramId()).getWidth());
		// The copied region keeps its rect id, so the source's id finds it in the destination
		// program.
		RectText copied = (RectText) new DemandRectContentHandle(user).readFirst(destTask, dest.getProgramId(), rect.getRectId());
		assertEquals("Hello", copied.getText());
		// across tasks the files are pending too, within one task only the play list
		assertEquals(0x11, tasks.read(destTask).getState());
		DemandProgram second = program(new DemandProgram(), srcTask, "Second", 0, 800);
		programs.create(second);
		tasks.unnormalCheck(srcTask);
		programs.copyProgram(srcTask, source.getProgramId(), srcTask, second.getProgramId());
		assertEquals(0x10, tasks.read(srcTask).getState());
		assertEquals("invalid destination program id!",
				assertThrows(IllegalArgumentException.class, () -> programs.copyProgram(srcTask, source.getProgramId(), destTask, 0)).getMessage());

		// a loop program copied into keeps its place in its strategies
		Program loopSource = TestSupport.program(user, 0);
		int loopTask = loopSource.getTaskId();
		LoopProgram loopDest = program(new LoopProgram(), loopTask, "Copy", 0, 1920);
		new LoopProgramHandle(user).create(loopDest);
		LoopStrategy strategy = TestSupport.strategy(loopTask, "Always", new Date(1893456000000L), new Date(1896134400000L), 127, 0, 24);
		new LoopStrategyHandle(user).create(strategy, new String[] { Integer.toString(loopDest.getProgramId()) }, 1);
		new LoopProgramHandle(user).copyProgram(loopTask, loopSource.getProgramId(), loopTask, loopDest.getProgramId());
		// After the copy dest is still the strategy's single entry.
		assertEquals(1, new LoopStrategyProgramHandle(user).readAll(loopTask, strategy.getStrategyId()).size());
	}
}

package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.Storage;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.DemandProgram;
import com.eldabex.server.model.DemandTask;
import com.eldabex.server.model.LoopProgram;
import com.eldabex.server.model.LoopTask;
import com.eldabex.server.model.PluginProgram;
import com.eldabex.server.model.PluginTask;
import com.eldabex.server.model.Program;
import com.eldabex.server.model.TTSText;
import com.eldabex.server.model.Task;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J47 Text-to-speech announcements in a program. */
public class ProgramTTSHandleTest {

	private IUserInfo user;
	private Storage storage;

	@Before
	public void setUp() throws Exception {
		user = TestSupport.customer("t9tts");
		storage = new Storage(user.getCstmId());
	}

	@After
	public void tearDown() throws Exception {
		new CustomerHandle(TestSupport.admin()).remove(user.getCstmId());
	}

	/** Creates the task and a 1920x1080 program in it, returning the program id. */
	private <T extends Task, P extends Program> int program(TaskHandle<T, ?> tasks, T task,
			ProgramHandle<?, P> programs, P program) throws Exception {
		task.setTaskName("Mall");
		task.setDescription("");
		tasks.create(task);
		program.setTaskId(task.getTaskId());
		program.setProgramName("Main");
		program.setDescription("");
		program.setWidth(1920);
		program.setHeight(1080);
		programs.create(program);
		return program.getProgramId();
	}

	private static TTSText text(int taskId, int programId, String text, String voice, int speed) {
		TTSText tts = new TTSText();
		tts.setTaskId(taskId);
		tts.setProgramId(programId);
		tts.setText(text);
		tts.setVoiceName(voice);
		tts.setSpeed(speed);
		tts.setPlayCount(1);
		return tts;
	}

	/** Waits for the background conversion and checks an MPEG audio frame starts the file. */
	private void assertMp3(int taskId, String fileName) throws Exception {
		File mp3 = TTSUtil.mp3File(storage, taskId, fileName);
		for (int i = 0; i < 300 && !mp3.isFile(); i++)
			Thread.sleep(100);
		byte[] head = java.nio.file.Files.readAllBytes(mp3.toPath());
		assertTrue(mp3 + " is no MP3", head.length > 1000 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0);
	}

	/** Stores the text with the default voice and converts it, for each task kind. */
	private void announce(ProgramTTSHandle<?, ?> handle, int taskId, int programId) throws Exception {
		handle.create(text(taskId, programId, " 欢迎光临 ", "", 50));
		TTSText row = handle.readAll(taskId, programId).get(0);
		String md5 = String.format("%032X", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest("欢迎光临".getBytes(StandardCharsets.UTF_8))));
		assertEquals("欢迎光临", row.getText());
		assertEquals(1, row.getSequenceNum());
		assertEquals("xiaoyan", row.getVoiceName());
		assertEquals(1, row.getPlayCount());
		assertEquals(md5 + "-E6B4-XIAOYAN-50", row.getFileName());
		assertMp3(taskId, row.getFileName());
	}

	@Test
	public void addsAnAnnouncementToEachTaskKindAndConvertsItToMp3() throws Exception {
		LoopTask loop = new LoopTask();
		int prog = program(new LoopTaskHandle(user), loop, new LoopProgramHandle(user), new LoopProgram());
		announce(new LoopProgramTTSHandle(user), loop.getTaskId(), prog);
		DemandTask demand = new DemandTask();
		prog = program(new DemandTaskHandle(user), demand, new DemandProgramHandle(user), new DemandProgram());
		announce(new DemandProgramTTSHandle(user), demand.getTaskId(), prog);
		PluginTask plugin = new PluginTask();
		plugin.setStartTime(new Date());
		plugin.setStopTime(new Date(System.currentTimeMillis() + 3600000));
		prog = program(new PluginTaskHandle(user), plugin, new PluginProgramHandle(user), new PluginProgram());
		announce(new PluginProgramTTSHandle(user), plugin.getTaskId(), prog);
	}

	@Test
	public void modifiesMovesAndRemovesAnnouncementsAndRejectsMissingPrograms() throws Exception {
		DemandTask task = new DemandTask();
		int prog = program(new DemandTaskHandle(user), task, new DemandProgramHandle(user), new DemandProgram());
		int taskId = task.getTaskId();
		DemandProgramTTSHandle handle = new DemandProgramTTSHandle(user);
		handle.create(text(taskId, prog, "one", "xiaoyan", 50));
		handle.create(text(taskId, prog, "two", "xiaoyan", 50));
		// a new item goes to the front (seq 1)
		TTSText two = handle.readAll(taskId, prog).get(0);
		assertEquals("two", two.getText());
		// a new voice and speed give a new file, converted again; seq 2 moves it behind "one"
		two.setVoiceName("henry");
		two.setSpeed(80);
		two.setSequenceNum(2);
		handle.modify(two);
		TTSText last = handle.readAll(taskId, prog).get(1);
		assertEquals("two", last.getText());
		assertTrue(last.getFileName(), last.getFileName().endsWith("-746F-HENRY-80"));
		assertEquals(80, last.getSpeed());
		assertMp3(taskId, last.getFileName());
		TTSText one = handle.readAll(taskId, prog).get(0);
		handle.remove(taskId, prog, one.getTextId());
		assertEquals(1, handle.read(taskId, prog, last.getTextId()).getSequenceNum());
		try {
			handle.create(text(taskId, 0, "x", "", 50));
			fail();
		} catch (IllegalArgumentException ex) {
			assertEquals("invalid program id!", ex.getMessage());
		}
		try {
			handle.create(text(taskId, prog + 1, "x", "", 50));
			fail();
		} catch (IllegalArgumentException ex) {
			assertEquals("program[" + (prog + 1) + "] not exist!", ex.getMessage());
		}
	}
}

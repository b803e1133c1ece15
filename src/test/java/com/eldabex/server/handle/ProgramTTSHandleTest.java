/*
 * Tests text-to-speech items in programs of each of the three task kinds. Creating or changing an
 * item stores the trimmed text, a voice and a speed, and derives the item's file name from them.
 * The MP3 is produced in the background, so the tests poll for the file before checking it. Items
 * are numbered from 1, a new item goes to the front, and removal renumbers the rest.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.Storage;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.Program;
import com.eldabex.server.model.TTSText;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Text-to-speech announcements in a program. */
public class ProgramTTSHandleTest {

	private IUserInfo user;
	/**
	 * Storage of the test customer, used to find where each item's MP3 is written.
	 */
	private Storage storage;

	@Before
	public void setUp() throws Exception {
		user = TestSupport.customer("t9tts");
		storage = new Storage(user.getCstmId());
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.removeCustomer("t9tts");
	}

	/**
	 * Builds an item with play count 1; an empty voice asks for the default voice.
	 */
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
		// Polls up to 300 times at 100 ms, about 30 seconds, because the conversion runs on
		// another thread.
		File mp3 = TTSUtil.mp3File(storage, taskId, fileName);
		for (int i = 0; i < 300 && !mp3.isFile(); i++)
			Thread.sleep(100);
		// If the file never appeared this read throws, and the test fails.
		byte[] head = java.nio.file.Files.readAllBytes(mp3.toPath());
		// More than 1000 bytes, and the first 11 bits all set (0xFF, then the top three bits in
		// 0xE0), are the MPEG frame sync.
		assertTrue(mp3 + " is no MP3", head.length > 1000 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0);
	}

	/** Stores the text with the default voice in a program of each task kind; the conversion runs in the background. */
	@Test
	public void addsAnAnnouncementToEachTaskKindAndConvertsItToMp3() throws Exception {
		// Indexed by kind, in the same order as the kinds TestSupport.program takes: loop, demand,
		// plugin.
		ProgramTTSHandle<?, ?>[] handles = { new LoopProgramTTSHandle(user), new DemandProgramTTSHandle(user),
				new PluginProgramTTSHandle(user) };
		TTSText row = null;
		for (int kind = 0; kind < 3; kind++) {
			Program program = TestSupport.program(user, kind);
			// Leading and trailing blanks are trimmed, and the empty voice falls back to
			// "xiaoyan".
			handles[kind].create(text(program.getTaskId(), program.getProgramId(), " 欢迎光临 ", "", 50));
			row = handles[kind].readAll(program.getTaskId(), program.getProgramId()).get(0);
			assertEquals("欢迎光临", row.getText());
			assertEquals(1, row.getSequenceNum());
			assertEquals("xiaoyan", row.getVoiceName());
			assertEquals(1, row.getPlayCount());
			// The name joins the upper-case MD5 of the trimmed text, a four-character part, the
			// voice in capitals and the speed, so equal text, voice and speed give the same file.
			assertEquals(MD5.getMD5String("欢迎光临").toUpperCase() + "-E6B4-XIAOYAN-50", row.getFileName());
		}
		// the conversion is the same for every kind: waited for once
		assertMp3(row.getTaskId(), row.getFileName());
	}

	@Test
	public void modifiesMovesAndRemovesAnnouncementsAndRejectsMissingPrograms() throws Exception {
		Program program = TestSupport.program(user, 1);
		// Kind 1 gives a program of a demand task.
		int taskId = program.getTaskId(), prog = program.getProgramId();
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
		// A new voice and speed give a new file name, and the conversion runs again for it.
		handle.modify(two);
		TTSText last = handle.readAll(taskId, prog).get(1);
		assertEquals("two", last.getText());
		assertTrue(last.getFileName(), last.getFileName().endsWith("-746F-HENRY-80"));
		assertEquals(80, last.getSpeed());
		assertMp3(taskId, last.getFileName());
		TTSText one = handle.readAll(taskId, prog).get(0);
		handle.remove(taskId, prog, one.getTextId());
		// Removing "one" from position 1 moves "two" up to 1.
		assertEquals(1, handle.read(taskId, prog, last.getTextId()).getSequenceNum());
		// Program id 0 is refused before any lookup.
		assertEquals("invalid program id!", assertThrows(IllegalArgumentException.class, () -> handle.create(text(taskId, 0, "x", "", 50))).getMessage());
		// The next id after this program has no program row, so the handle reports it missing.
		assertEquals("program[" + (prog + 1) + "] not exist!",
				assertThrows(IllegalArgumentException.class, () -> handle.create(text(taskId, prog + 1, "x", "", 50))).getMessage());
	}
}

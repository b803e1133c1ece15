/*
 * Tests the TTS voice catalogue for the editor and the conversion of text to MP3 files in task 9's
 * storage. speak runs a conversion and checks the file's MPEG header and length. It also checks
 * that no .pcm or .temp files are left next to the MP3. Only the conversion tests call
 * TestSupport.start, which Storage needs.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.Storage;
import com.eldabex.server.TestSupport;
import com.eldabex.server.handle.tts.PcmHelper;
import com.eldabex.server.handle.tts.XunFei;
import com.eldabex.server.model.TTSText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

/** List TTS voices for the editor; turn text into MP3 speech. No rows are used. */
public class TTSUtilTest {

	private static TTSText text(String text, String voice, int speed) {
		TTSText tts = new TTSText();
		tts.setTaskId(9);
		tts.setText(text);
		tts.setVoiceName(voice);
		tts.setSpeed(speed);
		// resetFileName derives the output name from the text, voice and speed. A speed of 101 or
		// a blank voice gives an empty name.
		TTSUtil.resetFileName(tts);
		return tts;
	}

	/** Converts text and checks the result is MPEG audio (frame sync, layer III). */
	private static long speak(Storage storage, String text) throws Exception {
		TTSText tts = text(text, "xiaoyan", 50);
		// check returns the MP3's length, or -1 when it cannot convert.
		long length = TTSUtil.check(storage, tts);
		File mp3 = TTSUtil.mp3File(storage, tts);
		byte[] head = Files.readAllBytes(mp3.toPath());
		assertEquals(mp3.length(), length);
		// 0xFF followed by the top three bits of the next byte form the frame sync; bits 1 and 2
		// of that byte set to 01 mean layer III.
		assertTrue((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0 && (head[1] & 0x06) == 0x02);
		assertTrue(!new File(mp3 + ".pcm").exists() && !new File(mp3 + ".temp").exists());
		return length;
	}

	/** List TTS voices for the editor. */
	@Test
	public void listsTheVoicesAndCategoriesOfTheXmlFiles() {
		assertEquals(Arrays.asList("xiaoyan", "xiaoyu", "xiaomei", "catherine", "henry"),
				new ArrayList<>(TTSUtil.allVoiceNames(Locale.CHINA).keySet()));
		assertEquals("小燕（普通话女声）", TTSUtil.allVoiceNames(Locale.CHINA).get("xiaoyan"));
		assertEquals("Henry (English, male)", TTSUtil.allVoiceNames(Locale.US).get("henry"));
		assertEquals(Arrays.asList("All", "Mandarin", "Cantonese", "English"),
				new ArrayList<>(TTSUtil.category(Locale.US)));
		// other locales fall back to Chinese
		assertEquals(Arrays.asList("全部", "普通话", "粤语", "英语"), new ArrayList<>(TTSUtil.category(Locale.FRANCE)));
		assertEquals(Arrays.asList("catherine", "henry"),
				new ArrayList<>(TTSUtil.voiceNames("英语", Locale.CHINA).keySet()));
		assertEquals(TTSUtil.allVoiceNames(Locale.US), TTSUtil.voiceNames("All", Locale.US));
		assertTrue(TTSUtil.voiceNames(" ", Locale.US).isEmpty());
		assertTrue(TTSUtil.voiceNames("Klingon", Locale.US).isEmpty());
	}

	/** Turn text into MP3 speech. */
	@Test
	public void turnsTextIntoMp3ThatGrowsWithTheText() throws Exception {
		TestSupport.start();
		Storage storage = new Storage(9);
		// Each call converts its own text, so the longer sentence must give the longer file.
		assertTrue(speak(storage, "欢迎光临本店，祝您购物愉快，谢谢。") > speak(storage, "你好"));
	}

	@Test
	public void refusesEmptyTextAndBadSpeedAndKeepsAnExistingMp3() throws Exception {
		TestSupport.start();
		Storage storage = new Storage(9);
		// Empty text is refused with -1 before any file is written.
		assertEquals(-1, TTSUtil.check(storage, text("", "xiaoyan", 50)));
		File out = new File(storage.getTaskTTSDirectory(9), "empty.mp3");
		out.getParentFile().mkdirs(); // as a conversion leaves it, whichever test runs first
		assertEquals(-1, XunFei.toMp3("", out.getPath(), "xiaoyan", 50));
		assertEquals("", text("hi", "xiaoyan", 101).getFileName());
		assertEquals("", text("hi", " ", 50).getFileName());
		// A missing PCM file gives -1, and so does an empty one written next.
		assertEquals(-1, PcmHelper.toMp3(out + ".pcm", out.getPath()));
		Files.write(new File(out + ".pcm").toPath(), new byte[0]);
		assertEquals(-1, PcmHelper.toMp3(out + ".pcm", out.getPath()));
		// None of the refused conversions left an MP3 behind.
		assertTrue(!out.exists());
		// an MP3 already there is taken as it is
		TTSText tts = text("kept", "xiaoyan", 50);
		// Three bytes that are not audio; check returns their length without converting, so an
		// existing file is never redone.
		Files.write(TTSUtil.mp3File(storage, tts).toPath(), new byte[] {1, 2, 3});
		assertEquals(3, TTSUtil.check(storage, tts));
	}
}

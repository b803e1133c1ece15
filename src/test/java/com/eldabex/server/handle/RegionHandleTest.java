/*
 * Exercises the region, region-content and background-music handles for loop, demand and plugin
 * programs. Each handle array is indexed by program kind and bound to one customer. setUp first
 * calls clear, then builds that customer and one handle of each family per kind. Each test starts
 * from a fresh program whose pending changes are cleared. That way, every assertion on a task's
 * state flags sees only what the step under test set. The tests check stored layers, sequence
 * numbers, file names and details read back through the same handles.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.*;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/** Regions, their content items and background music, in loop, demand and plugin programs. */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class RegionHandleTest {

	// Customer login name used by setUp and clear; the fixed ids let clear delete the system and
	// source rows that one test inserts straight into the tables.
	private static final String CSTM = "t6bregion";
	private static final long SYSTEM_IMAGE = 1606001L;
	private static final int SYSTEM_SOURCE = 1606002, SOURCE = 1606003;

	private IUserInfo user;
	// by kind: 0 loop, 1 demand, 2 plugin
	private TaskHandle[] tasks;
	// Indexed like tasks, so rects[k], contents[k] and music[k] all act on programs of kind k for
	// the same user.
	private RectHandle[] rects;
	private RectContentHandle[] contents;
	private ProgramMusicHandle[] music;

	// Calls clear before creating the customer, so rows left from a previous run (customer, system
	// file, system source, source) are gone before the test starts.
	@Before
	public void setUp() throws Exception {
		clear();
		user = TestSupport.customer(CSTM);
		tasks = new TaskHandle[] { new LoopTaskHandle(user), new DemandTaskHandle(user), new PluginTaskHandle(user) };
		rects = new RectHandle[] { new LoopRectHandle(user), new DemandRectHandle(user), new PluginRectHandle(user) };
		contents = new RectContentHandle[] { new LoopRectContentHandle(user), new DemandRectContentHandle(user),
				new PluginRectContentHandle(user) };
		music = new ProgramMusicHandle[] { new LoopProgramMusicHandle(user), new DemandProgramMusicHandle(user),
				new PluginProgramMusicHandle(user) };
	}

	// Static so JUnit can run it once after the class; setUp also calls it directly before every
	// test.
	@AfterClass
	public static void clear() throws Exception {
		TestSupport.removeCustomer(CSTM);
		TestSupport.execute("DELETE FROM tb_system_file WHERE FILE_ID=?", SYSTEM_IMAGE);
		TestSupport.execute("DELETE FROM tb_system_source WHERE SOURCE_ID=?", SYSTEM_SOURCE);
		TestSupport.execute("DELETE FROM tb_source WHERE SOURCE_ID=?", SOURCE);
	}

	// Reads the task back through the task handle of the same kind and returns its state, which
	// the tests compare with PLAY_CHANGE and FILE_CHANGE or both OR-ed together.
	private int state(int kind, Program program) {
		return tasks[kind].read(program.getTaskId()).getState();
	}

	/** A task of the kind with a 1920x1080 program and nothing pending (its pending changes cleared). */
	private Program program(int kind) throws Exception {
		Program program = TestSupport.program(user, kind);
		// Without this, the state read after a region or content write would still carry flags
		// from creating the program, and the equality checks on state would fail.
		tasks[kind].unnormalCheck(program.getTaskId());
		return program;
	}

	// Every region built here is full height (1080), so only x and width decide whether it fits
	// the 1920-wide program; the layer is a request the handle renumbers.
	private static <R extends Rect> R rect(R rect, Program program, String name, int x, int width, int layer) {
		rect.setTaskId(program.getTaskId());
		rect.setProgramId(program.getProgramId());
		rect.setRectName(name);
		rect.setDescription("");
		rect.setPosX(x);
		rect.setWidth(width);
		rect.setHeight(1080);
		rect.setLayer(layer);
		return rect;
	}

	// Copies task, program and rect ids from the rect, so the rect must already be created, since
	// create is what gives it its rect id.
	private static <C extends RectContent> C content(C content, Rect rect, long fileId, int seq) {
		content.setTaskId(rect.getTaskId());
		content.setProgramId(rect.getProgramId());
		content.setRectId(rect.getRectId());
		content.setFileId(fileId);
		content.setSequenceNum(seq);
		return content;
	}

	// Builds a playlist entry for the program; sequence 0 is what the tests pass, and the handle
	// stores it as position 1 in an empty list.
	private static ProgramMusic song(Program program, long fileId, int seq) {
		ProgramMusic song = new ProgramMusic();
		song.setTaskId(program.getTaskId());
		song.setProgramId(program.getProgramId());
		song.setFileId(fileId);
		song.setSequenceNum(seq);
		return song;
	}

	// lay out regions in a program
	@Test
	public void laysOutRegionsInLoopDemandAndPluginPrograms() throws Exception {
		// Same steps for kinds 0, 1 and 2, each on its own fresh program.
		for (int kind = 0; kind < 3; kind++) {
			Program program = program(kind);
			ImageRect left = rect(new ImageRect(), program, "Left", 0, 960, 0);
			assertTrue(rects[kind].create(left));
			Rect stored = rects[kind].read(program.getTaskId(), program.getProgramId(), left.getRectId());
			// Layer 0 was requested, yet the only region in the program is stored at layer 1:
			// layers count from 1.
			assertEquals(1, stored.getLayer());
			// A region without content changes only what is played, so FILE_CHANGE is not set.
			assertEquals(Task.PLAY_CHANGE, state(kind, program));
		}
	}

	// every rect kind is read back as its own class with its detail
	@Test
	public void storesEveryRectKindWithItsDetail() throws Exception {
		Program program = program(1);
		// Tries every type code from IMAGE to CAMERA; codes for which getRect returns null have no
		// region class and are skipped, and the final count of 22 is the number that do.
		for (int type = RectType.IMAGE; type <= RectType.CAMERA; type++) {
			Rect rect = RectType.getRect(type);
			if (rect == null)
				continue;
			rects[1].create(rect(rect, program, "R" + type, 0, 100, 0));
			Rect stored = rects[1].read(program.getTaskId(), program.getProgramId(), rect.getRectId());
			assertEquals(rect.getClass(), stored.getClass());
			// The detail read back must equal the detail of the object written, per region class.
			assertEquals(rect._getDetail(), stored._getDetail());
		}
		assertEquals(22, rects[1].readAll(program.getTaskId(), program.getProgramId()).size());
	}

	// Reads through the loop handle, so it is only used with the loop program of the layer test.
	private int layer(Program program, Rect rect) {
		return rects[0].read(program.getTaskId(), program.getProgramId(), rect.getRectId()).getLayer();
	}

	// layers shift on insert, move and remove; sizes, names and types are checked
	@Test
	public void stacksLayersAndRefusesBadSizesAndTypeChanges() throws Exception {
		Program program = program(0);
		RectHandle handle = rects[0];
		// no layer puts a rect at the bottom, a layer past the top puts it on top
		ImageRect a = rect(new ImageRect(), program, "A", 0, 960, 0);
		ImageRect b = rect(new ImageRect(), program, "B", 960, 960, 9);
		SLStaticTRect c = rect(new SLStaticTRect(), program, "C", 0, 100, 1);
		for (Rect rect : new Rect[] { a, b, c })
			handle.create(rect);
		// Trace: A alone gets layer 1; B asks for 9, past the top, so it lands at 2; C asks for 1,
		// so it is inserted at the bottom and pushes A to 2 and B to 3.
		assertEquals("2 3 1", layer(program, a) + " " + layer(program, b) + " " + layer(program, c));
		c.setLayer(9);
		handle.modify(c);
		// Moving C to 9 (past the top) puts it at 3 and shifts A and B down to 1 and 2.
		assertEquals("1 2 3", layer(program, a) + " " + layer(program, b) + " " + layer(program, c));

		// Gives A a content item so the test can show the item is removed with its region.
		contents[0].create(content(new RectText(), a, 0, 0));
		handle.remove(program.getTaskId(), program.getProgramId(), a.getRectId());
		// Removing A from layer 1 closes the gap: B drops from 2 to 1 and C from 3 to 2.
		assertEquals("1 2", layer(program, b) + " " + layer(program, c));
		assertEquals(0, contents[0].readAll(program.getTaskId(), program.getProgramId(), a.getRectId()).size());

		// a text rect may become another text kind
		MLScrollTRect scroll = rect(new MLScrollTRect(), program, "C", 0, 100, 2);
		// Reuses C's id, so modify turns the single-line static text region into a multi-line
		// scrolling one instead of creating a new region.
		scroll.setRectId(c.getRectId());
		handle.modify(scroll);
		assertTrue(handle.read(program.getTaskId(), program.getProgramId(), c.getRectId()) instanceof MLScrollTRect);

		// A width of 0 is refused with one message, while x 961 plus width 960 (ending at 1921,
		// past 1920) is refused with a different one.
		assertEquals("invalid rect size!",
				assertThrows(IllegalArgumentException.class, () -> handle.create(rect(new ImageRect(), program, "D", 0, 0, 0))).getMessage());
		assertEquals("rect size is invalid!",
				assertThrows(IllegalArgumentException.class, () -> handle.create(rect(new ImageRect(), program, "D", 961, 960, 0))).getMessage());
		// Names are unique within the program; B still exists, so a second B is refused.
		assertEquals("rect name [B] already exists!",
				assertThrows(IllegalArgumentException.class, () -> handle.create(rect(new ImageRect(), program, "B", 0, 10, 0))).getMessage());
		VideoRect video = rect(new VideoRect(), program, "B", 960, 960, 1);
		video.setRectId(b.getRectId());
		// Changing an image region into a video region is refused; here the message comes from the
		// cause of the thrown RuntimeException, while the size and name checks throw
		// IllegalArgumentException directly.
		assertEquals("rect type cannot change!", assertThrows(RuntimeException.class, () -> handle.modify(video)).getCause().getMessage());
	}

	// fill a region with content items
	@Test
	public void fillsRegionsWithImagesInLoopDemandAndPluginPrograms() throws Exception {
		// The last argument marks whether the file has passed checking; the unchecked file and the
		// audio file are both refused further down for an image region.
		File image = TestSupport.file(user, "photo.png", 0, true);
		File unchecked = TestSupport.file(user, "new.png", 0, false);
		File audio = TestSupport.file(user, "song.mp3", 2, true);
		ImageRect rect = null;
		for (int kind = 0; kind < 3; kind++) {
			Program program = program(kind);
			rect = rect(new ImageRect(), program, "Photos", 0, 960, 0);
			rects[kind].create(rect);
			// Cleared again after creating the region, so the state assertion below sees only the
			// content insert.
			tasks[kind].unnormalCheck(program.getTaskId());
			RectImage item = content(new RectImage(), rect, image.getFileId(), 0);
			item.setPlayTime(10);
			assertTrue(contents[kind].create(item));
			RectImage stored = (RectImage) contents[kind].readFirst(program.getTaskId(), program.getProgramId(), rect.getRectId());
			// Sequence 0 was passed, and the single item is stored at position 1.
			assertEquals(1, stored.getSequenceNum());
			assertEquals("photo.png", stored.getFileName());
			assertEquals(10, stored.getPlayTime());
			// An item that shows a customer file marks both what is played and the task's files as
			// changed.
			assertEquals(Task.PLAY_CHANGE | Task.FILE_CHANGE, state(kind, program));
		}
		// the file checks are the base class's: once, in the plugin region
		ImageRect plugin = rect;
		assertEquals("invalid file id!",
				assertThrows(IllegalArgumentException.class, () -> contents[2].create(content(new RectImage(), plugin, 0, 0))).getMessage());
		// SYSTEM_IMAGE is refused here because setUp's clear removed its row and this test never
		// inserts it.
		for (long bad : new long[] { unchecked.getFileId(), audio.getFileId(), SYSTEM_IMAGE })
			assertEquals("file[" + bad + "] not available!",
					assertThrows(IllegalArgumentException.class, () -> contents[2].create(content(new RectImage(), plugin, bad, 0))).getMessage());
	}

	// each content type keeps its order, its detail and the name of what it shows; removal closes the gap
	@Test
	public void storesEveryContentTypeWithItsNameAndDetail() throws Exception {
		File video = TestSupport.file(user, "clip.mp4", 1, true);
		File flash = TestSupport.file(user, "intro.swf", 3, true);
		// Rows are written straight into the tables with the fixed ids, so clear can remove them
		// after the class or before the next test.
		TestSupport.execute("INSERT INTO tb_system_file (FILE_ID, NAME, TYPE, CHECK_STATE) VALUES (?, 'sky.jpg', 0, 1)", SYSTEM_IMAGE);
		TestSupport.execute("INSERT INTO tb_system_source (SOURCE_ID, NAME, TYPE) VALUES (?, 'Stocks', 3)", SYSTEM_SOURCE);
		TestSupport.execute("INSERT INTO tb_source (CSTM_ID, SOURCE_ID, NAME, TYPE) VALUES (?, ?, 'Menu', 1)", user.getCstmId(), SOURCE);
		Program program = program(1);
		ImageRect rect = rect(new ImageRect(), program, "Mixed", 0, 960, 0);
		rects[1].create(rect);
		// Text and web items carry no file, so they are created with file id 0.
		RectText text = content(new RectText(), rect, 0, 100);
		text.setText("Sale <today> & more");
		RectWebUrl web = content(new RectWebUrl(), rect, 0, 100);
		web.setUrl("http://example.org/?a=1&b=2");
		RectVideo clip = content(new RectVideo(), rect, video.getFileId(), 100);
		clip.setRotation(90);
		RectImageSource menu = content(new RectImageSource(), rect, SOURCE, 100);
		menu.setSwapTime(3);
		// seq 100 appends; the system image and file id 201314 pass without a file of the customer
		RectContent[] items = { text, web, clip, content(new RectFlash(), rect, flash.getFileId(), 100), menu,
				content(new RectSystemSource(), rect, SYSTEM_SOURCE, 100), content(new RectImage(), rect, SYSTEM_IMAGE, 100),
				content(new RectImage(), rect, 201314L, 100) };
		// Expected names per item, in order. Text and web read back an empty name. File, source,
		// system-source and system-file items show the name of what they point at. The item with
		// id 201314 shows null, since no file of that id exists.
		String[] names = { "", "", "clip.mp4", "intro.swf", "Menu", "Stocks", "sky.jpg", null };
		for (RectContent item : items)
			contents[1].create(item);
		List<RectContent> stored = contents[1].readAll(program.getTaskId(), program.getProgramId(), rect.getRectId());
		assertEquals(items.length, stored.size());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i].getClass(), stored.get(i).getClass());
			// Each item was created with sequence 100 and is stored at the next free position, so
			// positions run 1 to 8 in creation order.
			assertEquals(i + 1, stored.get(i).getSequenceNum());
			assertEquals(names[i], stored.get(i).getFileName());
			assertEquals(items[i]._getDetail(), stored.get(i)._getDetail());
		}
		// Markup characters and ampersands in text and URLs come back unchanged.
		assertEquals("Sale <today> & more", ((RectText) stored.get(0)).getText());
		assertEquals("http://example.org/?a=1&b=2", ((RectWebUrl) stored.get(1)).getUrl());

		// removing the only use of a file changes the task's files, the text only what is played
		tasks[1].unnormalCheck(program.getTaskId());
		contents[1].remove(program.getTaskId(), program.getProgramId(), rect.getRectId(), text.getContentId());
		assertEquals(Task.PLAY_CHANGE, state(1, program));
		// The video file is used only by this item, so removing it also marks the task's files as
		// changed.
		contents[1].remove(program.getTaskId(), program.getProgramId(), rect.getRectId(), clip.getContentId());
		assertEquals(Task.PLAY_CHANGE | Task.FILE_CHANGE, state(1, program));
		// Text (position 1) and video (position 3) were removed; the web item now comes first and
		// holds position 1, so the gaps were closed.
		assertEquals(1, contents[1].readFirst(program.getTaskId(), program.getProgramId(), rect.getRectId()).getSequenceNum());
	}

	// background music playlist of a program
	@Test
	public void playsBackgroundMusicInLoopDemandAndPluginPrograms() throws Exception {
		File song = TestSupport.file(user, "song.mp3", 2, true);
		File image = TestSupport.file(user, "photo.png", 0, true);
		Program program = null;
		for (int kind = 0; kind < 3; kind++) {
			program = program(kind);
			// Sequence 0 again becomes position 1 in the empty playlist of each program.
			assertTrue(music[kind].create(song(program, song.getFileId(), 0)));
			List<ProgramMusic> list = music[kind].readAll(program.getTaskId(), program.getProgramId());
			assertEquals(1, list.size());
			assertEquals(1, list.get(0).getSequenceNum());
			assertEquals("song.mp3", list.get(0).getFileName());
			// A song is a file, so adding it sets both change flags.
			assertEquals(Task.PLAY_CHANGE | Task.FILE_CHANGE, state(kind, program));
		}
		// the file checks are the base class's: once, in the plugin program
		Program plugin = program;
		assertEquals("invalid file id!", assertThrows(IllegalArgumentException.class, () -> music[2].create(song(plugin, 0, 0))).getMessage());
		// A checked image file is refused as background music.
		assertEquals("file[" + image.getFileId() + "] not available!",
				assertThrows(IllegalArgumentException.class, () -> music[2].create(song(plugin, image.getFileId(), 0))).getMessage());
	}
}

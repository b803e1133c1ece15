/*
 * Exercises the loop, demand and plugin task handles against a live store for one test customer.
 * It creates tasks and reads back their pending state, copies one task's programs into another,
 * clears pending changes without writing output, and publishes ("check") to task, file, program
 * and strategy XML files. Helpers build a program with two regions, their contents and music, plus
 * a loop strategy, and each piece needs the ids of what was created before it. Published files are
 * found through a Storage built for the same customer and read back by XPath. After each test,
 * every task of the three kinds is removed.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.NameExistException;
import com.eldabex.server.Storage;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.DemandProgram;
import com.eldabex.server.model.DemandTask;
import com.eldabex.server.model.File;
import com.eldabex.server.model.ImageRect;
import com.eldabex.server.model.LoopProgram;
import com.eldabex.server.model.LoopStrategy;
import com.eldabex.server.model.LoopTask;
import com.eldabex.server.model.PluginTask;
import com.eldabex.server.model.Program;
import com.eldabex.server.model.ProgramMusic;
import com.eldabex.server.model.Rect;
import com.eldabex.server.model.RectContent;
import com.eldabex.server.model.RectImage;
import com.eldabex.server.model.RectText;
import com.eldabex.server.model.SLStaticTRect;
import com.eldabex.server.model.Task;
import com.eldabex.server.utils.DomUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/** Tasks of each kind, copied, published ("check") and their pending changes cleared. */
public class TaskHandleTest {

	/**
	 * The customer that every handle acts for, fetched by TestSupport under a fixed short name
	 * before each test.
	 */
	private IUserInfo user;
	/**
	 * Resolves where this customer's published XML files are written, so the tests can read back
	 * what check produced.
	 */
	private Storage storage;

	@Before
	public void setUp() throws Exception {
		user = TestSupport.customer("t6atask");
		storage = new Storage(user.getCstmId());
	}

	/** Removing the tasks clears their programs, regions, contents, music, sources and strategies. */
	@After
	public void clear() {
		// Each handle only reads this customer's tasks, so the loop removes what these tests
		// created, including what a failed test left behind.
		for (TaskHandle<?, ?> handle : new TaskHandle<?, ?>[] { new LoopTaskHandle(user), new DemandTaskHandle(user),
				new PluginTaskHandle(user) })
			for (Task task : handle.readAll())
				handle.remove(task.getTaskId());
	}

	/**
	 * Sets an empty description rather than leaving it null on every task the tests create.
	 */
	private static <T extends Task> T task(T task, String name) {
		task.setTaskName(name);
		task.setDescription("");
		return task;
	}

	/**
	 * Loads the whole XML file on each call and casts the first match of the XPath to Element, so
	 * the path must select an element.
	 */
	private static Element first(String path, String xpath) {
		return (Element) DomUtils.selectSingleNode(DomUtils.load(path), xpath);
	}

	/** A program holding an image region with an approved image, a text region and music. */
	private void fillProgram(RectHandle<?, ?> rects, RectContentHandle<?> contents, ProgramMusicHandle<?, ?> music,
			Program program, File image, File audio) throws Exception {
		ImageRect imageRect = new ImageRect();
		SLStaticTRect textRect = new SLStaticTRect();
		textRect.setTextType("regular");
		textRect.setFontName("DejaVu Sans");
		// Order matters: region 0 is the image region and region 1 the text region. The content
		// loop below pairs items[i] with regions[i], which puts the image into the image region
		// and the text into the text region.
		Rect[] regions = { imageRect, textRect };
		for (int i = 0; i < 2; i++) {
			regions[i].setTaskId(program.getTaskId());
			regions[i].setProgramId(program.getProgramId());
			regions[i].setRectName(i == 0 ? "Photos" : "Notice");
			regions[i].setDescription("");
			regions[i].setPosX(10);
			// Stacks the regions vertically: region 0 at y 20 and region 1 at y 120, each 300 wide
			// and 40 high.
			regions[i].setPosY(20 + 100 * i);
			regions[i].setWidth(300);
			regions[i].setHeight(40);
			// create assigns the rect id that the contents below refer to, so regions must be
			// created before their contents.
			rects.create(regions[i]);
		}
		RectImage img = new RectImage();
		img.setFileId(image.getFileId());
		// The publish test reads this swap style back as the img element's cutin attribute.
		img.setSwapStyle(4);
		RectText text = new RectText();
		text.setText("Hello");
		RectContent[] items = { img, text };
		for (int i = 0; i < 2; i++) {
			items[i].setTaskId(program.getTaskId());
			items[i].setProgramId(program.getProgramId());
			items[i].setRectId(regions[i].getRectId());
			contents.create(items[i]);
		}
		ProgramMusic song = new ProgramMusic();
		song.setTaskId(program.getTaskId());
		song.setProgramId(program.getProgramId());
		song.setFileId(audio.getFileId());
		// The music refers to the audio file; together with the image, it makes up the two files
		// counted after a copy and listed when publishing.
		music.create(song);
	}

	/** A strategy playing the program twice, Monday to Friday 08:00-18:00, 7 Jan to 3 Feb 2030. */
	private LoopStrategy strategy(Program program) throws Exception {
		LoopStrategy strategy = TestSupport.strategy(program.getTaskId(), "Weekdays", TestSupport.date(2030, 1, 7),
				TestSupport.date(2030, 2, 3), 31, 8, 18);
		// Links the strategy to this single program, passing its id as a string, with a play count
		// of 2 that the strategy file later shows as play_count.
		new LoopStrategyHandle(user).create(strategy, new String[] { Integer.toString(program.getProgramId()) }, 2);
		return strategy;
	}

	private DemandProgram demandProgram(int taskId) throws Exception {
		DemandProgram program = new DemandProgram();
		program.setTaskId(taskId);
		program.setProgramName("Main");
		program.setDescription("");
		program.setWidth(1920);
		program.setHeight(1080);
		// Published as the program's count attribute.
		program.setPlayCount(3);
		new DemandProgramHandle(user).create(program);
		return program;
	}

	private LoopProgram loopProgram(int taskId) throws Exception {
		LoopProgram program = new LoopProgram();
		program.setTaskId(taskId);
		program.setProgramName("Main");
		program.setDescription("");
		// Published as the program's width, which tells the loop output apart from the demand
		// program's 1920.
		program.setWidth(1280);
		program.setHeight(720);
		new LoopProgramHandle(user).create(program);
		return program;
	}

	// manage tasks
	@Test
	public void managesTasksOfEachKindWithPendingStateAndDefaultVersions() throws Exception {
		LoopTaskHandle loops = new LoopTaskHandle(user);
		LoopTask loop = task(new LoopTask(), "Mall");
		loops.create(loop);
		LoopTask stored = loops.read(loop.getTaskId());
		// A newly created loop task starts with state 273, while demand and plugin tasks start
		// with 17. Its strategy version stays at the default until it is published.
		assertEquals(273, stored.getState());
		assertEquals(VersionUtils.defaultVersion().getTime(), stored.getStrategyVersion().getTime());
		DemandTaskHandle demands = new DemandTaskHandle(user);
		demands.create(task(new DemandTask(), "Lobby"));
		assertEquals(17, demands.readAll().get(0).getState());

		PluginTaskHandle plugins = new PluginTaskHandle(user);
		PluginTask plugin = task(new PluginTask(), "Sale");
		// A stop time equal to the start time is refused. Moving the stop 3600000 ms (one hour)
		// later makes the window valid.
		plugin.setStartTime(new Date(1893456000000L));
		plugin.setStopTime(new Date(1893456000000L));
		assertEquals("invalid date time", assertThrows(InnerException.class, () -> plugins.create(plugin)).getInnerType());
		plugin.setStopTime(new Date(1893459600000L));
		plugins.create(plugin);
		assertEquals(17, plugins.read(plugin.getTaskId()).getState());
		// with nothing pending, only a change of the play window marks the play list pending
		plugins.unnormalCheck(plugin.getTaskId());
		PluginTask edited = plugins.read(plugin.getTaskId());
		edited.setDescription("spring sale");
		plugins.modify(edited);
		// A description change leaves the state at 0.
		assertEquals(0, plugins.read(plugin.getTaskId()).getState());
		edited.setPluginCount(3);
		plugins.modify(edited);
		// Changing the plugin count moves the state to 0x10.
		assertEquals(0x10, plugins.read(plugin.getTaskId()).getState());

		// A name made of a single space counts as empty, so the name is checked after trimming.
		assertEquals("task name cannot null or empty!", assertThrows(InnerException.class, () -> demands.create(task(new DemandTask(), " "))).getMessage());
		// A second loop task with an existing name is refused.
		assertThrows(NameExistException.class, () -> loops.create(task(new LoopTask(), "Mall")));

		// removing a loop task clears its programs and strategies
		strategy(loopProgram(loop.getTaskId()));
		loops.remove(loop.getTaskId());
		assertEquals(0, loops.readAll().size());
		assertEquals(0, new LoopProgramHandle(user).readAll(loop.getTaskId()).size());
		assertEquals(0, new LoopStrategyHandle(user).readAll(loop.getTaskId()).size());
	}

	// copy a task, clear pending changes
	@Test
	public void copiesATaskIntoAnotherAndClearsPendingChangesWithoutPublishing() throws Exception {
		DemandTaskHandle demands = new DemandTaskHandle(user);
		DemandTask source = task(new DemandTask(), "Source");
		DemandTask dest = task(new DemandTask(), "Dest");
		demands.create(source);
		demands.create(dest);
		DemandProgram screen = demandProgram(source.getTaskId());
		fillProgram(new DemandRectHandle(user), new DemandRectContentHandle(user), new DemandProgramMusicHandle(user),
				screen, TestSupport.file(user, "photo.png", 0, true), TestSupport.file(user, "song.mp3", 2, true));

		// the pending state is cleared, nothing is written
		assertEquals(0, demands.unnormalCheck(dest.getTaskId()).getState());
		// No task list file exists for the destination, because clearing the pending state
		// publishes nothing.
		assertFalse(new java.io.File(storage.getTaskListPath(dest.getTaskId())).exists());
		// A second clear fails, since the state is already 0.
		assertEquals("[" + dest.getTaskId() + "] invalid check state!",
				assertThrows(IllegalArgumentException.class, () -> demands.unnormalCheck(dest.getTaskId())).getMessage());

		// The copy marks the destination pending again with 17. It brings over the program, both
		// regions, and the two files referenced by the image content and the music.
		assertTrue(demands.copyTask(source.getTaskId(), dest.getTaskId()));
		assertEquals(17, demands.read(dest.getTaskId()).getState());
		DemandProgram copied = new DemandProgramHandle(user).readAll(dest.getTaskId()).get(0);
		assertEquals("Main", copied.getProgramName());
		assertEquals(2, new DemandRectHandle(user).readAll(dest.getTaskId(), copied.getProgramId()).size());
		assertEquals(2, demands.getTaskCurrentFiles(dest.getTaskId()).size());
		// A destination id of 0 is refused.
		assertEquals("invalid destination task id!",
				assertThrows(IllegalArgumentException.class, () -> demands.copyTask(source.getTaskId(), 0)).getMessage());

		// a loop task's copy takes the strategies too and has all three parts pending
		LoopTaskHandle loops = new LoopTaskHandle(user);
		LoopTask loop = task(new LoopTask(), "Mall");
		LoopTask loopDest = task(new LoopTask(), "Mall copy");
		loops.create(loop);
		loops.create(loopDest);
		strategy(loopProgram(loop.getTaskId()));
		// Clears the destination first, so the 273 read after the copy must come from copyTask
		// itself.
		loops.unnormalCheck(loopDest.getTaskId());
		loops.copyTask(loop.getTaskId(), loopDest.getTaskId());
		assertEquals(273, loops.read(loopDest.getTaskId()).getState());
		LoopStrategy copiedStrategy = new LoopStrategyHandle(user).readAll(loopDest.getTaskId()).get(0);
		// The copied strategy keeps its link to its one program.
		assertEquals(1, copiedStrategy.getPrograms().size());
	}

	// publish a task
	@Test
	public void publishesDemandAndLoopTasksToXmlFilesAndRefusesPublishingTwice() throws Exception {
		// Both files are reused by the demand program and the loop program below.
		File image = TestSupport.file(user, "photo.png", 0, true);
		File audio = TestSupport.file(user, "song.mp3", 2, true);

		DemandTaskHandle demands = new DemandTaskHandle(user);
		DemandTask demand = task(new DemandTask(), "Lobby");
		demands.create(demand);
		DemandProgram screen = demandProgram(demand.getTaskId());
		fillProgram(new DemandRectHandle(user), new DemandRectContentHandle(user), new DemandProgramMusicHandle(user),
				screen, image, audio);

		DemandTask published;
		// The notice socket is opened before check so that the change notice sent while publishing
		// can be polled. try-with-resources closes it afterwards.
		try (TestSupport.Messages messages = TestSupport.messages()) {
			published = demands.check(demand.getTaskId());
			assertEquals("demandTaskChanged " + demand.getTaskId(), messages.poll(10, TimeUnit.SECONDS));
		}
		// Publishing resets the state to 0 and moves the task and file versions past the default.
		assertEquals(0, published.getState());
		assertTrue(published.getTaskVersion().after(VersionUtils.defaultVersion()));
		assertTrue(published.getFileVersion().after(VersionUtils.defaultVersion()));

		int id = demand.getTaskId();
		Element tasklist = first(storage.getTaskListPath(id), "/config/tasklist");
		assertEquals(Integer.toString(id), tasklist.getAttribute("taskid"));
		assertEquals("Lobby", tasklist.getAttribute("taskname"));
		assertEquals("demand", tasklist.getAttribute("tasktype"));
		// The ver attribute joins the task, file and play versions with dots, each formatted by
		// VersionUtils.
		assertEquals(VersionUtils.toString(published.getTaskVersion()) + "." + VersionUtils.toString(published.getFileVersion())
				+ "." + VersionUtils.toString(published.getPlayVersion()), tasklist.getAttribute("ver"));

		Element filelist = first(storage.getFileListPath(id), "/config/filelist");
		assertEquals(VersionUtils.toString(published.getFileVersion()), filelist.getAttribute("ver"));
		// One file element for the image and one for the audio.
		assertEquals(2, filelist.getElementsByTagName("file").getLength());
		Element file = first(storage.getFileListPath(id), "/config/filelist/file[@name='" + image.getFileId() + "']");
		assertEquals(Long.toString(image.getSize()), file.getAttribute("size"));
		// The checksum is written as an unsigned 32-bit number: masking with 0xFFFFFFFFL turns a
		// checksum of -1 into 4294967295.
		assertEquals(Long.toString(image.getCheckSum() & 0xFFFFFFFFL), file.getAttribute("crc"));

		String play = storage.getProgramListPath(id);
		assertEquals(VersionUtils.toString(published.getPlayVersion()), first(play, "/config/programlist").getAttribute("ver"));
		Element program = first(play, "/config/program");
		assertEquals(Integer.toString(screen.getProgramId()), program.getAttribute("id"));
		assertEquals("Main", program.getAttribute("name"));
		assertEquals("play", program.getAttribute("state"));
		assertEquals("3", program.getAttribute("count"));
		assertEquals(Long.toString(audio.getFileId()), first(play, "/config/program/musiclist/music").getAttribute("path"));
		Element img = first(play, "/config/program/imagerect[@rectname='Photos']/img");
		assertEquals(Long.toString(image.getFileId()), img.getAttribute("path"));
		assertEquals("photo.png", img.getAttribute("name"));
		assertEquals("left2right", img.getAttribute("cutin"));
		// The text region is published as an extenttextrect whose marquee references an image
		// file; that same file name is listed again under meta/files.
		Element marquee = first(play, "/config/program/extenttextrect/marquee");
		assertEquals("48656C6C6F", marquee.getTextContent());
		assertEquals("100", ((Element) marquee.getElementsByTagName("image").item(0)).getAttribute("file"));
		assertEquals("100", first(play, "/config/meta/files/file").getAttribute("name"));
		// The text region's font name is collected under meta/fonts.
		assertEquals("DejaVu Sans", first(play, "/config/meta/fonts/font").getAttribute("name"));

		// Publishing again with nothing pending is refused.
		assertEquals("[" + id + "] invalid check state!", assertThrows(IllegalArgumentException.class, () -> demands.check(id)).getMessage());

		// a loop task also writes its strategy file
		LoopTaskHandle loops = new LoopTaskHandle(user);
		LoopTask loop = task(new LoopTask(), "Mall");
		loops.create(loop);
		LoopProgram main = loopProgram(loop.getTaskId());
		fillProgram(new LoopRectHandle(user), new LoopRectContentHandle(user), new LoopProgramMusicHandle(user), main,
				image, audio);
		LoopStrategy strategy = strategy(main);
		LoopTask loopPublished = loops.check(loop.getTaskId());
		assertEquals(0, loopPublished.getState());
		int loopId = loop.getTaskId();
		assertEquals("loop", first(storage.getTaskListPath(loopId), "/config/tasklist").getAttribute("tasktype"));
		// For a loop task, ver gains the strategy version as its last part.
		assertTrue(first(storage.getTaskListPath(loopId), "/config/tasklist").getAttribute("ver")
				.endsWith("." + VersionUtils.toString(loopPublished.getStrategyVersion())));
		assertEquals("1280", first(storage.getProgramListPath(loopId), "/config/program").getAttribute("width"));
		String strategies = storage.getStrategyListPath(loopId);
		Element head = first(strategies, "/config/task");
		assertEquals("Mall", head.getAttribute("taskname"));
		assertEquals(VersionUtils.toString(loopPublished.getStrategyVersion()), head.getAttribute("ver"));
		Element range = first(strategies, "/config/multi_task");
		assertEquals(Integer.toString(strategy.getStrategyId()), range.getAttribute("id"));
		assertEquals("2030-01-07", range.getAttribute("startdate"));
		assertEquals("2030-02-03", range.getAttribute("stopdate"));
		// The date range lists seven day_task entries; days without a window simply carry no
		// pro_serial.
		assertEquals(7, range.getElementsByTagName("day_task").getLength());
		// Monday to Friday play from 08:00 to 18:00, the weekend has no window
		assertEquals(5, range.getElementsByTagName("pro_serial").getLength());
		// The day with seq 1 carries the window, with the program listed inside it.
		Element serial = first(strategies, "/config/multi_task/day_task[@seq='1']/pro_serial");
		assertEquals("08:00:00", serial.getAttribute("starttime"));
		assertEquals("18:00:00", serial.getAttribute("stoptime"));
		Element entry = (Element) serial.getElementsByTagName("program").item(0);
		assertEquals(Integer.toString(main.getProgramId()), entry.getAttribute("id"));
		assertEquals("2", entry.getAttribute("play_count"));
	}
}

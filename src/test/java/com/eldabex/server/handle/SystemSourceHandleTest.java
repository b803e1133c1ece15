/*
 * Tests the built-in tag catalogue, tag registration and the refresh of exchange-rate,
 * stock-index, news and customer RSS tags against a local data service that serves text files from
 * a temporary directory. setUp registers every tag from InternalTag.xml, starts that service on a
 * free port and points webservice.url at it. Each refresh test first makes terminal DEV show one
 * tag through terminalShows, then writes the service's data file and runs a refresh. It then
 * checks the tag text, that the terminal's assign version went up, and that exactly one notice
 * reached DEV. clear runs before and after each test, so the DEV terminal and scratch tag rows do
 * not carry over between tests.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.MarqueeXML;
import com.eldabex.server.model.Program;
import com.eldabex.server.model.RectContent;
import com.eldabex.server.model.RectSource;
import com.eldabex.server.model.RectSystemSource;
import com.eldabex.server.model.RssXml;
import com.eldabex.server.model.SLStaticTRect;
import com.eldabex.server.model.Source;
import com.eldabex.server.model.SystemSource;
import com.eldabex.server.model.Terminal;
import com.eldabex.stubs.DataServiceStandIn;
import com.eldabex.struts.filter.Context;
import com.eldabex.struts.vo.SystemSourceCategoryVo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The built-in exchange-rate, stock-index and news tags, refreshed from the data service
 * stand-in on a free port, for a terminal whose published demand task shows the tag.
 */
public class SystemSourceHandleTest {

	/**
	 * The only terminal the tests create; clear deletes its row by this id.
	 */
	private static final long DEV = 8160001L;
	private static final int SCRATCH = 99881, SCRATCH2 = 99882; // ids outside the catalogue

	/**
	 * A customer account made in setUp; every handle that creates a terminal, program, rect or
	 * source runs as this user.
	 */
	private IUserInfo user;
	private File data;
	private HttpServer service;
	private TestSupport.Messages messages;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		// Clearing before the customer and terminal are made keeps rows left by an aborted earlier
		// run from clashing with terminals.create.
		clear();
		user = TestSupport.customer("t8tag");
		// every built-in tag registered, with an empty tag file
		List<SystemSource> tags = SystemSourceHandle.getTagsSystemSources(Context.getResourceURL("InternalTag.xml"));
		// Deleting each file before saveOrUpdate makes the registration write a fresh one, so text
		// from an earlier run cannot satisfy assertions such as the null check on 55013.
		for (SystemSource tag : tags)
			SystemSourceHandle.getSourcePath(tag.getSourceId()).delete();
		assertTrue(SystemSourceHandle.saveOrUpdate(tags));
		data = Files.createTempDirectory("t8data").toFile();
		// Port 0 lets the system pick a free port, which the next line reads back for the service
		// URL.
		service = DataServiceStandIn.start(0, data);
		System.setProperty("webservice.url", "http://127.0.0.1:" + service.getAddress().getPort());
		System.setProperty("message.port", "1"); // nobody listens until the terminal is set up
	}

	@After
	public void tearDown() throws Exception {
		service.stop(0);
		// Stays null in tests that never call terminalShows, such as the catalogue and
		// registration tests.
		if (messages != null)
			messages.close();
		System.clearProperty("webservice.url");
		System.clearProperty("message.port");
		clear();
	}

	private static void clear() {
		// Only the two scratch tag rows are deleted; the built-in tag rows stay registered.
		TestSupport.execute("DELETE FROM tb_terminal WHERE DEV_ID=?", DEV);
		TestSupport.execute("DELETE FROM tb_system_source WHERE SOURCE_ID IN (?, ?)", SCRATCH, SCRATCH2);
	}

	private void write(String name, String... text) throws Exception {
		Files.write(new File(data, name).toPath(), Arrays.asList(text), StandardCharsets.UTF_8);
	}

	private static String text(int tagId) {
		// Null when the tag file holds no marquee yet, as right after registration or for a tag no
		// refresh touched.
		MarqueeXML marquee = SystemSourceHandle.getMarqueeXml(tagId);
		return marquee == null ? null : marquee.getText();
	}

	private long terminalVersion() {
		// COALESCE turns a missing version into 0, so the first refresh still reads as an
		// increase.
		return new TerminalHandle(user).queryInteger(
				"SELECT COALESCE(UNIX_TIMESTAMP(ASSIGN_SOURCE_VERSION), 0) FROM tb_terminal WHERE DEV_ID=:DEV", Collections.<String, Object>singletonMap("DEV", DEV));
	}

	/** Terminal DEV shows the content in a published demand task; then the message server listens. */
	private void terminalShows(RectContent content) throws Exception {
		TerminalHandle terminals = new TerminalHandle(user);
		Terminal terminal = new Terminal();
		terminal.setDeviceId(DEV);
		terminal.setDeviceName("t8 hall");
		terminal.setDescription("");
		// The terminal must exist before it can be given a demand task; the same handle is used to
		// read and modify it below.
		terminals.create(terminal);
		Program program = TestSupport.program(user, 1);
		SLStaticTRect rect = new SLStaticTRect();
		rect.setTaskId(program.getTaskId());
		rect.setProgramId(program.getProgramId());
		rect.setRectName("Ticker");
		rect.setDescription("");
		rect.setTextType("regular");
		rect.setFontName("DejaVu Sans");
		rect.setWidth(800);
		rect.setHeight(40);
		// create fills in the rect id, which the content needs next.
		new DemandRectHandle(user).create(rect);
		content.setTaskId(program.getTaskId());
		content.setProgramId(program.getProgramId());
		content.setRectId(rect.getRectId());
		new DemandRectContentHandle(user).create(content);
		// The task is checked after its rect and content exist and before any terminal is assigned
		// to it.
		new DemandTaskHandle(user).check(program.getTaskId());
		Terminal edit = terminals.read(DEV);
		edit.setAssignDemandTaskId(program.getTaskId());
		// All schedules and the subtitle are set to empty strings before modify.
		edit.setRestSchedule("");
		edit.setStandBySchedule("");
		edit.setCaptureSchedule("");
		edit.setDemandSchedule("");
		edit.setSubtitle("");
		terminals.modify(edit);
		// The listener opens last, so only notices raised by the refresh under test are counted.
		messages = TestSupport.messages();
	}

	private void terminalShowsTag(int tagId) throws Exception {
		RectSystemSource content = new RectSystemSource();
		content.setFileId(tagId);
		terminalShows(content);
	}

	/** Asserts one notice for DEV arrived and no other. */
	private void assertNoticed() throws Exception {
		// Waits up to ten seconds for the first notice.
		assertEquals("noticeAssignChanged " + DEV, messages.poll(10, TimeUnit.SECONDS));
		// A short wait then proves no second notice came, so a refresh that touches several tags
		// still notifies DEV once.
		assertNull(messages.poll(300, TimeUnit.MILLISECONDS));
	}

	// browse the built-in tag catalogue
	@Test
	public void browsesTheBuiltInTagCatalogue() throws Exception {
		List<SystemSourceCategoryVo> top = SystemSourceHandle.getCategorysSystemSource(0);
		assertEquals(3, top.size());
		assertEquals(3305, top.get(1).getId());
		assertEquals("股票", top.get(1).getName());
		List<SystemSourceCategoryVo> stocks = SystemSourceHandle.getCategorysSystemSource(3305);
		assertEquals(9, stocks.size());
		assertEquals(3305, stocks.get(0).getCategoryid());
		List<SystemSource> tags = SystemSourceHandle.getTagsSystemSource(6601);
		assertEquals(4, tags.size());
		assertEquals(66012, tags.get(1).getSourceId());
		assertEquals(6601, tags.get(1).getCatId());
		assertEquals("china", SystemSourceHandle.readNameByCatId(7701));
		// Category 5519 is the one the scratch tag below is filed under.
		assertEquals(5, SystemSourceHandle.readAll(5519).size());
		// an unknown category gives empty lists
		assertEquals(0, SystemSourceHandle.getCategorysSystemSource(4242).size());
		assertEquals(0, SystemSourceHandle.getTagsSystemSource(4242).size());
	}

	// register built-in tags
	@Test
	public void registersATagWithAnEmptyFileAndKeepsFilesWrittenBeforeAFailure() throws Exception {
		SystemSource tag = new SystemSource(SCRATCH);
		tag.setName("scratch");
		tag.setCatId(5519);
		tag.setVersion(new Date());
		// A new tag gets its row and an empty tag file; the empty file gives no marquee, hence the
		// null.
		assertTrue(SystemSourceHandle.saveOrUpdate(Collections.singletonList(tag)));
		assertEquals("scratch", SystemSourceHandle.read(SCRATCH).getName());
		assertTrue(SystemSourceHandle.getSourcePath(SCRATCH).isFile());
		assertNull(SystemSourceHandle.getMarqueeXml(SCRATCH));
		// registering again updates the row and keeps the tag's content
		SystemSourceHandle.saveTextTag(SystemSourceHandle.getSourceXMLByID(SCRATCH, "kept"));
		tag.setName("renamed");
		SystemSourceHandle.saveOrUpdate(Collections.singletonList(tag));
		assertEquals("renamed", SystemSourceHandle.read(SCRATCH).getName());
		assertEquals("kept", text(SCRATCH));

		// a failure rolls the rows back, but a tag file already written stays
		assertEquals("invalid source id!", assertThrows(RuntimeException.class,
				() -> SystemSourceHandle.saveOrUpdate(Arrays.asList(new SystemSource(SCRATCH2), new SystemSource(0)))).getCause().getMessage());
		assertNull(SystemSourceHandle.read(SCRATCH2));
		assertTrue(SystemSourceHandle.getSourcePath(SCRATCH2).isFile());
	}

	// refresh exchange-rate tags
	@Test
	public void refreshesTheRatesOfAUsedCurrencyAndTheCombinedTags() throws Exception {
		// Only 55033 is shown; rate tags of a currency no terminal shows stay empty, as 55013
		// proves.
		terminalShowsTag(55033);
		// Each line is pipe-separated. The tags checked below take the first, second, third and
		// sixth fields of the USD line.
		write("rate.txt", "英镑|GBP|9.1|9.0|8.9|9.2", "美元|USD|7.1|7.0|6.9|7.2");
		long before = terminalVersion();
		SystemSourceHandle.updateAllRate();
		assertEquals("美元", text(55031));
		assertEquals("USD", text(55032));
		assertEquals("7.1", text(55033));
		assertEquals("7.2", text(55036));
		assertNull(text(55013)); // no terminal shows pounds
		// readAllByCatId joins the category's tags as "name value;" pairs in tag order.
		assertTrue(SystemSourceHandle.readAllByCatId(5503).startsWith("美元名称 美元;美元代码 USD;美元现钞卖出 7.1;"));
		assertEquals(DEV, SystemSourceHandle.selectTerminalStatic(55033).get(0).getDeviceId());
		// The combined tags list every currency in file order, not only the one DEV shows.
		assertEquals("现钞卖出:英镑 9.1;美元 7.1", text(55191));
		assertEquals(" 英镑 现汇买入9.0 现钞买入8.9 现钞卖出9.1 现汇卖出9.2; 美元 现汇买入7.0 现钞买入6.9 现钞卖出7.1 现汇卖出7.2", text(55195));
		assertTrue(terminalVersion() > before);
		assertNoticed();

		// the tags follow the service; an unchanged combined tag keeps its version
		Date combined = SystemSourceHandle.read(55192).getVersion();
		write("rate.txt", "英镑|GBP|9.1|9.0|8.9|9.2", "美元|USD|7.3|7.0|6.9|7.2");
		SystemSourceHandle.updateAllRate();
		assertEquals("7.3", text(55033));
		assertEquals("现钞卖出:英镑 9.1;美元 7.3", text(55191));
		assertEquals(combined, SystemSourceHandle.read(55192).getVersion());
		assertNoticed();

		// a service that is down leaves the tags as they were
		service.stop(0);
		// The rate refresh throws when the service is unreachable, while the stock and news
		// refreshes return quietly.
		assertThrows(IllegalArgumentException.class, () -> SystemSourceHandle.updateAllRate());
		assertEquals("7.3", text(55033));

		// sendMessageToTerminal refuses id 0 and also an id with no registered tag.
		assertEquals("source对象必须存在sourceid",
				assertThrows(IllegalArgumentException.class, () -> SystemSourceHandle.sendMessageToTerminal(new SystemSource(0))).getMessage());
		assertEquals("内置标签ID：" + SCRATCH + "不存在",
				assertThrows(IllegalArgumentException.class, () -> SystemSourceHandle.sendMessageToTerminal(new SystemSource(SCRATCH))).getMessage());
	}

	// refresh stock-index tags
	@Test
	public void refreshesUsedStockIndicesAndSkipsOnesTheServiceLacks() throws Exception {
		terminalShowsTag(66012);
		write("stock.txt", "s_sh000001|上证综指|3000|12.345|0.414", "int_dji|道琼斯|34000.5|-20|-0.06");
		long before = terminalVersion();
		SystemSourceHandle.updateAllStock();
		assertEquals("上证综指", text(66011));
		// Values are formatted to two decimals, and changes get an explicit sign: 12.345 becomes
		// +12.35 and 0.414 becomes +0.41%.
		assertEquals("3000.00", text(66012));
		assertEquals("+12.35", text(66013));
		assertEquals("+0.41%", text(66014));
		// Another index tag that no terminal shows stays empty.
		assertNull(text(66031));
		assertEquals("当前点数:上证综指 3000.00;道琼斯 34000.50", text(66091));
		assertEquals(" 上证综指 当前点数3000.00 涨跌数+12.35 涨跌率+0.41%; 道琼斯 当前点数34000.50 涨跌数-20.00 涨跌率-0.06%", text(66094));
		assertTrue(terminalVersion() > before);
		assertNoticed();

		// The file now has one line, and the combined tag below lists only that index.
		write("stock.txt", "s_sh000001|上证综指|2990|-10|-0.33");
		SystemSourceHandle.updateAllStock();
		assertEquals("2990.00", text(66012));
		assertEquals("当前点数:上证综指 2990.00", text(66091));
		assertNoticed();

		// a service that is down leaves the tags as they were
		service.stop(0);
		SystemSourceHandle.updateAllStock();
		assertEquals("2990.00", text(66012));
		assertEquals("当前点数:上证综指 2990.00", text(66091));
		// A failed stock refresh sends no notice.
		assertNull(messages.poll(300, TimeUnit.MILLISECONDS));
	}

	// refresh news tags
	@Test
	public void refreshesUsedNewsTagsAndRefusesUpdatingAnUnusedOne() throws Exception {
		terminalShowsTag(77011);
		write("rss-china.txt", "Rain in the north", "New bridge opens");
		write("rss-world.txt", "Summit ends");
		long before = terminalVersion();
		SystemSourceHandle.updateAllRss();
		// Each headline is prefixed with two spaces and an asterisk, and the results are
		// concatenated.
		assertEquals("  *Rain in the north  *New bridge opens", text(77011));
		assertNull(text(77021));
		assertTrue(terminalVersion() > before);
		assertNoticed();

		// unchanged news is not rewritten; changed news is
		SystemSourceHandle.updateAllRss();
		assertNull(messages.poll(300, TimeUnit.MILLISECONDS));
		write("rss-china.txt", "Sun returns");
		SystemSourceHandle.updateAllRss();
		assertEquals("  *Sun returns", SystemSourceHandle.readText(7701));
		assertNoticed();
		// a used tag is rewritten on request, whether or not its feed changed
		SystemSourceHandle.updateByCatid(7701);
		assertEquals("  *Sun returns", text(77011));
		assertNoticed();

		// a tag that no terminal shows is written, then refused
		assertEquals("terminal size is zero", assertThrows(Exception.class, () -> SystemSourceHandle.updateByCatid(7702)).getMessage());
		assertEquals("  *Summit ends", text(77021));

		service.stop(0);
		SystemSourceHandle.updateAllRss();
		assertEquals("  *Sun returns", text(77011));
	}

	// refresh customers' RSS sources
	@Test
	public void refreshesACustomersUsedRssSourceFromItsFeed() throws Exception {
		// An array so the handler lambda can see a new title between refreshes.
		String[] feed = { "First" };
		HttpServer feeds = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler answers every request with a one-item RSS 2.0 document built from feed[0].
		feeds.createContext("/feed", ex -> {
			byte[] body = ("<rss version=\"2.0\"><channel><title>t8</title><item><title>" + feed[0]
					+ "</title></item></channel></rss>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		feeds.start();
		try {
			String url = "http://127.0.0.1:" + feeds.getAddress().getPort() + "/feed";
			RssTagHandle rss = TagHandleFactory.getSourceTagHandle(user, 5);
			// Port 1 has no listener, so the first entry fails and the second entry, on the live
			// feed, must still be read.
			Source source = rssSource(rss, "t8 feed", "http://127.0.0.1:1/feed", url);
			Source unused = rssSource(rss, "t8 unused", url);
			RectSource content = new RectSource();
			content.setFileId(source.getSourceId());
			terminalShows(content);
			long before = terminalVersion();

			// an unreachable feed is skipped and the next one still read; a source no terminal shows is left
			SystemSourceHandle.updateAllCustomRss();
			// Entries keep the order of the urls passed to rssSource; the failed one is left with
			// empty text.
			assertEquals("", rss.getRssCustom(source).getRsses().get(0).getText());
			assertEquals("  *First", rss.getRssCustom(source).getRsses().get(1).getText());
			// Not shown by any terminal, so the refresh does not fetch its feed.
			assertEquals("", rss.getRssCustom(unused).getRsses().get(0).getText());
			assertTrue(terminalVersion() > before);
			assertNoticed();

			feed[0] = "Second";
			SystemSourceHandle.updateAllCustomRss();
			assertEquals("  *Second", rss.getRssCustom(source).getRsses().get(1).getText());
			assertNoticed();
		} finally {
			// Stopped in finally so a failed assertion does not leave the port bound.
			feeds.stop(0);
		}
	}

	/** An RSS source with an entry for each url. */
	private Source rssSource(RssTagHandle rss, String name, String... urls) throws Exception {
		Source source = new Source();
		source.setName(name);
		source.setDescription("");
		// Type 5 matches the handle taken from TagHandleFactory with 5.
		source.setType(5);
		rss.create(source);
		for (String url : urls) {
			RssXml entry = new RssXml();
			entry.setUrl(url);
			rss.addRss(source, entry);
		}
		return source;
	}
}

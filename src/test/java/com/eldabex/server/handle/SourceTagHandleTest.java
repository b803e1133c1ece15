/*
 * Tests the tag handles for information sources. TagHandleFactory picks a handle class from the
 * source type code, the rows are read through SourceDBHandle, and each source has a dynamic.xml
 * tag file under the customer's folder that the handles rewrite. Each test gets a fresh customer
 * and a capture of sent messages; tearDown closes the capture, purges the customer and deletes the
 * terminal row that useOnTerminal inserts. useOnTerminal makes a source count as used by a
 * terminal. fields reduces tag entries to what a tag file keeps, so written and read-back lists
 * can be compared.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.Storage;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.FileList;
import com.eldabex.server.model.FileTag;
import com.eldabex.server.model.FileTagData;
import com.eldabex.server.model.IFileTag;
import com.eldabex.server.model.ImageList;
import com.eldabex.server.model.ImageModel;
import com.eldabex.server.model.MarqueeXML;
import com.eldabex.server.model.RssCustom;
import com.eldabex.server.model.RssXml;
import com.eldabex.server.model.Source;
import com.eldabex.server.model.SourceCategory;
import com.eldabex.server.model.Terminal;
import com.eldabex.server.model.TextTag;
import com.eldabex.struts.utils.CrcUtil;
import com.eldabex.struts.vo.UploadModel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.NoSuchObjectException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Information sources and their tag files. */
public class SourceTagHandleTest {

	/**
	 * Fixed terminal id shared by useOnTerminal, the message assertion and tearDown's delete.
	 */
	private static final long DEV = 7000701L;
	private IUserInfo user;
	/**
	 * Collects the notifications sent while a test runs; polled to check that terminals were told
	 * of a change.
	 */
	private TestSupport.Messages messages;

	@Before
	public void setUp() throws Exception {
		user = TestSupport.customer("t7src");
		messages = TestSupport.messages();
	}

	@After
	public void tearDown() throws Exception {
		messages.close();
		TestSupport.purge(user.getCstmId());
		TestSupport.execute("DELETE FROM tb_terminal WHERE DEV_ID=?", DEV);
	}

	/** Create, rename, enable, list and delete information sources. */
	@Test
	public void createsRenamesEnablesListsAndDeletesSources() throws Exception {
		SourceCategory category = new SourceCategory();
		category.setCategoryName("News");
		new SourceCategoryHandle(user).create(category);
		// Type 3 (text) goes into the new category, type 1 (image) at the top level with category
		// 0.
		Source text = create(3, "Headline", category.getCategoryId());
		Source image = create(1, "Photos", 0);
		String xml = read(tagFile(text));
		// The element is closed at once because a new text source has no marquees yet.
		assertTrue(xml, xml.contains("<source id=\"" + text.getSourceId() + "\" version=\"") && xml.endsWith(" type=\"text\" origin=\"custom\"/>"));

		SourceDBHandle sources = new SourceDBHandle(user);
		assertEquals(VersionUtils.defaultVersion(), sources.read(text.getSourceId()).getTaskVersion());
		assertEquals(Arrays.asList("Headline"), map(sources.readAll(category.getCategoryId()), Source::getName));
		// Category 0 lists both sources, including the one in News; the two-argument form narrows
		// the list to type 1.
		assertEquals(2, sources.readAll(0).size());
		assertEquals(Arrays.asList("Photos"), map(sources.readAll(0, 1), Source::getName));
		// The factory looks up the source by id and returns the image handle for a type 1 source.
		assertTrue(TagHandleFactory.getSourceTagHandleById(user, image.getSourceId()) instanceof ImageTagHandle);

		Source change = new Source();
		change.setSourceId(text.getSourceId());
		change.setName("Top story");
		change.setDescription("front page");
		sources.modifySourceName(change);
		change.setName("ignored");
		change.setState(1);
		// modifySourceState stores only the state, so the name ignored set just before is not
		// written, and the category is kept.
		sources.modifySourceState(change);
		Source stored = sources.read(text.getSourceId());
		assertEquals("Top story", stored.getName());
		assertEquals("front page", stored.getDescription());
		assertEquals(1, stored.getState());
		assertEquals(category.getCategoryId(), stored.getCatId());

		// a source in use stays; an unused one goes with its folder
		SourceTagHandle handle = TagHandleFactory.getSourceTagHandle(user, 3);
		// Puts the text source into loop task 21 on terminal DEV, so it counts as used.
		useOnTerminal(text, 4);
		assertTrue(sources.isUsedSource(text));
		// A used source is refused: remove returns false and both the tag file and the row remain.
		assertFalse(handle.remove(text.getSourceId()));
		assertTrue(tagFile(text).exists());
		assertNotNull(sources.read(text.getSourceId()));
		assertTrue(handle.remove(image.getSourceId()));
		// The unused image source is removed together with its folder, not only its tag file.
		assertFalse(tagFile(image).getParentFile().exists());
		assertEquals(1, sources.readAll(0).size());
	}

	/** Creating a source: the refused inputs. */
	@Test
	public void refusesBlankNamesAndUnknownTypesAndKeepsNoRowOfAFailedCreate() throws Exception {
		// A blank name throws InnerException, and type 9 throws NoSuchObjectException. The base
		// SourceTagHandle cannot create a source at all. After all three failures, no row remains.
		assertEquals("source name cannot null!", assertThrows(InnerException.class, () -> create(3, " ", 0)).getMessage());
		assertEquals("标签类型错误", assertThrows(NoSuchObjectException.class, () -> create(9, "Nine", 0)).getMessage());
		Source source = new Source();
		source.setName("Plain");
		assertEquals("超类方法未实现，初始化必须使用具体的类", assertThrows(RuntimeException.class, () -> new SourceTagHandle(user).create(source)).getMessage());
		assertEquals(0, new SourceDBHandle(user).readAll(0).size());
	}

	/** Edit a text (marquee or subtitle) source. */
	@Test
	public void editsTheMarqueesOfATextSourceAndNotifiesItsTerminals() throws Exception {
		Source source = create(3, "Headline", 0);
		// The source is used on DEV, so adding a marquee should notify that terminal.
		useOnTerminal(source, 4);
		TextTagHandle handle = TagHandleFactory.getSourceTagHandle(user, 3);
		handle.addMarquee(source, marquee("Sale 50%"));
		assertEquals("noticeAssignChanged " + DEV, messages.poll(10, TimeUnit.SECONDS));
		// The checksum is built from the raw text, while the file stores the percent sign as %25;
		// getMarquees below still returns the raw text.
		assertTrue(read(tagFile(source)).contains("sum=\"" + CrcUtil.buildText("Sale 50%") + "\">Sale 50%25</marquee></source>"));
		// the tag file carries the bumped version
		Date version = new SourceDBHandle(user).read(source.getSourceId()).getTaskVersion();
		// Adding a marquee moves the source's version past the default. The tag file carries the
		// same time, and DEV's assigned source version is set.
		assertTrue(version.after(VersionUtils.defaultVersion()));
		assertEquals(version.getTime(), handle.getMarquees(source).getVersion().getTime());
		assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM tb_terminal WHERE ASSIGN_SOURCE_VERSION IS NOT NULL AND DEV_ID=?", DEV));

		handle.addMarquee(source, marquee("B"));
		List<MarqueeXML> marquees = handle.getMarquees(source).getMarquees();
		assertEquals(Arrays.asList("Sale 50%", "B"), map(marquees, MarqueeXML::getText));
		// Moving B up gives B, Sale 50%. The local list still holds Sale at index 0, so the edit
		// changes that marquee to Sale 60%.
		handle.move(source, marquees.get(1), true);
		marquees.get(0).setText("Sale 60%");
		handle.editMarquee(source, marquees.get(0));
		assertEquals(Arrays.asList("B", "Sale 60%"), map(handle.getMarquees(source).getMarquees(), MarqueeXML::getText));
		handle.removeMarquee(source, marquees.get(1));
		assertEquals(Arrays.asList("Sale 60%"), map(handle.getMarquees(source).getMarquees(), MarqueeXML::getText));
		// Passing true replaces the whole list, so only B remains.
		handle.addMarquees(source, true, marquees.get(1));
		assertEquals(Arrays.asList("B"), map(handle.getMarquees(source).getMarquees(), MarqueeXML::getText));
	}

	/** Edit a text or an RSS source: the refused sources. */
	@Test
	public void refusesSourcesWithoutIdOrTagFileAndKeepsLaterChanges() throws Exception {
		TextTagHandle handle = TagHandleFactory.getSourceTagHandle(user, 3);
		MarqueeXML marquee = marquee("x");
		// A source with no id arrives as the cause of a RuntimeException. An id with no tag file
		// (123) is refused directly by the text handle and by the RSS handle.
		assertEquals("必须从网页传入source.catId和source.sourceId",
				assertThrows(RuntimeException.class, () -> handle.addMarquee(new Source(), marquee)).getCause().getMessage());
		Source missing = new Source();
		missing.setSourceId(123);
		assertEquals("要编辑的标签不存在", assertThrows(IllegalArgumentException.class, () -> handle.editMarquee(missing, marquee)).getMessage());
		assertEquals("要编辑的标签不存在",
				assertThrows(IllegalArgumentException.class, () -> new RssTagHandle(user).editRssXml(missing, rss("http://localhost/a"))).getMessage());
		// a failed edit leaves no transaction open: the next change is seen from another thread
		Source source = create(3, "Later", 0);
		handle.addMarquee(source, marquee);
		// The read runs on another thread and still sees the new version, so the failures above
		// left nothing uncommitted on this thread.
		assertTrue(CompletableFuture.supplyAsync(() -> new SourceDBHandle(user).read(source.getSourceId())).get()
				.getTaskVersion().after(VersionUtils.defaultVersion()));
	}

	/** Edit an image or video source. */
	@Test
	public void storesUploadedImagesAndVideosInTheSourceFolder() throws Exception {
		Source source = create(1, "Photos", 0);
		ImageTagHandle images = TagHandleFactory.getSourceTagHandle(user, 1);
		// Two uploads of 2 bytes and 1 byte: desc keeps the uploaded name, name is the stored file
		// name, and size is the byte count.
		images.add(source.getSourceId(), new UploadModel(new String[] { "a.jpg", "b.jpg" }, new byte[][] { { 1, 2 }, { 3 } }));
		List<FileTagData> files = images.queryFileTagList(source);
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), map(files, FileTagData::getDesc));
		assertEquals(Long.valueOf(2), files.get(0).getSize());
		File first = new File(tagFile(source).getParent(), files.get(0).getName());
		assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(first.toPath()));
		// The tag file lists each stored image under its stored name.
		assertTrue(read(tagFile(source)).contains("<img name=\"" + first.getName() + "\" path=\"" + first.getName() + "\"/>"));
		images.move(source, files.get(1), true);
		assertEquals("b.jpg", images.queryFileTagList(source).get(0).getDesc());

		// a new upload replaces the earlier files
		images.add(source.getSourceId(), new String[] { "c.jpg" }, new byte[] { 4 });
		files = images.queryFileTagList(source);
		assertEquals(1, files.size());
		assertEquals(2, tagFile(source).getParentFile().list().length);
		images.removeTagSequence(source, files.get(0));
		assertEquals(0, images.queryFileTagList(source).size());
		// With no files left, removing an entry throws IndexOutOfBoundsException.
		assertThrows(IndexOutOfBoundsException.class, () -> images.removeTagSequence(source, new FileTagData(1L, "none", "none", 0)));

		Source clip = create(2, "Clips", 0);
		VideoTagHandle videos = TagHandleFactory.getSourceTagHandle(user, 2);
		videos.add(clip.getSourceId(), new String[] { "v.mp4" }, new byte[] { 5 });
		String name = videos.queryFileTagList(clip).get(0).getName();
		// A video source writes its files inside a videos element instead of img elements.
		assertTrue(read(tagFile(clip)).contains("<videos><video name=\"" + name + "\" path=\"" + name + "\"/></videos>"));
	}

	/** Edit an RSS source. */
	@Test
	public void addsEditsMovesAndRemovesRssFeeds() throws Exception {
		Source source = create(5, "Feeds", 0);
		RssTagHandle handle = TagHandleFactory.getSourceTagHandle(user, 5);
		// addRss returns the stored entry with its id and checksum, which the file check below
		// uses.
		RssXml one = handle.addRss(source, rss("http://localhost/one"));
		RssXml two = handle.addRss(source, rss("http://localhost/two"));
		assertTrue(read(tagFile(source)).contains("<marquee id=\"" + one.getId() + "\" sum=\"" + one.getSum() + "\" url=\"http://localhost/one\""));
		// After moving two up, the order is two, one, which is why the new URL is at index 0 and
		// the edited text at index 1.
		handle.move(source, two, true);
		two.setUrl("http://localhost/three");
		handle.editRssXml(source, two);
		one.setText("50% off");
		handle.editRssXmlText(source, one);
		List<RssXml> rsses = handle.getRssCustom(source).getRsses();
		assertEquals("http://localhost/three", rsses.get(0).getUrl());
		assertEquals("50% off", rsses.get(1).getText());
		// As with marquees, the percent sign is written as %25 in the file.
		assertTrue(read(tagFile(source)).contains(">50%25 off</marquee>"));
		handle.removeRssXml(source, two);
		assertEquals(1, handle.getRssCustom(source).getRsses().size());
		assertEquals(new SourceDBHandle(user).read(source.getSourceId()).getTaskVersion().getTime(), handle.getRssCustom(source).getVersion().getTime());
		// A null source and a source without ids are both refused, with the message as the cause.
		assertEquals("必须从网页传入source.catId和source.sourceId", assertThrows(RuntimeException.class, () -> handle.addRss(null, one)).getCause().getMessage());
		assertEquals("必须从网页传入source.catId和source.sourceId",
				assertThrows(RuntimeException.class, () -> handle.editRssXmlText(new Source(), one)).getCause().getMessage());
	}

	/** Refresh RSS source text from the feeds. */
	@Test
	public void refreshesTheTextOfAUsedRssSourceFromItsFeeds() throws Exception {
		byte[] feed = "<rss version=\"2.0\"><channel><title>t</title><item><title>First</title></item><item><title>Second</title></item></channel></rss>"
				.getBytes(StandardCharsets.UTF_8);
		// Binds to an ephemeral port on loopback and serves one fixed RSS document at /feed, so
		// the refresh needs no outside network.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/feed", exchange -> {
			exchange.sendResponseHeaders(200, feed.length);
			exchange.getResponseBody().write(feed);
			exchange.close();
		});
		server.start();
		try {
			Source used = create(5, "Used", 0);
			useOnTerminal(used, 4);
			RssTagHandle handle = TagHandleFactory.getSourceTagHandle(user, 5);
			RssXml entry = handle.addRss(used, rss("http://127.0.0.1:" + server.getAddress().getPort() + "/feed"));
			handle.updateRssXmlText(used, Arrays.asList(entry.getId()));
			// The refreshed text joins the item titles, each prefixed by two spaces and an
			// asterisk; the channel title is not included.
			assertEquals("  *First  *Second", handle.getRssCustom(used).getRsses().get(0).getText());
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			server.stop(0);
		}
	}

	/** Which terminals use a source? */
	@Test
	public void findsTheTerminalsWhoseTasksUseASource() throws Exception {
		Source source = create(3, "Headline", 0);
		SourceToTerminalHandle handle = new SourceToTerminalHandle(user);
		useOnTerminal(source, 2);
		// With origin 2 in the loop task, the source does not count as used and no terminal is
		// found.
		assertFalse(handle.isUsed(source));
		assertEquals(0, handle.selectTerminal(source).size());
		TestSupport.execute("INSERT INTO tb_plugin_source VALUES(?, 31, ?, 4)", user.getCstmId(), source.getSourceId());
		TestSupport.execute("UPDATE tb_terminal SET ASSIGN_PLUGINTASK_ID=31 WHERE DEV_ID=?", DEV);
		// Origin 4 in plugin task 31, with DEV assigned that task, makes the source used and DEV
		// the one terminal found.
		assertTrue(handle.isUsed(source));
		List<Terminal> terminals = handle.selectTerminal(source);
		assertEquals(1, terminals.size());
		assertEquals(DEV, terminals.get(0).getDeviceId());
	}

	/** Read and write source tag XML files. */
	@Test
	public void readsBackWhatEachTagWriterWrote() throws Exception {
		File f = new File(Files.createTempDirectory("t7tags").toFile(), "tag.xml");
		Source source = new Source();
		source.setSourceId(7);
		// The writer formats the version to whole seconds, and the expected text is built with the
		// same pattern.
		source.setTaskVersion(new Date(1700000000000L));
		MarqueeXML hi = CrcUtil.build("Hi");
		hi.setId(1);
		new TextTagWriter(f, new TextTag(source, Arrays.asList(hi))).write();
		assertTrue(read(f).endsWith("<source id=\"7\" version=\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(source.getTaskVersion())
				+ "\" type=\"text\" origin=\"custom\"><marquee id=\"1\" sum=\"" + CrcUtil.buildText("Hi") + "\">Hi</marquee></source>"));
		// Reading back gives the same version and the same marquee fields as were written.
		TextTag text = new TextTagReader(f, false).reader();
		assertEquals(source.getTaskVersion(), text.getVersion());
		assertEquals(fields(Arrays.asList(hi)), fields(text.getMarquees()));

		RssXml rss = CrcUtil.buildRssText("a", 2);
		rss.setUrl("http://localhost/a");
		new RssTagWriter(f, new RssCustom(source, Arrays.asList(rss))).write();
		assertEquals(fields(Arrays.asList(rss)), fields(new RssTagReader(f, false).reader().getRsses()));

		FileList fileList = new FileList();
		fileList.setVersion("v1");
		fileList.setFileList(Arrays.asList(new FileTagData(11L, "123", "a.jpg", 4)));
		ImageList images = new ImageList();
		images.getImages().add(new ImageModel());
		images.getImages().get(0).setPath("p/123");
		// Type 1 uses the image writer and reader, and type 2 the video ones; both must keep the
		// type, the list version, the file fields and the image path.
		for (int type : new int[] { 1, 2 }) {
			source.setType(type);
			FileTag tag = new FileTag(source, fileList, images);
			(type == 2 ? new VideoTagWriter(f, tag) : new ImageTagWriter(f, tag)).write();
			IFileTag back = (type == 2 ? new VideoTagReader(f) : new ImageTagReader(f)).reader();
			assertEquals(tag.getType(), back.getType());
			assertEquals("v1", back.getFileList().getVersion());
			assertEquals(fields(fileList.getFileList()), fields(back.getFileList().getFileList()));
			assertEquals("p/123", back.getImageList().getImages().get(0).getPath());
		}

		// a malformed file is refused, not read as an empty tag
		Files.write(f.toPath(), "<source".getBytes());
		assertThrows(IllegalStateException.class, () -> new TextTagReader(f, true).reader());
		assertThrows(IllegalStateException.class, () -> new RssTagReader(f, true).reader());
		assertThrows(IllegalStateException.class, () -> new ImageTagReader(f).reader());
		assertThrows(IllegalStateException.class, () -> new VideoTagReader(f).reader());
	}

	private Source create(int type, String name, int category) throws Exception {
		Source source = new Source();
		source.setName(name);
		source.setType(type);
		source.setCatId(category);
		// The factory chooses the handle class from the type, so a type with no handle fails here
		// before any row is written.
		TagHandleFactory.<SourceTagHandle>getSourceTagHandle(user, type).create(source);
		return source;
	}

	/** Puts the source into loop task 21 (with this origin), assigned to terminal DEV. */
	private void useOnTerminal(Source source, int origin) {
		// Both rows use task 21. The terminal row is deleted by tearDown through DEV.
		TestSupport.execute("INSERT INTO tb_loop_source VALUES(?, 21, ?, ?)", user.getCstmId(), source.getSourceId(), origin);
		TestSupport.execute("INSERT INTO tb_terminal(DEV_ID, CSTM_ID, ASSIGN_LOOPTASK_ID) VALUES(?, ?, 21)", DEV, user.getCstmId());
	}

	private File tagFile(Source source) {
		// Same path layout as the deprecated handle uses: the customer base, then dynamic, the
		// source id and dynamic.xml.
		return new File(Storage.getCstmBase(user.getCstmId()) + "dynamic/" + source.getSourceId() + "/dynamic.xml");
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static MarqueeXML marquee(String text) {
		MarqueeXML marquee = new MarqueeXML();
		marquee.setText(text);
		return marquee;
	}

	private static RssXml rss(String url) {
		RssXml rss = new RssXml();
		rss.setUrl(url);
		return rss;
	}

	private static <T> List<String> map(List<T> list, Function<T, String> field) {
		return list.stream().map(field).collect(Collectors.toList());
	}

	/** What a tag file keeps of each entry: id, sum, text and url of a marquee; crc, name, desc and size of a file. */
	private static List<List<Object>> fields(List<?> entries) {
		// Marquees and RSS entries share one shape, with null in the url slot of a plain marquee,
		// so lists from both sides compare element by element.
		return entries.stream().map(entry -> {
			if (entry instanceof FileTagData) {
				FileTagData file = (FileTagData) entry;
				return Arrays.<Object>asList(file.getCrc(), file.getName(), file.getDesc(), file.getSize());
			}
			MarqueeXML marquee = (MarqueeXML) entry;
			return Arrays.<Object>asList(marquee.getId(), marquee.getSum(), marquee.getText(),
					marquee instanceof RssXml ? ((RssXml) marquee).getUrl() : null);
		}).collect(Collectors.toList());
	}
}

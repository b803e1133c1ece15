/*
 * Tests the deprecated SourceHandle for subtitle and image sources of one customer. Creating a
 * source also writes its tag file under the customer's dynamic folder, and marquee and file edits
 * rewrite that file. The tests follow a subtitle source through adds, moves, edits and removal.
 * They also check that a refused or failed call leaves no row and no open transaction. The create
 * helper sets name, type and category and returns the passed object with its new id.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.Storage;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.FileTagData;
import com.eldabex.server.model.MarqueeXML;
import com.eldabex.server.model.Source;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** (Deprecated) Legacy subtitle-source handling. */
@SuppressWarnings("deprecation")
public class SourceHandleTest {

	private IUserInfo user;
	private SourceHandle handle;

	@Before
	public void setUp() throws Exception {
		user = TestSupport.customer("t7sub");
		handle = new SourceHandle(user);
	}

	@After
	public void tearDown() {
		TestSupport.purge(user.getCstmId());
	}

	@Test
	public void createsSubtitleAndImageSourcesAndEditsTheirTags() throws Exception {
		Source sub = create("Sub", 3, 0);
		File tag = new File(Storage.getCstmBase(user.getCstmId()) + "dynamic/" + sub.getSourceId() + "/dynamic.xml");
		// A type 3 source gets a tag file marked as text as soon as it is created.
		assertTrue(new String(Files.readAllBytes(tag.toPath()), "UTF-8").contains("type=\"text\""));
		handle.addMarquee(sub, marquee("A 1%"));
		handle.addMarquee(sub, marquee("B"));
		List<MarqueeXML> marquees = handle.getMarquees(sub).getMarquees();
		// Moving the second marquee up gives B, A; the local list still holds A at index 0 and B
		// at index 1, so the edit below changes A and the removal takes B.
		handle.move(sub, marquees.get(1), true);
		marquees.get(0).setText("A 2%");
		handle.editMarquee(sub, marquees.get(0));
		handle.removeMarquee(sub, marquees.get(1));
		assertEquals(Arrays.asList("A 2%"), handle.getMarquees(sub).getMarquees().stream().map(MarqueeXML::getText).collect(Collectors.toList()));
		// The version written into the tag file matches the version stored on the source row.
		assertEquals(handle.read(sub.getSourceId()).getTaskVersion().getTime(), handle.getMarquees(sub).getVersion().getTime());

		// an image source keeps one file, stored as file.jpg
		Source pic = create("Pic", 1, 0);
		// Two different temp files are added, yet the image source keeps a single file entry named
		// file.jpg.
		for (String name : new String[] { "a", "b" })
			handle.addFileTag(pic, Files.write(File.createTempFile("t7up", name).toPath(), name.getBytes()).toFile());
		List<FileTagData> files = handle.queryFileTagList(pic);
		assertEquals(1, files.size());
		assertEquals("file.jpg", files.get(0).getName());
		handle.removeFileTag(pic, files.get(0));
		assertEquals(0, handle.queryFileTagList(pic).size());

		// The source is not used anywhere, so remove succeeds and deletes the tag file as well as
		// the row.
		assertFalse(handle.isUsedSource(sub));
		assertTrue(handle.remove(sub.getSourceId()));
		assertFalse(tag.exists());
		assertNull(handle.read(sub.getSourceId()));
	}

	@Test
	public void refusesDuplicateNamesUnknownTypesAndMarqueesWithoutSource() throws Exception {
		// Category 5 is stored as given, since no category row is needed for the duplicate check.
		create("Sub", 3, 5);
		Exception duplicate = assertThrows(IllegalArgumentException.class, () -> create("Sub", 3, 5));
		assertEquals(IllegalArgumentException.class, duplicate.getClass());
		// Checks the exact class and the duplicate-name message.
		assertEquals("不能存在同名标签!", duplicate.getMessage());
		// type 2 has no tag writer: the write fails on null, and the row is rolled back
		Throwable unknown = assertThrows(RuntimeException.class, () -> create("Clip", 2, 0)).getCause();
		assertEquals(NullPointerException.class, unknown.getClass());
		assertTrue(unknown.getMessage().contains("SourceHandle.initialTag"));
		// Only the first Sub is left, so the failed type 2 create kept no row.
		assertEquals(1, handle.readAll(0).size());
		// A source without ids is refused, with the message as the cause of a RuntimeException.
		assertEquals("必须从网页传入source.catId和source.sourceId", assertThrows(RuntimeException.class, () -> handle.addMarquee(new Source(), marquee("x"))).getCause().getMessage());
		Source sub = handle.readAll(0).get(0);
		// Blank text is refused directly with IllegalArgumentException.
		assertEquals("必须从网页传入文本内容为空", assertThrows(IllegalArgumentException.class, () -> handle.editMarquee(sub, marquee(" "))).getMessage());
		// the refused edit left no transaction open: the next change is seen from another thread
		handle.addMarquee(sub, marquee("y"));
		// supplyAsync runs the read on the common pool, so a change still held in an open
		// transaction on this thread would not be seen there.
		assertTrue(CompletableFuture.supplyAsync(() -> handle.read(sub.getSourceId())).get().getTaskVersion().getTime() > 0);

		// a top-level name (category 0, stored as NULL) is taken once too; both sources are listed by type
		create("Top", 3, 0);
		assertEquals("不能存在同名标签!", assertThrows(IllegalArgumentException.class, () -> create("Top", 3, 0)).getMessage());
		// Both Sub and Top are type 3, so listing by type finds two.
		assertEquals(2, handle.readTypeAll(3).size());
	}

	private Source create(String name, int type, int category) {
		Source source = new Source();
		source.setName(name);
		source.setType(type);
		source.setCatId(category);
		handle.create(source);
		return source;
	}

	private static MarqueeXML marquee(String text) {
		MarqueeXML marquee = new MarqueeXML();
		marquee.setText(text);
		return marquee;
	}
}

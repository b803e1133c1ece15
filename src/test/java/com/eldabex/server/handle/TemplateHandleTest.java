/*
 * Exercises own layout templates, their regions and their region images, plus read-only browsing
 * of system templates that the test inserts straight into the system tables. The three handles are
 * built for one customer. Regions need an existing template id, and images need both a template id
 * and a region id. setUp deletes every system row keyed by SYSTEM_ID, so later inserts with the
 * same key do not collide. The tests check how layers are renumbered, how image sequences are
 * ordered, and the messages returned for refused input.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.NameExistException;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.ImageRect;
import com.eldabex.server.model.Rect;
import com.eldabex.server.model.Template;
import com.eldabex.server.model.TemplateRectImage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Layout templates, their regions and region images. */
public class TemplateHandleTest {

	/**
	 * Serves as the system template id and also as the system file id in the inserts.
	 */
	private static final int SYSTEM_ID = 885101;

	private IUserInfo user;
	private TemplateHandle templates;
	private TemplateRectHandle rects;
	private TemplateRectImageHandle images;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		for (String table : new String[] { "tb_system_template", "tb_system_template_rect", "tb_system_template_rect_image" })
			TestSupport.execute("DELETE FROM " + table + " WHERE TMPLT_ID=?", SYSTEM_ID);
		TestSupport.execute("DELETE FROM tb_system_file WHERE FILE_ID=?", SYSTEM_ID);
		user = TestSupport.customer("t5tmpl");
		templates = new TemplateHandle(user);
		rects = new TemplateRectHandle(user);
		images = new TemplateRectImageHandle(user);
	}

	/** Manage own templates. */
	@Test
	public void managesOwnTemplatesAndRemovesTheirRegionsWithThem() throws Exception {
		int id = template("2-split");
		Template stored = templates.read(id);
		// An own template is stored with an empty creator.
		assertEquals("", stored.getCreateUser());
		assertEquals(1920, stored.getWidth());
		assertEquals(1, templates.readAll("t5 News").size());
		// Categories come back as a distinct list, here just the one used by template().
		assertEquals("[t5 News]", templates.readAllCategorys().toString());
		templates.modify(id, "3-split", "three");
		assertEquals("3-split", templates.read(id).getTempName());

		assertThrows(NameExistException.class, () -> template("3-split"));
		Template blank = new Template();
		blank.setTempName("x");
		// A category of a single space is refused, so it is checked after trimming.
		blank.setCategory(" ");
		blank.setTempDesc("");
		assertEquals("template category cannot null and cannot empty!",
				assertThrows(InnerException.class, () -> templates.create(blank)).getMessage());

		// Adds a region so the removal shows that regions are deleted along with their template.
		rect(id, "L", 0, 960, 0);
		templates.remove(id);
		assertEquals(0, templates.readAll().size());
		assertEquals(0, rects.readAll(id).size());
	}

	/** Browse system templates. */
	@Test
	public void browsesSystemTemplatesWithTheirRegionsAndImages() throws Exception {
		int id = SYSTEM_ID;
		TestSupport.execute("INSERT INTO tb_system_template(TMPLT_ID, NAME, DESCP, CATEGORY, WIDTH, HEIGHT)"
				+ " VALUES(?, 't5 sys', '', 't5 SysNews', 1920, 1080)", id);
		TestSupport.execute("INSERT INTO tb_system_template_rect(TMPLT_ID, RECT_ID, NAME, DESCP, LAYER, TYPE, WIDTH, HEIGHT, DETAIL)"
				+ " VALUES(?, 1, 'L', '', 1, 1, 960, 1080, '')", id);
		// The region image takes its name from this file row, so the row must exist with the same
		// id.
		TestSupport.execute("INSERT INTO tb_system_file(FILE_ID, NAME, TYPE, CHECK_STATE) VALUES(?, 'bg.jpg', 0, 1)", id);
		TestSupport.execute("INSERT INTO tb_system_template_rect_image(TMPLT_ID, RECT_ID, IMAGE_ID, SEQ, FILE_ID)"
				+ " VALUES(?, 1, 1, 1, ?)", id, id);

		assertEquals("t5 sys", templates.readAllSystem("t5 SysNews").get(0).getTempName());
		assertEquals(1080, templates.readSystem(id).getHeight());
		assertTrue(templates.readAllCategorysSystem().contains("t5 SysNews"));
		List<Rect> list = rects.readAllSystem(id);
		// A system region with TYPE 1 is read as an ImageRect.
		assertTrue(list.size() == 1 && list.get(0) instanceof ImageRect);
		assertEquals("bg.jpg", images.readAllSystem(id, 1).get(0).getFileName());
		// A null category is refused when browsing system templates.
		assertEquals("invalid category!", assertThrows(IllegalArgumentException.class, () -> templates.readAllSystem((String) null)).getMessage());
	}

	/** Lay out regions in a template. */
	@Test
	public void laysOutRegionsKeepingLayersInOrder() throws Exception {
		int id = template("2-split");
		int left = rect(id, "L", 0, 960, 0);
		int right = rect(id, "R", 960, 960, 1);
		// The region created at layer 1 takes layer 1 and pushes the earlier region from 1 up to
		// 2, so layers form a gap-free sequence starting at 1.
		assertEquals(1, rects.read(id, right).getLayer());
		assertEquals(2, rects.read(id, left).getLayer());

		Rect moved = rects.read(id, right);
		// Layer 5 is beyond the two regions, so the region ends up at the top, layer 2, and the
		// left region drops to 1.
		moved.setLayer(5);
		rects.modify(moved);
		assertEquals(2, rects.read(id, right).getLayer());
		assertEquals(1, rects.read(id, left).getLayer());
		// Removing a region closes the gap, so the right region goes back to layer 1.
		rects.remove(id, left);
		assertEquals(1, rects.read(id, right).getLayer());

		// A width of 0 is refused outright. x 1000 plus width 960 gives 1960, past the template's
		// width of 1920, and fails with a different message.
		assertEquals("invalid rect size!", assertThrows(IllegalArgumentException.class, () -> rect(id, "Z", 0, 0, 0)).getMessage());
		assertEquals("rect size is invalid!", assertThrows(IllegalArgumentException.class, () -> rect(id, "Z", 1000, 960, 0)).getMessage());
	}

	/** Place images in a template region. */
	@Test
	public void placesOwnAndSystemImagesInARegionInSequence() throws Exception {
		int id = template("2-split");
		int rect = rect(id, "L", 0, 960, 0);
		com.eldabex.server.model.File upload = TestSupport.file(user, "a.png", 0, false);
		long unchecked = upload.getFileId();
		// The uploaded file is refused until FileHandle.check approves it.
		assertEquals("file[" + unchecked + "] not available!", assertThrows(IllegalArgumentException.class, () -> image(id, rect, unchecked, 0, 0, 0)).getMessage());
		long own = new FileHandle(user).check(upload).getFileId();
		TestSupport.execute("INSERT INTO tb_system_file(FILE_ID, NAME, TYPE, CHECK_STATE) VALUES(?, 'bg.jpg', 0, 1)", SYSTEM_ID);

		// A sequence of 0 is stored as 1.
		TemplateRectImage first = image(id, rect, own, 0, 0, 0);
		assertEquals(1, first.getSeq());
		// Placing at seq 1 puts the system image first and moves the existing own image to seq 2,
		// as the readAll order shows.
		TemplateRectImage system = image(id, rect, SYSTEM_ID, 1, 0, 0);
		List<TemplateRectImage> list = images.readAll(id, rect);
		assertEquals("bg.jpg,a.png", list.get(0).getFileName() + "," + list.get(1).getFileName());
		assertEquals(2, list.get(1).getSeq());

		// Swap style 13 and scale style 4 are each refused with their own message.
		assertEquals("invalid swap style!", assertThrows(IllegalArgumentException.class, () -> image(id, rect, own, 0, 13, 0)).getMessage());
		assertEquals("invalid scale style!", assertThrows(IllegalArgumentException.class, () -> image(id, rect, own, 0, 0, 4)).getMessage());

		// a system image is read, changed to and removed as an own one is
		assertEquals("bg.jpg", images.read(id, rect, system.getImageId()).getFileName());
		// Switching an own image to the system file makes its name come from tb_system_file.
		first.setFileId(SYSTEM_ID);
		assertTrue(images.modify(first));
		assertEquals("bg.jpg", images.read(id, rect, first.getImageId()).getFileName());
		images.remove(id, rect, system.getImageId());
		assertEquals(1, images.readAll(id, rect).size());
	}

	private int template(String name) throws Exception {
		Template template = new Template();
		template.setTempName(name);
		template.setCategory("t5 News");
		template.setTempDesc("");
		template.setWidth(1920);
		template.setHeight(1080);
		templates.create(template);
		return template.getTempId();
	}

	private int rect(int template, String name, int x, int width, int layer) throws Exception {
		ImageRect rect = new ImageRect();
		rect.setTemplateId(template);
		rect.setRectName(name);
		rect.setDescription("");
		rect.setPosX(x);
		rect.setWidth(width);
		rect.setHeight(1080);
		rect.setLayer(layer);
		rects.create(rect);
		return rect.getRectId();
	}

	private TemplateRectImage image(int template, int rect, long file, int seq, int swap, int scale) throws Exception {
		TemplateRectImage image = new TemplateRectImage();
		image.setTempId(template);
		image.setRectId(rect);
		image.setFileId(file);
		image.setSeq(seq);
		image.setSwapStyle(swap);
		image.setScaleStyle(scale);
		images.create(image);
		return image;
	}
}

/*
 * Draws subtitle text into image files with TextImageUtils.drawText, ImageAddText and
 * ImageAddWordMore, then reads the files back with ImageIO to check their pixel sizes. It also
 * checks the elements appended to a shared DOM element and the file records collected in the files
 * list. setUp gives each test a new Storage, the text folder path of task 52 and an empty textrect
 * element. draw sizes a rect, sets the font and starts numbering at file id 100, returning the
 * next free id.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.Storage;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.FontRect;
import com.eldabex.server.model.MLStaticTRect;
import com.eldabex.server.model.RectText;
import com.eldabex.server.model.SLScrollTRect;
import com.eldabex.server.model.SLStaticTRect;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/** Render subtitle text into images. No rows are used. */
public class TextImageUtilsTest {

	/**
	 * The same font name is used to draw and, in the multi-line check, to measure a row's height
	 * with Swing font metrics.
	 */
	private static final String FONT = "DejaVu Sans";
	private Storage storage;
	private String dir;
	private Element elem;
	private List<com.eldabex.server.model.File> files = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		storage = new Storage(9);
		// Task 52 is the task id draw sets on every RectText, so the images it writes are read
		// back from this folder.
		dir = storage.getProgramTextFileDic(52);
		// The draw calls append their image records as children of this element, so the counts of
		// image elements below start from zero here.
		elem = com.eldabex.server.utils.DomUtils.parseXmlString("<textrect/>").getDocumentElement();
	}

	/**
	 * Returns the id after the last file written, so with start 100 a single image gives 101.
	 */
	private long draw(FontRect rect, int width, int height, String text) {
		rect.setWidth(width);
		rect.setHeight(height);
		rect.setFontName(FONT);
		RectText rectText = new RectText();
		rectText.setTaskId(52);
		rectText.setText(text);
		return TextImageUtils.drawText(rect, rectText, elem, storage, 100, files);
	}

	/** Reads an image of the text folder, checking it holds more than one colour. */
	private BufferedImage image(Object id) throws Exception {
		// Files are named by their id alone, so the path is the folder string followed by the id.
		BufferedImage image = ImageIO.read(new File(dir + id));
		// Each pixel is compared with the top-left one and the first difference returns the image,
		// so a single-colour image with nothing drawn fails.
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) != image.getRGB(0, 0))
					return image;
		throw new AssertionError("image " + id + " is blank");
	}

	@Test
	public void drawsAStaticSubtitleLineIntoAnImageOfTheRegionSize() throws Exception {
		// A short line in a 200 by 40 region makes one image, file 100, and the returned next id
		// is 101.
		assertEquals(101, draw(new SLStaticTRect(), 200, 40, "Hello"));
		BufferedImage image = image(100);
		assertEquals(200, image.getWidth());
		assertEquals(40, image.getHeight());
		assertEquals("100", ((Element) elem.getElementsByTagName("image").item(0)).getAttribute("file"));
		// The file record's size must equal the bytes on disk, and its checksum must equal
		// storage.getFileCode for the same path and id.
		assertEquals(new File(dir + 100).length(), files.get(0).getSize());
		assertEquals(storage.getFileCode(dir + 100, 100), files.get(0).getCheckSum());
	}

	@Test
	public void splitsScrollingAndMultiLineTextIntoImagesAndChecksTheHeight() throws Exception {
		// a scrolling line is cut into images at most 1920 wide, each as high as the region
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 100; i++)
			longText.append("Scrolling text ");
		// One hundred copies of a 15-character phrase make 1500 characters, so the line needs more
		// than one image and end exceeds 101.
		long end = draw(new SLScrollTRect(), 300, 40, longText.toString());
		assertTrue(end > 101);
		// The first piece is 1920 wide, not the region's 300.
		assertEquals(1920, image(100).getWidth());
		for (long id = 100; id < end; id++)
			assertEquals(40, image(id).getHeight());
		// There is one image element for each id from 100 up to end minus one.
		assertEquals(end - 100, elem.getElementsByTagName("image").getLength());
		// multi-line text keeps the region's width, one row per line
		elem = com.eldabex.server.utils.DomUtils.parseXmlString("<textrect/>").getDocumentElement();
		MLStaticTRect multi = new MLStaticTRect();
		multi.setFontSize(20);
		assertEquals(101, draw(multi, 300, 100, "line one\nline two"));
		int row = new javax.swing.JLabel().getFontMetrics(new java.awt.Font(FONT, 0, 20)).getHeight();
		assertEquals(300, image(100).getWidth());
		// Two lines give an image two rows high, not the region's 100.
		assertEquals(2 * row, image(100).getHeight());
		// A height of 0 is refused, and the message is compared character for character.
		assertEquals("invalid heitht",
				assertThrows(IllegalArgumentException.class, () -> TextImageUtils.getSuitableFontSize(0, FONT)).getMessage());
	}

	@Test
	public void drawsWordsAndPagesWithImageAddTextAndImageAddWordMore() throws Exception {
		ImageAddText word = new ImageAddText(storage, dir, "", 120, 30, FONT, 30, Color.WHITE, elem, "today");
		// Drawing from id 5 yields one file and moves the end id to 6; the last constructor
		// argument, "today", becomes the tag name of the element that records file 5.
		assertEquals(1, word.drawWord(5, 0, new StringBuffer("Mon"), "png", ImageAddText.TotalLength("Mon")).size());
		assertEquals(6, word.getEndID());
		assertEquals("5", ((Element) elem.getElementsByTagName("today").item(0)).getAttribute("file"));
		assertEquals(120, image(5).getWidth());
		assertEquals(30, image(5).getHeight());
		// a glyph image is drawn once, an existing one is kept
		for (int width : new int[] {150, 10})
			new ImageAddText(storage, dir + "A", "A", width, 240, FONT, 200, Color.WHITE, null, " ")
					.drawFont(new StringBuffer("A"), "png");
		// The second pass, 10 wide, finds file A already there and leaves it, so the width stays
		// 150.
		assertEquals(150, image("A").getWidth());
		// pages 1920 high, lines broken at '\n' and at the width, the last page cropped
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < 100; i++)
			lines.append("line ").append(i).append('\n');
		ImageAddWordMore more = new ImageAddWordMore(storage, dir, "", 300, 0, FONT, 20, Color.WHITE, Color.BLUE, 15, elem);
		// Pages are numbered from id 7, so the end id is 7 plus the page count.
		List<com.eldabex.server.model.File> pages = more.stringToPic(lines.toString(), 300, 7);
		assertEquals(7 + pages.size(), more.getEndID());
		assertTrue(pages.size() > 1);
		assertEquals(1920, image(7).getHeight());
		assertEquals(300, image(7).getWidth());
		assertTrue(image(more.getEndID() - 1).getHeight() < 1920);
		assertEquals(pages.size(), elem.getElementsByTagName("image").getLength());
		// a line whose baseline is the page's last row goes on at the top of the next page
		StringBuilder cut = new StringBuilder();
		// Seventy-nine short lines come before "gggg", so the cut falls where the two-page check
		// below needs it.
		for (int i = 1; i < 80; i++)
			cut.append("x\n");
		assertEquals(2, more.stringToPic(cut.append("gggg\nx").toString(), 300, 30).size());
		BufferedImage next = image(31);
		boolean continued = false;
		// Blue is treated as the page background here: any other colour in the top four rows of
		// page 31 shows the cut line carried over.
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 300; x++)
				continued |= next.getRGB(x, y) != Color.BLUE.getRGB();
		assertTrue(continued);
	}
}

package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.Storage;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.Category;
import com.eldabex.server.model.CombinFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The media library (upload, approval, editing, deletion, the dustbin and use by tasks), with files made by the test and the real ffmpeg and ImageMagick. */
public class FileHandleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private IUserInfo user;
	private FileHandle files;
	private Storage storage;

	/**
	 * TestSupport.customer drops any earlier t5file customer, so each test starts with an empty
	 * media library.
	 */
	@Before
	public void setUp() throws Exception {
		user = TestSupport.customer("t5file");
		files = new FileHandle(user);
		storage = new Storage(user.getCstmId());
	}

	/** Upload a media file. */
	@Test
	public void uploadsMediaWithSizeChecksumThumbnailAndVideoPreviews() throws Exception {
		File png = image("a.png", 640, 480);
		long size = png.length();
		// Type 0 is an image; the padded name comes back trimmed.
		com.eldabex.server.model.File file = files.upload(png.getPath(), " a.png ", "", 0, 0, "");
		long id = file.getFileId();
		String todo = storage.getTodoFilePath(id);
		assertEquals("a.png", file.getFileName());
		assertEquals(0, file.getType());
		assertEquals(0, file.getCheckState());
		assertEquals(size, file.getSize());
		assertEquals(storage.getFileCode(todo, id), file.getCheckSum());
		assertTrue(file.getCheckSum() != 0 && new File(todo).isFile() && !png.exists());
		// 640x480 gives a 160x120 thumbnail, a quarter of each side.
		assertSize(160, 120, storage.getThumbnailPath(id));

		file = files.upload(video().getPath(), "v.mp4", "", 0, 1, "");
		// Each preview path asked for with a count of 5 must hold a 352x240 frame.
		for (String frame : storage.getVideoPreviewPathes(file.getFileId(), 5))
			assertSize(352, 240, frame);
		// 160x109 matches the 352x240 frames scaled to width 160: 240 × 160 / 352 ≈ 109.1.
		assertSize(160, 109, storage.getThumbnailPath(file.getFileId()));

		String path = image("b.png", 10, 10).getPath();
		// Type 7, a blank name and a category this customer lacks are each refused, so only the
		// two earlier uploads are listed.
		assertEquals("invalid file type!", assertThrows(IllegalArgumentException.class, () -> files.upload(path, "b.png", "", 0, 7, "")).getMessage());
		assertEquals("file name cannot null or empty!", assertThrows(IllegalArgumentException.class, () -> files.upload(path, " ", "", 0, 0, "")).getMessage());
		assertEquals("category[5] not exists!", assertThrows(IllegalArgumentException.class, () -> files.upload(path, "b.png", "", 5, 0, "")).getMessage());
		assertEquals(2, files.readAll().size());
	}

	/** Upload a PDF and split it into page images. */
	@Test
	public void splitsAPdfIntoPageImagesScalingOversizedPages() throws Exception {
		// With the extra last argument 1, the upload keeps the PDF at its pdf path and records 3
		// segments, one per page.
		com.eldabex.server.model.File file = files.upload(pdf().getPath(), "doc.pdf", "d", 0, 0, "", 1);
		long id = file.getFileId();
		assertEquals(3, file.getSegmentNum());
		assertTrue(new File(storage.getPdfPath(id)).isFile());
		List<CombinFile> pages = new CombinFileHandle(user).readAll(id);
		// Sorting by segment id puts page i at index i, since the page index sits in the low 12
		// bits under a shared file id.
		pages.sort(Comparator.comparingLong(CombinFile::getSegmentId));
		assertEquals(3, pages.size());
		for (int i = 0; i < 3; i++) {
			CombinFile page = pages.get(i);
			File image = new File(storage.getTodoFilePath(id), String.format("%016X", (id << 12) + i));
			// the file id above the page index, with no bit of either lost
			assertEquals(id + ":" + i, (page.getSegmentId() >> 12) + ":" + (page.getSegmentId() & 0xFFF));
			assertEquals("doc.pdf" + i, page.getFileName());
			assertEquals(image.length(), page.getSize());
			// Only page 0 is wider than 4000: its height becomes 300 × 4000 / 4200 ≈ 285.7, stored
			// as 285, while the other pages keep their size.
			if (i == 0)
				assertSize(4000, 285, image.getPath()); // 4200x300 scaled to fit 4000
			else
				assertSize(300, 200, image.getPath());
		}
		assertTrue(new File(storage.getThumbnailPath(id)).isFile());
		assertEquals("invalid file id!", assertThrows(IllegalArgumentException.class, () -> new CombinFileHandle(user).readAll(0)).getMessage());
	}

	/** Approve ("check") an uploaded file. */
	@Test
	public void approvesAnUploadMovingItOrScalingItToTheFinalPath() throws Exception {
		File jpg = image("c.jpg", 320, 240);
		long size = jpg.length();
		com.eldabex.server.model.File file = files.upload(jpg.getPath(), "c.jpg", "", 0, 0, "");
		long id = file.getFileId();
		// Changing the extension makes check refuse, whereas a new base name with the same
		// extension is accepted.
		file.setFileName("c.png");
		assertEquals("extension cannot modify!", assertThrows(IllegalArgumentException.class, () -> files.check(file)).getMessage());
		file.setFileName("d.jpg");
		com.eldabex.server.model.File checked = files.check(file);
		assertEquals("d.jpg", checked.getFileName());
		assertEquals(1, checked.getCheckState());
		assertEquals("admin", checked.getCheckUser());
		assertNotNull(checked.getCheckTime());
		assertEquals(size, new File(storage.getFilePath(id)).length());
		assertFalse(new File(storage.getTodoFilePath(id)).exists());
		// Checking again is refused, since the state is no longer 0.
		assertEquals("[" + id + "] invalid check state!", assertThrows(IllegalArgumentException.class, () -> files.check(file)).getMessage());

		// At 4100 wide it exceeds 4000, so check scales it to 4000x97 (100 × 4000 / 4100 ≈ 97.6)
		// and records the new size and checksum.
		com.eldabex.server.model.File big = files.upload(image("e.png", 4100, 100).getPath(), "e.png", "", 0, 0, "");
		checked = files.check(big);
		String path = storage.getFilePath(big.getFileId());
		assertSize(4000, 97, path);
		assertEquals(new File(path).length(), checked.getSize());
		// Here the expected checksum uses id 0, unlike the upload's, which used the file id.
		assertEquals(storage.getFileCode(path, 0), checked.getCheckSum());
	}

	/** Browse and edit file information. */
	@Test
	public void editsFileInformationKeepingWhatUploadStored() throws Exception {
		Category category = new Category();
		category.setCategoryName("t5 ads");
		category.setDescription("");
		new CategoryHandle(user).create(category);
		com.eldabex.server.model.File file = files.upload(image("a.png", 20, 20).getPath(), "a.png", "", 0, 0, "");
		long size = file.getSize();
		file.setFileName("b.png");
		file.setDescription("new");
		file.setVender("acme");
		file.setCategoryId(category.getCategoryId());
		// Type, size and check state are changed too, but modify keeps the stored values, as the
		// asserts show.
		file.setType(1);
		file.setSize(1);
		file.setCheckState(1);
		com.eldabex.server.model.File stored = files.modify(file);
		assertEquals("b.png", stored.getFileName());
		assertEquals("new", stored.getDescription());
		assertEquals("acme", stored.getVender());
		assertEquals("t5 ads", stored.getCategoryName());
		assertEquals(0, stored.getType());
		assertEquals(size, stored.getSize());
		assertEquals(0, stored.getCheckState());
		// readExport, a static look-up by file id alone, sees the new name.
		assertEquals("b.png", FileHandle.readExport(file.getFileId()).getFileName());

		file.setFileName("b.gif");
		assertEquals("extension cannot modify!", assertThrows(IllegalArgumentException.class, () -> files.modify(file)).getMessage());
		file.setFileName(" ");
		assertEquals("file name cannot null or empty!", assertThrows(IllegalArgumentException.class, () -> files.modify(file)).getMessage());
	}

	/** Delete a file. */
	@Test
	public void deletesUncheckedFilesOutrightAndChecksFilesIntoTheDustbin() throws Exception {
		long video = files.upload(video().getPath(), "v.mp4", "", 0, 1, "").getFileId();
		files.remove(video);
		assertNull(files.read(video));
		assertFalse(new File(storage.getTodoFilePath(video)).exists());
		assertFalse(new File(storage.getThumbnailPath(video)).exists());
		assertFalse(new File(storage.getVideoPreviewDirectory(video)).exists());

		// A checked file: removal moves its record into the dustbin, and the file at its final
		// path stays.
		long id = TestSupport.file(user, "f.png", 0, true).getFileId();
		files.remove(id);
		assertNull(files.read(id));
		assertEquals("f.png", FileHandle.readDustbin(user.getCstmId(), id).getFileName());
		assertTrue(new File(storage.getFilePath(id)).isFile());
		assertEquals("Invalid file id!", assertThrows(IllegalArgumentException.class, () -> files.remove(0)).getMessage());
	}

	/** Restore or purge the dustbin. */
	@Test
	public void restoresOrPurgesTheDustbin() throws Exception {
		int cstm = user.getCstmId();
		long id = TestSupport.file(user, "f.png", 0, true).getFileId();
		files.remove(id);
		// Restoring empties the dustbin entry and brings the record back with check state 1.
		FileHandle.dustbinRestore(cstm, id);
		assertNull(FileHandle.readDustbin(cstm, id));
		assertEquals(1, files.read(id).getCheckState());

		files.remove(id);
		// Purging the dustbin entry also deletes the final file and its thumbnail.
		FileHandle.removeDustbin(cstm, id);
		assertNull(FileHandle.readDustbin(cstm, id));
		assertFalse(new File(storage.getFilePath(id)).exists());
		assertFalse(new File(storage.getThumbnailPath(id)).exists());

		// a PDF: its page folder moves on check, and a purge removes it with the PDF
		com.eldabex.server.model.File doc = files.upload(pdf().getPath(), "doc.pdf", "", 0, 0, "", 1);
		long docId = files.check(doc).getFileId();
		// After check the final path is a folder holding the three page images.
		assertEquals(3, new File(storage.getFilePath(docId)).list().length);
		files.remove(docId);
		FileHandle.removeDustbin(cstm, docId);
		assertFalse(new File(storage.getFilePath(docId)).exists());
		assertFalse(new File(storage.getPdfPath(docId)).exists());
		assertEquals("invalid customer id!", assertThrows(IllegalArgumentException.class, () -> FileHandle.dustbinRestore(0, id)).getMessage());
	}

	/** Is a file in use by any task? */
	@Test
	public void tellsWhetherATaskUsesAFile() throws Exception {
		long id = TestSupport.file(user, "f.png", 0, true).getFileId();
		assertFalse(files.fileUsed(id));
		int cstm = user.getCstmId();
		// A demand task and one rect content row naming the file, inserted directly, are enough
		// for both fileUsed and getTaskCurrentFiles to find it.
		TestSupport.execute("INSERT INTO tb_demand_task(CSTM_ID, TASK_ID, NAME) VALUES(?, 885001, 't5 task')", cstm);
		TestSupport.execute("INSERT INTO tb_demand_rect_content(CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, CONTENT_ID, CONTENT_TYPE, FILE_ID)"
				+ " VALUES(?, 885001, 1, 1, 1, 1, ?)", cstm, id);
		assertTrue(files.fileUsed(id));
		List<com.eldabex.server.model.File> used = new DemandTaskHandle(user).getTaskCurrentFiles(885001);
		assertEquals(1, used.size());
		assertEquals(id, used.get(0).getFileId());
		assertEquals("Invalid file id!", assertThrows(IllegalArgumentException.class, () -> files.fileUsed(0)).getMessage());
		assertEquals("Invalid task id!", assertThrows(IllegalArgumentException.class, () -> new DemandTaskHandle(user).getTaskCurrentFiles(0)).getMessage());
	}

	/**
	 * An orange fill with a blue oval, written in the format named by the extension after the last
	 * dot, such as png or jpg.
	 */
	private File image(String name, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLUE);
		g.fillOval(width / 4, height / 4, width / 2, height / 2);
		g.dispose();
		File file = folder.newFile(name);
		ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
		return file;
	}

	/**
	 * One second of ffmpeg's test pattern at 320x240 and 10 frames a second, MPEG-4 encoded.
	 */
	private File video() throws Exception {
		File file = new File(folder.getRoot(), "v.mp4");
		run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=320x240:rate=10",
				"-c:v", "mpeg4", file.getPath());
		return file;
	}

	/** Three pages: 4200x300, then two of 300x200. */
	private File pdf() throws Exception {
		// Three pages from convert: a white 4200x300, then a red and a blue 300x200, at 150 dpi.
		File file = new File(folder.getRoot(), "doc.pdf");
		run("convert", "-density", "150", "-size", "4200x300", "xc:white", "-size", "300x200", "xc:red", "xc:blue",
				file.getPath());
		return file;
	}

	private static void run(String... command) throws Exception {
		// The tool's output goes to the test's console, and any exit code but 0 fails the test.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	private static void assertSize(int width, int height, String path) throws Exception {
		BufferedImage image = ImageIO.read(new File(path));
		assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
	}
}

package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J03 Inspect an update package file. */
public class PackageFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsVersionAndChecksBodyCrc() throws Exception {
		byte[] body = "firmware body".getBytes("UTF-8");
		File good = TestSupport.packageFile(folder.newFile("good.pkg"), "2.1.0", body, true);
		File bad = TestSupport.packageFile(folder.newFile("bad.pkg"), "2.1.0", body, false);

		assertEquals("2.1.0", PackageFile.getVersion(good.getPath()));
		assertTrue(PackageFile.checkBodyCRC(good.getPath()));
		assertFalse(PackageFile.checkBodyCRC(bad.getPath()));
	}

	@Test
	public void missingOrShortFileIsRefused() throws Exception {
		String missing = new File(folder.getRoot(), "none.pkg").getPath();
		try {
			PackageFile.getVersion(missing);
			throw new AssertionError("missing file read");
		} catch (IllegalArgumentException ex) {
			assertEquals("cannot find file: " + missing, ex.getMessage());
		}
		File small = folder.newFile("small.pkg");
		Files.write(small.toPath(), new byte[10]);
		try {
			PackageFile.checkBodyCRC(small.getPath());
			throw new AssertionError("short file read");
		} catch (RuntimeException ex) {
			assertTrue(ex.getMessage().startsWith("Invalid tar file, size too small"));
		}
	}
}

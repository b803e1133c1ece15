/*
 * Reads an update package file: its version from the header and whether the body matches the
 * stored CRC. Packages are built in a temporary folder through TestSupport.packageFile, whose last
 * argument sets whether the written CRC is valid. A missing file or one too small to hold a tar
 * header is refused with an exception.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Inspect an update package file. */
public class PackageFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsVersionAndChecksBodyCrc() throws Exception {
		byte[] body = "firmware body".getBytes("UTF-8");
		// Same version and body as the next file; only the CRC flag differs, so the outcome of
		// checkBodyCRC comes from the checksum alone.
		File good = TestSupport.packageFile(folder.newFile("good.pkg"), "2.1.0", body, true);
		File bad = TestSupport.packageFile(folder.newFile("bad.pkg"), "2.1.0", body, false);

		// The version comes from the header, whatever the file's own name.
		assertEquals("2.1.0", PackageFile.getVersion(good.getPath()));
		assertTrue(PackageFile.checkBodyCRC(good.getPath()));
		assertFalse(PackageFile.checkBodyCRC(bad.getPath()));
	}

	@Test
	public void missingOrShortFileIsRefused() throws Exception {
		String missing = new File(folder.getRoot(), "none.pkg").getPath();
		// The message carries the full path that was asked for.
		assertEquals("cannot find file: " + missing,
				assertThrows(IllegalArgumentException.class, () -> PackageFile.getVersion(missing)).getMessage());
		File small = folder.newFile("small.pkg");
		// Ten zero bytes are too few for a tar header, so checkBodyCRC fails before computing any
		// checksum.
		Files.write(small.toPath(), new byte[10]);
		assertTrue(assertThrows(RuntimeException.class, () -> PackageFile.checkBodyCRC(small.getPath())).getMessage()
				.startsWith("Invalid tar file, size too small"));
	}
}

/*
 * Uploads an app package built by TestSupport.packageFile as the system administrator, then checks
 * the stored record and file. It also shows that a terminal row assigning the version blocks
 * removal until that row is deleted. clear runs before and after each test, so the version and
 * device rows start and end absent.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.Storage;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.App;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Manage app packages. */
public class AppHandleTest {

	private static final String VERSION = "t3-2.1.0";
	private static final long DEV = 3000101L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	@After
	public void clear() {
		TestSupport.start();
		TestSupport.execute("DELETE FROM tb_terminal WHERE DEV_ID=?", DEV);
		TestSupport.execute("DELETE FROM tb_app WHERE VERSION=?", VERSION);
	}

	@Test
	public void uploadsAnAppPackageAndRefusesRemovingAVersionInUse() throws Exception {
		AppHandle handle = new AppHandle(TestSupport.admin());
		File file = TestSupport.packageFile(folder.newFile("p.pkg"), VERSION, new byte[100], true);
		// A blank name is refused with IllegalArgumentException before anything is stored.
		assertEquals("app name cannot null!",
				assertThrows(IllegalArgumentException.class, () -> handle.upload(file.getPath(), " ", "")).getMessage());
		assertTrue(handle.upload(file.getPath(), "t3 Player", ""));

		App app = AppHandle.read(VERSION);
		assertEquals("t3 Player", app.getAppName());
		// 180 is the whole package: the 80 header bytes plus the 100-byte body.
		assertEquals(180, app.getSize());
		assertEquals(0L, app.getCheckSum());
		assertEquals(TestSupport.ADMIN_NAME, app.getImportUser());
		// Once uploaded, the source file is gone and the package sits under its version's app
		// path.
		assertFalse(file.exists());
		assertTrue(new File(Storage.getAppPath(VERSION)).isFile());

		TestSupport.execute("INSERT INTO tb_terminal(DEV_ID, CSTM_ID, ASSIGN_APP) VALUES(?, 1, ?)", DEV, VERSION);
		assertTrue(handle.appUsed(VERSION));
		// While a terminal assigns this version, remove throws a RuntimeException whose cause
		// carries this message.
		assertEquals("app[" + VERSION + "] is used by terminal!",
				assertThrows(RuntimeException.class, () -> handle.remove(VERSION)).getCause().getMessage());
		TestSupport.execute("DELETE FROM tb_terminal WHERE DEV_ID=?", DEV);
		assertTrue(handle.remove(VERSION));
		assertNull(AppHandle.read(VERSION));
		assertFalse(new File(Storage.getAppPath(VERSION)).exists());
	}
}

/*
 * Checks that a kernel package is stored, renamed, and removed by an administrator. The kernel's
 * version read from the package file is its key, and the handle also writes the file to its
 * storage path. A kernel cannot be removed while any terminal row assigns it, and once removed
 * both the row and the file are gone.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.Storage;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.Kernel;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Manage kernel (firmware) packages. */
public class KernelHandleTest {

	/**
	 * The version written into the test package, used as the kernel's key in tb_kernel.
	 */
	private static final String VERSION = "t3-5.0";
	/**
	 * Device id of the temporary terminal row that assigns the kernel.
	 */
	private static final long DEV = 3000201L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs both before and after each test, so rows left by an earlier failed run do not break the
	 * next one.
	 */
	@Before
	@After
	public void clear() {
		TestSupport.start();
		TestSupport.execute("DELETE FROM tb_terminal WHERE DEV_ID=?", DEV);
		TestSupport.execute("DELETE FROM tb_kernel WHERE VERSION=?", VERSION);
	}

	@Test
	public void uploadsRenamesAndRemovesAKernelPackageNotInUse() throws Exception {
		KernelHandle handle = new KernelHandle(TestSupport.admin());
		// A package with a 20-byte body and a valid checksum, built in a folder that is deleted
		// after the test.
		File file = TestSupport.packageFile(folder.newFile("k.pkg"), VERSION, new byte[20], true);
		assertEquals("kernel name cannot null!",
				assertThrows(IllegalArgumentException.class, () -> handle.upload(file.getPath(), null, "")).getMessage());
		assertTrue(handle.upload(file.getPath(), "t3 Kernel 5", ""));
		// The stored size, 100, is not the 20-byte body length, so it counts more than the body.
		assertEquals(100, KernelHandle.read(VERSION).getSize());
		// exist matches on the version, not on the name, as the next assert shows.
		assertTrue(handle.exist(VERSION));
		assertFalse(handle.exist("t3 Kernel 5"));
		assertTrue(new File(Storage.getKernelPath(VERSION)).isFile());

		Kernel kernel = new Kernel();
		kernel.setKernelVersion(VERSION);
		kernel.setKernelName("t3 Kernel 5.0");
		kernel.setDescription("renamed");
		// modify finds the kernel by version and changes only its name and description.
		handle.modify(kernel);
		assertEquals("t3 Kernel 5.0", KernelHandle.read(VERSION).getKernelName());

		// A terminal row that assigns this kernel, for customer 1.
		TestSupport.execute("INSERT INTO tb_terminal(DEV_ID, CSTM_ID, ASSIGN_KERNEL) VALUES(?, 1, ?)", DEV, VERSION);
		assertEquals("kernel[" + VERSION + "] is used by terminal!",
				assertThrows(RuntimeException.class, () -> handle.remove(VERSION)).getCause().getMessage());
		TestSupport.execute("DELETE FROM tb_terminal WHERE DEV_ID=?", DEV);
		// With the terminal row gone the same remove succeeds.
		assertTrue(handle.remove(VERSION));
		assertNull(KernelHandle.read(VERSION));
		// Removing the kernel also deletes its file.
		assertFalse(new File(Storage.getKernelPath(VERSION)).exists());
	}
}

package com.eldabex.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.zip.CRC32;

/**
 * Where files live on disk. Everything sits under one root folder, the setting "storage.root":
 * <pre>
 * root/app/&lt;version&gt;                     app packages
 * root/kernel/&lt;version&gt;                  kernel packages
 * root/font/&lt;font&gt;/0xNNNN              glyph images (written by PlayXml)
 * root/dynamic/&lt;id&gt;/                   built-in tags (written by SystemSourceHandle)
 * root/customer/&lt;cstmId&gt;/              one customer's base:
 *     dynamic/&lt;id&gt;/dynamic.xml         custom tags
 *     todo/&lt;ID&gt;                        uploaded media waiting for the check
 *     file/&lt;ID&gt;                        checked media
 *     pdf/&lt;ID&gt;.pdf                     a PDF whose pages are todo/&lt;ID&gt;/ (later file/&lt;ID&gt;/)
 *     thumbnail/&lt;ID&gt;                   160-px thumbnails
 *     preview/&lt;ID&gt;/&lt;n&gt;.jpg            video preview frames
 *     task/&lt;taskId&gt;/tasklist.xml, filelist.xml, programlist.xml, strategylist.xml
 *     task/&lt;taskId&gt;/text/               text images of the play list
 *     task/&lt;taskId&gt;/tts/                speech MP3s
 * </pre>
 * &lt;ID&gt; is the file id as 16 upper-case hex digits, the naming FileHandle gives PDF pages.
 * Folder paths that callers append names to end with a separator.
 */
public class Storage {

	private final int cstmId;

	public Storage(int cstmId) {
		this.cstmId = cstmId;
	}

	/** The root folder, ending with a separator. */
	public static String getWorkRootPath() {
		return new File(Settings.get("storage.root").trim()).getAbsolutePath() + File.separatorChar;
	}

	public static String getAppPath(String version) {
		return getWorkRootPath() + "app" + File.separatorChar + version;
	}

	public static String getKernelPath(String version) {
		return getWorkRootPath() + "kernel" + File.separatorChar + version;
	}

	/** The customer's base folder, ending with a separator. */
	public static String getCstmBase(int cstmId) {
		return getWorkRootPath() + "customer" + File.separatorChar + cstmId + File.separatorChar;
	}

	public String getTodoFilePath(long fileId) {
		return getCstmBase(cstmId) + "todo" + File.separatorChar + fileName(fileId);
	}

	public String getFilePath(long fileId) {
		return getCstmBase(cstmId) + "file" + File.separatorChar + fileName(fileId);
	}

	public String getPdfPath(long fileId) {
		return getCstmBase(cstmId) + "pdf" + File.separatorChar + fileName(fileId) + ".pdf";
	}

	public String getThumbnailPath(long fileId) {
		return getCstmBase(cstmId) + "thumbnail" + File.separatorChar + fileName(fileId);
	}

	public String getVideoPreviewDirectory(long fileId) {
		return getCstmBase(cstmId) + "preview" + File.separatorChar + fileName(fileId);
	}

	/** count frame paths 0.jpg, 1.jpg... in the file's preview folder. */
	public String[] getVideoPreviewPathes(long fileId, int count) {
		File dir = new File(getVideoPreviewDirectory(fileId));
		String[] pathes = new String[count];
		for (int i = 0; i < pathes.length; i++)
			pathes[i] = dir.getAbsolutePath() + File.separatorChar + i + ".jpg";
		return pathes;
	}

	public String getTaskListPath(int taskId) {
		return getTaskDirectory(taskId) + "tasklist.xml";
	}

	public String getFileListPath(int taskId) {
		return getTaskDirectory(taskId) + "filelist.xml";
	}

	public String getProgramListPath(int taskId) {
		return getTaskDirectory(taskId) + "programlist.xml";
	}

	public String getStrategyListPath(int taskId) {
		return getTaskDirectory(taskId) + "strategylist.xml";
	}

	/** The task's text-image folder, ending with a separator (callers append the image id). */
	public String getProgramTextFileDic(int taskId) {
		return getTaskDirectory(taskId) + "text" + File.separatorChar;
	}

	public String getTaskTTSDirectory(int taskId) {
		return getTaskDirectory(taskId) + "tts";
	}

	/**
	 * The code the terminals check a file by: the CRC32 of its content, 0 for a missing file.
	 * The second argument (the caller's id or size of the file) does not change the code.
	 */
	public long getFileCode(String path, long key) {
		File file = new File(path);
		if (!file.isFile())
			return 0;
		CRC32 crc = new CRC32();
		byte[] buffer = new byte[65536];
		try (InputStream in = Files.newInputStream(file.toPath())) {
			int n;
			while ((n = in.read(buffer)) > 0)
				crc.update(buffer, 0, n);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return crc.getValue();
	}

	public static boolean existFile(String path) {
		return new File(path).isFile();
	}

	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/** Moves a file or folder, replacing a file at dest and creating dest's parent folders. */
	public static void moveFile(String src, String dest) throws IOException {
		Path to = new File(dest).getAbsoluteFile().toPath();
		Files.createDirectories(to.getParent());
		Files.move(new File(src).toPath(), to, StandardCopyOption.REPLACE_EXISTING);
	}

	/** Deletes a file (or a folder with its content); a missing path is no error. */
	public static void deleteFile(String path) throws IOException {
		File file = new File(path);
		if (file.isDirectory())
			deleteDirectory(path);
		else
			Files.deleteIfExists(file.toPath());
	}

	/** Deletes a folder with its content; a missing folder is no error. */
	public static void deleteDirectory(String path) {
		Path dir = new File(path).toPath();
		if (!Files.exists(dir))
			return;
		try {
			Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path d, IOException ex) throws IOException {
					if (ex != null)
						throw ex;
					Files.delete(d);
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private String getTaskDirectory(int taskId) {
		return getCstmBase(cstmId) + "task" + File.separatorChar + taskId + File.separatorChar;
	}

	private static String fileName(long fileId) {
		return String.format("%016X", fileId);
	}
}

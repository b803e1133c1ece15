/*
 * Handles a user's stored files from upload through review, edit, deletion, recycle-bin handling
 * and usage lookup, pairing database rows with files on disk. An upload copies the file into a
 * pending location and records an unreviewed row. When the flag is 1, the PDF is kept and split
 * into page JPEGs recorded as segments. After the transaction, a thumbnail is built. `check` then
 * moves the pending file to its final path and marks it reviewed. Instance methods scope the
 * database and storage to the current user's customer id, while the static recycle-bin methods
 * take the customer id as an argument.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.Storage;
import com.eldabex.server.db.CategoryTable;
import com.eldabex.server.db.CombinFileTable;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.DemandTaskFileView;
import com.eldabex.server.db.FileDustbinTable;
import com.eldabex.server.db.FileTable;
import com.eldabex.server.db.LoopTaskFileView;
import com.eldabex.server.db.PluginTaskFileView;
import com.eldabex.server.db.TaskFileView;
import com.eldabex.server.model.CombinFile;
import com.eldabex.server.model.DustbinFile;

import java.awt.Dimension;
import java.io.File;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 文件 处理对象
 *
 */
public class FileHandle extends Handle {
	/**
	 * Largest width or height a stored image may keep; larger images are scaled down, keeping
	 * their aspect ratio, so the longer side equals this value.
	 */
	protected final static int MAX_WIDTH = 4000;
	protected final static int MAX_HEIGHT = 4000;

	/** @func 构造函数 */
	public FileHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	/**
	 * How many preview frames are captured for a movie upload; public and non-final, so other code
	 * can change it at run time.
	 */
	public static int VIDEO_PREVIEW_NUM = 5;
	protected static int VIDEO_PREVIEW_WIDTH = 352;
	protected static int VIDEO_PREVIEW_HEIGHT = 240;
	
	/**
	 * Length of the longer side of generated thumbnails; the shorter side is scaled to keep the
	 * aspect ratio.
	 */
	protected static int THUMBNAIL_DIMENSION = 160;
	
	
	/**
	 * Both tool paths are resolved once, when the class loads, and are null if resolution fails.
	 */
	protected static String FFMPEG_EXE = getDefaultFfmpeg();
	protected static String IMAGEMAGICK_EXE = getDefaultImageMagick();
	
	
	
	/**
	 * Builds the ffmpeg path from the class-path root: it URL-decodes that root (for example `%20`
	 * back to a space), climbs two directories up, and appends `tools/ffmpeg.exe`. Any exception,
	 * such as a missing resource or parent, yields null instead of propagating.
	 */
	protected static String getDefaultFfmpeg() {
		try {
			String classDirectory = Storage.class.getClassLoader().getResource("").getPath();
			classDirectory = URLDecoder.decode(classDirectory, "UTF-8");
			File f = new File(classDirectory);
			f = f.getParentFile().getParentFile();
			return f.getAbsolutePath() + File.separatorChar + "tools"
					+ File.separatorChar + "ffmpeg.exe";
		} catch(Exception ex) {
			return null;
		}
	}
	/**
	 * Same resolution as the ffmpeg lookup, pointing at the ImageMagick converter under
	 * `tools/ImageMagick`; returns null on any failure.
	 */
	protected static String getDefaultImageMagick() {
		try {
			String classDirectory = Storage.class.getClassLoader().getResource("").getPath();
			classDirectory = URLDecoder.decode(classDirectory, "UTF-8");
			File f = new File(classDirectory);
			f = f.getParentFile().getParentFile();
			return f.getAbsolutePath() + File.separatorChar + "tools"
					+ File.separatorChar + "ImageMagick"
					+ File.separatorChar + "convert_ImageMagick.exe";
		} catch(Exception ex) {
			return null;
		}
	}
	
	/**
	 * @func 
	 *          读取 文件
	 */
	public com.eldabex.server.model.File read(long file_id)  {
		// A file id of 0 is never valid: `upload` only stores ids from the generator, and every
		// other method here rejects 0 before touching the database.
		if(0 == file_id)
			throw new IllegalArgumentException("invalid file id!");

		DbShell shell = new DbShell(getCstmId());

		return FileTable.read(shell, file_id);
	}
	
	public static com.eldabex.server.model.File readExport(long file_id)  {
		if(0 == file_id)
			throw new IllegalArgumentException("invalid file id!");

		// Unlike `read`, this uses a shell with no customer id, so it is static and not tied to
		// the current user.
		DbShell shell = new DbShell();

		return FileTable.readExport(shell, file_id);
	}

	public List<com.eldabex.server.model.File> readAll() {
		DbShell shell = new DbShell(getCstmId());

		return FileTable.readAll(shell);
	}

	public List<com.eldabex.server.model.File> readAll(String sql, Map<String, Object> parameters) {
		DbShell shell = new DbShell(getCstmId());

		return FileTable.readAll(shell, sql, parameters);
	}

	/**
	 * The recycle-bin methods are static and key their rows by an explicit customer id plus file
	 * id; both must be non-zero.
	 */
	public static DustbinFile readDustbin(int cstm_id, long file_id) {
		if(0 == cstm_id)
			throw new IllegalArgumentException("invalid customer id!");
		if(0 == file_id)
			throw new IllegalArgumentException("invalid file id!");

		DbShell shell = new DbShell();

		return FileDustbinTable.read(shell, cstm_id, file_id);
	}
	public static List<DustbinFile> readDustbinAll() {
		DbShell shell = new DbShell();

		return FileDustbinTable.readAll(shell);
	}
	public static List<DustbinFile> readDustbinAll(String sql, Map<String, Object> parameters) {
		DbShell shell = new DbShell();

		return FileDustbinTable.readAll(shell, sql, parameters);
	}

	/**
	 * @func
	 * 		上传文件
	 */
	public com.eldabex.server.model.File upload(String file_path, String name, String description,
			int category_id, int type, String vender) throws Exception {
		// A flag of 0 selects the plain upload path, with no PDF splitting.
		return upload(file_path, name, description, category_id, type, vender, 0);
	}
	public com.eldabex.server.model.File upload(String file_path, String name, String description,
			int category_id, int type, String vender, int flag) throws Exception {
		// The name is trimmed before storage, so a name of only spaces is rejected like an empty
		// one.
		if(null == (name = StringUtils.trimToNull(name)) )
			throw new IllegalArgumentException("file name cannot null or empty!");
		
		if(null == description )
			throw new IllegalArgumentException("file description cannot null!");
		
		if(!com.eldabex.server.model.File.validType(type))
			throw new IllegalArgumentException("invalid file type!");
		if(vender == null)
			throw new IllegalArgumentException("vender cannot null !");

		if(!Storage.existFile(file_path))
			throw new IllegalArgumentException("file not exist: " + file_path);

		long file_id = 0;
		Storage storage = new Storage(getCstmId());
		DbShell shell = new DbShell(getCstmId());

		// The database row and the file moves share one transaction. On failure the rows are
		// rolled back, and for flag 1 the PDF and page directory are deleted as well.
		shell.BeginTransaction();
		try{
			//分类 存在否
			if(0 != category_id)
			{
				if(!CategoryTable.exist(shell, category_id))
					throw new IllegalArgumentException("category[" + category_id + "] not exists!");
			}

			// Random ids are drawn until one is unused in the file table, so a collision costs
			// only another draw.
			do{
				file_id = IDCreator.GenerateLong();
			}while(FileTable.exist(shell, file_id));

			com.eldabex.server.model.File file = new com.eldabex.server.model.File();
			file.setFileId(file_id);
			file.setFileName(name);
			file.setDescription(description);
			file.setCategoryId(category_id);
			file.setType(type);
			file.setSize(Storage.getFileSize(file_path));
			file.setCheckSum(storage.getFileCode(file_path, file_id));
			file.setSegmentNum(0);
			file.setFlag(flag);

			file.setUploadTime(new Date());
			file.setUploadUser(getUserName());
			file.setCheckTime(null);
			file.setCheckUser(null);
			file.setVender(vender);
			file.setUseCount(0);
			file.setCheckState(0);
			FileTable.add(shell, file);
			
			// Flag 1 treats the upload as a PDF: it is kept at the PDF path and converted to JPEG
			// pages in a directory at the pending path. Each page becomes a segment row.
			if(1 == flag)
			{
				Storage.moveFile(file_path, storage.getPdfPath(file_id));
				ImageMagickUtil.convertToJpg(getDefaultImageMagick(), storage.getPdfPath(file_id), storage.getTodoFilePath(file_id));
				
				File todoDir = new File(storage.getTodoFilePath(file_id));
				if(todoDir.exists() && todoDir.isDirectory())
				{
					File[] files = todoDir.listFiles();
					int i = 0;
					// Pages are visited as `OUTPUT-0.jpg`, `OUTPUT-1.jpg`, … until one is missing,
					// up to 1000. When the directory holds exactly one file, the unnumbered
					// `OUTPUT.jpg` is used instead and the loop ends after it.
					for(i = 0; i < 1000; ++i)
					{
						String oldname = todoDir.getAbsolutePath() + File.separatorChar + "OUTPUT" + "-" + i + ".jpg";
						if(1 == files.length)
							oldname = todoDir.getAbsolutePath() + File.separatorChar + "OUTPUT" + ".jpg";
						
						// The segment id puts the page index in the low 12 bits: file id 5, page 3
						// gives 5<<12 + 3 = 20483, written as `0000000000005003`. Because i stays
						// below 1000, under 4096, it never spills into the file id's bits.
						String newname = todoDir.getAbsolutePath() + File.separatorChar + String.format("%016X", ((file_id<<12) + i));
						
						File oldf = new File(oldname);
						if(!oldf.exists())
							break;
						Dimension size = ImageUtil.getPix(oldname);
						// Oversized pages are scaled into the new name and the original is
						// deleted; others are just renamed. Example: a 6000x3000 page becomes 4000
						// wide and 3000*4000/6000 = 2000 high.
						if(size.width > MAX_WIDTH || size.height > MAX_HEIGHT)
						{
							int width = MAX_WIDTH;
							int height = MAX_HEIGHT;
							if(size.width >= size.height)
								height = size.height * MAX_WIDTH / size.width;
							else
								width = size.width * MAX_HEIGHT / size.height;
							try{
								ImageUtil.scaledTo(oldname, newname, width, height);
								Storage.deleteFile(oldname);
							}catch(Exception ex)
							{
								throw ex;
							}
						}
						else
							oldf.renameTo(new File(newname));
						
						//数据库
						CombinFile combinfile = new CombinFile();
						combinfile.setFileId(file_id);
						combinfile.setSegmentId((file_id<<12) + i);
						combinfile.setFileName(name + i);
						combinfile.setDescription(description + i);
						combinfile.setType(type);
						combinfile.setSize(Storage.getFileSize(newname));
						combinfile.setCheckSum(storage.getFileCode(newname, (file_id<<12) + i));
						CombinFileTable.add(shell, combinfile);
						
						// For a single-page result i is raised to 1 before leaving, so the segment
						// count below is 1 rather than 0.
						if(1 == files.length)
						{
							++i;
							break;
						}
					}
					// On every exit from the loop, i equals the number of pages recorded, and the
					// file row is updated with that segment count.
					com.eldabex.server.model.File obj = FileTable.read(shell, file_id);
					obj.setSegmentNum(i);
					FileTable.modify(shell, obj);
				}
			}
			else
			{
				// Non-PDF uploads are simply moved to the pending path, which is what `check`
				// later reads.
				Storage.moveFile(file_path, storage.getTodoFilePath(file_id));
			}

			shell.Commit();
		}catch(Exception ex)
		{
			shell.Rollback();
			if(1 == flag)
			{
				try{
					Storage.deleteFile(storage.getPdfPath(file_id));
					Storage.deleteDirectory(storage.getTodoFilePath(file_id));
				}catch(Exception ex1)
				{
				}
			}
			// The original exception is rethrown after cleanup, so callers see the real cause.
			throw ex;
		}

		//缩略图
		try{
			String srcImagePath = null;

			if(0 == type)// Normal
			{
				// For a split PDF, the thumbnail source is the first page segment (index 0);
				// otherwise it is the pending file itself.
				if(flag > 0)
					srcImagePath = storage.getTodoFilePath(file_id) + File.separatorChar + String.format("%016X", ((file_id<<12) + 0));
				else
					srcImagePath = storage.getTodoFilePath(file_id);
			}
			else if(1 == type)// Movie
			{
				String[] previewPathes = storage.getVideoPreviewPathes(file_id, VIDEO_PREVIEW_NUM);
				if(null != previewPathes && previewPathes.length > 0)
				{
					// Frames are captured at positions 2, 4, 6, … (2, 4, 6, 8, 10 for five
					// previews), and the second capture is used as the thumbnail source.
					int pos = 2;
					String video_path = storage.getTodoFilePath(file_id);
					for (String previewPath : previewPathes) {
						ImageUtil.captureVideoImage(video_path, previewPath, pos, VIDEO_PREVIEW_WIDTH, VIDEO_PREVIEW_HEIGHT, FFMPEG_EXE);
						pos += 2;
					}
					srcImagePath = previewPathes[1];
				}
			}
			if(null != srcImagePath)
			{
				int width = THUMBNAIL_DIMENSION;
				int height = THUMBNAIL_DIMENSION;
				Dimension size = ImageUtil.getPix(srcImagePath);
				// Example: an 800x600 source yields a 160x120 thumbnail; a 600x800 source yields
				// 120x160.
				if(size.width >= size.height)
					height = size.height * THUMBNAIL_DIMENSION / size.width;
				else
					width = size.width * THUMBNAIL_DIMENSION / size.height;
				String dstImagePath = storage.getThumbnailPath(file_id);
				ImageUtil.scaledTo(srcImagePath, dstImagePath, width, height);
			}
	    }
		catch(Exception ex)
		{
		}
		
		// The returned object is re-read from the database, so it reflects the segment count
		// written during a PDF upload.
		return FileTable.read(shell, file_id);
	}

	/**
	 * Reviews a pending upload: only files with check state 0 are accepted. The stored file moves
	 * from the pending path to the final path, and the row gets check state 1 and the reviewer's
	 * name and time.
	 */
	public com.eldabex.server.model.File check(com.eldabex.server.model.File file) throws Exception {
		if(0 == file.getFileId())
			throw new IllegalArgumentException("Invalid file id!");
		if(StringUtils.isBlank(file.getFileName()))
			throw new IllegalArgumentException("file name cannot null or empty!");
		
		if(null == file.getDescription())
			throw new IllegalArgumentException("file description cannot null!");
		if(null == file.getVender())
			throw new IllegalArgumentException("vender cannot null !");

		DbShell shell = new DbShell(getCstmId());

		shell.BeginTransaction();
		try{
			long file_id = file.getFileId();
			com.eldabex.server.model.File fileUncheck = FileTable.read(shell, file_id);
			if(null == fileUncheck)
				throw new IllegalArgumentException("file[" + file_id + "] not exists!");

			if(0 != fileUncheck.getCheckState())
				throw new IllegalArgumentException("[" + file_id + "] invalid check state!");

			//category
			int category_id = file.getCategoryId();
			// The category is looked up only when it changes to a non-zero value; 0 is allowed
			// without a lookup.
			if(category_id != fileUncheck.getCategoryId() && 0 != category_id)
			{
				if(!CategoryTable.exist(shell, category_id))
					throw new IllegalArgumentException("category[" + category_id + "] not exists!");
			}

			String name = StringUtils.trim(file.getFileName());
			String oldName = StringUtils.trim(fileUncheck.getFileName());
			
			// A rename must keep the old extension when the old name has one: `a.jpg` may become
			// `b.jpg` but not `b.png`. If the old name has no dot, any new name passes.
			if(!name.equals(oldName) 
					&& (-1 != oldName.lastIndexOf('.')) 
					&& !name.endsWith(oldName.substring(oldName.lastIndexOf('.'))))
				throw new IllegalArgumentException("extension cannot modify!");

			Storage storage = new Storage(getCstmId());
			String todo_path = storage.getTodoFilePath(file_id);
			String path = storage.getFilePath(file_id);

			boolean convertPixSuccessful = false;
			//image
			if(0 == file.getType() && 1 != file.getFlag())
			{
				Dimension size = ImageUtil.getPix(todo_path);
				if(size.width > MAX_WIDTH || size.height > MAX_HEIGHT)
				{
					int width = MAX_WIDTH;
					int height = MAX_HEIGHT;
					if(size.width >= size.height)
						height = size.height * MAX_WIDTH / size.width;
					else
						width = size.width * MAX_HEIGHT / size.height;
					try{
						ImageUtil.scaledTo(todo_path, path, width, height);
					}catch(Exception ex)
					{
						// A partly written final file is removed before rethrowing, so a failed
						// scale leaves only the pending copy.
						if(Storage.existFile(path))
							Storage.deleteFile(path);
						throw ex;
					}

					file.setSize(Storage.getFileSize(path));
					file.setCheckSum(storage.getFileCode(path, file_id));
					convertPixSuccessful = true;
				} 
			}

			file.setFileName(name);
			// Type, upload data and, unless rescaled, size and checksum come from the stored row,
			// so the caller cannot change them here. Use count is reset to 0.
			file.setType(fileUncheck.getType());
			if(!convertPixSuccessful)
			{
				file.setSize(fileUncheck.getSize());
				file.setCheckSum(fileUncheck.getCheckSum());
			}
			file.setUploadTime(fileUncheck.getUploadTime());
			file.setUploadUser(fileUncheck.getUploadUser());
			file.setCheckTime(new java.util.Date());
			file.setCheckUser(getUserName());
			file.setCheckState(1);
			file.setUseCount(0);

			FileTable.modify(shell, file);
			if(!convertPixSuccessful)
				Storage.moveFile(todo_path, path);
			else
				Storage.deleteFile(todo_path);

			shell.Commit();

			return FileTable.read(shell, file_id);
		}catch(Exception ex)
		{
			shell.Rollback();
			throw ex;
		}
	}

	/**
	 * Edits descriptive fields only: type, size, checksum, upload and review data and use count
	 * are all copied from the stored row, so only name, description, category, vender and the
	 * remaining fields supplied by the caller change.
	 */
	public com.eldabex.server.model.File modify(com.eldabex.server.model.File file) throws Exception {
		if(0 == file.getFileId())
			throw new IllegalArgumentException("Invalid file id!");
		// A blank name raises the project's InnerException rather than an
		// IllegalArgumentException, as does a changed extension below.
		if(StringUtils.isBlank(file.getFileName()))
			throw new InnerException("name cannot null", "file name cannot null or empty!");
		if(null == file.getDescription())
			throw new IllegalArgumentException("file description cannot null!");
		if(null == file.getVender())
			throw new IllegalArgumentException("vender cannot null !");
		DbShell shell = new DbShell(getCstmId());

		shell.BeginTransaction();
		try{
			long file_id = file.getFileId();

			com.eldabex.server.model.File fileOld = FileTable.read(shell, file_id);

			if(null == fileOld)
				throw new IllegalArgumentException("file[" + file_id + "] not exists!");

			int category_id = file.getCategoryId();
			if(category_id != fileOld.getCategoryId() && 0 != category_id)
			{
				if(!CategoryTable.exist(shell, category_id))
					throw new IllegalArgumentException("category[" + category_id + "] not exists!");
			}

			String name = StringUtils.trim(file.getFileName());
			String oldName = StringUtils.trim(fileOld.getFileName());
			
			if(!name.equals(oldName) 
					&& (-1 != oldName.lastIndexOf('.')) 
					&& !name.endsWith(oldName.substring(oldName.lastIndexOf('.'))))
				throw new InnerException("extension cannot modify", "extension cannot modify!");

			file.setFileName(name);
			file.setType(fileOld.getType());
			file.setSize(fileOld.getSize());
			file.setCheckSum(fileOld.getCheckSum());
			file.setUploadTime(fileOld.getUploadTime());
			file.setUploadUser(fileOld.getUploadUser());
			file.setCheckTime(fileOld.getCheckTime());
			file.setCheckUser(fileOld.getCheckUser());
			file.setCheckState(fileOld.getCheckState());
			file.setUseCount(fileOld.getUseCount());

			FileTable.modify(shell, file);

			shell.Commit();

			return FileTable.read(shell, file_id);
		}catch(Exception ex)
		{
			shell.Rollback();
			throw ex;
		}
	}

	/**
	 * Unreviewed files (check state 0) are deleted outright with their stored data, thumbnail and
	 * movie previews. Reviewed files are copied into the recycle bin under the current user's
	 * name, and their row is removed while the stored data stays on disk.
	 */
	public boolean remove(long file_id) throws Exception {
		if(0 == file_id)
			throw new IllegalArgumentException("Invalid file id!");

		DbShell shell = new DbShell(getCstmId());

		shell.BeginTransaction();
		try{
			com.eldabex.server.model.File file = FileTable.read(shell, file_id);
			if(null == file)
				throw new IllegalArgumentException("file[" + file_id + "] not exists!");

			Storage storage = new Storage(getCstmId());
			// The data location depends on review state: pending path before review, final path
			// after.
			String path = (0 == file.getCheckState()) ? storage.getTodoFilePath(file_id) : storage.getFilePath(file_id);
			String thumbnail_path = storage.getThumbnailPath(file_id);

			//remove
			if(0 == file.getCheckState())
			{
				FileTable.remove(shell, file_id);

				if(1 == file.getFlag())
				{
					Storage.deleteFile(storage.getPdfPath(file_id));
					Storage.deleteDirectory(path);
				}
				else
					Storage.deleteFile(path);
				Storage.deleteFile(thumbnail_path);

				if(1 == file.getType())
				{
					String preview_dir = storage.getVideoPreviewDirectory(file_id);
					Storage.deleteDirectory(preview_dir);
				}
			}
			else
			{
				FileDustbinTable.moveInto(shell, file_id, getUserName());

				//delete info but save file temporarily
				FileTable.remove(shell, file_id);
			}

			shell.Commit();
		}catch(Exception ex)
		{
			shell.Rollback();
			throw ex;
		}

		return true;
	}
	
	/**
	 * Permanently deletes a recycle-bin entry and its stored data at the final path. For flag 1 it
	 * also deletes the PDF and treats the final path as a directory, then removes the thumbnail
	 * and preview directory.
	 */
	public static boolean removeDustbin(int cstm_id, long file_id) throws Exception {
		if(0 == cstm_id)
			throw new IllegalArgumentException("invalid customer id!");
		
		if(0 == file_id)
			throw new IllegalArgumentException("Invalid file id!");

		DbShell shell = new DbShell();

		shell.BeginTransaction();
		try{
			DustbinFile file = FileDustbinTable.read(shell, cstm_id, file_id);
			if(null == file)
				throw new IllegalArgumentException("file[" + file_id + "] not exists!");

			Storage storage = new Storage(cstm_id);
			String path = storage.getFilePath(file_id);
			String thumbnail_path = storage.getThumbnailPath(file_id);
			String video_path = storage.getVideoPreviewDirectory(file_id);
			String pdf_path = storage.getPdfPath(file_id);
			
			FileDustbinTable.remove(shell, cstm_id, file_id);

			if(1 == file.getFlag())
			{
				Storage.deleteFile(pdf_path);
				Storage.deleteDirectory(path);
			}
			else
			{
				Storage.deleteFile(path);
			}
			Storage.deleteFile(thumbnail_path);
			Storage.deleteDirectory(video_path);

			shell.Commit();
		}catch(Exception ex)
		{
			shell.Rollback();
			throw ex;
		}

		return true;
	}
	
	/**
	 * Restores a recycle-bin entry and then deletes the bin row, in one transaction, so either
	 * both happen or neither does. The stored data is not moved because deletion into the bin left
	 * it in place.
	 */
	public static boolean dustbinRestore(int cstm_id, long file_id) throws Exception {
		if(0 == cstm_id)
			throw new IllegalArgumentException("invalid customer id!");
		
		if(0 == file_id)
			throw new IllegalArgumentException("Invalid file id!");

		DbShell shell = new DbShell();

		shell.BeginTransaction();
		try{
			DustbinFile file = FileDustbinTable.read(shell, cstm_id, file_id);
			if(null == file)
				throw new IllegalArgumentException("file[" + file_id + "] not exists!");

			FileDustbinTable.restore(shell, cstm_id, file_id);

			FileDustbinTable.remove(shell, cstm_id, file_id);

			shell.Commit();
		}catch(Exception ex)
		{
			shell.Rollback();
			throw ex;
		}

		return true;
	}

	/**
	 * Reports whether any of three task views references the file, stopping at the first one that
	 * does. An unknown id or any database error is rethrown wrapped in a RuntimeException.
	 */
	public boolean fileUsed(long file_id) {
		if(0 == file_id)
			throw new IllegalArgumentException("Invalid file id!");

		DbShell shell = new DbShell(getCstmId());

		shell.BeginTransaction();
		try{
			com.eldabex.server.model.File file = FileTable.read(shell, file_id);
			if(null == file)
				throw new IllegalArgumentException("file[" + file_id + "] not exists!");

			TaskFileView[] taskFileViews = {
					new LoopTaskFileView(),
					new PluginTaskFileView(),
					new DemandTaskFileView()
			};
			boolean fileUsed = false;
			
			for (TaskFileView taskFileView : taskFileViews) {
				if(taskFileView.fileUsed(shell, file_id))
				{
					fileUsed = true;
					break;
				}
			}

			shell.Commit();

			return fileUsed;
		}
		catch(Exception ex)
		{
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

}

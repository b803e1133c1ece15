/*
 * Keeps an ordered list of uploaded files for one source in a tag file, with an image list kept at
 * the same indexes. Each public operation reads the tag through the subclass's reader, creating
 * the tag first when it is absent, and then edits the lists. It saves the result through tagChain.
 * Inside one database transaction, tagChain upgrades the source version, writes a FileTag through
 * the subclass's writer and calls toTerminal; after the commit it calls send. Saved files live in
 * the directory that holds the tag file.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.model.FileTag;
import com.eldabex.server.model.FileTagData;
import com.eldabex.server.model.IFileTag;
import com.eldabex.server.model.ImageModel;
import com.eldabex.server.model.Source;
import com.eldabex.struts.utils.CrcUtil;
import com.eldabex.struts.vo.UploadModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class FileTagHandle extends SourceTagHandle {

	public FileTagHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	/**
	 * Replaces the whole file list: cleanFile first removes every existing entry, then image i is
	 * written to i.jpg in the tag directory and handed to the three-argument add, which renames
	 * it. fileNames needs at least images.length entries, and entry i names image i.
	 */
	public void add(int sourceId, String[] fileNames, byte[]... images) throws IOException {
		Source s = new Source();
		s.setSourceId(sourceId);
		cleanFile(s);
		for (int i = 0; i < images.length; i++) {
			File f = new File(getSourcePath(sourceId).getParent() + File.separator + i + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(images[i]);
			} finally {
				out.close();
			}
			add(s, f, fileNames[i]);
		}
	}
	
	public void add(int sourceId, UploadModel upload) throws IOException {
		byte[][] uploadFiles = upload.getFileContents();
		
		add(sourceId, upload.getFileNames(), uploadFiles);
	}

	/*
	 * file : 上传的文件 fileName : 上传文件名（带后缀，不带目录如："abc.txt"）
	 */
	public void add(Source source, File file, String fileName) throws IOException {
		// The temporary file is renamed to a random integer name from IDCreator, and that one name
		// fills the FileTagData and both fields of the ImageModel, so both lists grow by one at
		// the same index.
		IFileTag tagData = readFileTag(source);
		File saveFileName = new File(getSourcePath(source.getSourceId()).getParent()
				+ File.separator + IDCreator.GenerateInt());
		this.saveTempFileToLast(file, saveFileName);
		tagData.getFileList().getFileList().add(getFileTagData(file, saveFileName, fileName));
		tagData.getImageList().getImages().add(getImageModel(saveFileName.getName(),saveFileName.getName()));
		this.tagChain(source, tagData);
	}

	/**
	 * 完成具体tag数据的处理
	 * 
	 * @param dbShell
	 * @param tagData
	 * @param sourceTemp
	 * @throws IOException
	 */
	private void doFileTagChain(DbShell dbShell, IFileTag tagData, Source sourceTemp) throws IOException {
		UpgradeSourceVersion(sourceTemp, dbShell);
		getWriter(getSourcePath(sourceTemp.getSourceId()), new FileTag(sourceTemp, tagData.getFileList(), tagData.getImageList())).write();
		toTerminal(sourceTemp, dbShell);
	}

	/*
	 * 清理文件列表下文件
	 */
	private void cleanFile(Source source) throws IOException {
		// Walks the list read once here and passes each entry to removeTagSequence, which re-reads
		// the tag, deletes the saved file and persists through tagChain on every call.
		IFileTag tagData = readFileTag(source);
		for (int i = 0; i < tagData.getFileList().getFileList().size(); i++) {
			removeTagSequence(source, tagData.getFileList().getFileList().get(i));
		}
	}

	/**
	 * The checksum field comes from CrcUtil.buildText over the saved name string, and the size
	 * from the saved file's length, which is read after the rename.
	 */
	private FileTagData getFileTagData(File file, File saveFileName, String filename) throws IOException {
		// 源文件状态（必须放在文件变化之后）
		return new FileTagData(CrcUtil.buildText(saveFileName.getName()), saveFileName.getName(), filename, saveFileName.length());
	}

	/**
	 * 返回Image struct
	 * @param inputName
	 * @param outputName
	 * @return
	 */
	private ImageModel getImageModel(String inputName,String outputName) {
		ImageModel im = new ImageModel();
		im.setName(inputName);
		im.setPath(outputName);
		return im;
	}

	/**
	 * The default throws, so a subclass must override it; initialSaveTag and doFileTagChain both
	 * write through it.
	 */
	protected ITagWriter getWriter(java.io.File f, IFileTag data) throws IOException {
		throw new IOException("FileTagHandle!getWriter 未实现，不能调用。");
	}

	@Override
	protected void initialSaveTag(Source source) throws IOException {
		source.setTaskVersion(new Date());
		getWriter(getSourcePath(source.getSourceId()), new FileTag(source)).write();
	}

	/************ IFileTag 接口处理代码 *****************************/

	/**
	 * 移动某一个终端上任务项的位置
	 * 
	 * @param f
	 *            需要操作的文件列表
	 * @param isUpOrDown
	 *            是否向上移动
	 **/
	public void move(Source source, FileTagData f, boolean isUpOrDown) throws IOException {
		// f is found with indexOf, so it must equal a stored entry; if it is absent, nothing is
		// saved. At either end the swap is skipped but the tag is still rewritten: index 2 in a
		// list of 3 moving down fails 3 < 3, and only tagChain runs.
		IFileTag tagData = readFileTag(source);
		int index = tagData.getFileList().getFileList().indexOf(f);
		if (index != -1) {// 存在
			if (isUpOrDown) {// 上移
				if ((index - 1) >= 0) {
					moveTag(tagData, index, index - 1);
				}
			} else {/* 下移 */
				if ((index + 1) < tagData.getFileList().getFileList().size()) {
					this.moveTag(tagData, index, index + 1);
				}
			}
			this.tagChain(source, tagData);// 操作顺序链
		}
	}

	/**
	 * 
	 * @param tagData
	 * @param src_Index
	 * @param target_Index
	 */
	private void moveTag(IFileTag tagData, int src_Index, int target_Index) {
		// Both lists are swapped so that the image at each index keeps matching its file.
		Collections.swap(tagData.getFileList().getFileList(), src_Index, target_Index);
		Collections.swap(tagData.getImageList().getImages(), src_Index, target_Index);
	}

	/**** 顺序链处理 ***/
	private void tagChain(Source source, IFileTag tagData) {
		// Runs doFileTagChain on a Source freshly read by id, not on the caller's object, and
		// calls send only after Commit. Any exception rolls back and surfaces as a
		// RuntimeException.
		DbShell dbShell = new DbShell(userInfo.getCstmId());
		try{
			dbShell.BeginTransaction();
			doFileTagChain(dbShell, tagData, read(source.getSourceId()));
			dbShell.Commit();
			send(source);
		}catch(Exception e){
			dbShell.Rollback();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取指定某一终端上的文件列表
	 * @param source
	 * @return
	 * @throws IOException
	 */
	public List<FileTagData> queryFileTagList(Source source) throws IOException {
		IFileTag tagData = readFileTag(source);
		if (tagData.getFileList() == null || tagData.getFileList().getFileList() == null) {
			return Collections.emptyList();
		}
		return tagData.getFileList().getFileList();
	}

	private IFileTag readFileTag(Source source) throws IOException {
		// The first access to a source writes an initial tag, so this read can create a file.
		if (!getSourcePath(source.getSourceId()).exists()) {
			initialSaveTag(source);
		}
		return getTagReader(getSourcePath(source.getSourceId())).reader();
	}

	/**
	 * @param f
	 * @return
	 */
	protected abstract ITagReader<IFileTag> getTagReader(java.io.File f);

	/**
	 * 删除终端某一文件项
	 * @param source
	 * @param f
	 * @throws IOException
	 */
	public void removeTagSequence(Source source, FileTagData f) throws IOException {
		IFileTag tagData = readFileTag(source);
		// If f is not in the list, indexOf gives -1 and remove(-1) throws
		// IndexOutOfBoundsException before anything is deleted or saved. Removing the same index
		// from both lists keeps them aligned.
		int index = tagData.getFileList().getFileList().indexOf(f);
		tagData.getFileList().getFileList().remove(index);
		tagData.getImageList().getImages().remove(index);
		deleteLastFile(source,f);
		this.tagChain(source, tagData);// 操作顺序链
	}
	
	/**
	 *  删除终端某一成功上传文件
	 * @param source
	 * @param f
	 * @throws IOException
	 */
	private void deleteLastFile(Source source, FileTagData f) throws IOException {
		java.io.File removeFile = new java.io.File(getSourcePath(source.getSourceId()).getParent() + File.separator + f.getName());
		removeFile.delete();
	}
	
	/**
	 * 保存临时上传文件，并移动名称
	 * @param file
	 * @param saveFileName
	 */
	private void saveTempFileToLast(File file,File saveFileName){
		file.renameTo(saveFileName);
		file.delete();
	}

}

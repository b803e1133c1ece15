/*
 * Manages sources whose content is an XML tag file at dynamic/<sourceId>/dynamic.xml under the
 * customer's storage base, alongside a database row per source. The marquee edits (add, edit,
 * move, remove) all follow one pattern. Each reads the file's marquee list and changes it in
 * memory. It then runs doTextTagChain inside a DbShell transaction, which raises the task version
 * in the database, writes the file with that version and relinks terminals. After the commit, send
 * notifies every linked terminal. The add and edit paths hold a lock on the interned absolute file
 * path while they read and rewrite it. The image tag methods read and rewrite the same path
 * through ImageTagReader and ImageTagWriter without a transaction.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.Storage;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SourceTable;
import com.eldabex.server.db.SourceToTerminalTable;
import com.eldabex.server.model.FileTag;
import com.eldabex.server.model.FileTagData;
import com.eldabex.server.model.IFileTag;
import com.eldabex.server.model.ITextTag;
import com.eldabex.server.model.MarqueeXML;
import com.eldabex.server.model.Source;
import com.eldabex.server.model.Terminal;
import com.eldabex.server.model.TextTag;
import com.eldabex.struts.utils.CrcUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 字幕对象Handle
 * @deprecated 专门为字幕设定的
 */
@Deprecated
public class SourceHandle extends Handle {
	/**
	 * File-name suffix appended to "dynamic" to form each source's tag file name.
	 */
	public static final String WordSuffix = ".xml";

	public SourceHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	/**
	 * 为字幕源添加一个新的跑马灯
	 */
	public void addMarquee(Source source,MarqueeXML marqueeParam)
	{
		// Only the text of the argument is used; CrcUtil.build makes the new marquee from it.
		// genarateId is given a null list, so the fresh id is not checked against existing
		// marquees.
		MarqueeXML marquee = CrcUtil.build(marqueeParam.getText());
		genarateId(null,marquee);
		addMarquees(source, false, marquee);
	}
	
	/**
	 * 为字幕源批量添加新的跑马灯
	 */
	public void addMarquees(Source source,boolean isRewrite,MarqueeXML ... marqueeParam){
		// Arrays.asList gives a fixed-size list backed by the array. With isRewrite true, that
		// list goes straight into the new TextTag.
		addMarquees(source, isRewrite, Arrays.asList(marqueeParam));
	}
	
	/**
	 * 为字幕源批量添加新的跑马灯
	 */
	public void addMarquees(Source source,boolean isRewrite,List<MarqueeXML> marqueeParam) {
		// The transaction begins before the argument checks, so a refused argument still goes
		// through the catch and its Rollback.
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();
			if(source == null || source.getSourceId() == 0){
				throw new IllegalArgumentException("必须从网页传入source.catId和source.sourceId");
			}
			if(marqueeParam == null){
				throw new IllegalArgumentException("文本内容为空");
			}
			File word = getSourcePath(source.getSourceId());
			// An interned string is one shared object for equal text, so any code locking the same
			// path string in this JVM uses the same monitor.
			synchronized (word.getAbsolutePath().intern()) {
				Source sourceTemp = read(shell,source.getSourceId());
				ITextTag sourceXml = getSourceXmlWithFile(word);
				// With isRewrite true, the given list replaces the file's marquees. With false, it
				// is appended to those already in the file.
				List<MarqueeXML> arr = isRewrite?marqueeParam:getMarqueeXmlsBySourceXml(marqueeParam, sourceXml);
				doTextTagChain(shell,new TextTag(sourceTemp,arr),sourceTemp);
			}
			shell.Commit();
			// Terminals are notified only after the commit, so they see the raised version.
			send(source);
		} catch(Exception e) {
			shell.Rollback();
			throw new RuntimeException(e);
		}
	}
	
	//读取文件，将文件里已经存在的字幕信息与新添加的字幕，合并到一个文件内
	private List<MarqueeXML> getMarqueeXmlsBySourceXml(
			List<MarqueeXML> marqueeParam, ITextTag sourceXml) {
		// Mutates the list held by sourceXml and returns that same list, not a copy.
		sourceXml.getMarquees().addAll(marqueeParam);
		return sourceXml.getMarquees();
	}

	//判断指定位置的文件如果不存在，则新建一个文本标签
	private ITextTag getSourceXmlWithFile(File word) throws IOException{
		// A missing file, or a read that yields null, gives an empty TextTag, so the first add to
		// a new source works.
		ITextTag sourceXml = null;
		if(word.exists()){
			sourceXml = read(word);
		}
		if(sourceXml == null){
			sourceXml = new TextTag();
		}
		return sourceXml;
	}
	
	/**
	 * The id is drawn first, and with a null or empty list no check follows. Otherwise, contains
	 * uses MarqueeXML.equals, and a new id is drawn while an equal element is still found.
	 */
	public static void genarateId(List<MarqueeXML> list,MarqueeXML vo)
	{
		vo.setId(IDCreator.GenerateInt());
		if(list == null || list.size() == 0)
		{
			return;
		}
		while(list.contains(vo))
		{
			vo.setId(IDCreator.GenerateInt());
		}
	}
	/**
	 * 创建字幕源
	 */
	public boolean create(Source source) {
		// The name check runs before any database work. The same-name check uses the shell before
		// its transaction begins.
		if(StringUtils.isBlank(source.getName())){
			throw new IllegalArgumentException("source对象名称为空！");
		}
		DbShell shell = new DbShell(getCstmId());
		if(SourceTable.exist(shell, source))
			throw new IllegalArgumentException("不能存在同名标签!");
		
		shell.BeginTransaction();
		try {
			// The generated id, default version, time and user are set on the caller's object, so
			// the caller sees the new id afterwards.
			int source_id = IDCreator.GenerateInt();
			source.setSourceId(source_id);
			source.setTaskVersion(VersionUtils.defaultVersion());
			source.setCreateTime(new Date());
			source.setCreateUser(getUserName());
			SourceTable.add(shell, source);
			
			// The initial tag file is written before the commit. A write failure therefore rolls
			// back the row insert.
			initialTag(source).write();
			
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}

	}
	
	/**
	 * 根据source需要的类型，初始化相关的标签文件
	 * @param source
	 * @return
	 * @throws IOException
	 */
	private ITagWriter initialTag(Source source)throws IOException{
		// Type 1 gets an image tag writer and type 3 a text tag writer, both at the same file
		// path. Any other type returns null.
		ITagWriter tagHandle = null;
		switch (source.getType()) {
			case 1:
				tagHandle = new ImageTagWriter(getSourcePath(source.getSourceId()), new FileTag(source));
				break;
			case 3:
				tagHandle = new TextTagWriter(getSourcePath(source.getSourceId()), new TextTag(source));
				break;
		}
		return tagHandle;
	}
	
	/**
	 * 从指定文件里读取标签文件
	 * @param file
	 * @return
	 */
	public static ITextTag read(File file) {
		// Reads without decoding, the same as read(file, false).
		return read(file, false);
	}
	
	/**
	 * 从指定文件里读取标签文件，并根据是否设置为true，决定是否解密
	 * @param file
	 * @param autoDecoding
	 * @return
	 */
	public static ITextTag read(File file, boolean autoDecoding) {
		// autoDecoding is passed straight to TextTagReader, which does the parsing.
		return new TextTagReader(file, autoDecoding).reader();
	}

	/**
	 * 编辑跑马灯:更新跑马灯内容
	 */
	public void editMarquee(Source source,MarqueeXML marqueeParam){
		// The marquee to edit is found with indexOf, so matching depends on MarqueeXML.equals.
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();
			if(source == null || source.getSourceId() == 0){
				throw new IllegalArgumentException("必须从网页传入source.catId和source.sourceId");
			}
			// The text must be non-null and non-empty after trimming.
			if(marqueeParam == null || marqueeParam.getText() == null || "".equals(marqueeParam.getText().trim())){
				throw new IllegalArgumentException("必须从网页传入文本内容为空");
			}
			File word = getSourcePath(source.getSourceId());
			synchronized (word.getAbsolutePath().intern()) {
				Source sourceTemp = read(shell,source.getSourceId());
				ITextTag sourceXml = null;
				List<MarqueeXML> arr = null;
				// Unlike the add path, a missing file is refused here instead of being started
				// empty.
				if(word.exists()){
					sourceXml = read(word);
				}else{
					throw new IllegalArgumentException("要编辑的标签不存在");
				}
				if(sourceXml == null){
					sourceXml = new TextTag();
				}
				arr = sourceXml.getMarquees();
				if(arr == null){
					throw new IllegalArgumentException("要编辑的内容不存在");
				}
				// The stored element keeps its id and other fields. Only its text and sum are
				// replaced from a marquee that CrcUtil builds from the new text.
				int index = arr.indexOf(marqueeParam);
				if(index == -1){
					throw new IllegalArgumentException("要编辑的内容不存在");
				}
				MarqueeXML arrMarquee = arr.get(index);
				MarqueeXML tempMarquee = CrcUtil.build(marqueeParam.getText());
				arrMarquee.setText(tempMarquee.getText());
				arrMarquee.setSum(tempMarquee.getSum());
				arr.set(index,arrMarquee);
				doTextTagChain(shell,new TextTag(sourceTemp,arr),sourceTemp);
			}
			shell.Commit();
			send(source);
		} catch(FileNotFoundException e) {
			shell.Rollback();
			throw new IllegalArgumentException("文件没找到错误", e);
		} catch (IOException e) {
			shell.Rollback();
			throw new UnsupportedOperationException("IO错误",e);
		} catch (RuntimeException e) {
			// a refused edit must not leave the transaction open on this thread
			shell.Rollback();
			// Rethrown as is, so callers see the original IllegalArgumentException message.
			throw e;
		}
	}
	
	/**
	 * 对信息源的版本进行升级，然后将标签信息写入到文件内，再关联播放终端
	 * @param shell
	 * @param tag
	 * @param source
	 * @throws IOException
	 */
	private void doTextTagChain(DbShell shell, TextTag tag, Source source) throws IOException {
		// Order is: version raised in the database, then the file written with it, then terminal
		// links refreshed. The database steps use the caller's shell.
		UpgradeSourceVersion(source, shell);//升级信息源版本号
		// Stamps the file with the version just written to the row, so the file and database carry
		// the same version.
		tag.setVersion(source.getTaskVersion());
		new TextTagWriter(getSourcePath(source.getSourceId()), tag).write();
		toTerminal(shell, source);//关联播放终端
	}

	/**
	 * True when the source's tag file is present on disk.
	 */
	private boolean exist(Source source) throws IOException {
		return getSourcePath(source.getSourceId()).exists();
	}


	/**
	 * Base storage path of the current customer, taken from Storage.
	 */
	private String getCstmBase() {
		return Storage.getCstmBase(getCstmId());
	}

	/**
	 * Example: with base B and id 42, the path is B + "dynamic/42/dynamic.xml" using the platform
	 * separator. The base is appended directly, so it must already end with a separator.
	 */
	private File getSourcePath(int sourceId) throws IOException {
		return new File(new StringBuilder().
											append(getCstmBase()).
											append("dynamic").
											append(File.separatorChar).
											append(sourceId).
											append(File.separatorChar).
											append("dynamic").
											append(WordSuffix).
											toString());
	}

	protected boolean modify(DbShell shell, Source source) {
		if(SourceTable.modify(shell,source) > 0){
			return true;
		}
		return false;
	}

	/**
	 * Copies only the name onto the stored row. Unlike the create path, a blank name is not
	 * checked here.
	 */
	public boolean modifySourceName(Source source) {
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();
			Source sourceTemp = read(shell,source.getSourceId());
			sourceTemp.setName(source.getName());
			modify(shell, sourceTemp);
			shell.Commit();
			return true;
		} catch(Exception e) {
			shell.Rollback();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies only the state onto the stored row, then wraps any failure in a RuntimeException
	 * after rollback.
	 */
	public boolean modifySourceState(Source source) {
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();
			Source sourceTemp = read(shell,source.getSourceId());
			sourceTemp.setState(source.getState());
			modify(shell, sourceTemp);
			shell.Commit();
			return true;
		} catch(Exception e) {
			shell.Rollback();
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * 上移:isUpOrDown=true 下移:isUpOrDown=false<br>
	 * 移动从网页传过来的美马等里面的text内容必须跟marqueexml里面的一次，这样才能移动该select到的marqueexml
	 * @param source
	 * @param marquee
	 * @param isUpOrDown
	 */
	public void move(Source source, MarqueeXML marquee, boolean isUpOrDown){
		// The element matching by equals is swapped with its neighbour. For example, moving b up
		// in [a,b,c] gives [b,a,c]. Moving the first element up or the last one down changes
		// nothing, but the file is still rewritten and the version raised.
		DbShell shell = new DbShell(getCstmId());
		try {
			if(exist(source)){
				ITextTag sourceXml = readSourceXml(source);
				int index = sourceXml.getMarquees().indexOf(marquee);
				if(index != -1)
				{
					MarqueeXML vo = sourceXml.getMarquees().get(index);
					if(isUpOrDown && index-1>=0){
						MarqueeXML swap = sourceXml.getMarquees().get(index-1);
						sourceXml.getMarquees().set(index, swap);
						sourceXml.getMarquees().set(index-1, vo);
					}else if(!isUpOrDown && index+1<sourceXml.getMarquees().size()){
						MarqueeXML swap = sourceXml.getMarquees().get(index+1);
						sourceXml.getMarquees().set(index, swap);
						sourceXml.getMarquees().set(index+1, vo);
					}
				}
				// The file is read and reordered before the transaction begins. No path lock is
				// taken in this method.
				shell.BeginTransaction();
				Source sourceTemp = read(shell,source.getSourceId());
				doTextTagChain(shell,new TextTag(sourceTemp,sourceXml.getMarquees()),sourceTemp);
			}
			shell.Commit();
			send(source);
		} catch (Exception e) {
			shell.Rollback();
			throw new RuntimeException(e);
		}
	}

	public Source read(int source_id) {
		return SourceTable.read(new DbShell(getCstmId()), source_id);
	}
	/**
	 * Uses the caller's shell so the read sees that transaction's state.
	 */
	public Source read(DbShell shell, int source_id) {
		return SourceTable.read(shell, source_id);
	}

	public List<Source> readAll(int categoryId) {
		return SourceTable.readAll(new DbShell(getCstmId()), categoryId);
	}
	
	/**
	 * Filters by type id through SourceTable.readTypeAll, using a fresh shell.
	 */
	public List<Source> readTypeAll(int typeId) {
		return SourceTable.readTypeAll(new DbShell(getCstmId()), typeId);
	}
	
	public List<Source> readAll(String sql) {
		return SourceTable.readAll(new DbShell(getCstmId()), sql);
	}
	
	public List<Source> readChildren(String sql, Map<String, Object> parameters) {
		return SourceTable.readChildren(new DbShell(getCstmId()), sql, parameters);
	}


	
	/**
	 * 读取文字标签
	 * @param source
	 * @return
	 * @throws IOException
	 */
	public ITextTag readSourceXml(Source source) throws IOException {
		// Returns null when the file is absent.
		ITextTag sourceXml = null;
		File word = getSourcePath(source.getSourceId());
		if(word.exists())
		{
			sourceXml = read(word);
		}
		return sourceXml;
	}
	
	/**
	 * 读取图片标签
	 * @param source
	 * @return
	 * @throws IOException
	 */
	public IFileTag readFileTag(Source source) throws IOException {
		return readFileTag(getSourcePath(source.getSourceId()));
	}
	
	/**
	 * 读取图片标签
	 * @param filePath
	 * @return
	 * @throws FileNotFoundException
	 */
	public static IFileTag readFileTag(File filePath) throws FileNotFoundException {
		// Parses the file as an image tag through ImageTagReader.
		return new ImageTagReader(filePath).reader();
	}

	/**
	 * The row is deleted first with its own shell, outside any transaction. Because &&
	 * short-circuits, the file is deleted only if a row was removed, and its directory only if the
	 * file delete succeeded. File.delete fails on a non-empty directory, so any other file left
	 * there, such as file.jpg, makes the result false.
	 */
	public boolean remove(int source_id) throws IOException{
		
		boolean removeFlag =  SourceTable.remove(new DbShell(getCstmId()), source_id) > 0 ;
		
		File file = getSourcePath(source_id);
		if(file.exists()){
			removeFlag = removeFlag && file.delete() && file.getParentFile().delete();
		}
		
		return removeFlag;
	}
	
	/**
	 * 升级任务版本号
	 * @param source
	 * @param shell
	 */
	protected void UpgradeSourceVersion(Source source,DbShell shell) {
		// The raised version is set on the given object as well as written through the caller's
		// shell, so callers can read it afterwards.
		source.setTaskVersion(VersionUtils.UpgradeVersion(source.getTaskVersion()));
		SourceTable.modify(shell , source);
	}

	/**
	 * 删除一个标签
	 * @param source
	 * @param marqueeTem
	 */
	public void removeMarquee(Source source, MarqueeXML marqueeTem){
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();
			ITextTag sourceXml = readSourceXml(source);
			// List.remove matches by equals. Only when an element was actually removed is the
			// version raised and the file rewritten.
			if(sourceXml.getMarquees().remove(marqueeTem))
			{
				Source sourceTemp = read(shell,source.getSourceId());
				doTextTagChain(shell,new TextTag(sourceTemp,sourceXml.getMarquees()),sourceTemp);
			}
			shell.Commit();
			send(source);
		} catch (Exception e) {
			shell.Rollback();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Notifies using this handle's own userInfo.
	 */
	private void send(Source source){
		send(source, userInfo);
	}
	
	public boolean isUsedSource(Source source){
		return new SourceToTerminalHandle(userInfo).isUsed(source);
	}
	
	/**
	 * All failures, including a source id of 0, are printed and not thrown, so the commit before
	 * the call stands.
	 */
	protected void send(Source source, IUserInfo userInfo) {
		try {
			if(source.getSourceId()  ==  0)
				throw new IllegalArgumentException("source对象必须存在sourceid");
			SourceToTerminalHandle shandle = new SourceToTerminalHandle(userInfo);
			List<Terminal> terminals = shandle.selectTerminal(source);
			MessageServer server = new MessageServer();
			for(Terminal t:terminals){
				server.noticeAssignChanged(t.getDeviceId());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Relinks the source to its terminals within the caller's shell.
	 */
	protected void toTerminal(DbShell shell, Source source) {
		SourceToTerminalTable.toTerminal(shell, source);
	}
	
	
	/**
	 * 读取文件系统中的标签xml对象，并自动解码<br>
	 * @param source
	 * @return
	 */
	public ITextTag getMarquees(Source source){
		// Reads with decoding on and returns null when no file exists. Any failure becomes a
		// RuntimeException.
		try {
			ITextTag sourcexml = null;
			File word = getSourcePath(source.getSourceId());
			if(word.exists()){
				sourcexml = SourceHandle.read(word, true);
			}
			return sourcexml;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 为图片标签添加一个图片文件
	 * @param source
	 * @param file
	 * @throws IOException
	 */
	public void addFileTag(Source source, File file) throws IOException {
		// Each existing entry goes through removeFileTag, which deletes the entry's file and
		// rewrites the tag from its own fresh read. That rewrite does not touch the list being
		// iterated here. The list is then cleared and given the single new entry, so the image tag
		// ends up holding one file.
		IFileTag tag = readFileTag(source);
		for(FileTagData tagData : tag.getFileList().getFileList()) {
			removeFileTag(source, tagData);
		}
		tag.getFileList().getFileList().clear();
		tag.getFileList().getFileList().add(addFileAndFileTagDataWithXmlFileAndFile(file, source));
		writeFileTag(source, tag);
	}
	
	/**
	 * 创建并创建fileTagData对象，此对象作为信息源的附加文件
	 * @param file
	 * @param source
	 * @return
	 * @throws IOException
	 */
	private FileTagData addFileAndFileTagDataWithXmlFileAndFile(File file, Source source) throws IOException {
		// The moved file always gets the name file.jpg in the source's directory, so each upload
		// lands on the same name.
		File swap = new File(getSourcePath(source.getSourceId()).getParent()
								+ File.separator + "file.jpg");
		Storage.moveFile(file.getPath(), swap.getPath());
		file.delete();
		// The entry's first field is CrcUtil.buildText of the file name, and the name fills both
		// name fields. The length is taken after the move.
		FileTagData data = new FileTagData(CrcUtil.buildText(swap.getName()), swap.getName() , swap.getName() , swap.length());
		return data;
	}
	
	/**
	 * 删除信息源的附加文件
	 * @param source
	 * @param fileTag
	 * @throws IOException
	 */
	public void removeFileTag(Source source, FileTagData fileTag) throws IOException {
		// Reads the tag fresh from disk, drops the entry matching by equals, and deletes the file
		// named by the entry from the source's directory.
		IFileTag tag = new ImageTagReader(getSourcePath(source.getSourceId())).reader();
		tag.getFileList().getFileList().remove(fileTag);
		File removeFile = new File(getSourcePath(source.getSourceId()).getParent()
				+ File.separator + fileTag.getName());
		removeFile.delete();
		writeFileTag(source, tag);
	}
	
	/**
	 * 上移:isUpOrDown=true 下移:isUpOrDown=false
	 * @param source
	 * @param fileTag
	 * @param isUpOrDown
	 */
	public void moveFileTag(Source source, FileTagData fileTag, boolean isUpOrDown) throws IOException {
		// Uses the same neighbour swap as move, but rewrites the file only when the entry is
		// found.
		IFileTag tag = new ImageTagReader(getSourcePath(source.getSourceId())).reader();
		int index = tag.getFileList().getFileList().indexOf(fileTag);
		if(index != -1)
		{
			FileTagData vo = tag.getFileList().getFileList().get(index);
			if(isUpOrDown && index - 1 >= 0){
				FileTagData swap = tag.getFileList().getFileList().get(index - 1);
				tag.getFileList().getFileList().set(index, swap);
				tag.getFileList().getFileList().set(index - 1, vo);
			}else if(!isUpOrDown && index + 1 < tag.getFileList().getFileList().size()){
				FileTagData swap = tag.getFileList().getFileList().get(index + 1);
				tag.getFileList().getFileList().set(index, swap);
				tag.getFileList().getFileList().set(index + 1, vo);
			}
			writeFileTag(source, tag);
		}
	}
	
	/**
	 * 写入文件标签信息
	 * @param source
	 * @param fileTag
	 * @throws IOException
	 */
	private void writeFileTag(Source source, IFileTag fileTag) throws IOException {
		// Overwrites the source's tag file with the given image tag.
		new ImageTagWriter(getSourcePath(source.getSourceId()), fileTag).write();
	}

	/**
	 * 查询一个标签文件中，附加文件列表
	 * @param source
	 * @return
	 * @throws IOException
	 */
	public List<FileTagData> queryFileTagList(Source source) throws IOException{
		// Returns an empty list when the tag has no file list. Otherwise it returns the tag's own
		// list.
		IFileTag fileTag = new ImageTagReader(getSourcePath(source.getSourceId())).reader();
		if(fileTag.getFileList() == null || fileTag.getFileList().getFileList() == null){
			return Collections.emptyList();
		}
		return fileTag.getFileList().getFileList();
	}
}

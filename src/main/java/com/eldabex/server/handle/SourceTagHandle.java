/*
 * Extends the database handle with the file side of a source: each source owns a directory
 * dynamic/<sourceId>/ under the customer's storage base holding dynamic.xml. create inserts the
 * row with a generated id and the default version in a transaction, then calls initialSaveTag.
 * That method always throws here, so subclasses must override it to write their first file. remove
 * refuses sources linked to terminals and deletes every file in the directory and then the
 * directory itself. It deletes the row only if all of those deletes succeed.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.Storage;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SourceTable;
import com.eldabex.server.model.MarqueeXML;
import com.eldabex.server.model.Source;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SourceTagHandle extends SourceDBHandle {

	public static final String WordSuffix = ".xml";
	
	/**
	 * The id is drawn first. With a non-empty list, new ids are drawn while an equal marquee is
	 * still found by contains.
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
	
	public SourceTagHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	/**
	 * Raises the version on the object and writes the row through the caller's shell.
	 */
	protected void UpgradeSourceVersion(Source source, DbShell shell) {
		source.setTaskVersion(VersionUtils.UpgradeVersion(source.getTaskVersion()));
		SourceTable.modify(shell , source);
	}
	
	/**
	 * A blank name is refused before any database work. Failures roll back and are rethrown
	 * unchanged, including the exception from initialSaveTag.
	 */
	public boolean create(Source source) throws Exception {
		
		if(StringUtils.isBlank(source.getName()))
			throw new InnerException("name cannot null", "source name cannot null!");
		
		DbShell shell = new DbShell(getCstmId());
		
		shell.BeginTransaction();
		try {
			int source_id = IDCreator.GenerateInt();
			source.setSourceId(source_id);
			source.setTaskVersion(VersionUtils.defaultVersion());
			source.setCreateTime(new Date());
			source.setCreateUser(getUserName());
			SourceTable.add(shell, source);
			
			initialSaveTag(source);
			
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw ex;
		}

	}
	
	protected boolean exist(Source source) throws IOException {
		return getSourcePath(source.getSourceId()).exists();
	}

	public boolean remove(int sourceId) throws IOException{
		
		// A bare Source carrying only the id is enough for the terminal-link check.
		if(isUsedSource(getSource(sourceId)))
			return false;
		 
		boolean removeFlag =  true;
		
		File file = getSourcePath(sourceId);
		if(file.exists()){
			// listFiles returns only direct children. Once one delete fails, && skips the
			// remaining deletes and the result stays false.
			for(File f : file.getParentFile().listFiles()){
				removeFlag = removeFlag && f.delete();
			}
			removeFlag = removeFlag && file.getParentFile().delete();
		}
		// The row is deleted with a fresh shell, outside any transaction, and its affected-row
		// count is not checked.
		if(removeFlag)
			SourceTable.remove(new DbShell(getCstmId()), sourceId) ;
		
		return removeFlag;
	}
	
	private Source getSource(int source_id){
		Source source = new Source();
		source.setSourceId(source_id);
		return source;
	}
	
	/**
	 * Example: base B and id 7 give B + "dynamic/7/dynamic.xml". It is protected so subclasses
	 * write to the same place.
	 */
	protected File getSourcePath(int sourceId) throws IOException {
		return new File(new StringBuilder().
											append(Storage.getCstmBase(super.getCstmId())).
											append("dynamic").
											append(File.separatorChar).
											append(sourceId).
											append(File.separatorChar).
											append("dynamic").
											append(WordSuffix).
											toString());
	}
	
	/**
	 * Always throws, so create succeeds only in a subclass that overrides this to write the
	 * source's first tag file.
	 */
	protected void initialSaveTag(Source source)throws IOException{
		throw new RuntimeException("超类方法未实现，初始化必须使用具体的类");
	}
}

/*
 * Reads and updates Source rows in the current customer's database and tells playback terminals
 * when a source changes. Most reads open a fresh DbShell from getCstmId(). The two modify methods
 * work differently: each opens one shell and begins a transaction. It then re-reads the stored
 * Source, copies only the chosen fields onto it, writes it back and commits, and it rolls back on
 * any exception. send finds the terminals linked to a source through SourceToTerminalHandle and
 * asks MessageServer to notify each device by its device id.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SourceTable;
import com.eldabex.server.db.SourceToTerminalTable;
import com.eldabex.server.model.Source;
import com.eldabex.server.model.Terminal;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SourceDBHandle extends Handle {

	public SourceDBHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	/**
	 * Uses the caller's shell, so the read joins whatever transaction that shell has open.
	 */
	public Source read(DbShell shell, int sourceId) {
		return SourceTable.read(shell, sourceId);
	}
	
	public List<Source> readAll(int categoryId){
		return SourceTable.readAll(new DbShell(getCstmId()), categoryId);
	}
	
	public List<Source> readAll(int categoryId, int type) {
		return SourceTable.readAll(new DbShell(getCstmId()), categoryId, type);
	}
	
	public List<Source> readAll(String sql) {
		return SourceTable.readAll(new DbShell(getCstmId()), sql);
	}
	
	public List<Source> readChildren(String sql, Map<String, Object> parameters) {
		return SourceTable.readChildren(new DbShell(getCstmId()), sql, parameters);
	}
	
	/**
	 * Notifies using the userInfo this handle was built with.
	 */
	protected void send(Source source){
		send(source, userInfo);
	}
	
	public boolean isUsedSource(Source source){
		return new SourceToTerminalHandle(userInfo).isUsed(source);
	}
	
	/**
	 * Every exception, including the refusal of a source id of 0, is caught and printed. A failed
	 * notification therefore never reaches the caller or undoes work it has already committed.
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
	
	protected void toTerminal(Source source, DbShell shell) {
		SourceToTerminalTable.toTerminal(shell, source);
	}

	/**
	 * Returns true only when SourceTable.modify reports more than zero affected rows.
	 */
	protected boolean modify(DbShell shell, Source source) {
		if(SourceTable.modify(shell,source) > 0){
			return true;
		}
		return false;
	}

	/**
	 * The name must be non-blank before any database work starts. Checked exceptions from the
	 * transaction are rethrown unchanged after rollback.
	 */
	public boolean modifySourceName(Source source) throws Exception {
		
		if(StringUtils.isBlank(source.getName()))
			throw new InnerException("name cannot null", "source name cannot null!");
		
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();
			// Re-reading the stored row keeps every other column as stored, so only name and
			// description come from the argument.
			Source sourceTemp = read(shell,source.getSourceId());
			sourceTemp.setName(source.getName());
			sourceTemp.setDescription(source.getDescription());
			modify(shell, sourceTemp);
			shell.Commit();
			return true;
		} catch(Exception e) {
			shell.Rollback();
			throw e;
		}
	}

	/**
	 * Only the state field is taken from the argument, and any failure is rolled back and wrapped
	 * in a RuntimeException.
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
	 * Opens its own shell, so this read is outside any caller's transaction.
	 */
	public Source read(int sourceId){
		return SourceTable.read(new DbShell(getCstmId()), sourceId);
	}
}

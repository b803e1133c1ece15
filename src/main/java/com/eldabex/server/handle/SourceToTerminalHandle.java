/*
 * Answers two queries about a source's terminal links, which terminals it is linked to and whether
 * it is in use, each by opening a DbShell for the handle's customer id and delegating to
 * SourceToTerminalTable.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SourceToTerminalTable;
import com.eldabex.server.model.Source;
import com.eldabex.server.model.Terminal;

import java.util.List;

public class SourceToTerminalHandle extends Handle {

	public SourceToTerminalHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	/**
	 * 选择该源关联的机器
	 * @param source
	 * @return
	 */
	public List<Terminal> selectTerminal(Source source){
		return SourceToTerminalTable.SelectTerminal(new DbShell(this.getCstmId()), source);
	}

	/**
	 * 判断源是否被使用
	 * @param source
	 * @return
	 */
	public boolean isUsed(Source source){
		return SourceToTerminalTable.isUsed(new DbShell(this.getCstmId()), source);
	}
}

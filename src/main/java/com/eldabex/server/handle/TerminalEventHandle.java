/*
 * Lists and deletes events reported by terminals, scoping every database call to the caller's
 * customer through a DbShell built from its customer id; deletion first confirms the terminal
 * exists.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.TerminalEventTable;
import com.eldabex.server.db.TerminalTable;
import com.eldabex.server.model.Terminal;
import com.eldabex.server.model.TerminalEvent;

import java.util.List;
import java.util.Map;

public class TerminalEventHandle extends Handle {

	public TerminalEventHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	//region ======终端事件管理======

	//region ======查询终端事件======

	/**
	 * 功能描述：转换sql语句查询终端上报事件
	 * @param sql       sql语句
	 * @param parameters    参数列表
	 * @return  终端上报事件列表
	 */
	public List<TerminalEvent> readAll(String sql, Map<String, Object> parameters){
		// The sql and parameters pass unchanged to TerminalEventTable.
		return TerminalEventTable.readAll(new DbShell(getCstmId()), sql, parameters);
	}

	//endregion

	//region ======删除终端事件======

	/**
	 * 功能描述：删除指定的终端事件
	 * @param dev_id    设备ID
	 * @param time  删除时间
	 * @return  是否成功
	 */
	public boolean remove(long dev_id, java.util.Date time) {
		if (dev_id == 0) {
			throw new IllegalArgumentException("invale device id!");
		}

		// The existence check and the delete share one transaction. Any failure, including the
		// missing-device IllegalArgumentException, rolls back and reaches the caller wrapped in
		// RuntimeException.
		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			Terminal old = TerminalTable.read(shell, dev_id);
			if (old == null){
				throw new IllegalArgumentException("device[" + dev_id + "] not exists!");
			}

			TerminalEventTable.remove(shell, dev_id, time);

			shell.Commit();
			return true;
		} catch (Exception ex){
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	//endregion

	//endregion
}

/*
 * Reads terminal exception records as TerminalException rows or as TerminalExp entries, and
 * deletes a device's records for a given time; every call uses a DbShell bound to the caller's
 * customer id.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.TerminalExceptionTable;
import com.eldabex.server.db.TerminalTable;
import com.eldabex.server.model.Terminal;
import com.eldabex.server.model.TerminalException;
import com.eldabex.server.model.TerminalExp;

import java.util.Map;

public class TerminalExceptionHandle extends Handle {

	public TerminalExceptionHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	//region ======终端异常管理======


	/**
	 * 功能描述:查询终端异常
	 * @param sql       sql转换语句
	 * @param parameters    相关参数
	 * @return  终端异常列表
	 */
	public java.util.List<TerminalException> readAll(String sql, Map<String, Object> parameters){
		return TerminalExceptionTable.readAll(new DbShell(getCstmId()), sql, parameters);
	}

	/**
	 * 功能描述:查询终端异常，按名称进行分组
	 *
	 * @param sql       sql转换语句
	 * @param parameters    相关参数
	 * @return 终端异常列表
	 */
	public java.util.List<TerminalExp> readAllExp(String sql, Map<String, Object> parameters) {
		return TerminalExceptionTable.readAllExp(new DbShell(getCstmId()), sql, parameters);
	}

	/**
	 * 功能描述:根据设备ID、异常时间删除异常
	 * @param dev_id   设备ID
	 * @param time  异常时间
	 */
	public boolean remove(long dev_id, java.util.Date time) {
		// Only a zero device id is rejected; the time is passed on unchecked.
		if (dev_id == 0) {
			throw new IllegalArgumentException("invale device id!");
		}

		// Deletion checks in the same transaction that the terminal exists. On any failure it
		// rolls back and rethrows wrapped in RuntimeException, so a missing device surfaces as the
		// cause rather than as an IllegalArgumentException.
		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			Terminal old = TerminalTable.read(shell, dev_id);
			if (old == null){
				throw new IllegalArgumentException("device[" + dev_id + "] not exists!");
			}

			TerminalExceptionTable.remove(shell, dev_id, time);

			shell.Commit();
			return true;
		} catch (Exception ex){
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	//endregion


}

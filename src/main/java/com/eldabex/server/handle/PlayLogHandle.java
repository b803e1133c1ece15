package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.PlayLogTable;
import com.eldabex.server.db.TerminalTable;
import com.eldabex.server.model.PlayLog;
import com.eldabex.server.model.Terminal;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Each call opens its own DbShell for the current customer.
 */
public class PlayLogHandle extends Handle {

	public PlayLogHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	/**
	 * 根据指定的sql语句查询播放日志
	 * @param sql 查询语句
	 * @param parameters 查询参数
	 * @return 播放日志列表
	 */
	public List<PlayLog> readAll(String sql,Map<String,Object> parameters){
		return PlayLogTable.readAll(new DbShell(getCstmId()),sql,parameters);
	}
	
	/**
	 * 根据指定的sql语句按月查询播放日志
	 * @param sql 查询语句
	 * @param parameters 查询参数
	 * @return 播放日志列表
	 */
	public List<PlayLog> readMonth(String sql, Map<String, Object> parameters) {
		return PlayLogTable.readMonth(new DbShell(getCstmId()),sql,parameters);
	}

	
	/**
	 * 根据指定的device id和时间删除播放日志
	 * @param dev_id 设备ID
	 * @param time 时间
	 * @return 是否成功删除播放日志
	 * @exception IllegalArgumentException 设备ID无效
	 * @exception RuntimeException 查找不到设备或数据库错误
	 */
	public boolean remove(long dev_id, Date time) {
		// Rejected before any database work.
		if( dev_id==0 ) throw new IllegalArgumentException("invale device id!");
		DbShell shell = new DbShell(getCstmId());
		// A missing device also lands in the catch, so it is rolled back and reaches callers as a
		// RuntimeException, not an IllegalArgumentException.
		shell.BeginTransaction();
		try {
			Terminal old = TerminalTable.read(shell,dev_id);
			if( old==null ) {
				throw new IllegalArgumentException("device["+dev_id+"] not exists!");
			}
			//如果数据库修改没有异常，提交修改（不提交也要rollback）
			PlayLogTable.remove(shell, dev_id, time);
			shell.Commit();
		}catch(Exception ex) {
			//如果出现异常，回滚数据库
			shell.Rollback();
			throw new RuntimeException(ex);
		}
		// Failure always throws, so this never returns false.
		return true;
		
	}
}

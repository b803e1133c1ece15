/*
 * Reads and deletes key-log records for the current customer, opening each database shell with the
 * customer id from the base handle. Deletion runs as one transaction: the device is checked, its
 * records are removed, then the work is committed.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.KeyLogTable;
import com.eldabex.server.db.TerminalTable;
import com.eldabex.server.model.KeyLog;
import com.eldabex.server.model.Terminal;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class KeyLogHandle extends Handle {

	public KeyLogHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	public List<KeyLog> readAll(String queryCond, Map<String, Object> queryPara){
		return KeyLogTable.readAll(new DbShell(getCstmId()), queryCond, queryPara);
	}
	
	public boolean remove(long dev_id, Date log_date){
		// Zero is rejected before any database work, so no transaction is opened for it.
		if(dev_id == 0){
			throw new IllegalArgumentException("invale device id!");
		}
		DbShell db = new DbShell(getCstmId());
		db.BeginTransaction();
		try{
			// 校验设备
			Terminal device = TerminalTable.read(db, dev_id);
			if(device == null){
				throw new IllegalArgumentException("device[" + dev_id + "] not exists!");
			}
			
			//删除
			KeyLogTable.remove(db, dev_id, log_date);
			
			db.Commit();
			return true;
		}catch(Exception ex){
			db.Rollback();
			throw new RuntimeException(ex);
		}
	}
	
}

/*
 * Base for handlers bound to one user: the constructor rejects a null user or a zero customer or
 * user id, and every getter reads through that user.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;

import java.util.Map;

public abstract class Handle {

	protected IUserInfo userInfo;

	private Handle(){}
	
	public Handle(IUserInfo userInfo){
		this();
		if(userInfo == null || userInfo.getCstmId() == 0 || userInfo.getUserId() == 0){
			throw new IllegalArgumentException("invalid user interface!");
		}
		this.userInfo = userInfo;
	}

	public int getUserId() {
		return userInfo.getUserId();
	}

	public String getUserName() {
		return userInfo.getUserName();
	}

	public int getCstmId() {
		return userInfo.getCstmId();
	}
	
	public String getShortName(){
		return userInfo.getShortName();
	}

	/**
	 * Opens a new DbShell for the customer on each call.
	 */
	public int queryInteger(String sql, Map<String, Object> parameters) {
		DbShell dbShell = new DbShell(getCstmId());
		return dbShell.queryForInt(sql, parameters);
	}


}

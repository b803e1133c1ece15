/*
 * Base for handles that act as a system user: the public constructor rejects null user info or a
 * user id of 0, and the getters read through the stored info.
 */
package com.eldabex.server.handle;

import com.eldabex.server.ISystemUserInfo;

public abstract class SystemHandle {
	private SystemHandle(){
		
	}
	public SystemHandle(ISystemUserInfo systemUserInfo){
		this();
		if((systemUserInfo==null) || (systemUserInfo.getUserId()==0))
			throw new IllegalArgumentException("invalid user interface!");
		this.systemUserInfo = systemUserInfo;
	}
	protected ISystemUserInfo systemUserInfo;
	public int getUserId() {
		return systemUserInfo.getUserId();
	}
	public String getUserName() {
		return systemUserInfo.getUserName();
	}

}

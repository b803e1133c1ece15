/*
 * Read-only contract for a system user's numeric id and name.
 */
package com.eldabex.server;

public interface ISystemUserInfo {

	public int getUserId();
	
	public String getUserName();
}

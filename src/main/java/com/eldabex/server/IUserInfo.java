/*
 * Exposes a user's id, name, customer id and short name.
 */
package com.eldabex.server;

public interface IUserInfo {

	public int getUserId();
	
	public String getUserName();
	
	public int getCstmId();
	
	public String getShortName();
}

/*
 * Checked exception carrying a message; LoginHandle throws it when the named user is not found.
 */
package com.eldabex.server.handle;

/**
 * 描述：登陆异常<br>
 */
public class LoginException extends Exception {

	private static final long serialVersionUID = -4776583508885567574L;

	public LoginException(String msg) {
		super(msg);
	}
	
}

/*
 * Integer codes 1 to 5 for terminal events; the class only declares constants.
 */
package com.eldabex.server.model;

public class EventType {
	
	public static final int TERMINAL_POWERON=1;
	public static final int TERMINAL_LOGIN=2;
	public static final int TERMINAL_LOGOFF=3;
	public static final int TERMINAL_UPLOAD=4;
	public static final int TERMINAL_DONWLOAD=5;

}

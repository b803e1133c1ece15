/*
 * Exception codes: 0 for none, and 1 to 3 for power, time and play.
 */
package com.eldabex.server.model;

public final class ExceptionType
{	
	public static final int NONE_EXCEPTION=0;     //正常
	public static final int POWER_EXCEPTION=1;
	public static final int TIME_EXCEPTION=2;
	public static final int PLAY_EXCEPTION=3;

}

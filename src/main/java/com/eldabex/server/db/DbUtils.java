/*
 * Converts between Java defaults and database NULLs: 0 and empty strings become null, and a null
 * Date becomes the epoch, Date(0).
 */
package com.eldabex.server.db;

import java.util.Date;

final class DbUtils {
	
	public static Integer ZeroToNull(int value){
		return (value == 0) ? null : value;
		
	}
	
	public static Long ZeroToNull(long value){
		return (value == 0) ? null : Long.valueOf(value);
	}
	
	public static String EmptyToNull(String value){
		return (value == null || value.equals("")) ? null : value;
	}
	
	public static Date NullTo1970(Date date){
		return (date == null) ? new Date(0) : date;
	}
}

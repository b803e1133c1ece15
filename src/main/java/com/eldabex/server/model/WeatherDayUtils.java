/*
 * Names the four day values weather rects accept and checks strings against them.
 */
package com.eldabex.server.model;

public final class WeatherDayUtils {
	public static final String TODAY = "today";
	public static final String TOMORROW = "tomorrow";
	public static final String AFTERTOMORROW = "aftertomorrow";
	public static final String LOOP = "loop";
	
	/**
	 * Matching ignores case, so "Today" passes, while null and all other strings give false.
	 */
	public static boolean validDay(String day) {
		if (TODAY.equalsIgnoreCase(day) || TOMORROW.equalsIgnoreCase(day)
				|| AFTERTOMORROW.equalsIgnoreCase(day) || LOOP.equalsIgnoreCase(day))
			return true;
		
		return false;
	}
}

/*
 * Shared by weather rects that store which day, or loop, they show.
 */
package com.eldabex.server.model;

// <xxxx show="today/tomorrow/aftertomorrow/loop">
public interface WeatherRect extends Rect {
	
	public abstract String getWeatherDay();
	
	public abstract void setWeatherDay(String value);
}

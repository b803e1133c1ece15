package com.eldabex.server.model;

/**
 * Adds a show-style integer to FontRect's font settings.
 */
public interface ClockRect extends FontRect
{
	public int getShowStyle();
	public void setShowStyle(int showStyle);
}

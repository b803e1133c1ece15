/*
 * Extends Task with a start date, a stop date, a style and a count, all held as plain mutable
 * fields.
 */
package com.eldabex.server.model;

public class PluginTask extends Task {
	
	// starttime
	protected java.util.Date startTime;
	
	// stoptime
	protected java.util.Date stopTime;
	
	// style
	protected int pluginStyle = 0;
	
	// count
	protected int pluginCount = 0;
	
	// 无间断风格
	public static final int STYLE_CONTINUOUS = 0;
		
	// 有间断风格
	public static final int STYLE_BREAK = 1;	
	
	
	/**
	 * Create a new PluginTask instance
	 */
	public PluginTask() {
		super();
	}

	public java.util.Date getStartTime() {
		return startTime;
	}

	public void setStartTime(java.util.Date value) {
		startTime = value;
	}	
	
	public java.util.Date getStopTime() {
		return stopTime;
	}

	public void setStopTime(java.util.Date value) {
		// The Date is stored by reference, so later changes to the caller's object show through
		// here.
		stopTime = value;
	}	

	public int getPluginStyle() {
		return pluginStyle;
	}
	
	public void setPluginStyle(int value) {
		// Only STYLE_CONTINUOUS (0) or STYLE_BREAK (1) pass; any other value throws and the
		// previous style stays in place.
		if (value != STYLE_CONTINUOUS && value != STYLE_BREAK) {
			throw new IllegalArgumentException("invalid style!");
		}
		pluginStyle = value;
	}
	
	public int getPluginCount() {
		return pluginCount;
	}
	
	public void setPluginCount(int value) {
		pluginCount = value;
	}

}

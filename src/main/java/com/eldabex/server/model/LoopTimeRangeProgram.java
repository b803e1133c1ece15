/*
 * Holds one program entry within a looping time-range schedule as a plain mutable bean, keyed by
 * task, date range, day, time range, serial and sequence ids, plus the program id and name. Every
 * int field starts at zero and programName starts as an empty string until a setter runs.
 */
package com.eldabex.server.model;

public class LoopTimeRangeProgram {
	
    // properties
	protected int taskId = 0;
	protected int dateRangeId = 0;
	protected int dayId = 0;
	protected int timeRangeId = 0;
	protected int serialId = 0;
	protected int sequenceNum = 0;
	protected int programId = 0;
	protected String programName = "";
	// 播放次数
	protected int playCount = 0;
	
	public int getPlayCount() {
		return playCount;
	}

	/**
	 * Play count is not checked, so zero or a negative value is stored as given.
	 */
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getTaskId() {
		return taskId;
	}
	
	public void setTaskId(int newTaskId) {
		this.taskId = newTaskId;
	}
	
	public int getDateRangeId() {
		return dateRangeId;
	}
	
	public void setDateRangeId(int newDateRangeId) {
		this.dateRangeId = newDateRangeId;
	}
	
	public int getDayId() {
		return dayId;
	}
	
	public void setDayId(int newDayId) {
		this.dayId = newDayId;
	}
	
	public int getTimeRangeId() {
		return timeRangeId;
	}

	public void setTimeRangeId(int newTimeRangeId) {
		this.timeRangeId = newTimeRangeId;
	}

	public int getSerialId() {
		return serialId;
	}
	
	public void setSerialId(int newSerialId) {
		this.serialId = newSerialId;
	}
	
	public int getSequenceNum() {
		return sequenceNum;
	}
	
	public void setSequenceNum(int newSequenceNum) {
		this.sequenceNum = newSequenceNum;
	}
	
	public void setProgramId(int newProgramId) {
		this.programId = newProgramId;
	}
	
	public int getProgramId() {
		return this.programId;
	}
	
	public String getProgramName() {
		return programName;
	}
	
	/**
	 * Null is accepted and replaces the empty-string default.
	 */
	public void setProgramName(String newProgramName) {
		this.programName = newProgramName;
	}
	
}

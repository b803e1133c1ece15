/*
 * Abstract base for programs. It holds task and program ids, a name and description, a sequence
 * number, width and height, a play state, a main rectangle id, creation time and user, and a usage
 * flag. It declares no abstract methods, so a subclass such as PluginProgram has nothing it must
 * add.
 */
package com.eldabex.server.model;

/**
 * 节目
 * 
 */
public abstract class Program {
    
	// properties
	protected int taskId = 0;
	protected int programId = 0;
	protected String programName = "";
	protected String description = "";
	protected int sequenceNum = 0;
	protected int width = 0;
	protected int height = 0;
	protected int state = 0;
	protected int mainRectId = 0;
	protected java.util.Date createTime = null;
	protected String createUser = "";
	protected int used = 0; // 是否被使用
	
	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		// The flag is an int rather than a boolean and is stored unchecked.
		this.used = used;
	}

	// 播放状态
	public static final int STATE_PLAY = 0;
	public static final int STATE_PAUSE = 1;	
	
	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int newTaskId) {
		this.taskId = newTaskId;
	}

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int newProgramId) {
		this.programId = newProgramId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String newProgramName) {
		this.programName = newProgramName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		this.description = newDescription;
	}

	public int getSequenceNum() {
		return sequenceNum;
	}

	public void setSequenceNum(int newSequenceNum) {
		this.sequenceNum = newSequenceNum;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int newWidth) {
		this.width = newWidth;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int newHeight) {
		this.height = newHeight;
	}

	public int getState() {
		return state;
	}

	public void setState(int newState) {
		// The value is not checked against STATE_PLAY (0) or STATE_PAUSE (1); the default of 0
		// means a new program starts in the play state.
		this.state = newState;
	}

	public int getMainRectId() {
		return mainRectId;
	}

	public void setMainRectId(int newMainRectId) {
		// Until this is called the id stays 0, the default before any rectangle is assigned.
		this.mainRectId = newMainRectId;
	}

	public java.util.Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.util.Date newCreateTime) {
		// The Date is held by reference and starts as null, so readers must allow for a missing
		// creation time.
		this.createTime = newCreateTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String newCreateUser) {
		this.createUser = newCreateUser;
	}
	
}

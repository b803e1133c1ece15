/*
 * Links one music file to a program within a task, with a sequence number and the file's id and
 * name, all as plain mutable fields.
 */
package com.eldabex.server.model;

public class ProgramMusic {
    
	// properties
	protected int taskId = 0;
	protected int programId = 0;	
	protected int musicId = 0;
	protected int sequenceNum = 0;
	/**
	 * fileId is a long, unlike the int ids beside it, so callers must not narrow it to int.
	 */
	protected long fileId = 0;
	protected String fileName = "";
	
    
	public void setProgramId(int newProgramId) {
		this.programId = newProgramId;
	}

	public int getProgramId() {
		return programId;
	}
	
	public void setTaskId(int newTaskId) {
		this.taskId = newTaskId;
	}
	
	public int getTaskId() {
		return taskId;
	}

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int newMusicId) {
		this.musicId = newMusicId;
	}

	public int getSequenceNum() {
		return sequenceNum;
	}

	public void setSequenceNum(int newSequenceNum) {
		this.sequenceNum = newSequenceNum;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long newFileId) {
		this.fileId = newFileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String newFileName) {
		// The name is stored unchecked; null replaces the empty default.
		this.fileName = newFileName;
	}

}

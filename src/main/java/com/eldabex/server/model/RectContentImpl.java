package com.eldabex.server.model;

/**
 * Package-private base that stores the identifying fields shared by RectContent. It leaves
 * getContentType, setContentType and the detail pair to subclasses such as RectFlash and
 * RectImage, each of which fixes its own content type.
 */
abstract class RectContentImpl implements RectContent {

    // properties
	protected int taskId = 0;
	protected int programId = 0;
	protected int rectId = 0;
	protected int contentId = 0;
	protected int sequenceNum = 0;
	/**
	 * Every id here defaults to 0, so an item nobody has filled in reads as id 0 rather than
	 * failing.
	 */
	protected long fileId = 0;
	protected String fileName = "";

	@Override
	public int getTaskId() {
		return taskId;
	}
	@Override
	public void setTaskId(int newTaskId) {
		this.taskId = newTaskId;
	}
	@Override
	public int getProgramId() {
		return programId;
	}
	@Override
	public void setProgramId(int newProgramId) {
		this.programId = newProgramId;
	}
	@Override
	public void setRectId(int newRectId) {
		this.rectId = newRectId;
	}
	@Override
	public int getRectId() {
		return this.rectId;
	}
	@Override
	public int getContentId() {
		return contentId;
	}
	@Override
	public void setContentId(int newContentId) {
		this.contentId = newContentId;
	}
	@Override
	public int getSequenceNum() {
		return sequenceNum;
	}
	@Override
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
		this.fileName = newFileName;
	}
	
}

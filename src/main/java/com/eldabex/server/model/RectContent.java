/*
 * Contract for one content item in a rectangle. It covers the owning task, program and rectangle
 * ids, the item's own id, type and order, a backing file, and a detail string for type-specific
 * settings.
 */
package com.eldabex.server.model;

public interface RectContent {

	public int getTaskId();
	
	public void setTaskId(int taskId);
	
	public int getProgramId();
	
	public void setProgramId(int programId);
	
	public void setRectId(int rectId);
	
	public int getRectId();
	
	public int getContentId();
	
	public void setContentId(int contentId);
	
	public int getContentType();
	
	public void setContentType(int contentType);
	
	public int getSequenceNum();
	
	public void setSequenceNum(int sequenceNum);
	
	public long getFileId();
	
	public void setFileId(long fileId);
	
	public String getFileName();
	
	public void setFileName(String fileName);
	
	public String _getDetail();
	
	public void _setDetail(String detail);
	
}

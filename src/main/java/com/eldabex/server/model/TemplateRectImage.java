/*
 * Plain data holder for one image entry, placed by cstmId, tempId and rectId. It carries the image
 * and file ids, a sequence number, timing and style integers, and a file name. Each accessor reads
 * or writes its field directly with no checks, so every int starts at 0, fileName starts as "",
 * and any value, including null, is stored as given.
 */
package com.eldabex.server.model;

public class TemplateRectImage {

	/**
	 * cstmId, tempId and rectId together give the entry's placement. Nothing here checks that they
	 * are set, so an unset entry keeps 0 for all three.
	 */
	protected int cstmId = 0;
	protected int tempId = 0;
	protected int rectId = 0;
	
	protected int imageId = 0;
	protected long fileId = 0;
	/**
	 * seq is stored as given, and this class does not enforce ordering or uniqueness across
	 * entries.
	 */
	protected int seq = 0;
	protected int playTime = 0;
	protected int swapStyle = 0;
	protected int swapTime = 0;
	protected int scaleStyle = 0;
	protected String fileName = "";

	public String getFileName() {
		return fileName;
	}
	/**
	 * Unlike the "" default, a null argument is stored as is, so getFileName can return null.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getImageId() {
		return imageId;
	}
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	public long getFileId() {
		return fileId;
	}
	public void setFileId(long fileId) {
		this.fileId = fileId;
	}
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public int getPlayTime() {
		return playTime;
	}
	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
	public int getSwapStyle() {
		return swapStyle;
	}
	public void setSwapStyle(int swapStyle) {
		this.swapStyle = swapStyle;
	}
	public int getSwapTime() {
		return swapTime;
	}
	public void setSwapTime(int swapTime) {
		this.swapTime = swapTime;
	}
	public int getScaleStyle() {
		return scaleStyle;
	}
	public void setScaleStyle(int scaleStyle) {
		this.scaleStyle = scaleStyle;
	}
	public int getRectId() {
		return rectId;
	}
	public void setRectId(int rectId) {
		this.rectId = rectId;
	}
	public int getCstmId() {
		return cstmId;
	}
	public void setCstmId(int cstmId) {
		this.cstmId = cstmId;
	}
	public int getTempId() {
		return tempId;
	}
	public void setTempId(int tempId) {
		this.tempId = tempId;
	}
	
	

}

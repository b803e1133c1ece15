/*
 * A bean holding ids for a template, a rect, an image and a file, together with a sequence number,
 * play time, swap style, swap time, scale style and file name.
 */
package com.eldabex.server.model;

public class SystemTemplateRectImage {
    protected int tempId = 0;
    protected int rectId = 0;
    protected int imageId =0 ;
    /**
     * fileId is a long, matching SystemFile.fileId, while the other ids are int.
     */
    protected long fileId = 0;
    /**
     * seq is stored as given; nothing here orders or renumbers entries.
     */
    protected int seq = 0;
    protected int playTime = 0;
    /**
     * Every numeric field defaults to 0, and every setter stores its argument unchecked.
     */
    protected int swapStyle = 0;
    protected int swapTime = 0;
    protected  int scaleStyle = 0;

    /**
     * The file name starts as an empty string rather than null.
     */
    protected  String fileName = "";

    public String getFileName() {
        return fileName;
    }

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

    public int getTempId() {
        return tempId;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }
}

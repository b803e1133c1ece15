/*
 * A bean describing a stored file: name, type, category, size, checksum, who uploaded and checked
 * it and when, vendor, use count and check state. Type and check state are plain ints whose code
 * constants are defined in this class. The setters store whatever they are given, so validType
 * must be called separately.
 */
package com.eldabex.server.model;

import java.util.Date;

public class SystemFile {
    protected long fileId = 0;
    protected String fileName = "";
    protected String description = "";
    protected int type = 0;
    protected int categoryId = 0;
    protected long size = 0;
    protected long checkSum = 0;
    /**
     * The upload and check times stay null until set, and their Date references are stored as
     * given.
     */
    protected Date uploadTime =null;
    protected String uploadUser = "";
    protected Date checkTime =null;
    protected String checkUser = "";
    protected String vender = "";
    protected int useCount = 0;
    protected int checkState = 0;


    /**
     * File type codes start at 0 here, while SourceType numbers IMAGE as 1 and VIDEO as 2, so the
     * two sets of codes cannot be used interchangeably.
     */
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;

    /**
     * These are the codes for checkState; the field's default of 0 equals UNCHECK.
     */
    public static final int UNCHECK = 0;
    public static final int CHECKED = 1;


    /**
     * An inclusive range check from IMAGE to AUDIO: 0, 1 and 2 pass, while 3 and -1 fail.
     */
    public static boolean validType(int type) {
        if( type >= IMAGE && type <= AUDIO ) return true;
        return false;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId( long newFileId ) {
        fileId = newFileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String newFileName) {
        fileName = newFileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String newDescription) {
        description = newDescription;
    }

    public int getType() {
        return type;
    }

    /**
     * Stores the type without calling validType.
     */
    public void setType(int newType) {
        type = newType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int newCategoryId) {
        categoryId = newCategoryId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long newSize) {
        size = newSize;
    }

    public long getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(long newCheckSum) {
        checkSum = newCheckSum;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date newUploadTime) {
        uploadTime = newUploadTime;
    }

    public String getUploadUser() {
        return uploadUser;
    }

    public void setUploadUser(String newUploadUser) {
        uploadUser = newUploadUser;
    }

    public Date getCheckTime() { return checkTime; }

    public void setCheckTime(Date newCheckTime) { checkTime = newCheckTime; }

    public String getCheckUser() { return checkUser; }

    public void setCheckUser(String newCheckUser) {  checkUser = newCheckUser; }

    public String getVender() { return vender; }

    public void setVender(String newVender) {  vender = newVender; }

    public int getUseCount() { return useCount; }

    public void setUseCount(int newUseCount) {  useCount = newUseCount; }

    public int getCheckState() { return checkState; }

    public void  setCheckState(int newCheckState) {  checkState = newCheckState; }


}

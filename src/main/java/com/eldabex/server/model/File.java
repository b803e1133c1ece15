/*
 * Holds one uploaded media file's record: its id, name, description, type and category, size and
 * checksum, who uploaded and reviewed it and when, vender, use count, review state, flag and
 * segment number. Every accessor stores or returns a field as given, with no checks. The static
 * constants name the type codes 0 to 3, the two review states and the three flag codes. Type range
 * checking lives only in validType, and no setter calls it.
 */
package com.eldabex.server.model;

import java.util.Date;

public class File {

    // 属性
    protected long fileId = 0;

    protected String fileName = "";

    protected String description = "";

    /**
     * Type code from the IMAGE..FLASH constants below; the default 0 equals IMAGE.
     */
    protected int type = 0;

    protected int categoryId = 0;

    protected String categoryName = "";

    protected long size = 0;

    protected long checkSum = 0;

    /**
     * Stays null until a caller sets it, so getUploadTime can return null; checkTime behaves the
     * same.
     */
    protected Date uploadTime = null;

    protected String uploadUser = "";

    protected Date checkTime = null;

    protected String checkUser = "";

    protected String vender = "";

    protected int useCount = 0;

    /**
     * Expected to hold UNCHECK or CHECKED; the default 0 is UNCHECK, so a new record counts as not
     * yet reviewed.
     */
    protected int checkState = 0;
    
    /**
     * Has no initializer, so it starts at 0, the same value as FLAG_NONE. It is private, unlike
     * the protected fields, so subclasses reach it only through getFlag and setFlag.
     */
    private int flag;

	/**
	 * Private, and starts at 0; no constant or check in this class bounds it.
	 */
	private int segmentNum;
    public int getSegmentNum() {
		return segmentNum;
	}

	public void setSegmentNum(int segmentNum) {
		this.segmentNum = segmentNum;
	}

	// 常量
    // 文件类型
    /** 图片文件 */
    public final static int IMAGE = 0;

    /** 视频文件 */
    public final static int VIDEO = 1;

    /** 音频文件 */
    public final static int AUDIO = 2;

    /** Flash文件 */
    public final static int FLASH = 3;

    // 文件审核状态码

    // 未审核
    public final static int UNCHECK = 0;

    // 已审核通过
    public final static int CHECKED = 1;
    
    // 库外素材
    public final static int FLAG_NONE = 0;
    
    // PDF素材
    public final static int FLAG_PDF = 1;
    
    // mms素材
    public final static int FLAG_MMS = 2;
    

    /**
     * 检查某个type是否是合法的
     * 
     * @param type
     *            文件类型
     * @return 是否合法
     */
    public static boolean validType(int type) {
        // The range test works only while the type codes stay contiguous from IMAGE to FLASH. For
        // example, 3 (FLASH) returns true, while 4 or -1 returns false. A new code placed above
        // FLASH needs this upper bound moved.
        if ((type >= IMAGE) && (type <= FLASH)) {
            return true;
        }
        return false;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long newFileId) {
        this.fileId = newFileId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String newFileName) {
        this.fileName = newFileName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String newDescription) {
        this.description = newDescription;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Stores any int, including codes that validType would reject.
     */
    public void setType(int newType) {
        this.type = newType;
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(int newCategoryId) {
        this.categoryId = newCategoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public void setCategoryName(String newCategoryName) {
        this.categoryName = newCategoryName;
    }

    public long getSize() {
        return this.size;
    }

    /**
     * Size is a long, so values above the int range fit, unlike the int size used by Kernel.
     */
    public void setSize(long newSize) {
        this.size = newSize;
    }

    public long getCheckSum() {
        return this.checkSum;
    }

    public void setCheckSum(long newCheckSum) {
        this.checkSum = newCheckSum;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates it changes this record too.
     */
    public Date getUploadTime() {
        return this.uploadTime;
    }

    public void setUploadTime(Date newUploadTime) {
        this.uploadTime = newUploadTime;
    }

    public String getUploadUser() {
        return this.uploadUser;
    }

    public void setUploadUser(String newUploadUser) {
        this.uploadUser = newUploadUser;
    }

    public Date getCheckTime() {
        return this.checkTime;
    }

    public void setCheckTime(Date newCheckTime) {
        this.checkTime = newCheckTime;
    }

    public String getCheckUser() {
        return this.checkUser;
    }

    public void setCheckUser(String newCheckUser) {
        this.checkUser = newCheckUser;
    }

    public String getVender() {
        return this.vender;
    }

    public void setVender(String newVender) {
        this.vender = newVender;
    }

    public int getUseCount() {
        return this.useCount;
    }

    public void setUseCount(int newUseCount) {
        this.useCount = newUseCount;
    }

    public int getCheckState() {
        return this.checkState;
    }

    public void setCheckState(int newCheckState) {
        this.checkState = newCheckState;
    }

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}

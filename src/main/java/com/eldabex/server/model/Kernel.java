/*
 * Holds one kernel record: version label, name, description, size, checksum, and who imported it
 * and when. Every accessor stores or returns its field as given, with no validation.
 */
package com.eldabex.server.model;

import java.util.Date;

/**
 * 领域模型:内核
 */
public class Kernel {

    // 成员结构
    /** 内核版本标记 */
    protected String kernelVersion = "";

    /** 内核名称 */
    protected String kernelName = "";

    /** 内核说明 */
    protected String description = "";

    /** 内核大小 */
    protected int size = 0;

    /** 内核校验码 */
    protected long checkSum = 0;

    /** 内核导入时间 */
    protected Date importTime = null;

    /** 内核导入者 */
    protected String importUser = "";

    /**
     * The version is kept as a string that defaults to empty, not null, so callers can compare it
     * without a null check.
     */
    public String getKernelVersion() {
        return this.kernelVersion;
    }

    public void setKernelVersion(String newKernelVersion) {
        this.kernelVersion = newKernelVersion;
    }

    public String getKernelName() {
        return this.kernelName;
    }

    public void setKernelName(String newKernelName) {
        this.kernelName = newKernelName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String newDescription) {
        this.description = newDescription;
    }

    /**
     * Size is an int while the checksum is a long, so sizes are limited to the int range.
     */
    public int getSize() {
        return this.size;
    }

    public void setSize(int newSize) {
        this.size = newSize;
    }

    public long getCheckSum() {
        return this.checkSum;
    }

    public void setCheckSum(long newCheckSum) {
        this.checkSum = newCheckSum;
    }

    /**
     * Stays null until set, and returns the stored Date object itself, so mutating it changes this
     * record.
     */
    public Date getImportTime() {
        return this.importTime;
    }

    public void setImportTime(Date newImportTime) {
        this.importTime = newImportTime;
    }

    public String getImportUser() {
        return this.importUser;
    }

    public void setImportUser(String newImportUser) {
        this.importUser = newImportUser;
    }
}

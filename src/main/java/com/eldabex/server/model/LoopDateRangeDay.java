/*
 * Holds one day within a loop task's date range, keyed by task, date range and day ids. It carries
 * a name, a description, a sort number, and creation time and user. Every accessor stores or
 * returns its field as given.
 */
package com.eldabex.server.model;

import java.util.Date;

/**
 * 领域模型:轮询任务-一天
 */
public class LoopDateRangeDay {

    // 成员机构
    /** 轮询任务节目ID */
    protected int taskId = 0;

    /** 日期范围ID */
    protected int dateRangeId = 0;

    /** 日子ID */
    protected int dayId = 0;

    /** 日子名称 */
    protected String dayName = "";

    /** 说明 */
    protected String description = "";

    /** 排序码 */
    protected int sequenceNum = 0;

    /** 创建时间 */
    protected Date createTime = null;

    /** 创建者 */
    protected String createUser = "";

    /**
     * This id and dateRangeId repeat the parent keys as plain ints, so moving a day to another
     * range means updating both.
     */
    public int getTaskId() {
        return this.taskId;
    }

    public void setTaskId(int newTaskId) {
        this.taskId = newTaskId;
    }

    public int getDateRangeId() {
        return this.dateRangeId;
    }

    public void setDateRangeId(int newDateRangeId) {
        this.dateRangeId = newDateRangeId;
    }

    public int getDayId() {
        return this.dayId;
    }

    public void setDayId(int newDayId) {
        this.dayId = newDayId;
    }

    public String getDayName() {
        return this.dayName;
    }

    public void setDayName(String newDayName) {
        this.dayName = newDayName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String newDescription) {
        this.description = newDescription;
    }

    public int getSequenceNum() {
        return this.sequenceNum;
    }

    /**
     * The sort key for days within a range; nothing here rejects duplicates or negative values.
     */
    public void setSequenceNum(int newSequenceNum) {
        this.sequenceNum = newSequenceNum;
    }

    /**
     * Stays null until set, and returns the stored Date object itself.
     */
    public Date getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Date newCreateTime) {
        this.createTime = newCreateTime;
    }

    public String getCreateUser() {
        return this.createUser;
    }

    public void setCreateUser(String newCreateUser) {
        this.createUser = newCreateUser;
    }
}

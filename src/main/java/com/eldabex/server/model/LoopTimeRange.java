/*
 * Holds one time slot within a day of a loop task's date range, keyed by task, date range, day and
 * slot ids. It carries a name, a description, start and stop times as counts of seconds, and
 * creation time and user. Every accessor stores or returns its field as given, with no checks.
 */
package com.eldabex.server.model;

import java.util.Date;

/**
 * 领域模型:轮询任务-时间段
 */
public class LoopTimeRange {

    // 成员机构
    /** 轮询任务节目ID */
    protected int taskId = 0;

    /** 日期范围ID */
    protected int dateRangeId = 0;

    /** 日子ID */
    protected int dayId = 0;

    /** 时间段ID */
    protected int timeRangeId = 0;

    /** 时间段名称 */
    protected String timeRangeName = "";

    /** 说明 */
    protected String description = "";

    /** 时间段开始时刻(秒) */
    protected int startTime = 0;

    /** 时间段结束时刻(秒) */
    protected int stopTime = 0;

    /** 创建时间 */
    protected Date createTime = null;

    /** 创建者 */
    protected String createUser = "";

    /**
     * The first three ids repeat the parent keys, and timeRangeId identifies the slot within its
     * day.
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

    public int getTimeRangeId() {
        return this.timeRangeId;
    }

    public void setTimeRangeId(int newTimeRangeId) {
        this.timeRangeId = newTimeRangeId;
    }

    public String getTimeRangeName() {
        return this.timeRangeName;
    }

    public void setTimeRangeName(String newTimeRangeName) {
        this.timeRangeName = newTimeRangeName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String newDescription) {
        this.description = newDescription;
    }

    /**
     * Held as an int count of seconds; for example, 3600 stands for one hour.
     */
    public int getStartTime() {
        return this.startTime;
    }

    public void setStartTime(int newStartTime) {
        this.startTime = newStartTime;
    }

    public int getStopTime() {
        return this.stopTime;
    }

    /**
     * Stored without checking that it comes after startTime or that the slot overlaps no other
     * slot.
     */
    public void setStopTime(int newStopTime) {
        this.stopTime = newStopTime;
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

/*
 * Holds one date range of a loop task: the task and range ids, name, description, start and stop
 * dates, day count, switching mode, and creation time and user. The accessors only store and
 * return fields. Nothing here relates the dates to the day count or checks their order.
 */
package com.eldabex.server.model;

import java.util.Date;

/**
 * 领域模型:轮询任务-日期范围
 */
public class LoopDateRange {

    // 成员机构
    /** 轮询任务节目ID */
    protected int taskId = 0;

    /** 日期范围ID */
    protected int dateRangeId = 0;

    /** 日期范围名称 */
    protected String dateRangeName = "";

    /** 说明 */
    protected String description = "";

    /** 日期范围开始日期 */
    protected Date startDate = null;

    /** 日期范围结束日期 */
    protected Date stopDate = null;

    /** 日期范围有效天数 */
    protected int dayNum = 0;

    /** 本日期范围内时间段切换策略 */
    protected int mode = 0;

    /** 创建时间 */
    protected Date createTime = null;

    /** 创建者 */
    protected String createUser = "";

    /**
     * Together with dateRangeId this identifies the range; both are plain ints, not object
     * references.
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

    public String getDateRangeName() {
        return this.dateRangeName;
    }

    public void setDateRangeName(String newDateRangeName) {
        this.dateRangeName = newDateRangeName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String newDescription) {
        this.description = newDescription;
    }

    /**
     * Start and stop dates default to null, so readers must handle a range with no dates set.
     */
    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date newStartDate) {
        this.startDate = newStartDate;
    }

    public Date getStopDate() {
        return this.stopDate;
    }

    /**
     * Stored without checking that it falls on or after startDate.
     */
    public void setStopDate(Date newStopDate) {
        this.stopDate = newStopDate;
    }

    public int getDayNum() {
        return this.dayNum;
    }

    /**
     * Stored as given, not derived from the start and stop dates, so the two can disagree unless
     * the caller keeps them in step.
     */
    public void setDayNum(int newDayNum) {
        this.dayNum = newDayNum;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Kept as a raw int; this class defines no constants for the allowed modes.
     */
    public void setMode(int newMode) {
        this.mode = newMode;
    }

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

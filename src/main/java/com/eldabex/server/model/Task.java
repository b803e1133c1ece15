/*
 * Abstract base that holds the common fields of a task: id, name, description, three version
 * dates, a state code, a current size and creator details. Each field has a plain getter and
 * setter with no checks, so a setter can also store null. The state starts at STATE_INIT, and the
 * change constants at the end are the other codes defined for it.
 */
package com.eldabex.server.model;

import java.util.Date;

/**
 * Base class of a task.
 */
public abstract class Task {


    protected int taskId = 0;
    protected String taskName = "";
    protected String description = "";
    /**
     * The three version dates and createTime stay null until they are set, so callers of their
     * getters must handle null.
     */
    protected Date taskVersion = null;
    protected Date fileVersion = null;
    protected Date playVersion = null;
    /**
     * STATE_INIT can be used here even though it is declared further down, because it is a static
     * compile-time constant.
     */
    protected int state = STATE_INIT;
    protected long currentSize = 0;
    protected Date createTime = null;
    protected String createUser = "";

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int newTaskId) {
        taskId = newTaskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String newTaskName) {
        taskName = newTaskName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String newDescription) {
        description = newDescription;
    }

    public Date getTaskVersion() {
        return taskVersion;
    }

    /**
     * The given Date object is stored without a copy, so if the caller changes that object later,
     * the value this task returns changes too.
     */
    public void setTaskVersion(Date newTaskVersion) {
        taskVersion = newTaskVersion;
    }

    public Date getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(Date newFileVersion) {
        fileVersion = newFileVersion;
    }

    public Date getPlayVersion() {
        return playVersion;
    }

    public void setPlayVersion(Date newPlayVersion) {
        playVersion = newPlayVersion;
    }

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        state = newState;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long newCurrentSize) {
        currentSize = newCurrentSize;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date newCreateTime) {
        createTime = newCreateTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String newCreateUser) {
        createUser = newCreateUser;
    }

    public static final int STATE_INIT = 0;
    /**
     * FILE_CHANGE, PLAY_CHANGE and STRATEGY_CHANGE are each a different single bit (0x1, 0x10,
     * 0x100), so they never overlap. For example, FILE_CHANGE | PLAY_CHANGE is 17.
     */
    public static final int FILE_CHANGE = 1;
    public static final int PLAY_CHANGE = 16;
    public static final int STRATEGY_CHANGE = 256;
}

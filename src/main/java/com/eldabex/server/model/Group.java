package com.eldabex.server.model;

import java.util.Date;

/**
 * 领域模型:分组
 */
public class Group {

    // 基本属性
    /** 组ID */
    protected int groupId = 0;

    /** 组名称 */
    protected String groupName = "";

    /** 说明 */
    protected String description = "";

    /** 分组等级(顶级组为0级) */
    protected int depth = 0;

    /** 子分组数量 */
    protected int childNum = 0;

    /** 本组下设备数量 */
    protected int deviceNum = 0;

    /** 最后一次修改时间 */
    protected Date createTime = null;

    /** 最后一次修改者 */
    protected String createUser = "";

    /** 父分组ID */
    protected int parentId = 0;

    /** 父分组名称(辅助属性) */
    protected String parentName = "";
    
    // 基本属性获取函数
    /**
     * 取得组ID
     * 
     * @return 组ID
     */
    public int getGroupId() {
        // Starts at 0 until set.
        return this.groupId;
    }

    /**
     * 修改组ID
     * 
     * @param newGroupId
     *            新组ID
     */
    public void setGroupId(int newGroupId) {
        this.groupId = newGroupId;
    }

    /**
     * 取得组名称
     * 
     * @return 组名称
     */
    public String getGroupName() {
        return this.groupName;
    }

    /**
     * 修改组名称
     * 
     * @param newGroupName
     *            新组名称
     */
    public void setGroupName(String newGroupName) {
        this.groupName = newGroupName;
    }

    /**
     * 取得说明
     * 
     * @return 说明
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * 修改说明
     * 
     * @param newDescription
     *            新说明
     */
    public void setDescription(String newDescription) {
        this.description = newDescription;
    }

    /**
     * 取得分组等级
     * 
     * @return 分组等级
     */
    public int getDepth() {
        return this.depth;
    }

    /**
     * 修改分组等级
     * 
     * @param newDepth
     *            新分组等级
     */
    public void setDepth(int newDepth) {
        // Depth 0 marks a top-level group. Nothing here checks it against parentId.
        this.depth = newDepth;
    }

    /**
     * 取得子分组数量
     * 
     * @return 子分组数量
     */
    public int getChildNum() {
        return this.childNum;
    }

    /**
     * 修改子分组数量
     * 
     * @param newChildNum
     *            新子分组数量
     */
    public void setChildNum(int newChildNum) {
        // A stored count. Nothing in this class recomputes it from actual children, so callers
        // keep it in step.
        this.childNum = newChildNum;
    }

    /**
     * 取得设备数量
     * 
     * @return 设备数量
     */
    public int getDeviceNum() {
        return this.deviceNum;
    }

    /**
     * 修改设备数量
     * 
     * @param newDeviceNum
     *            新设备数量
     */
    public void setDeviceNum(int newDeviceNum) {
        // A stored count of devices in this group only. It is not derived here.
        this.deviceNum = newDeviceNum;
    }

    /**
     * 取得最后一次修改时间
     * 
     * @return 最后一次修改时间
     */
    public Date getCreateTime() {
        return this.createTime;
    }

    /**
     * 修改最后一次修改时间
     * 
     * @param newCreateTime
     *            新的最后一次修改时间
     */
    public void setCreateTime(Date newCreateTime) {
        this.createTime = newCreateTime;
    }

    /**
     * 取得最后一次修改者
     * 
     * @return 最后一次修改者
     */
    public String getCreateUser() {
        return this.createUser;
    }

    /**
     * 修改最后一次修改者
     * 
     * @param newCreateUser
     *            新的最后一次修改者
     */
    public void setCreateUser(String newCreateUser) {
        this.createUser = newCreateUser;
    }

    /**
     * 取得父分组ID
     * 
     * @return 父分组ID
     */
    public int getParentId() {
        return this.parentId;
    }

    /**
     * 修改父分组ID
     * 
     * @param newParentId
     *            新父分组ID
     */
    public void setParentId(int newParentId) {
        // Not validated. parentName is a separate field and is not updated here, so change both
        // together.
        this.parentId = newParentId;
    }

    /**
     * 取得父分组名称
     * 
     * @return 父分组名称
     */
    public String getParentName() {
        return this.parentName;
    }

    /**
     * 修改父分组名称
     * 
     * @param newParentName
     *            新父分组名称
     */
    public void setParentName(String newParentName) {
        // Auxiliary display value. Setting it does not change parentId.
        this.parentName = newParentName;
    }
    
}

/*
 * Fits the generic TaskTable logic to the on-demand tables by supplying a DemandTask factory and
 * the task, source and rect-content table names. The source and rect-content names are the same
 * ones DemandTaskSourceTable returns, so both classes address the same tables.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.DemandTask;

/**
 * 点播任务表操作类
 * 
 */
public class DemandTaskTable extends TaskTable<DemandTask> {
	/************************************ 常量定义区 ************************************/

	/** 点播任务表名称 */
	private static final String TABLE_NAME = "tb_demand_task";

	/** 点播任务来源表名称 */
	private static final String SOURCE_TABLE_NAME = "tb_demand_source";

	/** 点播任务窗口内容表名称 */
	private static final String RECT_CONTENT_TABLE_NAME = "tb_demand_rect_content";

	/************************************ 函数定义区 ************************************/

	/**
	 * 返回表名称
	 * 
	 * @return 表名称
	 */
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * 返回创建的任务对象
	 * 
	 * @return 任务对象
	 */
	@Override
	protected DemandTask getTaskObject() {
		return new DemandTask();
	}

	/**
	 * 返回来源表名称
	 * 
	 * @return 来源表名称
	 */
	@Override
	protected String getSourceTableName() {
		return SOURCE_TABLE_NAME;
	}

	/**
	 * 返回窗口内容表名称
	 * 
	 * @return 窗口内容表名称
	 */
	@Override
	protected String getRectContentTableName() {
		return RECT_CONTENT_TABLE_NAME;
	}
}

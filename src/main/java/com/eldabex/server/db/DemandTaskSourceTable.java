package com.eldabex.server.db;

/**
 * @ClassName: DemandTaskSourceTable
 * @Description: 点播任务来源表操作类, 继承自任务来源表操作类
 * 
 */
public class DemandTaskSourceTable extends TaskSourceTable {
	/************************************ 常量定义区 ************************************/

	/** 点播任务来源表名称 */
	private static final String TABLE_NAME = "tb_demand_source";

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
		// This is the same source table that DemandTaskTable names in SOURCE_TABLE_NAME.
		return TABLE_NAME;
	}

	/**
	 * 返回窗口内容表名称
	 * 
	 * @return 窗口内容表名称
	 */
	@Override
	protected String getRectContentTableName() {
		// This must equal DemandRectContentTable's table, so sources and rect contents refer to
		// the same rows.
		return RECT_CONTENT_TABLE_NAME;
	}
}

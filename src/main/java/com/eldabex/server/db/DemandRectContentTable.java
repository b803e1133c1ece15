package com.eldabex.server.db;

/**
 * @ClassName: DemandRectContentTable
 * @Description: 点播窗口内容表操作类, 继承自窗口内容表
 * 
 */
public class DemandRectContentTable extends RectContentTable {
	/************************************ 常量定义区 ************************************/

	/** 点播窗口内容表名称 */
	private static final String TABLE_NAME = "tb_demand_rect_content";

	/************************************ 函数定义区 ************************************/

	/**
	 * 返回表名称
	 * 
	 * @return 表名称
	 */
	@Override
	protected String getTableName() {
		// Only the table name is overridden. It must match the content table named in
		// DemandTaskSourceTable and DemandTaskTable.
		return TABLE_NAME;
	}
}

package com.eldabex.server.db;

/**
 * @ClassName: DemandRectTable
 * @Description: 点播窗口表操作类, 继承自窗口表
 * 
 */
public class DemandRectTable extends RectTable {
	/************************************ 常量定义区 ************************************/

	/** 点播窗口表名称 */
	private static final String TABLE_NAME = "tb_demand_rect";

	/************************************ 函数定义区 ************************************/

	/**
	 * 返回表名称
	 * 
	 * @return 表名称
	 */
	@Override
	protected String getTableName() {
		// Only the table name is overridden. All rect statements come from RectTable.
		return TABLE_NAME;
	}
}

package com.eldabex.server.db;

/**
 * @ClassName: DemandProgramMainRect
 * @Description: 点播程序主窗口表操作类
 * 
 */
public class DemandProgramMainRect extends ProgramMainRect {
	/************************************ 常量定义区 ************************************/

	/** 点播程序主窗口表名称 */
	private static final String TABLE_NAME = "tb_demand_program";

	/************************************ 函数定义区 ************************************/

	/**
	 * 返回表名称
	 * 
	 * @return 表名称
	 */
	@Override
	protected String getTableName() {
		// Main-rect operations use the same table as DemandProgramTable, not a separate table.
		return TABLE_NAME;
	}
}

package com.eldabex.server.db;

/**
 * @ClassName: ExceptionTable
 * @Description: 异常事件表操作类, 继承自终端元素表
 * 
 */
public class ExceptionTable extends TerminalElementTable {
	/************************************ 常量定义区 ************************************/

	/** 异常事件表名称 */
	private static final String TABLE_NAME = "tb_exception";

	/************************************ 函数定义区 ************************************/

	/**
	 * 返回表名称
	 * 
	 * @return 表名称
	 */
	@Override
	protected String getTableName() {
		// Only the table name is overridden. All statements come from TerminalElementTable.
		return TABLE_NAME;
	}
}

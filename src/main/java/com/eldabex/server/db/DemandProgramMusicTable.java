package com.eldabex.server.db;

/**
 * @ClassName: DemandProgramMusicTable
 * @Description: 点播程序背景音乐表操作类
 * 
 */
public class DemandProgramMusicTable extends ProgramMusicTable {
	/************************************ 常量定义区 ************************************/

	/** 点播程序背景音乐表名称 */
	private static final String TABLE_NAME = "tb_demand_program_music";

	/************************************ 函数定义区 ************************************/

	/**
	 * 返回表名称
	 * 
	 * @return 表名称
	 */
	@Override
	protected String getTableName() {
		// Only the table name is overridden here, so every music statement comes from
		// ProgramMusicTable.
		return TABLE_NAME;
	}
}

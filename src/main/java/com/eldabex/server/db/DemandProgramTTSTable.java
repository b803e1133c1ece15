package com.eldabex.server.db;

/**
 * @ClassName: DemandProgramTTSTable
 * @Description: 点播程序语音合成表操作类
 * 
 */
public class DemandProgramTTSTable extends ProgramTTSTable {
	/************************************ 常量定义区 ************************************/

	/** 点播程序语音合成表名称 */
	private static final String TABLE_NAME = "tb_demand_program_tts";

	/************************************ 函数定义区 ************************************/

	/**
	 * 返回表名称
	 * 
	 * @return 表名称
	 */
	@Override
	protected String getTableName() {
		// Only the table name is overridden here, so every speech-synthesis statement comes from
		// ProgramTTSTable.
		return TABLE_NAME;
	}
}

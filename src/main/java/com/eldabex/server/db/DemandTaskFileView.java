package com.eldabex.server.db;

/**
 * @ClassName: DemandTaskFileView
 * @Description: 点播任务-文件视图操作类
 * 
 */
public class DemandTaskFileView extends TaskFileView {
	/************************************ 常量定义区 ************************************/

	/** 点播任务-文件视图名称 */
	protected static final String VIEW_NAME = "vw_demand_file";

	/************************************ 函数定义区 ************************************/

	/**
	 * 返回视图名称
	 * 
	 * @return 视图名称
	 */
	@Override
	protected String getViewName() {
		// Statements inherited from TaskFileView read from this view rather than from a table.
		return VIEW_NAME;
	}
}

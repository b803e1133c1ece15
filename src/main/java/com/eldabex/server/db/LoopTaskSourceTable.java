/*
 * Points TaskSourceTable at the loop-task tables through two getter overrides: tb_loop_source for
 * sources and tb_loop_rect_content for rect content.
 */
package com.eldabex.server.db;

public class LoopTaskSourceTable extends TaskSourceTable {

	private static final String TABLE_NAME = "tb_loop_source";
	private static final String RECT_CONTENT_TABLE_NAME = "tb_loop_rect_content";
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getRectContentTableName() {
		return RECT_CONTENT_TABLE_NAME;
	}
}

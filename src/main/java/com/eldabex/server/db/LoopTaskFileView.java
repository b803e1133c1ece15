/*
 * Binds TaskFileView to the vw_loop_file view through getViewName.
 */
package com.eldabex.server.db;

public class LoopTaskFileView extends TaskFileView {

	protected static final String VIEW_NAME = "vw_loop_file";
	
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}
}

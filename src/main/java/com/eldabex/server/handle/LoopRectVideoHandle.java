/*
 * Connects the generic rect-video handle to loop storage: the loop task and rect tables and the
 * loop task-file view, each created lazily and reused.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.LoopRectTable;
import com.eldabex.server.db.LoopTaskFileView;
import com.eldabex.server.db.LoopTaskTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.RectVideoTable;
import com.eldabex.server.db.TaskFileView;

public class LoopRectVideoHandle extends RectVideoHandle<LoopTaskTable> {

	public LoopRectVideoHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	/**
	 * Cached task table; stays null until getTaskTable first runs.
	 */
	protected LoopTaskTable loopTaskTable = null;
	@Override
	protected LoopTaskTable getTaskTable() {
		if(loopTaskTable == null){
			loopTaskTable = new LoopTaskTable();
		}
		return loopTaskTable;
	}
	
	protected LoopRectTable loopRectTable = null;
	@Override
	protected RectTable getRectTable() {
		if(loopRectTable == null){
			loopRectTable = new LoopRectTable();
		}
		return loopRectTable;
	}
	
	@Override
	protected RectVideoTable getRectVideoTable() {
		return null;
	}

	protected LoopTaskFileView loopTaskFileView = null;
	@Override
	protected TaskFileView getTaskFileView() {
		// Follows the same lazy pattern as the tables; the field holds the loop view while callers
		// see it as TaskFileView.
		if(loopTaskFileView == null){
			loopTaskFileView = new LoopTaskFileView();
		}
		return loopTaskFileView;
	}
	
}

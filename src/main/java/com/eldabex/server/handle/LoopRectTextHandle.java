/*
 * Supplies the loop task and rect tables to the generic rect-text handle, each created on the
 * first call and then reused.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.LoopRectTable;
import com.eldabex.server.db.LoopTaskTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.RectTextTable;

public class LoopRectTextHandle extends RectTextHandle<LoopTaskTable> {

	public LoopRectTextHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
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
		// Returned as the general RectTable type while the field keeps the loop subclass.
		if(loopRectTable == null){
			loopRectTable = new LoopRectTable();
		}
		return loopRectTable;
	}
	
	@Override
	protected RectTextTable getRectTextTable() {
		return null;
	}
	
}

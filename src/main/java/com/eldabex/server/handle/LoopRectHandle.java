/*
 * Binds the generic rect handle to loop storage by supplying the loop task, program and rect
 * tables plus the tables that refer to a rect. Each getter creates its object once, on the first
 * call, and then returns the cached instance.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.LoopProgramMainRect;
import com.eldabex.server.db.LoopProgramTable;
import com.eldabex.server.db.LoopRectContentTable;
import com.eldabex.server.db.LoopRectTable;
import com.eldabex.server.db.LoopTaskTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.reference.ReferenceRectTable;

public class LoopRectHandle extends RectHandle<LoopTaskTable, LoopProgramTable> {
	
	public LoopRectHandle(IUserInfo userInfo) {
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

	protected LoopProgramTable loopProgramTable = null;
	@Override
	protected LoopProgramTable getProgramTable() {
		if(loopProgramTable == null){
			loopProgramTable = new LoopProgramTable();
		}
		return loopProgramTable;
	}
	
	/**
	 * Cached rect table; the base class reaches it only through getRectTable, which fills this
	 * field on first use.
	 */
	protected LoopRectTable loopRectTable = null;
	@Override
	protected RectTable getRectTable() {
		if(loopRectTable == null){
			loopRectTable = new LoopRectTable();
		}
		return loopRectTable;
	}
	
	protected ReferenceRectTable[] referenceRectTable = null;
	@Override
	protected ReferenceRectTable[] getReferenceRectTables() {
		if(referenceRectTable == null){
			// Tables that refer to a rect: the loop main-rect table and the loop rect-content
			// table, built once in this order.
			referenceRectTable = new ReferenceRectTable[]{
					new LoopProgramMainRect(),
					new LoopRectContentTable()};
		}
			
		return referenceRectTable;
	}
}

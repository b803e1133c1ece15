/*
 * Plugs the loop task, loop program and loop TTS tables into the generic TTS handle, so its TTS
 * operations work on loop programs.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.LoopProgramTTSTable;
import com.eldabex.server.db.LoopProgramTable;
import com.eldabex.server.db.LoopTaskTable;
import com.eldabex.server.db.ProgramTTSTable;

public class LoopProgramTTSHandle extends ProgramTTSHandle<LoopTaskTable, LoopProgramTable> {

	public LoopProgramTTSHandle(IUserInfo userInfo) {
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

	protected LoopProgramTTSTable loopProgramTTSTable = null;
	@Override
	protected ProgramTTSTable getProgramTTSTable() {
		// Created on the first call and reused afterwards; the declared return type is the general
		// ProgramTTSTable, while the field holds the loop subclass.
		if(loopProgramTTSTable == null){
			loopProgramTTSTable = new LoopProgramTTSTable();
		}
		return loopProgramTTSTable;
	}
	
}

/*
 * Supplies the loop task, program and program-music tables and the loop task-file view to the
 * generic program-music handle, so its music operations act on loop programs. Each getter builds
 * its object lazily on the first call and keeps it in a protected field for reuse.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.LoopProgramMusicTable;
import com.eldabex.server.db.LoopProgramTable;
import com.eldabex.server.db.LoopTaskFileView;
import com.eldabex.server.db.LoopTaskTable;
import com.eldabex.server.db.ProgramMusicTable;
import com.eldabex.server.db.TaskFileView;

public class LoopProgramMusicHandle extends ProgramMusicHandle<LoopTaskTable, LoopProgramTable> {

	public LoopProgramMusicHandle(IUserInfo userInfo) {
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

	protected LoopProgramMusicTable loopProgramMusicTable = null;
	@Override
	protected ProgramMusicTable getProgramMusicTable() {
		if(loopProgramMusicTable == null){
			loopProgramMusicTable = new LoopProgramMusicTable();
		}
		return loopProgramMusicTable;
	}

	protected LoopTaskFileView loopTaskFileView = null;
	@Override
	protected TaskFileView getTaskFileView() {
		// The file view is created on demand like the tables and is returned as the general
		// TaskFileView type the base class expects.
		if(loopTaskFileView == null){
			loopTaskFileView = new LoopTaskFileView();
		}
		return loopTaskFileView;
	}
	
}

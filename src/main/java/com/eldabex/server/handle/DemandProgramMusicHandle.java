/*
 * Supplies the demand-family task, program and program-music tables, plus the demand task-file
 * view, to ProgramMusicHandle, whose shared logic reaches them only through these overrides. Each
 * getter builds its object on first use and caches it in the matching field. Later calls on the
 * same handle therefore return the same instance rather than a new table object.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DemandProgramMusicTable;
import com.eldabex.server.db.DemandProgramTable;
import com.eldabex.server.db.DemandTaskFileView;
import com.eldabex.server.db.DemandTaskTable;
import com.eldabex.server.db.ProgramMusicTable;
import com.eldabex.server.db.TaskFileView;

public class DemandProgramMusicHandle extends ProgramMusicHandle<DemandTaskTable, DemandProgramTable> {
	public DemandProgramMusicHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	/**
	 * Each field stays null until its getter first runs, then holds that instance for the life of
	 * the handle.
	 */
	protected DemandTaskTable demandTaskTable = null;
	protected DemandProgramMusicTable demandProgramMusicTable = null;
	protected DemandProgramTable demandProgramTable = null;
	protected DemandTaskFileView demandTaskFileView = null;

	@Override
	protected DemandTaskTable getTaskTable() {
		if (demandTaskTable == null) {
			demandTaskTable = new DemandTaskTable();
		}
		return demandTaskTable;
	}

	@Override
	protected DemandProgramTable getProgramTable() {
		if (demandProgramTable == null) {
			demandProgramTable = new DemandProgramTable();
		}
		return demandProgramTable;
	}

	@Override
	protected ProgramMusicTable getProgramMusicTable() {
		if (demandProgramMusicTable == null) {
			demandProgramMusicTable = new DemandProgramMusicTable();
		}
		return demandProgramMusicTable;
	}

	@Override
	protected TaskFileView getTaskFileView() {
		if (demandTaskFileView == null) {
			demandTaskFileView = new DemandTaskFileView();
		}
		return demandTaskFileView;
	}
}

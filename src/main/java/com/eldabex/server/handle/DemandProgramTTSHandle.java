/*
 * Supplies the demand-family task, program and program-TTS tables to ProgramTTSHandle, whose
 * shared logic reaches them only through these overrides. Each is created on the first call to its
 * getter and cached in a field for later calls on the same handle.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DemandProgramTTSTable;
import com.eldabex.server.db.DemandProgramTable;
import com.eldabex.server.db.DemandTaskFileView;
import com.eldabex.server.db.DemandTaskTable;
import com.eldabex.server.db.ProgramTTSTable;

public class DemandProgramTTSHandle extends ProgramTTSHandle<DemandTaskTable, DemandProgramTable> {
	public DemandProgramTTSHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	/**
	 * Each cached field is null until its getter first runs, and later calls on this handle return
	 * that same instance.
	 */
	protected DemandTaskTable demandTaskTable = null;
	protected DemandProgramTTSTable demandProgramTTSTable = null;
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
	protected ProgramTTSTable getProgramTTSTable() {
		if (demandProgramTTSTable == null) {
			demandProgramTTSTable = new DemandProgramTTSTable();
		}
		return demandProgramTTSTable;
	}
}

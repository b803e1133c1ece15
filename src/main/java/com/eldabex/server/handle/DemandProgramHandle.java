/*
 * Binds the shared ProgramHandle logic to the demand family of tables. The base class reaches its
 * program, task and rect tables, its reference tables and its copy tables only through these
 * overrides. Each getter creates its object on first call and caches it in a field, so later calls
 * on one handle reuse the same instances.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DemandProgramMainRect;
import com.eldabex.server.db.DemandProgramMusicTable;
import com.eldabex.server.db.DemandProgramTTSTable;
import com.eldabex.server.db.DemandProgramTable;
import com.eldabex.server.db.DemandRectContentTable;
import com.eldabex.server.db.DemandRectTable;
import com.eldabex.server.db.DemandTaskTable;
import com.eldabex.server.db.ProgramTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.copy.ProgramCopy;
import com.eldabex.server.db.reference.ReferenceProgramTable;
import com.eldabex.server.model.DemandProgram;

public class DemandProgramHandle extends ProgramHandle<DemandTaskTable, DemandProgram> {

	public DemandProgramHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	/**
	 * Each field is null until its matching getter first runs.
	 */
	protected DemandTaskTable demandTaskTable = null;
	protected DemandProgramTable demandProgramTable = null;
	protected DemandRectTable demandRectTable = null;
	protected ReferenceProgramTable[] referenceProgramTables = null;
	protected ProgramCopy[] programCopys = null;

	@Override
	protected ProgramTable<DemandProgram> getProgramTable() {
		if (demandProgramTable == null)
			demandProgramTable = new DemandProgramTable();
		return demandProgramTable;
	}

	@Override
	protected DemandTaskTable getTaskTable() {
		if (demandTaskTable == null)
			demandTaskTable = new DemandTaskTable();
		return demandTaskTable;
	}

	@Override
	protected RectTable getRectTable() {
		if (demandRectTable == null)
			demandRectTable = new DemandRectTable();
		return demandRectTable;
	}

	@Override
	protected ReferenceProgramTable[] getReferenceProgramTables() {
		if (referenceProgramTables == null) {
			// Built separately from the copy array below, with its own table objects rather than
			// the cached fields. Its element order also differs from that of getProgramCopys.
			referenceProgramTables = new ReferenceProgramTable[] {
					new DemandRectContentTable(), new DemandProgramMainRect(), new DemandRectTable(),
					new DemandProgramMusicTable(), new DemandProgramTTSTable() };
		}
		return referenceProgramTables;
	}

	@Override
	protected ProgramCopy[] getProgramCopys() {
		if (programCopys == null) {
			programCopys = new ProgramCopy[] {
					new DemandProgramMusicTable(), new DemandRectTable(), new DemandProgramMainRect(),
					new DemandRectContentTable(), new DemandProgramTTSTable() };
		}
		return programCopys;
	}
}

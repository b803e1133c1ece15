/*
 * Binds the generic program handle to the loop-program tables, so the shared program logic in the
 * base class runs against loop storage. Each getter creates its object on the first call and
 * returns that same instance for the rest of this handle's life.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.LoopProgramMainRect;
import com.eldabex.server.db.LoopProgramMusicTable;
import com.eldabex.server.db.LoopProgramTTSTable;
import com.eldabex.server.db.LoopProgramTable;
import com.eldabex.server.db.LoopRectContentTable;
import com.eldabex.server.db.LoopRectTable;
import com.eldabex.server.db.LoopStrategyProgramTable;
import com.eldabex.server.db.LoopTaskTable;
import com.eldabex.server.db.ProgramTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.copy.ProgramCopy;
import com.eldabex.server.db.reference.ReferenceProgramTable;
import com.eldabex.server.model.LoopProgram;

public class LoopProgramHandle extends ProgramHandle<LoopTaskTable, LoopProgram> {

	public LoopProgramHandle(IUserInfo userInfo) {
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
	
	protected LoopProgramTable loopProgramTable = null;
	@Override
	protected ProgramTable<LoopProgram> getProgramTable() {
		if(loopProgramTable == null){
			loopProgramTable = new LoopProgramTable();
		}
		return loopProgramTable;
	}

	protected LoopRectTable loopRectTable = null;
	@Override
	protected RectTable getRectTable() {
		if(loopRectTable == null){
			loopRectTable = new LoopRectTable();
		}
		return loopRectTable;
	}

	protected ReferenceProgramTable[] referenceProgramTables = null;
	@Override
	protected ReferenceProgramTable[] getReferenceProgramTables() {
		if(referenceProgramTables == null){
			// Tables that refer to a program, in this order: rect contents, main rect, rects,
			// music, TTS and strategy links; the array is built once and reused.
			referenceProgramTables = new ReferenceProgramTable[]{
					new LoopRectContentTable(),
					new LoopProgramMainRect(),
					new LoopRectTable(),
					new LoopProgramMusicTable(),
					new LoopProgramTTSTable(),
					new LoopStrategyProgramTable()};
		}
		return referenceProgramTables;
	}

	protected ProgramCopy[] programCopys = null;
	@Override
	protected ProgramCopy[] getProgramCopys() {
		if(programCopys == null){
			// Tables whose rows are copied with a program; the strategy table is the one reference
			// table left out here, and the order differs from the reference list.
			programCopys = new ProgramCopy[]{
					new LoopProgramMusicTable(),
					new LoopProgramTTSTable(),
					new LoopRectTable(),
					new LoopProgramMainRect(),
					new LoopRectContentTable()
			};
		}
		return programCopys;
	}
	
}

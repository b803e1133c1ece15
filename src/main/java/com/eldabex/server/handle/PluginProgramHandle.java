/*
 * Binds the generic program handle to plugin-task storage: each getter creates its plugin table on
 * first call and returns the cached instance afterwards. Plugin programs list rect content, main
 * rect, rect, music and TTS tables for references and copies, with no strategy or task source
 * tables.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.PluginProgramMainRect;
import com.eldabex.server.db.PluginProgramMusicTable;
import com.eldabex.server.db.PluginProgramTTSTable;
import com.eldabex.server.db.PluginProgramTable;
import com.eldabex.server.db.PluginRectContentTable;
import com.eldabex.server.db.PluginRectTable;
import com.eldabex.server.db.PluginTaskTable;
import com.eldabex.server.db.ProgramTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.copy.ProgramCopy;
import com.eldabex.server.db.reference.ReferenceProgramTable;
import com.eldabex.server.model.PluginProgram;

public class PluginProgramHandle extends ProgramHandle<PluginTaskTable, PluginProgram> {

	public PluginProgramHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	protected PluginTaskTable pluginTaskTable = null;
	protected PluginProgramTable pluginProgramTable = null;
	protected PluginRectTable pluginRectTable = null;
	protected ReferenceProgramTable[] referenceProgramTables = null;
	protected ProgramCopy[] programCopys = null;

	@Override
	protected ProgramTable<PluginProgram> getProgramTable() {
		if(pluginProgramTable==null) pluginProgramTable = new PluginProgramTable();
		return pluginProgramTable;
	}

	@Override
	protected PluginTaskTable getTaskTable() {
		if(pluginTaskTable==null) pluginTaskTable = new PluginTaskTable();
		return pluginTaskTable;
	}

	@Override
	protected RectTable getRectTable() {
		if(pluginRectTable==null) pluginRectTable = new PluginRectTable();
		return pluginRectTable;
	}

	@Override
	protected ReferenceProgramTable[] getReferenceProgramTables() {
		// Rect content comes first and rect tables before music and TTS; the copy list below puts
		// music and TTS first and rect content last. The trailing comma in the initializer adds no
		// element.
		if(referenceProgramTables==null) referenceProgramTables = new ReferenceProgramTable[]{
			new PluginRectContentTable(),
			new PluginProgramMainRect(),
			new PluginRectTable(),
			new PluginProgramMusicTable(),
			new PluginProgramTTSTable(),
		};
		return referenceProgramTables;
	}

	@Override
	protected ProgramCopy[] getProgramCopys() {
		if(programCopys==null) programCopys = new ProgramCopy[]{
			new PluginProgramMusicTable(),
			new PluginProgramTTSTable(),
			new PluginRectTable(),
			new PluginProgramMainRect(),
			new PluginRectContentTable(),
		};
		return programCopys;
	}
}

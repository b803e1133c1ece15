/*
 * Binds the generic program TTS handle to plugin-task tables, supplying the task, program and
 * program TTS tables. Each getter creates its table on first call and returns the cached instance
 * afterwards.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.PluginProgramTTSTable;
import com.eldabex.server.db.PluginProgramTable;
import com.eldabex.server.db.PluginTaskFileView;
import com.eldabex.server.db.PluginTaskTable;
import com.eldabex.server.db.ProgramTTSTable;

public class PluginProgramTTSHandle extends ProgramTTSHandle<PluginTaskTable, PluginProgramTable> {

	public PluginProgramTTSHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	/**
	 * Each field stays null until the matching getter first creates its object.
	 */
	protected PluginTaskTable pluginTaskTable = null;
	protected PluginProgramTTSTable pluginProgramTTSTable = null;
	protected PluginProgramTable pluginProgramTable = null;
	protected PluginTaskFileView pluginTaskFileView = null;

	@Override
	protected PluginTaskTable getTaskTable() {
		if(pluginTaskTable==null) pluginTaskTable = new PluginTaskTable();
		return pluginTaskTable;
	}

	@Override
	protected PluginProgramTable getProgramTable() {
		if(pluginProgramTable==null) pluginProgramTable = new PluginProgramTable();
		return pluginProgramTable;
	}

	/**
	 * Returned under the base ProgramTTSTable type, though the cached field keeps the plugin type.
	 */
	@Override
	protected ProgramTTSTable getProgramTTSTable() {
		if(pluginProgramTTSTable==null) pluginProgramTTSTable = new PluginProgramTTSTable();
		return pluginProgramTTSTable;
	}

}

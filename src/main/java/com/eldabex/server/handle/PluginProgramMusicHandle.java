/*
 * Binds the generic program music handle to plugin-task objects, supplying the task, program and
 * program music tables and the task file view. Each getter creates its object on the first call,
 * stores it in the matching field, and returns that same instance on later calls from this handle.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.PluginProgramMusicTable;
import com.eldabex.server.db.PluginProgramTable;
import com.eldabex.server.db.PluginTaskFileView;
import com.eldabex.server.db.PluginTaskTable;
import com.eldabex.server.db.ProgramMusicTable;
import com.eldabex.server.db.TaskFileView;

public class PluginProgramMusicHandle extends ProgramMusicHandle<PluginTaskTable, PluginProgramTable> {

	public PluginProgramMusicHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	/**
	 * Null until the matching getter first runs, so a subclass must go through the getter rather
	 * than read a field directly.
	 */
	protected PluginTaskTable pluginTaskTable = null;
	protected PluginProgramMusicTable pluginProgramMusicTable = null;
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

	@Override
	protected ProgramMusicTable getProgramMusicTable() {
		if(pluginProgramMusicTable==null) pluginProgramMusicTable = new PluginProgramMusicTable();
		return pluginProgramMusicTable;
	}

	@Override
	protected TaskFileView getTaskFileView() {
		if(pluginTaskFileView==null) pluginTaskFileView = new PluginTaskFileView();
		return pluginTaskFileView;
	}

}

/*
 * Wires the generic rect video handling in RectVideoHandle to plugin tables. The task, rect and
 * task-file view objects are built on first request and then reused from fields for the life of
 * the handle, while the rect video table getter returns null.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.PluginRectTable;
import com.eldabex.server.db.PluginTaskFileView;
import com.eldabex.server.db.PluginTaskTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.RectVideoTable;
import com.eldabex.server.db.TaskFileView;

public class PluginRectVideoHandle extends RectVideoHandle<PluginTaskTable>{

	public PluginRectVideoHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	protected PluginTaskTable pluginTaskTable = null; 
	protected PluginRectTable pluginRectTable = null;
	protected PluginTaskFileView pluginTaskFileView = null;
	
	@Override
	protected PluginTaskTable getTaskTable() {
		if(pluginTaskTable == null) {
			pluginTaskTable = new PluginTaskTable();
		}
		return pluginTaskTable;
	}

	@Override
	protected RectTable getRectTable() {
		if(pluginRectTable == null) {
			pluginRectTable = new PluginRectTable();
		}
		return pluginRectTable;
	}

	@Override
	protected RectVideoTable getRectVideoTable() {
		return null;
	}

	@Override
	protected TaskFileView getTaskFileView() {
		// As with the other getters, this null check means one handle never holds more than one
		// PluginTaskFileView.
		if(pluginTaskFileView == null) {
			pluginTaskFileView = new PluginTaskFileView();
		}
		return pluginTaskFileView;
	}

}

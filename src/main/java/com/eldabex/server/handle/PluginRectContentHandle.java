/*
 * Binds the generic rect content handle to plugin-task storage, supplying the plugin task, rect
 * and rect content tables and the plugin task file view. Each getter creates its object on the
 * first call and hands back the cached field afterwards, so one handle shares a single instance of
 * each.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.PluginRectContentTable;
import com.eldabex.server.db.PluginRectTable;
import com.eldabex.server.db.PluginTaskFileView;
import com.eldabex.server.db.PluginTaskTable;
import com.eldabex.server.db.RectContentTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.TaskFileView;

public class PluginRectContentHandle extends RectContentHandle<PluginTaskTable> {

	public PluginRectContentHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	/**
	 * These fields start null and are filled only by their getters.
	 */
	protected PluginTaskTable pluginTaskTable = null;
	protected PluginRectContentTable pluginRectContentTable = null;
	protected PluginRectTable pluginRectTable = null;
	protected PluginTaskFileView pluginTaskFileView = null;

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
	protected TaskFileView getTaskFileView() {
		if(pluginTaskFileView==null) pluginTaskFileView = new PluginTaskFileView();
		return pluginTaskFileView;
	}

	@Override
	protected RectContentTable getRectContentTable() {
		if(pluginRectContentTable==null) pluginRectContentTable = new PluginRectContentTable();
		return pluginRectContentTable;
	}
}

/*
 * Supplies plugin versions of the task, rect and task-file tables to the generic rect image
 * handling in RectImageHandle, while the rect image table getter returns null. Each table object
 * is built on its first request and then kept in a field, so one handle reuses the same instance
 * for every later call.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.PluginRectTable;
import com.eldabex.server.db.PluginTaskFileView;
import com.eldabex.server.db.PluginTaskTable;
import com.eldabex.server.db.RectImageTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.TaskFileView;

public class PluginRectImageHandle extends RectImageHandle<PluginTaskTable>{

	public PluginRectImageHandle(IUserInfo userInfo) {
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
	protected RectImageTable getRectImageTable() {
		return null;
	}

	@Override
	protected TaskFileView getTaskFileView() {
		if(pluginTaskFileView == null) {
			pluginTaskFileView = new PluginTaskFileView();
		}
		return pluginTaskFileView;
	}

}

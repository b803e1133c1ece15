/*
 * Binds the generic rect text handling in RectTextHandle to the plugin task and rect tables, and
 * returns null for the rect text table.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.PluginRectTable;
import com.eldabex.server.db.PluginTaskTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.RectTextTable;

public class PluginRectTextHandle extends RectTextHandle<PluginTaskTable> 
{

	public PluginRectTextHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	protected PluginTaskTable pluginTaskTable = null; 
	protected PluginRectTable pluginRectTable = null;
	
	@Override
	protected PluginTaskTable getTaskTable() {
		// Built on the first call only; later calls on this handle get the same object back.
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
	protected RectTextTable getRectTextTable() {
		return null;
	}

}

/*
 * Binds the generic rect handle to plugin-task storage, supplying the plugin task, program and
 * rect tables plus the tables that refer to rects. Getters create each object on first call and
 * reuse it afterwards.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.PluginProgramMainRect;
import com.eldabex.server.db.PluginProgramTable;
import com.eldabex.server.db.PluginRectContentTable;
import com.eldabex.server.db.PluginRectTable;
import com.eldabex.server.db.PluginTaskTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.reference.ReferenceRectTable;

public class PluginRectHandle extends RectHandle<PluginTaskTable, PluginProgramTable> {

	public PluginRectHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	protected PluginTaskTable pluginTaskTable = null;
	protected PluginProgramTable pluginProgramTable = null;
	protected PluginRectTable pluginRectTable = null;
	protected ReferenceRectTable[] referenceRectTable = null;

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
	protected RectTable getRectTable() {
		if(pluginRectTable==null) pluginRectTable = new PluginRectTable();
		return pluginRectTable;
	}

	@Override
	protected ReferenceRectTable[] getReferenceRectTables() {
		// Only the main-rect and rect-content tables are listed as referring to rects, main rect
		// first; the array is built once and the same array is returned on later calls.
		if(referenceRectTable==null) referenceRectTable = new ReferenceRectTable[] {
			new PluginProgramMainRect(),
			new PluginRectContentTable()
		};
		return referenceRectTable;
	}
}

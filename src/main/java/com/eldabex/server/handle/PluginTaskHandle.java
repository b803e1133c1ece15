/*
 * Specialises the generic task handling in TaskHandle for plugin tasks by giving it plugin
 * versions of the program, music, TTS, rect, rect content, task source and task file tables. Most
 * getters build their table on the first call and keep it in a field, while the rect image, text
 * and video getters return null. Two arrays list the same seven table classes, once as task
 * references and once as task copiers. Create and modify first reject a task whose time window is
 * empty or reversed, then hand over to the base class.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.db.PluginProgramMainRect;
import com.eldabex.server.db.PluginProgramMusicTable;
import com.eldabex.server.db.PluginProgramTTSTable;
import com.eldabex.server.db.PluginProgramTable;
import com.eldabex.server.db.PluginRectContentTable;
import com.eldabex.server.db.PluginRectTable;
import com.eldabex.server.db.PluginTaskFileView;
import com.eldabex.server.db.PluginTaskSourceTable;
import com.eldabex.server.db.PluginTaskTable;
import com.eldabex.server.db.ProgramMusicTable;
import com.eldabex.server.db.ProgramTTSTable;
import com.eldabex.server.db.RectContentTable;
import com.eldabex.server.db.RectImageTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.RectTextTable;
import com.eldabex.server.db.RectVideoTable;
import com.eldabex.server.db.TaskFileView;
import com.eldabex.server.db.TaskSourceTable;
import com.eldabex.server.db.TaskTable;
import com.eldabex.server.db.copy.TaskCopy;
import com.eldabex.server.db.reference.ReferenceTaskTable;
import com.eldabex.server.model.PluginTask;

import java.util.Date;

public class PluginTaskHandle extends TaskHandle<PluginTask, PluginProgramTable> {

	public PluginTaskHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	protected PluginTaskTable pluginTaskTable = null;
	protected ReferenceTaskTable[] referenceTaskTables = null;
	protected TaskCopy[] taskCopys = null;
	protected PluginProgramTable pluginProgramTable = null;
	protected PluginProgramMusicTable pluginProgramMusicTable = null;
	protected PluginProgramTTSTable pluginProgramTTSTable = null;
	
	protected PluginRectTable pluginRectTable = null;
	protected PluginProgramMainRect pluginProgramMainRect = null;
	
	protected RectContentTable rectContentTable = null;
	protected TaskSourceTable taskSourceTable = null;
	protected PluginTaskFileView pluginTaskFileView = null;
	
	
	@Override
	protected TaskTable<PluginTask> getTaskTable() {
		if(pluginTaskTable == null) {
			pluginTaskTable = new PluginTaskTable();
		}
		return pluginTaskTable;
	}

	@Override
	protected ReferenceTaskTable[] getReferenceTaskTables() {
		if(referenceTaskTables == null) {
			// The array is built once and cached. Its entries are new objects, separate from the
			// instances kept by getRectTable, getProgramTable and the other single getters, so the
			// two sets are never the same objects.
			referenceTaskTables = new ReferenceTaskTable[] 
			{
					new PluginRectContentTable(),
					new PluginProgramMainRect(),
					new PluginRectTable(),
					new PluginProgramTTSTable(),
					new PluginProgramMusicTable(),
					new PluginProgramTable(),
					new PluginTaskSourceTable()
			};
		}
		return referenceTaskTables;
	}

	@Override
	protected TaskCopy[] getTaskCopys() {
		if(taskCopys == null) {
			// Holds the same seven table classes as getReferenceTaskTables but in a different
			// order: it starts with the program, music and TTS tables and ends with rect content
			// and task source. The array order is the order in which the entries reach the base
			// class.
			taskCopys= new TaskCopy[] 
			{
					new PluginProgramTable(),
					new PluginProgramMusicTable(),
					new PluginProgramTTSTable(),
					
					new PluginRectTable(),
					new PluginProgramMainRect(),
					new PluginRectContentTable(),
					new PluginTaskSourceTable()
			};
		}
		return taskCopys;
	}

	@Override
	protected PluginProgramTable getProgramTable() {
		if(pluginProgramTable == null) {
			pluginProgramTable= new PluginProgramTable();
		}
		return pluginProgramTable;
	}

	@Override
	protected ProgramMusicTable getProgramMusicTable() {
		if(pluginProgramMusicTable == null) {
			pluginProgramMusicTable= new PluginProgramMusicTable();
		}
		return pluginProgramMusicTable;
	}

	@Override
	protected ProgramTTSTable getProgramTTSTable() {
		if(pluginProgramTTSTable == null) {
			pluginProgramTTSTable= new PluginProgramTTSTable();
		}
		return pluginProgramTTSTable;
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
	protected RectTextTable getRectTextTable() {
		return null;
	}

	@Override
	protected RectVideoTable getRectVideoTable() {
		return null;
	}

	@Override
	protected TaskFileView getTaskFileView() {
		if(pluginTaskFileView == null) {
			pluginTaskFileView= new PluginTaskFileView();
		}
		return pluginTaskFileView;
	}
	
	@Override
	protected RectContentTable getRectContentTable() {
		if(rectContentTable == null) {
			rectContentTable = new PluginRectContentTable();
		}
		return rectContentTable;
	}

	@Override
	protected TaskSourceTable getTaskSourceTable() {
		if(taskSourceTable == null) {
			taskSourceTable = new PluginTaskSourceTable();
		}
		return taskSourceTable;
	}
	
	@Override
	public boolean create(PluginTask task)  throws Exception {
		
		// A task is accepted only when both times are set and start is strictly before stop. Start
		// 09:00 with stop 09:00 fails the equals test, and start 10:00 with stop 09:00 fails the
		// after test. The null test comes first, so the later calls never run on a null date, and
		// the whole check runs before any work in super.create.
		Date start = task.getStartTime(); 
		Date stop = task.getStopTime();
		if((start == null || stop == null)
			|| start.after(stop)
			|| start.equals(stop))
		{
			throw new InnerException("invalid date time","invalid start or stop date time!");
		}
		
		return super.create(task);
	}

	@Override
	public boolean modify(PluginTask task) throws Exception {
		// Applies the same window rule as create before the base class modifies anything.
		Date start = task.getStartTime(); 
		Date stop = task.getStopTime();
		if((start == null || stop == null)
			|| start.after(stop)
			|| start.equals(stop))
		{
			throw new InnerException("invalid date time","invalid start or stop date time!");
		}
		return super.modify(task);
	}

}

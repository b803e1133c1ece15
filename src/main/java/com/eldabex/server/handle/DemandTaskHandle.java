/*
 * Configures TaskHandle for demand tasks, with DemandTask as the model type, DemandProgramTable as
 * the program table, and demand versions of the tables and view it requests. Most getters build
 * one object on first call and keep it in a field for later calls. Two getters instead return
 * arrays holding the same seven demand tables, once for reference handling and once for copying.
 * The rect image, text and video getters return null.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DemandProgramMainRect;
import com.eldabex.server.db.DemandProgramMusicTable;
import com.eldabex.server.db.DemandProgramTTSTable;
import com.eldabex.server.db.DemandProgramTable;
import com.eldabex.server.db.DemandRectContentTable;
import com.eldabex.server.db.DemandRectTable;
import com.eldabex.server.db.DemandTaskFileView;
import com.eldabex.server.db.DemandTaskSourceTable;
import com.eldabex.server.db.DemandTaskTable;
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
import com.eldabex.server.model.DemandTask;

public class DemandTaskHandle extends TaskHandle<DemandTask, DemandProgramTable>{

	public DemandTaskHandle(IUserInfo userInfo)
	{
		super(userInfo);
	}
	
	protected DemandTaskTable demandTaskTable = null;
	/**
	 * DemandTaskTable must be a TaskTable<DemandTask>, since it is returned here as one; created
	 * on first call.
	 */
	@Override
	protected TaskTable<DemandTask> getTaskTable()
	{
		if(demandTaskTable == null)
		{
			demandTaskTable = new DemandTaskTable();
		}
		return demandTaskTable;
	}
	
	/**
	 * The order runs from rect content, main rect and rect up through TTS, music and program,
	 * ending with the task source table; the copy list below uses the reverse order for the first
	 * six, so keep both lists in step when adding a table.
	 */
	protected ReferenceTaskTable[] referenceTaskTables = null;
	@Override
	protected ReferenceTaskTable[] getReferenceTaskTables()
	{
		if(referenceTaskTables == null)
		{
			referenceTaskTables = new ReferenceTaskTable[] {
					new DemandRectContentTable(),
					new DemandProgramMainRect(),
					new DemandRectTable(),
					new DemandProgramTTSTable(),
					new DemandProgramMusicTable(),
					new DemandProgramTable(),
					new DemandTaskSourceTable()
			};
		}
		return referenceTaskTables;
	}
	
	/**
	 * Each entry is a new object, separate from those cached by the single-table getters, so
	 * getProgramTable and this array hand out different DemandProgramTable instances.
	 */
	protected TaskCopy[] taskCopys = null;
	@Override
	protected TaskCopy[] getTaskCopys()
	{
		if(taskCopys == null)
		{
			taskCopys = new TaskCopy[] {
					new DemandProgramTable(),
					new DemandProgramMusicTable(),
					new DemandProgramTTSTable(),
					new DemandRectTable(),
					new DemandProgramMainRect(),
					new DemandRectContentTable(),
					new DemandTaskSourceTable()
			};
		}
		return taskCopys;
	}
	
	protected DemandProgramTable demandProgramTable = null;
	@Override
	protected DemandProgramTable getProgramTable()
	{
		if(demandProgramTable == null)
		{
			demandProgramTable = new DemandProgramTable();
		}
		return demandProgramTable;
	}
	
	protected DemandProgramMusicTable demandProgramMusicTable = null;
	@Override
	protected ProgramMusicTable getProgramMusicTable()
	{
		if(demandProgramMusicTable == null)
		{
			demandProgramMusicTable = new DemandProgramMusicTable();
		}
		return demandProgramMusicTable;
	}
	
	protected DemandProgramTTSTable demandProgramTTSTable = null;
	@Override
	protected ProgramTTSTable getProgramTTSTable()
	{
		if(demandProgramTTSTable == null)
		{
			demandProgramTTSTable = new DemandProgramTTSTable();
		}
		return demandProgramTTSTable;
	}
	
	protected DemandRectTable demandRectTable = null;
	@Override
	protected RectTable getRectTable()
	{
		if(demandRectTable == null)
		{
			demandRectTable = new DemandRectTable();
		}
		return demandRectTable;
	}
	
	protected DemandProgramMainRect demandProgramMainRect = null;
	
	@Override
	protected RectImageTable getRectImageTable()
	{
		return null;
	}
	
	@Override
	protected RectTextTable getRectTextTable()
	{
		return null;
	}
	
	@Override
	protected RectVideoTable getRectVideoTable()
	{
		return null;
	}
	
	
	protected DemandTaskFileView demandTaskFileView = null;
	@Override
	protected TaskFileView getTaskFileView()
	{
		if(demandTaskFileView == null)
		{
			demandTaskFileView = new DemandTaskFileView();
		}
		return demandTaskFileView;
	}
	
	/**
	 * Declared with the base type RectContentTable but filled with a DemandRectContentTable on the
	 * first call.
	 */
	protected RectContentTable rectContentTable = null;
	@Override
	protected RectContentTable getRectContentTable()
	{
		if(rectContentTable == null)
		{
			rectContentTable = new DemandRectContentTable();
		}
		return rectContentTable;
	}
	
	/**
	 * Same pattern: a base-type field, with a demand instance created on the first
	 * getTaskSourceTable call.
	 */
	protected TaskSourceTable taskSourceTable = null;
	
	@Override
	protected TaskSourceTable getTaskSourceTable()
	{
		if(taskSourceTable == null)
		{
			taskSourceTable = new DemandTaskSourceTable();
		}
		return taskSourceTable;
	}
}

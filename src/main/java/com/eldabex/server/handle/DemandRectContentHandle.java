/*
 * Supplies the demand-side database tables and view that the generic RectContentHandle works with,
 * binding its task-table type parameter to DemandTaskTable. Each getter creates its object on
 * first call, stores it in a protected field and returns that same object on later calls, so one
 * handle reuses a single table object of each kind.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DemandRectContentTable;
import com.eldabex.server.db.DemandRectTable;
import com.eldabex.server.db.DemandTaskFileView;
import com.eldabex.server.db.DemandTaskTable;
import com.eldabex.server.db.RectContentTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.TaskFileView;

public class DemandRectContentHandle  extends RectContentHandle<DemandTaskTable>{

	public DemandRectContentHandle(IUserInfo userInfo)
	{
		super(userInfo);
	}
	/**
	 * Stays null until getTaskTable first runs; the other fields below follow the same pattern
	 * with their own getters.
	 */
	protected DemandTaskTable demandTaskTable = null;
	@Override
	protected DemandTaskTable getTaskTable()
	{
		if(demandTaskTable == null)
		{
			demandTaskTable = new DemandTaskTable();
		}
		return demandTaskTable;
	}
	protected DemandRectContentTable demandRectContentTable = null;
	@Override
	protected RectContentTable getRectContentTable()
	{
		if(demandRectContentTable == null)
		{
			demandRectContentTable = new DemandRectContentTable();
		}
		return demandRectContentTable;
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
}

/*
 * Gives RectImageHandle its demand-side task table, rect table and task file view, each created on
 * first request and cached in a field of this handle. No rect image table is supplied:
 * getRectImageTable returns null.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DemandRectTable;
import com.eldabex.server.db.DemandTaskFileView;
import com.eldabex.server.db.DemandTaskTable;
import com.eldabex.server.db.RectImageTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.TaskFileView;

public class DemandRectImageHandle  extends RectImageHandle<DemandTaskTable>{

	public DemandRectImageHandle(IUserInfo userInfo)
	{
		super(userInfo);
	}
	/**
	 * Null until the first getTaskTable call; the rect table and file view fields work the same
	 * way.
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
	
	@Override
	protected RectImageTable getRectImageTable()
	{
		return null;
	}
}

/*
 * Gives RectVideoHandle the demand task table, rect table and task file view, each made on first
 * request and held in a field so repeated calls on one handle return the same object.
 * getRectVideoTable returns null instead of a table.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DemandRectTable;
import com.eldabex.server.db.DemandTaskFileView;
import com.eldabex.server.db.DemandTaskTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.RectVideoTable;
import com.eldabex.server.db.TaskFileView;

public class DemandRectVideoHandle  extends RectVideoHandle<DemandTaskTable>{

	public DemandRectVideoHandle(IUserInfo userInfo)
	{
		super(userInfo);
	}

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
	
	@Override
	protected RectVideoTable getRectVideoTable()
	{
		return null;
	}
	
	/**
	 * Typed as the demand view but returned as TaskFileView, the type the base class asks for;
	 * created only when getTaskFileView is first called.
	 */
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

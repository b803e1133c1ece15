/*
 * Wires RectTextHandle to the demand task table and demand rect table, each built on first call
 * and then reused by this handle; getRectTextTable supplies null rather than a table.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DemandRectTable;
import com.eldabex.server.db.DemandTaskTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.RectTextTable;

public class DemandRectTextHandle  extends RectTextHandle<DemandTaskTable>{

	public DemandRectTextHandle(IUserInfo userInfo)
	{
		super(userInfo);
	}
	
	/**
	 * Set on the first getTaskTable call and returned unchanged afterwards.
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
	
	@Override
	protected RectTextTable getRectTextTable()
	{
		return null;
	}
}

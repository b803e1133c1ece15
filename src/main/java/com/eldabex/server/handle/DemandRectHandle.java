/*
 * Binds RectHandle to the demand tables, using DemandTaskTable as the task table and
 * DemandProgramTable as the program table, and adds the demand rect table and the tables that
 * refer to rects. Each getter builds its object on first call, keeps it in a field and returns it
 * again afterwards.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DemandProgramMainRect;
import com.eldabex.server.db.DemandProgramTable;
import com.eldabex.server.db.DemandRectContentTable;
import com.eldabex.server.db.DemandRectTable;
import com.eldabex.server.db.DemandTaskTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.reference.ReferenceRectTable;

public class DemandRectHandle extends RectHandle<DemandTaskTable, DemandProgramTable>{

	public DemandRectHandle(IUserInfo userInfo)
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


	/**
	 * Built once on first call with two entries, the demand main-rect and rect-content tables;
	 * both must implement ReferenceRectTable to fit this array. The array itself is returned, so
	 * all callers share the same array object.
	 */
	protected ReferenceRectTable[] referenceRectTable = null;
	@Override
	protected ReferenceRectTable[] getReferenceRectTables()
	{
		if(referenceRectTable == null)
		{
			referenceRectTable = new ReferenceRectTable[] {new DemandProgramMainRect(), new DemandRectContentTable()};
		}
		return referenceRectTable;
	}
}

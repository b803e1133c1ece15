package com.eldabex.server.db;

import com.eldabex.server.query.Result;

import java.util.List;

/**
 * Holds a page of results and a total count.
 */
class ResultImp<_M> implements Result<_M>
{
    //----------------------P R O P E R T I E S-------------------------------------

    protected int total = 0;
    protected List<_M> listResult = null;


    //------------------------C O N S T R U C T O R S------------------------------------
    protected ResultImp() { }

    public ResultImp(final int total, final List<_M> list)
    {
        // A negative total is stored as 0.
        this.total = total >=0?(total):(0);
        // An empty list is kept as null, so callers get null rather than an empty list.
        listResult = (null != list) && (list.size() > 0)?(list):null;
    }

    //--------------P R O P E R T Y   C A L L B A C K S-----------------------------
    @Override
    public int getTotal()
    {
        return this.total;
    }

    @Override
    public List<_M> getResult()
    {
        return listResult;
    }

}

/*
 * Supplies tb_loop_rect as the table name for the behaviour inherited from RectTable.
 */
package com.eldabex.server.db;

/**
 * 循环节目画
 */
public class LoopRectTable extends RectTable {

    private static final String TABLE_NAME = "tb_loop_rect";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

}

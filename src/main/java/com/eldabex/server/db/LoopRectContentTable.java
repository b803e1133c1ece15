/*
 * Supplies tb_loop_rect_content as the table name for behaviour inherited from RectContentTable.
 */
package com.eldabex.server.db;

/**
 * 循环节目画中的内容
 */
public class LoopRectContentTable extends RectContentTable {

    private static final String TABLE_NAME = "tb_loop_rect_content";

    @Override
    protected String getTableName() {

        return TABLE_NAME;
    }

}

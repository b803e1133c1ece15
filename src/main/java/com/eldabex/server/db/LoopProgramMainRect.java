/*
 * Supplies tb_loop_program as the table name for the behaviour inherited from ProgramMainRect.
 */
package com.eldabex.server.db;

public class LoopProgramMainRect extends ProgramMainRect {

    private final static String TABLE_NAME = "tb_loop_program";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}

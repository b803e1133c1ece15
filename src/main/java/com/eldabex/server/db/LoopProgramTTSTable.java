/*
 * Supplies tb_loop_program_tts as the table name for behaviour inherited from ProgramTTSTable.
 */
package com.eldabex.server.db;

public class LoopProgramTTSTable extends ProgramTTSTable {

    private final static String TABLE_NAME = "tb_loop_program_tts";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}

/*
 * Supplies tb_loop_program_music as the table name for behaviour inherited from ProgramMusicTable.
 */
package com.eldabex.server.db;

public class LoopProgramMusicTable extends ProgramMusicTable {

    private final static String TABLE_NAME = "tb_loop_program_music";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}

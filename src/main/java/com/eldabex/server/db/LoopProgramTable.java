/*
 * Specializes ProgramTable for LoopProgram records in tb_loop_program. It supplies the table name
 * and a new LoopProgram on each getProgramObject call.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.LoopProgram;

/**
 * 循环节目表
 */
public class LoopProgramTable extends ProgramTable<LoopProgram> {

    private final static String TABLE_NAME = "tb_loop_program";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected LoopProgram getProgramObject() {
        return new LoopProgram();
    }
}

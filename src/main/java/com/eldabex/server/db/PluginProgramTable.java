/*
 * Specializes ProgramTable for plugin programs. It names the plugin program table and supplies a
 * fresh PluginProgram for the generic code to fill.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.PluginProgram;

public class PluginProgramTable extends ProgramTable<PluginProgram> {
    private static final String TABLE_NAME = "tb_plugin_program";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected PluginProgram getProgramObject() {
        return new PluginProgram();
    }
}

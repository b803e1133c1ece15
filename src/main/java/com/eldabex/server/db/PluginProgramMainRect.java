/*
 * Points the inherited main-rect clearing and copying SQL at the plugin program table.
 */
package com.eldabex.server.db;

public class PluginProgramMainRect extends ProgramMainRect {
    private static final String TABLE_NAME = "tb_plugin_program";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}

/*
 * Reuses ProgramMusicTable's behaviour against the plugin program music table by overriding only
 * its name.
 */
package com.eldabex.server.db;

public class PluginProgramMusicTable extends ProgramMusicTable {
    private static final String TABLE_NAME = "tb_plugin_program_music";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}

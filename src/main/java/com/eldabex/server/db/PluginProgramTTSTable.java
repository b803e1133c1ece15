/*
 * Runs ProgramTTSTable's inherited logic against the plugin TTS table by supplying its name.
 */
package com.eldabex.server.db;

public class PluginProgramTTSTable extends ProgramTTSTable {
    private static final String TABLE_NAME = "tb_plugin_program_tts";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}

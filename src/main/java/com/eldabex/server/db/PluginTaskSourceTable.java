/*
 * Configures TaskSourceTable for plugin tasks. It names the plugin source table and the plugin
 * rect content table that the inherited code pairs with it.
 */
package com.eldabex.server.db;

public class PluginTaskSourceTable extends TaskSourceTable {
    private static final String TABLE_NAME = "tb_plugin_source";
    private static final String RECT_CONTENT_TABLE_NAME = "tb_plugin_rect_content";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getRectContentTableName() {
        return RECT_CONTENT_TABLE_NAME;
    }
}

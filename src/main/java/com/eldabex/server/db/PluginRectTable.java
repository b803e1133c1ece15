/*
 * Binds RectTable's inherited queries to the plugin rect table by name.
 */
package com.eldabex.server.db;

public class PluginRectTable extends RectTable {
    private static final String TABLE_NAME = "tb_plugin_rect";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}

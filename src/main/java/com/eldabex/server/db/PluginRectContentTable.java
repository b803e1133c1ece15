/*
 * Directs RectContentTable's inherited queries at the plugin rect content table through its name.
 */
package com.eldabex.server.db;

public class PluginRectContentTable extends RectContentTable {
    private static final String TABLE_NAME = "tb_plugin_rect_content";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}

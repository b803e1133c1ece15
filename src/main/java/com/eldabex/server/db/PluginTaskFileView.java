/*
 * Makes TaskFileView read from the plugin file view by overriding its name.
 */
package com.eldabex.server.db;

public class PluginTaskFileView extends TaskFileView {
    protected static final String VIEW_NAME = "vw_plugin_file";

    @Override
    protected String getViewName() {
        return VIEW_NAME;
    }
}

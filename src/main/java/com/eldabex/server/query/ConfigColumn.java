/*
 * Lists the configuration record columns available for sorting, including the XML and modify-state
 * columns. The private constructor keeps these eight constants as the only ConfigColumn instances,
 * each passing its name straight to Column.
 */
package com.eldabex.server.query;

public final class ConfigColumn extends Column {
	private ConfigColumn(String columnName) {
		super(columnName);
	}

	public static final ConfigColumn NAME = new ConfigColumn("NAME");
	public static final ConfigColumn DESCP = new ConfigColumn("DESCP");
	public static final ConfigColumn CONFIG_XML = new ConfigColumn("CONFIG_XML");
	public static final ConfigColumn TODO_XML = new ConfigColumn("TODO_XML");
	public static final ConfigColumn MODIFY_STATE = new ConfigColumn(
			"MODIFY_STATE");
	public static final ConfigColumn VERSION = new ConfigColumn("VERSION");
	public static final ConfigColumn CREATE_TIME = new ConfigColumn(
			"CREATE_TIME");
	public static final ConfigColumn CREATE_USER = new ConfigColumn(
			"CREATE_USER");
}

/*
 * Defines the column names that can be used to sort application records. The constructor is
 * private, so these seven constants are the only AppColumn instances.
 */
package com.eldabex.server.query;

public final class AppColumn extends Column {
	public static final AppColumn VERSION = new AppColumn("VERSION");
	public static final AppColumn NAME = new AppColumn("NAME");
	public static final AppColumn DESCP = new AppColumn("DESCP");
	public static final AppColumn SIZE = new AppColumn("SIZE");
	public static final AppColumn SUM = new AppColumn("SUM");
	public static final AppColumn IMPORT_TIME = new AppColumn("IMPORT_TIME");
	public static final AppColumn IMPORT_USER = new AppColumn("IMPORT_USER");
	
	private AppColumn(String columnName) {
		super(columnName);
	}
}

/*
 * Repeats the seven column names of AppColumn for kernel records. As a separate class, it lets a
 * Condition typed on KernelColumn accept only these constants, which the private constructor
 * fixes.
 */
package com.eldabex.server.query;

public final class KernelColumn extends Column {
	public static final KernelColumn VERSION = new KernelColumn("VERSION");
	public static final KernelColumn NAME = new KernelColumn("NAME");
	public static final KernelColumn DESCP = new KernelColumn("DESCP");
	public static final KernelColumn SIZE = new KernelColumn("SIZE");
	public static final KernelColumn SUM = new KernelColumn("SUM");
	public static final KernelColumn IMPORT_TIME = new KernelColumn(
			"IMPORT_TIME");
	public static final KernelColumn IMPORT_USER = new KernelColumn(
			"IMPORT_USER");
	
	private KernelColumn(String columnName) {
		super(columnName);
	}
}

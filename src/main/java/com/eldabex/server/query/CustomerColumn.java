/*
 * Lists the customer record columns available for sorting, including the short name and device
 * count. The constructor is private, so these six constants are the only CustomerColumn instances.
 */
package com.eldabex.server.query;

public final class CustomerColumn extends Column {
	private CustomerColumn(String columnName) {
		super(columnName);
	}

	public static final CustomerColumn NAME = new CustomerColumn("NAME");
	public static final CustomerColumn SHORT_NAME = new CustomerColumn("SHORT_NAME");
	public static final CustomerColumn DESCP = new CustomerColumn("DESCP");
	public static final CustomerColumn CREATE_TIME = new CustomerColumn("CREATE_TIME");
	public static final CustomerColumn CREATE_USER = new CustomerColumn("CREATE_USER");
	public static final CustomerColumn DEV_COUNT = new CustomerColumn("DEV_COUNT");
}

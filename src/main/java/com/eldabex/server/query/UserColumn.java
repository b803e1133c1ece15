/*
 * Lists the three user record columns usable for sorting, a set fixed by the private constructor.
 */
package com.eldabex.server.query;

public final class UserColumn extends Column {

	private UserColumn(String columnName) {
		super(columnName);
	}

	public static final UserColumn NAME = new UserColumn("NAME");
	public static final UserColumn DESCP = new UserColumn("DESCP");
	public static final UserColumn CREATE_TIME = new UserColumn("CREATE_TIME");
}

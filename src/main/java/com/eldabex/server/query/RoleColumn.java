/*
 * Lists the four role record columns usable for sorting; the private constructor makes these the
 * only RoleColumn instances.
 */
package com.eldabex.server.query;

public final class RoleColumn extends Column {
	private RoleColumn(String columnName) {
		super(columnName);
	}

	public static final RoleColumn NAME = new RoleColumn("NAME");
	public static final RoleColumn DESCP = new RoleColumn("DESCP");
	public static final RoleColumn CREATE_TIME = new RoleColumn("CREATE_TIME");
	public static final RoleColumn CREATE_USER = new RoleColumn("CREATE_USER");
}

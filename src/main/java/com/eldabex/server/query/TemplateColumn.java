/*
 * Lists the three template record columns usable for sorting; no other TemplateColumn can be
 * created outside this class.
 */
package com.eldabex.server.query;

public final class TemplateColumn extends Column {
	private TemplateColumn(String columnName) {
		super(columnName);
	}

	public static final TemplateColumn NAME = new TemplateColumn("NAME");
	public static final TemplateColumn DESCP = new TemplateColumn("DESCP");
	public static final TemplateColumn CREATE_TIME = new TemplateColumn(
			"CREATE_TIME");
}

/*
 * Lists the task record columns usable for sorting, including separate task, file and play version
 * columns and the state column. The private constructor keeps these eight constants as the only
 * TaskColumn instances.
 */
package com.eldabex.server.query;

public final class TaskColumn extends Column {

	private TaskColumn(String columnName) {
		super(columnName);
	}

	public static final TaskColumn NAME = new TaskColumn("NAME");
	public static final TaskColumn DESCP = new TaskColumn("DESCP");
	public static final TaskColumn TASK_VERSION = new TaskColumn("TASK_VERSION");
	public static final TaskColumn FILE_VERSION = new TaskColumn("FILE_VERSION");
	public static final TaskColumn PLAY_VERSION = new TaskColumn("PLAY_VERSION");
	public static final TaskColumn STATE = new TaskColumn("STATE");
	public static final TaskColumn CREATE_TIME = new TaskColumn("CREATE_TIME");
	public static final TaskColumn CREATE_USER = new TaskColumn("CREATE_USER");
}

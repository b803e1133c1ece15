/*
 * Base for tables whose rows belong to a day inside a date range of a task: on top of the
 * inherited date-range hook it adds one that deletes the shell's customer's rows for that task,
 * range and day, rejecting any zero id before building SQL.
 */
package com.eldabex.server.db;

import com.eldabex.server.db.reference.ReferenceDateRangeDayTable;

abstract class DateRangeDayElementTable extends DateRangeElementTable implements ReferenceDateRangeDayTable{

	@Override
	public int beforeDateRangeDayRemove(DbShell shell, int task_id, int date_id,
			int day_id) {
		if( task_id == 0 )
			throw new IllegalArgumentException("invalid task id!");
		if( date_id == 0 )
			throw new IllegalArgumentException("invalid date range id!");
		if( day_id == 0 )
			throw new IllegalArgumentException("invalid day id!");
		
		final String delete = new StringBuilder()
			.append("DELETE FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=").append(shell.getCstmId()).append(" ")
			.append("AND TASK_ID=").append(task_id).append(" ")
			.append("AND DATE_ID=").append(date_id).append(" ")
			.append("AND DAY_ID=").append(day_id)
			.toString();
		
		return shell.delete(delete, null);
	}
}

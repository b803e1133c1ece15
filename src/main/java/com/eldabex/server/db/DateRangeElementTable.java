/*
 * Base for tables whose rows belong to a date range of a task; its hook deletes the shell's
 * customer's rows matching the task and range before that range is removed, with the ids appended
 * as int literals.
 */
package com.eldabex.server.db;

import com.eldabex.server.db.reference.ReferenceDateRangeTable;

abstract class DateRangeElementTable extends TaskElementTable implements ReferenceDateRangeTable{

	@Override
	public int beforeDateRangeRemove(DbShell shell, int task_id, int date_id) {
		if( task_id == 0 )
			throw new IllegalArgumentException("invalid task id!");
		if( date_id == 0 )
			throw new IllegalArgumentException("invalid date range id!");
		
		final String delete = new StringBuilder()
			.append("DELETE FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=").append(shell.getCstmId()).append(" ")
			.append("AND TASK_ID=").append(task_id).append(" ")
			.append("AND DATE_ID=").append(date_id)
			.toString();
		
		return shell.delete(delete, null);
	}

}

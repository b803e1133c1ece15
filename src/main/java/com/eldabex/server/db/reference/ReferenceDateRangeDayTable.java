/*
 * Adds a hook keyed by customer, task and date range id on top of ReferenceDateRangeTable;
 * ReferenceTimeRangeTable extends it.
 */
package com.eldabex.server.db.reference;

import com.eldabex.server.db.DbShell;

public interface ReferenceDateRangeDayTable extends ReferenceDateRangeTable {
	int beforeDateRangeDayRemove(DbShell shell, int cstm_id, int task_id,
			int date_range_id);
}

/*
 * Adds a time-range hook, the deepest in its chain, and inherits the date-range-day, date-range,
 * task and customer hooks.
 */
package com.eldabex.server.db.reference;

import com.eldabex.server.db.DbShell;

public interface ReferenceTimeRangeTable extends ReferenceDateRangeDayTable {
	int beforeTimeRangeRemove(DbShell shell, int cstm_id, int task_id,
			int date_range_id, int time_range_id);
}

/*
 * Gives subclasses whose rows are keyed by task, date range, day and time range a shared delete
 * for a single time range, acting on whatever table getTableName returns.
 */
package com.eldabex.server.db;

import com.eldabex.server.db.reference.ReferenceTimeRangeTable;

abstract class TimeRangeElementTable extends DateRangeDayElementTable implements ReferenceTimeRangeTable
{
    @Override
    public int beforeTimeRangeRemove(DbShell shell, int task_id, int date_id, int day_id, int time_id)
    {
        if(task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        if(date_id == 0) {
            throw new IllegalArgumentException("invalid date range id!");
        }

        if(day_id == 0) {
            throw new IllegalArgumentException("invalid day id!");
        }

        if(time_id == 0) {
            throw new IllegalArgumentException("invalid time range id!");
        }

        // All four ids must be nonzero. They and shell.getCstmId() are written straight into the
        // text, so ids 3, 4, 5 and 6 with customer 9 produce DELETE FROM <table> WHERE CSTM_ID=9
        // AND TASK_ID=3 AND DATE_ID=4 AND DAY_ID=5 AND TIME_ID=6.
        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM ").append(getTableName()).append(" ");
        builder.append("WHERE CSTM_ID=").append(shell.getCstmId()).append(" ");
        builder.append("AND TASK_ID=").append(task_id).append(" ");
        builder.append("AND DATE_ID=").append(date_id).append(" ");
        builder.append("AND DAY_ID=").append(day_id).append(" ");
        builder.append("AND TIME_ID=").append(time_id);

        String delete = builder.toString();

        return shell.delete(delete, null);
    }
}

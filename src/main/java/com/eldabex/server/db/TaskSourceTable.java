/*
 * Keeps a per-task list of source ids in a table named by the subclass. The rows are derived from
 * a rect content table, also named by the subclass. add fills the list, remove deletes all of a
 * task's rows, and copyTask duplicates one task's rows under another task id, each within the
 * shell's customer.
 */
package com.eldabex.server.db;

import java.util.HashMap;
import java.util.Map;

public abstract class TaskSourceTable extends TaskElementTable {

    protected TaskSourceTable() {
    }

    @Override
    protected abstract String getTableName();

    protected abstract String getRectContentTableName();

    public int add(DbShell shell, int task_id) {
        if (task_id == 0)
            throw new IllegalArgumentException("invalid task id!");
        // DISTINCT applies to the whole selected row despite the parentheses, so a file present
        // with both content types gives two rows. For example, file 9 under types 4 and 5 gives
        // ORIGIN 4 and ORIGIN 5. add does not look at rows already stored for the task.
        String sql = new StringBuilder("INSERT INTO ").append(getTableName())
                .append("(SOURCE_ID, CSTM_ID, TASK_ID, ORIGIN ) ")
                .append("SELECT DISTINCT (FILE_ID) AS SOURCE_ID, ")
                .append("CSTM_ID, TASK_ID AS TASK_ID, CONTENT_TYPE AS ORIGIN ")
                .append("FROM ").append(getRectContentTableName()).append(" ")
                .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :TASK_ID AND CONTENT_TYPE IN (")
                .append(4).append(",")
                .append(5).append(")").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        return shell.insert(sql, parameters);
    }

    public int remove(DbShell shell, int task_id) {
        if (task_id == 0)
            throw new IllegalArgumentException("invalid task id!");
        String sql = new StringBuilder("DELETE FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :TASK_ID").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        return shell.delete(sql, parameters);
    }

    @Override
    public int copyTask(DbShell shell, int src_task_id, int dest_task_id) {
        if (src_task_id == 0)
            throw new IllegalArgumentException("invalid source task id!");
        if (dest_task_id == 0)
            throw new IllegalArgumentException("invalid destination task id!");

        // SOURCE_ID and ORIGIN are copied unchanged and only TASK_ID is replaced; the source
        // task's rows stay in place.
        String sql = new StringBuilder("INSERT INTO ").append(getTableName())
                .append("(CSTM_ID, TASK_ID, ").append("SOURCE_ID, ORIGIN) ")
                .append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ").append("SOURCE_ID, ORIGIN ")
                .append("FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID").toString();

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("SRC_TASK_ID", src_task_id);
        parameters.put("DEST_TASK_ID", dest_task_id);
        return shell.insert(sql, parameters);
    }
}

/*
 * Answers which files a task uses by querying a view whose name each subclass supplies through
 * getViewName, always within the customer id taken from the DbShell. exist and fileUsed only test
 * whether a matching row is there. readAll resolves the view's file ids against two file tables
 * and maps the rows through FileMapper.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.File;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TaskFileView {

    /**
     * The returned name is spliced into the SQL text as is, not bound, so it must be a valid table
     * or view name.
     */
    protected abstract String getViewName();

    public boolean exist(DbShell shell, int task_id, long file_id) {
        if (task_id == 0)
            throw new IllegalArgumentException("invalid taskid!");

        if (file_id == 0L)
            throw new IllegalArgumentException("invalid file id!");

        // LIMIT 0, 1 (offset 0, one row) stops at the first match, so the answer is true as soon
        // as one row links the task to the file.
        String sql = new StringBuilder("SELECT 1 FROM ").append(getViewName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND FILE_ID=:FILE_ID LIMIT 0, 1").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("FILE_ID", file_id);
        return shell.queryExist(sql, parameters);
    }

    public boolean fileUsed(DbShell shell, long file_id) {
        if (file_id == 0L)
            throw new IllegalArgumentException("invalid file id!");

        // There is no TASK_ID filter, so this is true when any task of the customer refers to the
        // file.
        String sql = new StringBuilder("SELECT 1 FROM ").append(getViewName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID LIMIT 0, 1").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("FILE_ID", file_id);
        return shell.queryExist(sql, parameters);
    }

    public List<File> readAll(DbShell shell, int task_id) {
        if (task_id == 0)
            throw new IllegalArgumentException("invalid taskid!");
        // Ids are split at 0x7FFFFFFF (Integer.MAX_VALUE): for example, id 2147483648 is read from
        // tb_file with the customer filter, and id 42 from tb_system_file without one. UNION
        // merges the halves and drops duplicate rows. The system half returns 0 for SEGMENT_NUM
        // and FLAG, and both halves return an empty CAT_NAME, so FileMapper sees the same columns
        // either way.
        String sql = new StringBuilder("SELECT FILE_ID, NAME, DESCP, CAT_ID, '' AS CAT_NAME, ")
                .append("TYPE, SIZE, SUM, SEGMENT_NUM, FLAG, ")
                .append("UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, CHECK_USER, VENDER, ")
                .append("USE_COUNT, CHECK_STATE ")
                .append("FROM tb_file ").append("WHERE CSTM_ID=:CSTM_ID AND FILE_ID IN (")
                .append("SELECT DISTINCT FILE_ID FROM ").append(getViewName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND FILE_ID>0x7FFFFFFF")
                .append(") ")
                .append("UNION ").append("SELECT ")
                .append("FILE_ID, ").append("NAME, ").append("DESCP, ").append("CAT_ID, ")
                .append("'' AS CAT_NAME, ").append("TYPE, ").append("SIZE, ").append("SUM, ")
                .append("0 AS SEGMENT_NUM, ").append("0 AS FLAG, ")
                .append("UPLOAD_TIME, ").append("UPLOAD_USER, ").append("CHECK_TIME, ")
                .append("CHECK_USER, ").append("VENDER, ").append("USE_COUNT, ")
                .append("CHECK_STATE ").append("FROM tb_system_file ").append("WHERE FILE_ID IN (")
                .append("SELECT DISTINCT FILE_ID FROM ").append(getViewName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND FILE_ID<=0x7FFFFFFF").append(") ").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        // The single CSTM_ID value serves all three places the named parameter appears.
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        return shell.query(sql, parameters, new FileMapper());
    }
}

/*
 * Stores plugin tasks and limits every statement to the customer id held by the DbShell. Every
 * read selects the same fourteen columns and passes this object as the row mapper, so mapRow must
 * stay in step with those SELECT lists. add and modify share the same validation. Both pass the
 * three version timestamps through DbUtils.NullTo1970 before binding, while modify leaves
 * CREATE_TIME and CREATE_USER as they were. The source and rect content table names reach
 * TaskTable through overrides, with values that match PluginTaskSourceTable's.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.PluginTask;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.TaskColumn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PluginTaskTable extends TaskTable<PluginTask> {
    private static final String TABLE_NAME = "tb_plugin_task";
    /**
     * These two names must match the ones PluginTaskSourceTable uses, so that plugin tasks,
     * sources and rect contents all resolve to the same plugin tables.
     */
    private static final String SOURCE_TABLE_NAME = "tb_plugin_source";
    private static final String RECT_CONTENT_TABLE_NAME = "tb_plugin_rect_content";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected PluginTask getTaskObject() {
        return new PluginTask();
    }

    @Override
    protected String getSourceTableName() {
        return SOURCE_TABLE_NAME;
    }

    @Override
    protected String getRectContentTableName() {
        return RECT_CONTENT_TABLE_NAME;
    }

    /**
     * Looks up one task by id within the shell's customer and rejects id 0 up front.
     * shell.queryForObject decides what happens when no row, or more than one row, matches.
     */
    @Override
    public PluginTask read(DbShell shell, int task_id) {
        if(task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CSTM_ID, TASK_ID, NAME, DESCP, TASK_VERSION, ");
        sql.append("FILE_VERSION, PLAY_VERSION, STATE, START_TIME, ");
        sql.append("STOP_TIME, PLUGIN_COUNT, PLUGIN_STYLE, ");
        sql.append("CREATE_TIME, CREATE_USER FROM ");
        sql.append(getTableName()).append(" ");
        // The customer id is taken from the shell, not from the caller, so a task id that belongs
        // to another customer matches no row.
        sql.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID");

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);

        return shell.queryForObject(sql.toString(), parameters, this);
    }

    @Override
    public List<PluginTask> readAll(DbShell shell) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CSTM_ID, TASK_ID, NAME, DESCP, TASK_VERSION, ");
        sql.append("FILE_VERSION, PLAY_VERSION, STATE, START_TIME, ");
        sql.append("STOP_TIME, PLUGIN_COUNT, PLUGIN_STYLE, ");
        sql.append("CREATE_TIME, CREATE_USER FROM ");
        sql.append(getTableName()).append(" ");
        // No ORDER BY is added, so the rows come back in whatever order the database produces.
        sql.append("WHERE CSTM_ID=:CSTM_ID");

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.query(sql.toString(), parameters, this);
    }

    @Override
    public List<PluginTask> readAll(DbShell shell, Condition<TaskColumn> condition) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT CSTM_ID, TASK_ID, NAME, DESCP, TASK_VERSION, ");
        sql.append("FILE_VERSION, PLAY_VERSION, STATE, START_TIME, ");
        sql.append("STOP_TIME, PLUGIN_COUNT, PLUGIN_STYLE, ");
        sql.append("CREATE_TIME, CREATE_USER FROM ");
        sql.append(getTableName()).append(" ");
        // The trailing space matters because the order and page fragments are appended straight
        // after it. Their text comes from Condition and is placed in the SQL as it stands, so it
        // must refer to this table's columns. A null condition throws NullPointerException.
        sql.append("WHERE CSTM_ID=:CSTM_ID ");
        sql.append(condition.getOrderSql());
        sql.append(condition.getPageSql());

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.query(sql.toString(), parameters, this);
    }

    @Override
    public int add(DbShell shell, PluginTask task) {
        // Id 0 is rejected, and so is a name that StringUtils.isBlank treats as blank (null, empty
        // or whitespace only). A null description is also rejected, but an empty one is allowed.
        // All of these checks run before any SQL is built.
        if(task.getTaskId() == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }
        if(StringUtils.isBlank(task.getTaskName())) {
            throw new IllegalArgumentException("task name cannot null!");
        }

        if(task.getDescription() == null) {
            throw new IllegalArgumentException("task description cannot null!");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(getTableName());
        sql.append("(CSTM_ID, TASK_ID, NAME, DESCP, ");
        sql.append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STATE, ");
        sql.append("START_TIME, STOP_TIME, PLUGIN_COUNT, PLUGIN_STYLE, ");
        sql.append("CREATE_TIME, CREATE_USER) ");
        sql.append("VALUES(:CSTM_ID, :TASK_ID, :NAME, :DESCP, ");
        sql.append(":TASK_VERSION, :FILE_VERSION, :PLAY_VERSION, :STATE, ");
        sql.append(":START_TIME, :STOP_TIME, :PLUGIN_COUNT, :PLUGIN_STYLE, ");
        sql.append(":CREATE_TIME, :CREATE_USER)");

        Map<String, Object> parameters = new HashMap<>();
        // CSTM_ID is bound from the shell, so the row is always inserted under the current
        // customer.
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task.getTaskId());
        parameters.put("NAME", task.getTaskName());
        parameters.put("DESCP", task.getDescription());
        // Only the three version stamps pass through NullTo1970. START_TIME, STOP_TIME,
        // CREATE_TIME and CREATE_USER are bound exactly as the task holds them, null included.
        parameters.put("TASK_VERSION", DbUtils.NullTo1970(task.getTaskVersion()));
        parameters.put("FILE_VERSION", DbUtils.NullTo1970(task.getFileVersion()));
        parameters.put("PLAY_VERSION", DbUtils.NullTo1970(task.getPlayVersion()));
        parameters.put("STATE", task.getState());
        parameters.put("START_TIME", task.getStartTime());
        parameters.put("STOP_TIME", task.getStopTime());
        parameters.put("PLUGIN_COUNT", task.getPluginCount());
        parameters.put("PLUGIN_STYLE", task.getPluginStyle());
        parameters.put("CREATE_TIME", task.getCreateTime());
        parameters.put("CREATE_USER", task.getCreateUser());

        return shell.insert(sql.toString(), parameters);
    }

    /**
     * Runs the same checks as add. It then rewrites every column except the key and the two
     * creation fields, which keep their stored values. A task id this customer does not have
     * matches no row.
     */
    @Override
    public int modify(DbShell shell, PluginTask task) {
        if(task.getTaskId() == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }
        if(StringUtils.isBlank(task.getTaskName())) {
            throw new IllegalArgumentException("task name cannot null!");
        }

        if(task.getDescription() == null) {
            throw new IllegalArgumentException("task description cannot null!");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(getTableName()).append(" ");
        sql.append("SET ").append(" ");
        sql.append("NAME = :NAME,");
        sql.append("DESCP = :DESCP,");
        sql.append("TASK_VERSION = :TASK_VERSION, ");
        sql.append("FILE_VERSION = :FILE_VERSION, ");
        sql.append("PLAY_VERSION = :PLAY_VERSION, ");
        sql.append("STATE = :STATE, ");
        sql.append("START_TIME = :START_TIME, ");
        sql.append("STOP_TIME = :STOP_TIME, ");
        sql.append("PLUGIN_COUNT = :PLUGIN_COUNT, ");
        sql.append("PLUGIN_STYLE = :PLUGIN_STYLE ");
        sql.append("where CSTM_ID=:CSTM_ID AND TASK_ID = :TASK_ID");

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task.getTaskId());
        parameters.put("NAME", task.getTaskName());
        parameters.put("DESCP", task.getDescription());
        parameters.put("TASK_VERSION", DbUtils.NullTo1970(task.getTaskVersion()));
        parameters.put("FILE_VERSION", DbUtils.NullTo1970(task.getFileVersion()));
        parameters.put("PLAY_VERSION", DbUtils.NullTo1970(task.getPlayVersion()));
        parameters.put("STATE", task.getState());
        parameters.put("START_TIME", task.getStartTime());
        parameters.put("STOP_TIME", task.getStopTime());
        parameters.put("PLUGIN_COUNT", task.getPluginCount());
        parameters.put("PLUGIN_STYLE", task.getPluginStyle());

        return shell.update(sql.toString(), parameters);
    }

    /**
     * Duplicates the source task's row under dest_task_id with INSERT ... SELECT. Name, versions,
     * state, times and the creation fields are carried over unchanged. Both ids must be nonzero,
     * and a missing source row means nothing is inserted.
     */
    @Override
    @Deprecated
    protected int copyTask(DbShell shell, int src_task_id, int dest_task_id) {
        if(src_task_id == 0) {
            throw new IllegalArgumentException("invalid source task id!");
        }

        if(dest_task_id == 0) {
            throw new IllegalArgumentException("invalid destination task id!");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(getTableName());
        sql.append("(CSTM_ID, TASK_ID, NAME, DESCP, ");
        sql.append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STATE, ");
        sql.append("START_TIME, STOP_TIME, PLUGIN_COUNT, PLUGIN_STYLE, ");
        sql.append("CREATE_TIME, CREATE_USER) ");
        // Aliasing the bound destination id as TASK_ID puts the new id in second place, so the
        // SELECT lines up column for column with the INSERT list.
        sql.append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, NAME, DESCP, ");
        sql.append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STATE, ");
        sql.append("START_TIME, STOP_TIME, PLUGIN_COUNT, PLUGIN_STYLE, ");
        sql.append("CREATE_TIME, CREATE_USER ");
        sql.append("FROM ").append(getTableName()).append(" ");
        sql.append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID");

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("DEST_TASK_ID", dest_task_id);
        parameters.put("SRC_TASK_ID", src_task_id);

        return shell.insert(sql.toString(), parameters);
    }

    /**
     * Fills the object returned by getTaskObject from thirteen of the fourteen selected columns;
     * CSTM_ID is selected but not read. A NULL STATE, PLUGIN_COUNT or PLUGIN_STYLE reads as 0,
     * while a NULL timestamp stays null.
     */
    @Override
    public PluginTask mapRow(ResultSet rs, int rowNum) throws SQLException {
        PluginTask task = getTaskObject();

        task.setTaskId(rs.getInt("TASK_ID"));
        task.setTaskName(rs.getString("NAME"));
        task.setDescription(rs.getString("DESCP"));
        task.setTaskVersion(rs.getTimestamp("TASK_VERSION"));
        task.setFileVersion(rs.getTimestamp("FILE_VERSION"));
        task.setPlayVersion(rs.getTimestamp("PLAY_VERSION"));
        task.setState(rs.getInt("STATE"));
        task.setStartTime(rs.getTimestamp("START_TIME"));
        task.setStopTime(rs.getTimestamp("STOP_TIME"));
        task.setPluginCount(rs.getInt("PLUGIN_COUNT"));
        task.setPluginStyle(rs.getInt("PLUGIN_STYLE"));
        task.setCreateTime(rs.getTimestamp("CREATE_TIME"));
        task.setCreateUser(rs.getString("CREATE_USER"));

        return task;
    }
}

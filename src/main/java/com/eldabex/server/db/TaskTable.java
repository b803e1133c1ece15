/*
 * Maps rows of a subclass-named task table to task objects and back, always within the customer id
 * that the DbShell reports. The class is its own Spring RowMapper: read, the readAll overloads and
 * readPage pass this to the shell, and mapRow fills one object from getTaskObject per row. STATE
 * is a bit field. setStateMask and clearStateMask set or clear bits in place in SQL, and the
 * public pairs use bits 1, 16 and 256. add, modify, remove and the deprecated copyTask write whole
 * rows, and the two count methods report per-customer totals.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Task;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.Result;
import com.eldabex.server.query.TaskColumn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.RowMapper;

public abstract class TaskTable<_T extends Task> extends CustomerElementTable implements RowMapper<_T> {

    protected TaskTable() {
    }

    @Override
    protected abstract String getTableName();

    /**
     * Must return a new object on each call, because mapRow fills and returns it for every row; a
     * shared instance would make every list element the same object.
     */
    protected abstract _T getTaskObject();

    protected abstract String getSourceTableName();

    protected abstract String getRectContentTableName();

    /**
     * 置状态位
     */
    protected int setStateMask(DbShell shell, int task_id, int mask) {
        if (task_id == 0)
            throw new IllegalArgumentException("invalid task id");

        // The row is matched by TASK_ID within the shell's customer.
        String sql = new StringBuilder("UPDATE ").append(getTableName()).append(" SET ")
                .append(" STATE=(STATE|").append(mask).append(") ")
                .append(" WHERE CSTM_ID=:CSTM_ID AND TASK_ID=").append(task_id).toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.update(sql, parameters);
    }

    /**
     * 清状态位
     */
    protected int clearStateMask(DbShell shell, int task_id, int mask) {
        if (task_id == 0)
            throw new IllegalArgumentException("invalid task id");

        // ~mask is computed in Java, so mask 16 is written as -17. STATE&-17 clears only that bit:
        // 273 (256+16+1) becomes 257, and 257 stays 257.
        String sql = new StringBuilder("UPDATE ").append(getTableName()).append(" SET ")
                .append(" STATE=(STATE&").append(~mask).append(") ")
                .append(" WHERE CSTM_ID=:CSTM_ID AND TASK_ID=").append(task_id).toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.update(sql, parameters);
    }

    /**
     * 播放方案变更标志置位
     */
    public int setPlayChanged(DbShell shell, int task_id) {
        // The set and clear methods of each pair must pass the same bit. 1, 16 and 256 do not
        // overlap, so all three flags can be held together as 273.
        return setStateMask(shell, task_id, 16);
    }

    /**
     * 播放方案变更标志清零
     */
    public int setPlayNoChange(DbShell shell, int task_id) {
        return clearStateMask(shell, task_id, 16);
    }

    /**
     * 资源文件变更标志置位
     */
    public int setFileChanged(DbShell shell, int task_id) {
        return setStateMask(shell, task_id, 1);
    }

    /**
     * 资源文件变更标志清零
     */
    public int setFileNoChange(DbShell shell, int task_id) {
        return clearStateMask(shell, task_id, 1);
    }

    /**
     * 分发方案标志置位
     */
    public int setStrategeChanged(DbShell shell, int task_id) {
        return setStateMask(shell, task_id, 256);
    }

    /**
     * 分发方案标志清零
     */
    public int setStrategeNoChange(DbShell shell, int task_id) {
        return clearStateMask(shell, task_id, 256);
    }

    public boolean exist(DbShell shell, int task_id) {
        if (task_id == 0)
            throw new IllegalArgumentException("invalid task id!");
        String sql = new StringBuilder("SELECT 1 FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID LIMIT 0, 1").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);

        return shell.queryExist(sql, parameters);
    }

    public boolean exist(DbShell shell, String name) {
        // trimToNull rejects null, empty and whitespace-only names. Otherwise the trimmed name is
        // compared, so "  A " matches a stored "A".
        if ((name = StringUtils.trimToNull(name)) == null)
            throw new IllegalArgumentException("task name cannot null!");

        String sql = new StringBuilder("SELECT 1 FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID AND NAME=:NAME LIMIT 0, 1").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("NAME", name);

        return shell.queryExist(sql, parameters);
    }

    public _T read(DbShell shell, int task_id) {
        if (task_id == 0)
            throw new IllegalArgumentException("invalid task id!");

        String sql = new StringBuilder("SELECT CSTM_ID, TASK_ID, NAME, DESCP, ")
                .append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STATE, ")
                .append("CREATE_TIME, CREATE_USER ")
                .append("FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);

        // The whole object comes from mapRow on the single row keyed by customer and task id.
        return shell.queryForObject(sql, parameters, this);
    }

    public List<_T> readAll(DbShell shell) {
        String sql = new StringBuilder("SELECT CSTM_ID, TASK_ID, NAME, DESCP, ")
                .append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STATE, ")
                .append("CREATE_TIME, CREATE_USER ")
                .append("FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID ").append("ORDER BY TASK_VERSION DESC").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.query(sql, parameters, this);
    }

    public List<_T> readAll(DbShell shell, Condition<TaskColumn> condition) {
        String sql = new StringBuilder("SELECT CSTM_ID, TASK_ID, NAME, DESCP, ")
                .append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STATE, ")
                .append("CREATE_TIME, CREATE_USER ")
                .append("FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID ").toString();
        // The base text ends with a space after the customer filter, so the condition's ordering
        // and paging fragments are appended as raw SQL. The condition adds no further WHERE terms.
        sql += condition.getOrderSql() + condition.getPageSql();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.query(sql, parameters, this);
    }

    public Result<_T> readPage(DbShell shell, Condition<TaskColumn> condition) {
        String sql = new StringBuilder("SELECT COUNT(1) AS TOTAL_NUM FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID ").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        // The total counts all of the customer's tasks, not just the requested page.
        int total = shell.queryForInt(sql, parameters);

        // The page is read only when total is above 0; a customer with no tasks gets ResultImp(0,
        // null), with null rather than an empty list.
        return new ResultImp<_T>(total, total > 0 ? readAll(shell, condition) : null);
    }

    public List<_T> readAll(DbShell shell, String sql, Map<String, Object> parameters) {
        // The caller's SQL gets no customer filter added, and its rows must carry every column
        // mapRow reads.
        return shell.query(sql, parameters, this);
    }

    public int add(DbShell shell, _T task) {
        if (task.getTaskId() == 0)
            throw new IllegalArgumentException("invalid task id!");

        if (StringUtils.isBlank(task.getTaskName()))
            throw new IllegalArgumentException("task name cannot null!");

        // Only null is rejected here, so an empty description is accepted.
        if (task.getDescription() == null)
            throw new IllegalArgumentException("task description cannot null!");

        String sql = new StringBuilder("INSERT INTO ").append(getTableName())
                .append("(CSTM_ID, TASK_ID, NAME, DESCP, ")
                .append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STATE, ")
                .append("CREATE_TIME, CREATE_USER) ").append("VALUES(")
                .append(":CSTM_ID, :TASK_ID, :NAME, :DESCP, ")
                .append(":TASK_VERSION, :FILE_VERSION, :PLAY_VERSION, :STATE, ")
                .append(":CREATE_TIME, :CREATE_USER)").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task.getTaskId());
        parameters.put("NAME", task.getTaskName());
        parameters.put("DESCP", task.getDescription());
        // The three version timestamps go through DbUtils.NullTo1970 before binding, while
        // CREATE_TIME and CREATE_USER are bound as given.
        parameters.put("TASK_VERSION", DbUtils.NullTo1970(task.getTaskVersion()));
        parameters.put("FILE_VERSION", DbUtils.NullTo1970(task.getFileVersion()));
        parameters.put("PLAY_VERSION", DbUtils.NullTo1970(task.getPlayVersion()));
        parameters.put("STATE", task.getState());
        parameters.put("CREATE_TIME", task.getCreateTime());
        parameters.put("CREATE_USER", task.getCreateUser());

        return shell.insert(sql, parameters);
    }

    public int modify(DbShell shell, _T task) {
        if (task.getTaskId() == 0)
            throw new IllegalArgumentException("invalid task id!");

        if (StringUtils.isBlank(task.getTaskName()))
            throw new IllegalArgumentException("task name cannot null!");

        if (task.getDescription() == null)
            throw new IllegalArgumentException("task description cannot null!");

        // CREATE_TIME and CREATE_USER are not in the SET list, so modify keeps their stored
        // values. STATE is overwritten whole, flag bits included.
        String sql = new StringBuilder("UPDATE ").append(getTableName()).append(" SET  ")
                .append("NAME = :NAME,").append("DESCP = :DESCP,")
                .append("TASK_VERSION = :TASK_VERSION, ")
                .append("FILE_VERSION = :FILE_VERSION, ")
                .append("PLAY_VERSION = :PLAY_VERSION, ")
                .append("STATE = :STATE ")
                .append("where CSTM_ID=:CSTM_ID AND TASK_ID = :TASK_ID").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task.getTaskId());
        parameters.put("NAME", task.getTaskName());
        parameters.put("DESCP", task.getDescription());
        parameters.put("TASK_VERSION", DbUtils.NullTo1970(task.getTaskVersion()));
        parameters.put("FILE_VERSION", DbUtils.NullTo1970(task.getFileVersion()));
        parameters.put("PLAY_VERSION", DbUtils.NullTo1970(task.getPlayVersion()));
        parameters.put("STATE", task.getState());

        return shell.update(sql, parameters);
    }

    public int remove(DbShell shell, int task_id) {
        if (task_id == 0)
            throw new IllegalArgumentException("invalid task id!");

        // Only this table's row is deleted.
        String sql = new StringBuilder("DELETE FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :TASK_ID").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        return shell.delete(sql, parameters);
    }

    /**
     * 复制任务记录
     *
     * @param src_task_id  源任务
     * @param dest_task_id 目标任务
     * @return update count
     */
    @Deprecated
    protected int copyTask(DbShell shell, int src_task_id, int dest_task_id) {
        if (src_task_id == 0)
            throw new IllegalArgumentException("invalid source task id!");
        if (dest_task_id == 0)
            throw new IllegalArgumentException("invalid destination task id!");

        // Every column except TASK_ID is copied, including NAME, STATE and the creation data, so
        // afterwards two tasks share the same name.
        String sql = new StringBuilder("INSERT INTO ").append(getTableName())
                .append("(CSTM_ID, TASK_ID, NAME, DESCP, ")
                .append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STATE, ")
                .append("CREATE_TIME, CREATE_USER) ")
                .append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, NAME, DESCP, ")
                .append("TASK_VERSION, FILE_VERSION, PLAY_VERSION, STATE, ")
                .append("CREATE_TIME, CREATE_USER ")
                .append("FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID").toString();

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("DEST_TASK_ID", dest_task_id);
        parameters.put("SRC_TASK_ID", src_task_id);
        return shell.insert(sql, parameters);
    }

    @Override
    public _T mapRow(ResultSet rs, int rowNum) throws SQLException {
        // CSTM_ID is selected by the queries but not read here, and rowNum is not used.
        _T p = getTaskObject();
        p.setTaskId(rs.getInt("TASK_ID"));
        p.setTaskName(rs.getString("NAME"));
        p.setDescription(rs.getString("DESCP"));
        p.setTaskVersion(rs.getTimestamp("TASK_VERSION"));
        p.setFileVersion(rs.getTimestamp("FILE_VERSION"));
        p.setPlayVersion(rs.getTimestamp("PLAY_VERSION"));
        p.setState(rs.getInt("STATE"));
        p.setCreateTime(rs.getTimestamp("CREATE_TIME"));
        p.setCreateUser(rs.getString("CREATE_USER"));
        return p;
    }

    public int readTaskCount(DbShell shell) {
        String sql = new StringBuilder("SELECT COUNT(*) FROM ").append(getTableName())
                .append("  WHERE CSTM_ID=:CSTM_ID").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        return shell.queryForInt(sql, parameters);
    }

    public int readUncheckTaskCount(DbShell shell) {
        // Any nonzero STATE counts, so a task with only bit 256 set, or with 273, is included;
        // only STATE 0 is left out.
        String sql = new StringBuilder("SELECT COUNT(*) FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID AND STATE<>0").toString();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.queryForInt(sql, parameters);
    }
}

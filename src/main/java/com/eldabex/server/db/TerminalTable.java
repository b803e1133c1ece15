/*
 * Reads and writes terminal rows. Each static method builds a SQL string, binds named parameters
 * in a HashMap and passes both to one DbShell call: queryExist, queryForObject, query, insert,
 * update, delete or queryForInt. Most statements take CSTM_ID from shell.getCstmId(), so the shell
 * that is passed in decides which customer's rows are touched. Writes go to tb_terminal. The full
 * reads and the task counts read vw_terminal_detail, whose rows TerminalMapper turns into Terminal
 * objects. The only instance methods are getTableName and an override of beforeCustomerRemove from
 * CustomerElementTable.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Terminal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TerminalTable extends CustomerElementTable
{

    /**
     * One constant serves both the SQL built here and getTableName, so the static methods and the
     * base class name the same table.
     */
    private static final String TABLE_NAME = "tb_terminal";

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }

    /**
     * Takes customer_id as an argument instead of using shell.getCstmId(), and writes it straight
     * into the SQL text, so no parameter map is passed. For customer_id 7 the statement ends with
     * WHERE CSTM_ID=7. The method then returns whatever the base class's beforeCustomerRemove
     * returns.
     */
    @Override
    public int beforeCustomerRemove(DbShell shell, int customer_id)
    {
        if(customer_id == 0) {
            throw new IllegalArgumentException("invalid customer id!");
        }

        // before the customer is removed, clear the references held by its terminals
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE ").append(TABLE_NAME).append(" ");
        builder.append("SET ");
        builder.append("CITY_ID").append(" = NULL, ");
        builder.append("GROUP_ID").append(" = NULL, ");
        builder.append("ASSIGN_KERNEL").append(" = NULL, ");
        builder.append("ASSIGN_APP").append(" = NULL, ");
        builder.append("ASSIGN_CONFIG_ID").append(" = NULL, ");
        builder.append("ASSIGN_LOOPTASK_ID").append(" = NULL, ");
        builder.append("ASSIGN_DEMANDTASK_ID").append(" = NULL ");
        builder.append("WHERE CSTM_ID=").append(customer_id).append(" ");

        String update = builder.toString();

        shell.update(update, null);
        return super.beforeCustomerRemove(shell, customer_id);
    }

    /**
     * Checks for a row with this DEV_ID anywhere in tb_terminal; the query has no CSTM_ID
     * condition. LIMIT 0, 1 stops at the first match, and a dev_id of 0 is rejected before any
     * query runs.
     */
    public static boolean exist(DbShell shell, long dev_id)
    {
        if(dev_id == 0) {
            throw new IllegalArgumentException("invalid device id!");
        }

        String query = "SELECT 1 FROM " + TABLE_NAME + " WHERE DEV_ID=:DEV_ID LIMIT 0, 1" ;
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("DEV_ID", dev_id);

        return shell.queryExist(query, parameters);
    }

    /**
     * Checks whether any terminal of the shell's CSTM_ID has this config in ASSIGN_CONFIG_ID.
     * CUR_CONFIG_ID is not checked.
     */
    public static boolean configUsed(DbShell shell, int config_id)
    {
        if(config_id == 0) {
            throw new IllegalArgumentException("invalid config id!");
        }

        String query = "SELECT 1 FROM " + TABLE_NAME + " " +
                "WHERE " +
                "CSTM_ID=:CSTM_ID AND ASSIGN_CONFIG_ID=:ASSIGN_CONFIG_ID " +
                "LIMIT 0, 1" ;

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("ASSIGN_CONFIG_ID", config_id);

        return shell.queryExist(query, parameters);
    }

    public static boolean kernelUsed(DbShell shell, String version)
    {
        // trimToNull turns null, empty and all-blank input into null, which is rejected. Otherwise
        // the trimmed text is what gets matched, so "  2.1 " is looked up as "2.1".
        if((version = StringUtils.trimToNull(version)) == null) {
            throw new IllegalArgumentException("invalid kernel version!");
        }

        String query = "SELECT 1 FROM " + TABLE_NAME + " " +
                "WHERE " +
                "ASSIGN_KERNEL=:ASSIGN_KERNEL LIMIT 0, 1" ;

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("ASSIGN_KERNEL", version);

        return shell.queryExist(query, parameters);
    }

    /**
     * Follows the same steps as kernelUsed, but matches the ASSIGN_APP column.
     */
    public static boolean appUsed(DbShell shell, String version)
    {
        if((version = StringUtils.trimToNull(version)) == null) {
            throw new IllegalArgumentException("invalid app version!");
        }

        String query = "SELECT 1 FROM " + TABLE_NAME + " " +
                "WHERE " +
                "ASSIGN_APP=:ASSIGN_APP LIMIT 0, 1" ;

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("ASSIGN_APP", version);

        return shell.queryExist(query, parameters);
    }

    /**
     * Reads one terminal of the shell's CSTM_ID from vw_terminal_detail. The view carries the
     * assigned (ASSIGN_) and current (CUR_) values for kernel, app, config and the loop, demand
     * and plugin tasks, along with schedule and status columns. What happens when no row matches
     * is up to DbShell.queryForObject.
     */
    public static Terminal read(DbShell shell, long dev_id)
    {
        if(dev_id == 0) {
            throw new IllegalArgumentException("invalid device id!");
        }

        // Keep this column list in step with the one in readAll(shell), since both feed the same
        // TerminalMapper.
        String query = "SELECT CSTM_ID, DEV_ID, NAME, DESCP, GROUP_ID, GROUP_NAME, CITY_ID, CITY_NAME, CREATE_TIME, CREATE_USER, ASSIGN_KERNEL, ASSIGN_APP, CUR_KERNEL, CUR_APP, ASSIGN_CONFIG_ID, ASSIGN_CONFIG_NAME, ASSIGN_CONFIG_VERSION, CUR_CONFIG_ID, CUR_CONFIG_NAME, CUR_CONFIG_VERSION, ASSIGN_LOOPTASK_ID, ASSIGN_LOOPTASK_NAME, ASSIGN_LOOPTASK_VERSION, ASSIGN_LOOPFILE_VERSION, ASSIGN_LOOPPLAY_VERSION, ASSIGN_LOOPSTRATEGY_VERSION, CUR_LOOPTASK_ID, CUR_LOOPTASK_NAME, CUR_LOOPTASK_VERSION, CUR_LOOPFILE_VERSION, CUR_LOOPPLAY_VERSION, CUR_LOOPSTRATEGY_VERSION, ASSIGN_DEMANDTASK_ID, ASSIGN_DEMANDTASK_NAME, ASSIGN_DEMANDTASK_VERSION, ASSIGN_DEMANDFILE_VERSION, ASSIGN_DEMANDPLAY_VERSION, CUR_DEMANDTASK_ID, CUR_DEMANDTASK_NAME, CUR_DEMANDTASK_VERSION, CUR_DEMANDFILE_VERSION, CUR_DEMANDPLAY_VERSION, ASSIGN_PLUGINTASK_ID, ASSIGN_PLUGINTASK_NAME, ASSIGN_PLUGINTASK_VERSION, ASSIGN_PLUGINFILE_VERSION, ASSIGN_PLUGINPLAY_VERSION, CUR_PLUGINTASK_ID, CUR_PLUGINTASK_NAME, CUR_PLUGINTASK_VERSION, CUR_PLUGINFILE_VERSION, CUR_PLUGINPLAY_VERSION, REST_SCHEDULE, STANDBY_SCHEDULE, CAPTURE_SCHEDULE, DEMAND_SCHEDULE, SCHEDULE_VERSION, SUBTITLE, SUBTITLE_VERSION, CUR_SUBTITLE_VERSION, ONLINE_STATE, LOGON_TIME, LOGOFF_TIME, DOWNLOAD_TOTAL, DOWNLOAD_FINISHED, DOWNLOAD_TYPE, POWERON, POWEROFF, ALIVE_INTERVAL, LAST_ALIVE, LAST_PATROL, LAST_DOWNLOAD, KERNEL_UPDATED, APP_UPDATED, CONFIG_UPDATED, LOOPTASK_UPDATED, DEMANDTASK_UPDATED, PLUGINTASK_UPDATED, SUBTITLE_UPDATED FROM vw_terminal_detail " +
                "WHERE CSTM_ID=:CSTM_ID AND DEV_ID=:DEV_ID" ;

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("DEV_ID", dev_id);

        return shell.queryForObject(query, parameters, new TerminalMapper());
    }

    /**
     * Uses the same view, column list and mapper as read, but returns every terminal of the
     * shell's CSTM_ID.
     */
    public static List<Terminal> readAll(DbShell shell)
    {
        String query = "SELECT CSTM_ID, DEV_ID, NAME, DESCP, GROUP_ID, GROUP_NAME, CITY_ID, CITY_NAME, CREATE_TIME, CREATE_USER, ASSIGN_KERNEL, ASSIGN_APP, CUR_KERNEL, CUR_APP, ASSIGN_CONFIG_ID, ASSIGN_CONFIG_NAME, ASSIGN_CONFIG_VERSION, CUR_CONFIG_ID, CUR_CONFIG_NAME, CUR_CONFIG_VERSION, ASSIGN_LOOPTASK_ID, ASSIGN_LOOPTASK_NAME, ASSIGN_LOOPTASK_VERSION, ASSIGN_LOOPFILE_VERSION, ASSIGN_LOOPPLAY_VERSION, ASSIGN_LOOPSTRATEGY_VERSION, CUR_LOOPTASK_ID, CUR_LOOPTASK_NAME, CUR_LOOPTASK_VERSION, CUR_LOOPFILE_VERSION, CUR_LOOPPLAY_VERSION, CUR_LOOPSTRATEGY_VERSION, ASSIGN_DEMANDTASK_ID, ASSIGN_DEMANDTASK_NAME, ASSIGN_DEMANDTASK_VERSION, ASSIGN_DEMANDFILE_VERSION, ASSIGN_DEMANDPLAY_VERSION, CUR_DEMANDTASK_ID, CUR_DEMANDTASK_NAME, CUR_DEMANDTASK_VERSION, CUR_DEMANDFILE_VERSION, CUR_DEMANDPLAY_VERSION, ASSIGN_PLUGINTASK_ID, ASSIGN_PLUGINTASK_NAME, ASSIGN_PLUGINTASK_VERSION, ASSIGN_PLUGINFILE_VERSION, ASSIGN_PLUGINPLAY_VERSION, CUR_PLUGINTASK_ID, CUR_PLUGINTASK_NAME, CUR_PLUGINTASK_VERSION, CUR_PLUGINFILE_VERSION, CUR_PLUGINPLAY_VERSION, REST_SCHEDULE, STANDBY_SCHEDULE, CAPTURE_SCHEDULE, DEMAND_SCHEDULE, SCHEDULE_VERSION, SUBTITLE, SUBTITLE_VERSION, CUR_SUBTITLE_VERSION, ONLINE_STATE, LOGON_TIME, LOGOFF_TIME, DOWNLOAD_TOTAL, DOWNLOAD_FINISHED, DOWNLOAD_TYPE, POWERON, POWEROFF, ALIVE_INTERVAL, LAST_ALIVE, LAST_PATROL, LAST_DOWNLOAD, KERNEL_UPDATED, APP_UPDATED, CONFIG_UPDATED, LOOPTASK_UPDATED, DEMANDTASK_UPDATED, PLUGINTASK_UPDATED, SUBTITLE_UPDATED FROM vw_terminal_detail " +
                "WHERE CSTM_ID=:CSTM_ID" ;

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.query(query, parameters, new TerminalMapper());
    }

    /**
     * Runs caller-supplied SQL and parameters directly on shell.getConnection() instead of through
     * a DbShell method. It adds no CSTM_ID condition of its own, so any customer filter must be
     * written into sql. Rows are mapped by the same TerminalMapper that read uses.
     */
    public static List<Terminal> readAll(DbShell shell, String sql, Map<String, Object> parameters)
    {
        return shell.getConnection().query(sql, parameters, new TerminalMapper());
    }

    /**
     * Inserts only the identity, naming, creation, city and group columns. The assignment,
     * schedule and status columns are not part of the insert. CSTM_ID comes from the shell, not
     * from the Terminal.
     */
    public static int add(DbShell shell, Terminal terminal)
    {
        if(terminal.getDeviceId() == 0) {
            throw new IllegalArgumentException("invalid device id!");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ").append(TABLE_NAME).append("(");
        builder.append("CSTM_ID").append(", ");
        builder.append("DEV_ID").append(", ");
        builder.append("NAME").append(", ");
        builder.append("DESCP").append(", ");
        builder.append("CREATE_TIME").append(", ");
        builder.append("CREATE_USER").append(", ");
        builder.append("CITY_ID").append(", ");
        builder.append("GROUP_ID").append(")");

        builder.append("VALUES(");
        builder.append(":CSTM_ID").append(", ");
        builder.append(":DEV_ID").append(", ");
        builder.append(":NAME").append(", ");
        builder.append(":DESCP").append(", ");
        builder.append(":CREATE_TIME").append(", ");
        builder.append(":CREATE_USER").append(", ");
        builder.append(":CITY_ID").append(", ");
        builder.append(":GROUP_ID").append(") ");

        String insert = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("DEV_ID", terminal.getDeviceId());
        parameters.put("NAME", terminal.getDeviceName());
        parameters.put("DESCP", terminal.getDescription());
        parameters.put("CREATE_TIME", terminal.getCreateTime());
        parameters.put("CREATE_USER", terminal.getCreateUser());
        // City and group ids pass through DbUtils.ZeroToNull before they are bound; modify
        // converts them the same way.
        parameters.put("CITY_ID", DbUtils.ZeroToNull(terminal.getCityId()));
        parameters.put("GROUP_ID", DbUtils.ZeroToNull(terminal.getGroupId()));

        return shell.insert(insert, parameters);
    }

    /**
     * Overwrites all seventeen columns in the SET list with the Terminal's current values. A
     * caller that changes one field should therefore start from a Terminal that already holds the
     * rest, such as one returned by read. The WHERE clause also requires the shell's CSTM_ID, so a
     * matching DEV_ID under another customer is left alone.
     */
    public static int modify(DbShell shell, Terminal terminal)
    {
        if(terminal.getDeviceId() == 0) {
            throw new IllegalArgumentException("invalid device id!");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE ").append(TABLE_NAME).append(" SET ");
        builder.append(" ").append("NAME").append(" = :NAME, ");
        builder.append("DESCP").append(" = :DESCP, ");
        builder.append("GROUP_ID").append(" = :GROUP_ID, ");
        builder.append("CITY_ID").append(" = :CITY_ID, ");
        builder.append("ASSIGN_KERNEL").append(" = :ASSIGN_KERNEL, ");
        builder.append("ASSIGN_APP").append(" = :ASSIGN_APP, ");
        builder.append("ASSIGN_CONFIG_ID").append(" = :ASSIGN_CONFIG_ID, ");
        builder.append("ASSIGN_LOOPTASK_ID").append(" = :ASSIGN_LOOPTASK_ID, ");
        builder.append("ASSIGN_DEMANDTASK_ID").append(" = :ASSIGN_DEMANDTASK_ID, ");
        builder.append("ASSIGN_PLUGINTASK_ID").append(" = :ASSIGN_PLUGINTASK_ID, ");
        builder.append("REST_SCHEDULE").append(" = :REST_SCHEDULE, ");
        builder.append("STANDBY_SCHEDULE").append(" = :STANDBY_SCHEDULE, ");
        builder.append("CAPTURE_SCHEDULE").append(" = :CAPTURE_SCHEDULE, ");
        builder.append("DEMAND_SCHEDULE").append(" = :DEMAND_SCHEDULE, ");
        builder.append("SCHEDULE_VERSION").append(" = :SCHEDULE_VERSION, ");
        builder.append("SUBTITLE").append(" = :SUBTITLE, ");
        // This is the last SET item, so it has no trailing comma. Adding a column after it means
        // moving the comma as well.
        builder.append("SUBTITLE_VERSION").append(" = :SUBTITLE_VERSION ");

        builder.append("WHERE CSTM_ID=:CSTM_ID ");
        builder.append("AND DEV_ID").append(" = :DEV_ID");
        String update = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("DEV_ID", terminal.getDeviceId());
        parameters.put("NAME", terminal.getDeviceName());
        parameters.put("DESCP", terminal.getDescription());
        parameters.put("CITY_ID", DbUtils.ZeroToNull(terminal.getCityId()));
        parameters.put("GROUP_ID", DbUtils.ZeroToNull(terminal.getGroupId()));

        // Version strings go through DbUtils.EmptyToNull, and the config and task ids just below
        // go through DbUtils.ZeroToNull.
        parameters.put("ASSIGN_KERNEL", DbUtils.EmptyToNull(terminal.getAssignKernelVersion()));
        parameters.put("ASSIGN_APP", DbUtils.EmptyToNull(terminal.getAssignAppVersion()));

        parameters.put("ASSIGN_CONFIG_ID", DbUtils.ZeroToNull(terminal.getAssignConfigId()));
        parameters.put("ASSIGN_LOOPTASK_ID", DbUtils.ZeroToNull(terminal.getAssignLoopTaskId()));
        parameters.put("ASSIGN_DEMANDTASK_ID", DbUtils.ZeroToNull(terminal.getAssignDemandTaskId()));
        parameters.put("ASSIGN_PLUGINTASK_ID", DbUtils.ZeroToNull(terminal.getAssignPluginTaskId()));
        parameters.put("REST_SCHEDULE", terminal.getRestSchedule());
        parameters.put("STANDBY_SCHEDULE", terminal.getStandBySchedule());
        parameters.put("CAPTURE_SCHEDULE", terminal.getCaptureSchedule());
        parameters.put("DEMAND_SCHEDULE", terminal.getDemandSchedule());
        // Both version values are passed through DbUtils.NullTo1970 instead of being bound as they
        // are.
        parameters.put("SCHEDULE_VERSION", DbUtils.NullTo1970(terminal.getScheduleVersion()));
        parameters.put("SUBTITLE", terminal.getSubtitle());
        parameters.put("SUBTITLE_VERSION", DbUtils.NullTo1970(terminal.getSubtitleVersion()));

        return shell.update(update, parameters);
    }

    /**
     * Deletes the device only if its row also carries the shell's CSTM_ID. The returned count is
     * whatever DbShell.delete reports.
     */
    public static int remove(DbShell shell, long dev_id)
    {
        if(dev_id == 0) {
            throw new IllegalArgumentException("invalid device id!");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM ").append(TABLE_NAME).append(" ");
        builder.append("WHERE CSTM_ID = :CSTM_ID ");
        builder.append("AND DEV_ID").append(" = :DEV_ID");
        String delete = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("DEV_ID", dev_id);

        return shell.delete(delete, parameters);
    }

    /**
     * Deletes every tb_terminal row with the shell's CSTM_ID. No argument check is needed because
     * the filter comes only from the shell.
     */
    public static int removeAll(DbShell shell)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM ").append(TABLE_NAME).append(" ");
        builder.append("WHERE CSTM_ID = :CSTM_ID");
        String delete = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.delete(delete, parameters);
    }

    /**
     * Writes both numbers straight into the SQL text and passes no parameter map. For example,
     * dev_id 1001 and alive_interval 30 give UPDATE tb_terminal SET ALIVE_INTERVAL=30 WHERE
     * DEV_ID=1001. Rows are matched on DEV_ID alone, and alive_interval is written as given,
     * whether it is zero or negative.
     */
    public static int updateAliveInterval(DbShell shell, long dev_id, int alive_interval) {

        if (dev_id == 0) {
            throw new IllegalArgumentException("invalid device id");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE ").append(TABLE_NAME).append(" ");
        builder.append("SET ");
        builder.append("ALIVE_INTERVAL=").append(alive_interval).append(" ");
        builder.append("WHERE ");
        builder.append("DEV_ID=").append(dev_id);

        String update = builder.toString();

        return shell.update(update, null);
    }

    /**
     * Counts all tb_terminal rows of the shell's CSTM_ID, whatever their state.
     */
    public static int readTerminalCount(DbShell shell) {

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(*) FROM ").append(TABLE_NAME).append("  ");
        builder.append("WHERE CSTM_ID=:CSTM_ID");
        String query = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.queryForInt(query, parameters);
    }

    public static int readOnlineTerminalCount(DbShell shell) {

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(*) FROM ").append(TABLE_NAME).append(" ");
        builder.append("WHERE CSTM_ID=:CSTM_ID ");
        // Any nonzero ONLINE_STATE is counted. Under SQL comparison rules, NULL<>0 is not true, so
        // rows with a NULL ONLINE_STATE are left out.
        builder.append("AND ONLINE_STATE<>0");

        String query = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.queryForInt(query, parameters);
    }

    /**
     * Counts rows in the view where LOOPTASK_UPDATED, DEMANDTASK_UPDATED and PLUGINTASK_UPDATED
     * are all 0.
     */
    public static int readTaskNullTerminalCount(DbShell shell) {

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(*) FROM vw_terminal_detail WHERE ");
        builder.append("CSTM_ID=:CSTM_ID ");
        builder.append(" AND (LOOPTASK_UPDATED=0");
        builder.append(" AND DEMANDTASK_UPDATED=0");
        builder.append(" AND PLUGINTASK_UPDATED=0)");

        String query = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.queryForInt(query, parameters);
    }

    public static int readTaskNotUpdateTerminalCount(DbShell shell) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(*) FROM vw_terminal_detail WHERE ");
        builder.append("CSTM_ID=:CSTM_ID ");
        // The parentheses keep the three ORs under the CSTM_ID condition; without them, any row
        // with PLUGINTASK_UPDATED=-1 would match for every customer. A row whose flags are 1, -1
        // and 0 is counted here but not by readTaskNullTerminalCount, which needs all three to be
        // 0.
        builder.append(" AND (LOOPTASK_UPDATED=-1 OR ");
        builder.append("DEMANDTASK_UPDATED=-1 OR ");
        builder.append("PLUGINTASK_UPDATED=-1)");

        String query = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.queryForInt(query, parameters);
    }

}

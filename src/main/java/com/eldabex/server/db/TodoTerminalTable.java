package com.eldabex.server.db;

import com.eldabex.server.model.TodoTerminal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodoTerminalTable extends CustomerElementTable
{

    private static final String TABLE_NAME = "tb_terminal_todo";

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }

    /**
     * Unlike TerminalTable.exist, this check also requires the shell's CSTM_ID, so a row with the
     * same DEV_ID under another customer does not count. LIMIT 0, 1 stops at the first match.
     */
    public static boolean exist(DbShell shell, long dev_id)
    {
        if(dev_id == 0) {
            throw new IllegalArgumentException("invalid device id!");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT 1 FROM ").append(TABLE_NAME).append(" ");
        builder.append("WHERE CSTM_ID=:CSTM_ID AND DEV_ID=:DEV_ID ");
        builder.append("LIMIT 0, 1");
        String query = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("DEV_ID", dev_id);

        return shell.queryExist(query, parameters);
    }

    public static TodoTerminal read(DbShell shell, long dev_id)
    {
        if(dev_id == 0) {
            throw new IllegalArgumentException("invalid device id!");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append("CSTM_ID, DEV_ID, NAME, DESCP").append(" ");
        builder.append("FROM ").append(TABLE_NAME).append(" ");
        builder.append("WHERE CSTM_ID=:CSTM_ID AND DEV_ID=:DEV_ID");
        String query = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("DEV_ID", dev_id);

        return shell.queryForObject(query, parameters, new TodoTerminalMapper());
    }

    /**
     * Uses the same four columns and mapper as read, for every row of the shell's CSTM_ID.
     */
    public static List<TodoTerminal> readAll(DbShell shell)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append("CSTM_ID, DEV_ID, NAME, DESCP").append(" ");
        builder.append("FROM ").append(TABLE_NAME).append(" ");
        builder.append("WHERE CSTM_ID=:CSTM_ID");
        String query = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());

        return shell.query(query, parameters, new TodoTerminalMapper());
    }

    public static List<TodoTerminal> readAll(DbShell shell, String sql, Map<String, Object> parameters)
    {
        return shell.getConnection().query(sql, parameters, new TodoTerminalMapper());
    }

    public static int add(DbShell shell, TodoTerminal terminal)
    {
        if(terminal.getDeviceId() == 0) {
            throw new IllegalArgumentException("invalid device id!");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ").append(TABLE_NAME).append("(");
        builder.append("CSTM_ID").append(", ");
        builder.append("DEV_ID").append(", ");
        builder.append("NAME").append(", ");
        builder.append("DESCP").append(")");

        builder.append("VALUES(");
        builder.append(":CSTM_ID").append(", ");
        builder.append(":DEV_ID").append(", ");
        builder.append(":NAME").append(", ");
        builder.append(":DESCP").append(") ");

        String insert = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("DEV_ID", terminal.getDeviceId());
        parameters.put("NAME", terminal.getDeviceName());
        parameters.put("DESCP", terminal.getDescription());

        return shell.insert(insert, parameters);
    }

    /**
     * Rewrites only NAME and DESCP. CSTM_ID and DEV_ID act as the key, so this method cannot
     * change them.
     */
    public static int modify(DbShell shell, TodoTerminal terminal)
    {
        if(terminal.getDeviceId() == 0) {
            throw new IllegalArgumentException("invalid device id!");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE ").append(TABLE_NAME).append(" SET ");
        builder.append(" ").append("NAME").append(" = :NAME, ");
        builder.append("DESCP").append(" = :DESCP ");

        builder.append("WHERE CSTM_ID=:CSTM_ID ");
        builder.append("AND DEV_ID").append(" = :DEV_ID");
        String update = builder.toString();

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("DEV_ID", terminal.getDeviceId());
        parameters.put("NAME", terminal.getDeviceName());
        parameters.put("DESCP", terminal.getDescription());

        return shell.update(update, parameters);
    }

    /**
     * Deletes one device, and only if its row carries the shell's CSTM_ID.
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
     * Clears every row with the shell's CSTM_ID; there is nothing to check because the filter
     * comes only from the shell.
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
}

/*
 * Reads and deletes play-log rows. The two read methods run SQL supplied by the caller with its
 * named parameters and differ only in the row mapper used. The remove method deletes one device's
 * entries older than a given time, limited to the shell's customer.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.PlayLog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayLogTable extends TerminalElementTable {
    private static final String TABLE_NAME = "tb_playlog";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public static List<PlayLog> readAll(DbShell shell, String sql, Map<String, Object> parameters) {
        return shell.getConnection().query(sql, parameters, new PlayLogMapper());
    }

    /**
     * The caller's SQL must return the columns PlayLogMonthMapper reads, CITY_NAME included.
     */
    public static List<PlayLog> readMonth(DbShell shell, String sql, Map<String, Object> parameters) {
        return shell.getConnection().query(sql, parameters, new PlayLogMonthMapper());
    }

    public static int remove(DbShell shell, long dev_id, Date time) {
        // A device id of 0 is rejected before any SQL is built. The customer id comes from the
        // shell, so only that customer's rows can be deleted.
        if(dev_id == 0) {
            throw new IllegalArgumentException("invalid device id!");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(TABLE_NAME).append(" ");
        sql.append("WHERE CSTM_ID = :CSTM_ID AND ");
        sql.append("DEV_ID = :DEV_ID AND DATE_TIME < :DATE_TIME ");

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("DEV_ID", dev_id);
        parameters.put("DATE_TIME", time);

        return shell.delete(sql.toString(), parameters);
    }
}

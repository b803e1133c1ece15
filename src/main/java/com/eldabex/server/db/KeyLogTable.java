/*
 * Gives access to tb_keylog. readAll maps rows from caller-supplied SQL through KeyLogMapper, and
 * remove prunes one device's entries older than a cut-off time.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.KeyLog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * KeyLog表操作类
 */
public class KeyLogTable extends TerminalElementTable {

    private static final String TABLE_NAME = "tb_keylog";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public static List<KeyLog> readAll(DbShell shell, String sql, Map<String, Object> parameters) {
        return shell.getConnection().query(sql, parameters, new KeyLogMapper());
    }

    public static int remove(DbShell shell, long dev_id, Date time) {

        if (dev_id == 0) {
            throw new IllegalArgumentException("invalid device id!");
        }

        // The comparison is strict, so an entry stamped exactly at the cut-off is kept. Only the
        // current customer's rows for that device are deleted.
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID = :CSTM_ID AND DEV_ID = :DEV_ID AND DATE_TIME < :DATE_TIME ";

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("DEV_ID", dev_id);
        parameters.put("DATE_TIME", time);

        return shell.delete(sql, parameters);
    }
}

/*
 * Links sources to terminals through task assignment. A terminal counts when its assigned loop,
 * demand or plugin task appears in tb_loop_source, tb_demand_source or tb_plugin_source for the
 * source with origin 4. The toTerminal overloads advance ASSIGN_SOURCE_VERSION on those terminals.
 * SelectTerminal lists their DEV_IDs under the same conditions, and isUsed reports whether any
 * such assignment row exists.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Source;
import com.eldabex.server.model.SystemSource;
import com.eldabex.server.model.Terminal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceToTerminalTable {

    /**
     * Updates only the shell customer's terminals and returns the row count from DbShell.update.
     */
    public static int toTerminal(DbShell dbShell, Source source) {

        StringBuffer builder = new StringBuffer();
        builder.append("UPDATE tb_terminal t");
        // The new value is always later than the old one. A stored version at or after NOW() moves
        // forward one second; otherwise, including NULL, it becomes NOW(). For example, with NOW()
        // at 10:00:03, a stored 10:00:05 becomes 10:00:06 and a stored 09:58:00 becomes 10:00:03.
        builder.append(" SET t.ASSIGN_SOURCE_VERSION = IF(t.ASSIGN_SOURCE_VERSION>=NOW(),ADDDATE(t.ASSIGN_SOURCE_VERSION, INTERVAL 1 SECOND),NOW())");
        builder.append(" WHERE t.CSTM_ID = :CSTM_ID ");
        builder.append(" AND (t.ASSIGN_LOOPTASK_ID in (");
        builder.append(" SELECT distinct c.TASK_ID from tb_loop_source c where c.CSTM_ID = :CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append(" ) or t.ASSIGN_DEMANDTASK_ID in (");
        builder.append(" SELECT distinct c.TASK_ID from tb_demand_source c where c.CSTM_ID = :CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append(") or t.ASSIGN_PLUGINTASK_ID in (");
        builder.append(" SELECT distinct c.TASK_ID from tb_plugin_source c where c.CSTM_ID = :CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append("))");

        Map<String,Object> param = new HashMap<>();
        param.put("CSTM_ID", dbShell.getCstmId());
        param.put("SOURCE_ID", source.getSourceId());
        return dbShell.update(builder.toString(),param);

    }

    /**
     * Applies the same version bump for a system source. Only SOURCE_ID is bound and there is no
     * customer condition, so matching terminals of every customer are updated.
     */
    public static int toTerminal(DbShell dbShell, SystemSource systemSource) {

        StringBuffer builder = new StringBuffer();
        builder.append("UPDATE tb_terminal t");
        builder.append(" SET t.ASSIGN_SOURCE_VERSION = IF(t.ASSIGN_SOURCE_VERSION>=NOW(),ADDDATE(t.ASSIGN_SOURCE_VERSION, INTERVAL 1 SECOND),NOW())");
        builder.append(" WHERE 1=1 ");
        builder.append(" AND t.ASSIGN_LOOPTASK_ID in (");
        builder.append(" SELECT distinct c.TASK_ID from tb_loop_source c where  c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append(" ) or t.ASSIGN_DEMANDTASK_ID in (");
        builder.append(" SELECT distinct c.TASK_ID from tb_demand_source c where c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append(") or t.ASSIGN_PLUGINTASK_ID in (");
        builder.append(" SELECT distinct c.TASK_ID from tb_plugin_source c where c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append(")");

        Map<String,Object> param = new HashMap<>();
        param.put("SOURCE_ID", systemSource.getSourceId());
        return dbShell.update(builder.toString(),param);
    }

    /**
     * Returns the DEV_IDs of the terminals toTerminal(Source) would update, using the same
     * customer-scoped conditions, queried directly on the shell's connection.
     */
    public static List<Terminal> SelectTerminal(DbShell dbShell, Source source) {
        StringBuffer builder = new StringBuffer();
        builder.append("SELECT t.DEV_ID from tb_terminal t");
        builder.append(" WHERE t.CSTM_ID = :CSTM_ID ");

        builder.append(" AND (t.ASSIGN_LOOPTASK_ID in (");
        builder.append(" SELECT distinct c.TASK_ID from tb_loop_source c where c.CSTM_ID = :CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append(") or t.ASSIGN_DEMANDTASK_ID in (");
        builder.append(" SELECT distinct c.TASK_ID from tb_demand_source c where c.CSTM_ID = :CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append(") or t.ASSIGN_PLUGINTASK_ID in (");
        builder.append(" SELECT distinct c.TASK_ID from tb_plugin_source c where c.CSTM_ID = :CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append("))");

        Map<String,Object> param = new HashMap<>();
        param.put("CSTM_ID", dbShell.getCstmId());
        param.put("SOURCE_ID", source.getSourceId());
        return dbShell.getConnection().query(builder.toString(),param,new TerminalIDMapper());
    }

    /**
     * True when any of the three assignment tables has a row for this customer and source with
     * origin 4. The UNION of SELECT 1 rows collapses to at most one row.
     */
    public static boolean isUsed(DbShell dbShell, Source source) {
        StringBuffer builder = new StringBuffer();
        builder.append("SELECT 1 from tb_loop_source c where c.CSTM_ID = :CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append(" union SELECT 1 from tb_demand_source d where d.CSTM_ID = :CSTM_ID AND d.SOURCE_ID = :SOURCE_ID AND d.origin = 4");
        builder.append(" union SELECT 1 from tb_plugin_source e where e.CSTM_ID = :CSTM_ID AND e.SOURCE_ID = :SOURCE_ID AND e.origin = 4");

        Map<String,Object> param = new HashMap<>();
        param.put("CSTM_ID", dbShell.getCstmId());
        param.put("SOURCE_ID", source.getSourceId());
        return dbShell.queryExist(builder.toString(),param);
    }
}

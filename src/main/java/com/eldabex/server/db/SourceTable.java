/*
 * Builds and runs named-parameter SQL on tb_source through a DbShell, which supplies the customer
 * id that scopes most statements. Listing reads left-join tb_source_category to add the category
 * name, and map rows through SourceMapper. Category filters also take in the CAT_IDs whose
 * tb_source_category_tree row has the given category as PARENT_ID. Inserts, updates and deletes
 * are keyed by customer id plus a caller-assigned source id, and they reject id 0 before any SQL
 * runs.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Source;
import com.eldabex.server.model.Terminal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourceTable extends CustomerElementTable
{
    private static final String TABLE_NAME = "tb_source";

    /**
     * Sentinel for "no type filter": readAll(shell, category, type) and readTypeAll leave the TYPE
     * condition out of the SQL when given -1.
     */
    public static final int TYPE_ALL = -1;

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns the customer's source with this id. CAT_NAME comes back null from the left join when
     * no category row matches. An id of 0 throws IllegalArgumentException before querying.
     */
    public static Source read(DbShell shell, int source_id) {

        if(source_id == 0)
            throw new IllegalArgumentException("invalid source id!");

        String sql = new StringBuilder()
                .append("SELECT s.CSTM_ID,s.CAT_ID,SOURCE_ID, s.NAME AS NAME, s.DESCP AS DESCP, s.VERSION AS VERSION, c.NAME AS CAT_NAME, TYPE, STATE, s.CREATE_TIME, s.CREATE_USER ")
                .append("FROM (SELECT * FROM ").append(TABLE_NAME).append(" WHERE CSTM_ID=:CSTM_ID AND SOURCE_ID=:SOURCE_ID) as s " )
                .append("LEFT JOIN ").append("tb_source_category").append( " as c ")
                .append("ON s.CSTM_ID=c.CSTM_ID AND s.CAT_ID=c.CAT_ID ").toString();
        Map<String,Object> param = new HashMap<>();
        param.put("CSTM_ID", shell.getCstmId());
        param.put("SOURCE_ID", source_id);

        return shell.queryForObject(sql, param, new SourceMapper());
    }

    /**
     * Adds nothing to the caller's SQL or parameters, so any customer condition must already be in
     * them.
     */
    public static List<Source> readChildren(DbShell shell, String sql, Map<String,Object> param) {

        return shell.query(sql, param, new SourceMapper());
    }

    /**
     * With category_id 0, the 0=:CAT_ID test is true and every source of the customer matches.
     * With category_id 7, a row matches when its CAT_ID is 7 or when tb_source_category_tree has
     * that CAT_ID with PARENT_ID 7.
     */
    public static List<Source> readAll(DbShell shell, int category_id) {

        // category_id is an int, so appending it puts only digits into the SQL text; 0 selects the
        // PARENT_ID is NULL form instead.
        String sql = new StringBuilder()
                .append("SELECT f.CSTM_ID,f.CAT_ID,SOURCE_ID, f.NAME AS NAME, f.DESCP AS DESCP, f.VERSION AS VERSION, c.NAME AS CAT_NAME, TYPE, STATE, f.CREATE_TIME, f.CREATE_USER ")
                .append("FROM (SELECT * FROM ").append(TABLE_NAME).append(" WHERE CSTM_ID=:CSTM_ID AND (0=:CAT_ID OR CAT_ID IN (SELECT :CAT_ID AS CAT_ID UNION ")
                .append("SELECT CAT_ID FROM ").append("tb_source_category_tree").append(" WHERE CSTM_ID=:CSTM_ID AND PARENT_ID ").append( category_id == 0 ? "is NULL" : " = "+category_id )
                .append(")) ") .append(" ORDER BY CREATE_TIME DESC ").append(") as f ")
                .append("LEFT JOIN ").append("tb_source_category").append( " as c ")
                .append("ON f.CSTM_ID=c.CSTM_ID AND f.CAT_ID=c.CAT_ID ").toString();
        Map<String,Object> param = new HashMap<>();
        param.put("CSTM_ID", shell.getCstmId());
        param.put("CAT_ID", category_id);

        return shell.query(sql, param, new SourceMapper());
    }

    /**
     * Uses the same category filter as the two-argument readAll, plus a TYPE condition unless type
     * is TYPE_ALL. The TYPE parameter is bound either way.
     */
    public static List<Source> readAll(DbShell shell, int category_id, int type) {

        String sql = new StringBuilder()
                .append("SELECT f.CSTM_ID,f.CAT_ID,SOURCE_ID, f.NAME AS NAME, f.DESCP AS DESCP, f.VERSION AS VERSION, c.NAME AS CAT_NAME, TYPE, STATE, f.CREATE_TIME, f.CREATE_USER ")
                .append("FROM (SELECT * FROM ").append(TABLE_NAME).append(" WHERE CSTM_ID=:CSTM_ID ").append(type==TYPE_ALL?"":"AND TYPE = :TYPE ")
                .append("AND (0=:CAT_ID OR CAT_ID IN (SELECT :CAT_ID AS CAT_ID UNION ")
                .append("SELECT CAT_ID FROM ").append("tb_source_category_tree").append(" WHERE CSTM_ID=:CSTM_ID AND PARENT_ID ").append( category_id == 0 ? "is NULL" : " = "+category_id )
                .append(")) ") .append(" ORDER BY CREATE_TIME DESC ").append(") as f ")
                .append("LEFT JOIN ").append("tb_source_category").append( " as c ")
                .append("ON f.CSTM_ID=c.CSTM_ID AND f.CAT_ID=c.CAT_ID ").toString();

        Map<String,Object> param = new HashMap<>();
        param.put("CSTM_ID", shell.getCstmId());
        param.put("CAT_ID", category_id);
        param.put("TYPE", type);

        return shell.query(sql, param, new SourceMapper());
    }

    /**
     * Has no customer condition, so it returns sources of every customer with this type, newest
     * CREATE_TIME first. It joins no category table, so no CAT_NAME column is selected.
     */
    public static List<Source> readRss(DbShell shell, int type) {

        String sql = new StringBuilder()
                .append("SELECT CSTM_ID,SOURCE_ID,NAME,DESCP,VERSION,CAT_ID,TYPE,STATE,CREATE_TIME,CREATE_USER ")
                .append("FROM ").append(TABLE_NAME).append(" WHERE TYPE=:TYPE ")
                .append(" ORDER BY CREATE_TIME DESC ").toString();
        Map<String,Object> param = new HashMap<>();
        param.put("TYPE", type);

        return shell.query(sql, param, new SourceMapper());

    }

    /**
     * Returns DEV_IDs of terminals whose assigned loop, demand or plugin task is listed for this
     * source with origin 4. The customer match correlates c.CSTM_ID with the terminal's own
     * CSTM_ID, not the shell's customer. The query runs on the shell's connection, not through
     * DbShell.query.
     */
    public static List<Terminal> SelectTerminalStatic(DbShell dbShell, int sourceId) {
        StringBuffer builder = new StringBuffer();
        builder.append("SELECT t.DEV_ID from tb_terminal t");
        builder.append(" WHERE 1=1 ");
        builder.append(" AND t.ASSIGN_LOOPTASK_ID in (");
        builder.append(" SELECT distinct c.TASK_ID from tb_loop_source c where c.CSTM_ID = t.CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append(") or t.ASSIGN_DEMANDTASK_ID in (");
        builder.append(" SELECT distinct c.TASK_ID from tb_demand_source c where c.CSTM_ID = t.CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append(") or t.ASSIGN_PLUGINTASK_ID in (");
        builder.append(" SELECT distinct c.TASK_ID from tb_plugin_source c where c.CSTM_ID = t.CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 4");
        builder.append(")");

        Map<String,Object> param = new HashMap<>();
        param.put("SOURCE_ID", sourceId);
        return dbShell.getConnection().query(builder.toString(),param,new TerminalIDMapper());
    }

    /**
     * Binds only :CSTM_ID to the shell's customer, so the given SQL can use no other named
     * parameter.
     */
    public static List<Source> readAll(DbShell shell, String sql) {

        Map<String,Object> param = new HashMap<>();
        param.put("CSTM_ID", shell.getCstmId());

        return shell.query(sql, param, new SourceMapper());
    }

    /**
     * Inserts under the shell's customer using the id already set on the source, so the caller
     * assigns it first; 0 throws. VERSION is taken from getTaskVersion.
     */
    public static int add(DbShell shell, Source source) {

        if(source.getSourceId() == 0)
            throw new IllegalArgumentException("invalid source id!");

        String sql = new StringBuilder()
                .append("INSERT INTO ").append(TABLE_NAME)
                .append("(CSTM_ID, SOURCE_ID,NAME, DESCP,VERSION,CAT_ID, TYPE, STATE, CREATE_TIME, CREATE_USER ) ")
                .append("VALUES(:CSTM_ID,:SOURCE_ID, :NAME, :DESCP,:VERSION,:CAT_ID, :TYPE, :STATE, :CREATE_TIME, :CREATE_USER )").toString();

        Map<String,Object> param = new HashMap<>();
        param.put("CSTM_ID", shell.getCstmId());
        param.put("SOURCE_ID", source.getSourceId());
        param.put("NAME", source.getName());
        param.put("DESCP", source.getDescription());
        // exist() treats a stored NULL CAT_ID as equal to a requested category id of 0.
        param.put("CAT_ID", DbUtils.ZeroToNull(source.getCatId()));
        param.put("TYPE", source.getType());
        param.put("STATE", source.getState());
        param.put("VERSION", source.getTaskVersion());
        param.put("CREATE_TIME", source.getCreateTime());
        param.put("CREATE_USER", source.getCreateUser());

        return shell.insert(sql, param);
    }

    /**
     * Rewrites name, description, category, type, version and state of the customer's row.
     * CREATE_TIME and CREATE_USER keep their inserted values. A source id of 0 throws.
     */
    public static int modify(DbShell shell, Source source) {

        if(source.getSourceId() == 0)
            throw new IllegalArgumentException("invalid source id!");

        String sql = new StringBuilder()
                .append("UPDATE ").append(TABLE_NAME)
                .append(" SET NAME=:NAME,DESCP=:DESCP,CAT_ID=:CAT_ID,TYPE=:TYPE,VERSION=:VERSION,STATE=:STATE WHERE CSTM_ID=:CSTM_ID AND SOURCE_ID=:SOURCE_ID").toString();
        Map<String,Object> param = new HashMap<>();
        param.put("CSTM_ID", shell.getCstmId());
        param.put("SOURCE_ID", source.getSourceId());
        param.put("NAME", source.getName());
        param.put("DESCP", source.getDescription());
        param.put("CAT_ID", DbUtils.ZeroToNull(source.getCatId()));
        param.put("TYPE", source.getType());
        param.put("STATE", source.getState());
        param.put("VERSION", source.getTaskVersion());

        return shell.update(sql, param);
    }


    /**
     * Deletes only the tb_source row. Assignment rows in the loop, demand and plugin source tables
     * are left as they are, and SourceToTerminalTable.isUsed checks for them.
     */
    public static int remove(DbShell shell, int source_id) {

        if(source_id == 0)
            throw new IllegalArgumentException("invalid file id!");

        String sql = new StringBuilder()
                .append("DELETE FROM ").append(TABLE_NAME).append( " WHERE CSTM_ID=:CSTM_ID AND SOURCE_ID=:SOURCE_ID" ).toString();
        Map<String,Object> param = new HashMap<>();
        param.put("CSTM_ID", shell.getCstmId());
        param.put("SOURCE_ID", source_id);
        return shell.delete(sql, param);
    }

    /**
     * Matches on customer, name and category and ignores source id, so a stored row for the same
     * source also counts. For category 0, rows with a NULL CAT_ID match; for category 5, only
     * CAT_ID 5 matches.
     */
    public static boolean exist(DbShell shell, Source source) {

        String sql = new StringBuilder()
                .append("SELECT s.CSTM_ID,s.CAT_ID,SOURCE_ID, s.NAME AS NAME, s.DESCP AS DESCP, s.VERSION AS VERSION, c.NAME AS CAT_NAME, TYPE, STATE, s.CREATE_TIME, s.CREATE_USER ")
                .append("FROM (SELECT * FROM ").append(TABLE_NAME).append(" WHERE CSTM_ID=:CSTM_ID AND NAME=:NAME AND (CAT_ID = :CAT_ID OR (CAT_ID IS NULL AND 0 = :CAT_ID))) as s " )
                .append("LEFT JOIN ").append("tb_source_category").append( " as c ")
                .append("ON s.CSTM_ID=c.CSTM_ID AND s.CAT_ID=c.CAT_ID ").toString();
        Map<String,Object> param = new HashMap<>();
        param.put("CSTM_ID", shell.getCstmId());
        param.put("NAME", source.getName());
        param.put("CAT_ID", source.getCatId());

        return shell.queryExist( sql, param);
    }

    /**
     * Binds CAT_ID to 0, which makes the 0=:CAT_ID test true, so the subquery over root tree rows
     * never narrows the result. The method therefore spans all categories, and TYPE_ALL returns
     * every source of the customer.
     */
    public static List<Source> readTypeAll(DbShell shell, int typeId) {
        String sql = new StringBuilder()
                .append("SELECT f.CSTM_ID,f.CAT_ID,SOURCE_ID, f.NAME AS NAME, f.DESCP AS DESCP, f.VERSION AS VERSION, c.NAME AS CAT_NAME, TYPE, STATE, f.CREATE_TIME, f.CREATE_USER ")
                .append("FROM (SELECT * FROM ").append(TABLE_NAME).append(" WHERE CSTM_ID=:CSTM_ID ").append(typeId==TYPE_ALL?"":"AND TYPE = :TYPE ")
                .append("AND (0=:CAT_ID OR CAT_ID IN (SELECT :CAT_ID AS CAT_ID UNION ")
                .append("SELECT CAT_ID FROM ").append("tb_source_category_tree").append(" WHERE CSTM_ID=:CSTM_ID AND PARENT_ID is NULL")
                .append(")) ) as f ")
                .append("LEFT JOIN ").append("tb_source_category").append( " as c ")
                .append("ON f.CSTM_ID=c.CSTM_ID AND f.CAT_ID=c.CAT_ID ").toString();

        Map<String,Object> param = new HashMap<>();
        param.put("CSTM_ID", shell.getCstmId());
        param.put("TYPE", typeId);
        param.put("CAT_ID", 0);

        return shell.query(sql, param, new SourceMapper());
    }



}

/*
 * Static SQL helpers for the group tree in tb_group, limited to the customer from
 * DbShell.getCstmId. Groups link to their parent through PARENT_ID and store a DEPTH.
 * readChildren, removeChildren and updateDepth find the groups under a given one through
 * tb_group_tree rows keyed by PARENT_ID. Reads self-join tb_group to fetch the parent's name and
 * map rows with GroupMapper, and parent id 0 stands for a root group.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Group;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The persister of group
 *
 */
public class GroupTable extends CustomerElementTable {
    private final static String TABLE_NAME = "tb_group";

    protected String getTableName() {
        return TABLE_NAME;
    }


    /**
     * Before the base class removes a customer's data, this clears PARENT_ID on all of that
     * customer's groups, so no group row still points at another while they are deleted. The
     * customer id comes from the argument rather than the shell and is appended into the SQL as an
     * int.
     */
    @Override
    public int beforeCustomerRemove(DbShell shell, int customer_id) {
        if(customer_id == 0)    throw new IllegalArgumentException("invalid customer id!");
        String update = new StringBuilder(
                "UPDATE ").append(GroupTable.TABLE_NAME)
                .append(" SET  PARENT_ID = NULL WHERE CSTM_ID=")
                .append(customer_id)
                .append(" ").toString();

        shell.update(update, null);
        return super.beforeCustomerRemove(shell, customer_id);
    }


    /**
     * Reports whether the current customer has a group with this id. An id of 0 throws.
     */
    public static boolean exist(DbShell shell, int group_id) {
        if (group_id == 0)
            throw new IllegalArgumentException("invalid group id!");
        String sql = "SELECT 1 FROM " + GroupTable.TABLE_NAME +
                " WHERE CSTM_ID=:CSTM_ID AND GROUP_ID=:GROUP_ID LIMIT 0, 1";
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("CSTM_ID", shell.getCstmId());
        args.put("GROUP_ID", group_id);
        return shell.queryExist(sql, args);
    }

    /**
     * Looks for a sibling with this name. Parent 0 tests PARENT_ID IS NULL because "=" never
     * matches NULL, and only a non-zero parent binds :PARENT_ID. A blank name throws.
     */
    public static boolean exist(DbShell shell, int parent_id, String name) {
        name = StringUtils.trimToNull(name);
        if (name == null)
            throw new IllegalArgumentException("group name cannot null!");

        String sql = "SELECT 1 FROM " + GroupTable.TABLE_NAME +
                " WHERE CSTM_ID=:CSTM_ID AND PARENT_ID" +
                (parent_id == 0 ? " IS NULL " : "=:PARENT_ID ") +
                "AND NAME=:NAME LIMIT 0, 1";
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("CSTM_ID", shell.getCstmId());
        if (parent_id != 0) args.put("PARENT_ID", parent_id);
        args.put("NAME", name);
        return shell.queryExist(sql, args);
    }

    /**
     * The LEFT JOIN of tb_group with itself supplies the parent's NAME as PARENT_NAME, which stays
     * null for a root group. The aliases match the labels GroupMapper reads.
     */
    public static Group read(DbShell shell, int group_id) {
        if (group_id == 0)
            throw new IllegalArgumentException("invalid group id!");
        String sql = "SELECT A.GROUP_ID AS GROUP_ID, A.NAME AS NAME, A.DESCP AS DESCP, A.PARENT_ID AS PARENT_ID, " +
                "B.NAME AS PARENT_NAME, A.DEPTH AS DEPTH, A.SUB_NUM AS SUB_NUM, A.DEV_NUM AS DEV_NUM, " +
                "A.CREATE_TIME AS CREATE_TIME, A.CREATE_USER AS CREATE_USER " +
                "FROM (SELECT * FROM " + GroupTable.TABLE_NAME + " " +
                " WHERE CSTM_ID=:CSTM_ID AND GROUP_ID=:GROUP_ID) AS A " +
                "LEFT JOIN " + GroupTable.TABLE_NAME + " AS B ON A.PARENT_ID=B.GROUP_ID AND B.CSTM_ID=A.CSTM_ID";

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("CSTM_ID", shell.getCstmId());
        args.put("GROUP_ID", group_id);
        return shell.queryForObject(sql, args, new GroupMapper());
    }

    /**
     * Returns the groups that tb_group_tree lists under group_id, without group_id itself. With
     * group_id 0, ":PARENT_ID=0" holds and every group of the customer is returned.
     */
    public static List<Group> readChildren(DbShell shell, int group_id) {
        String sql = "SELECT A.GROUP_ID AS GROUP_ID, A.NAME AS NAME, A.DESCP AS DESCP, A.PARENT_ID AS PARENT_ID, " +
                "B.NAME AS PARENT_NAME, A.DEPTH AS DEPTH, A.SUB_NUM AS SUB_NUM, A.DEV_NUM AS DEV_NUM, " +
                "A.CREATE_TIME AS CREATE_TIME, A.CREATE_USER AS CREATE_USER " +
                "FROM (SELECT * FROM " + GroupTable.TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND (:PARENT_ID=0 OR GROUP_ID IN " +
                "(SELECT GROUP_ID FROM tb_group_tree " +
                "WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:PARENT_ID))) AS A " +
                "LEFT JOIN " + GroupTable.TABLE_NAME + " AS B ON A.PARENT_ID=B.GROUP_ID AND B.CSTM_ID=A.CSTM_ID";

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("CSTM_ID", shell.getCstmId());
        args.put("PARENT_ID", group_id);
        return shell.query(sql, args, new GroupMapper());
    }

    /**
     * Runs caller-supplied SQL with GroupMapper. Any customer filter and the labels the mapper
     * reads must come from that SQL.
     */
    public static List<Group> readChildren(DbShell shell, String sql, Map<String, Object> args) {
        return shell.getConnection().query(sql, args, new GroupMapper());
    }

    /**
     * Inserts a group with a caller-chosen non-zero id and a non-blank name. DEPTH, SUB_NUM and
     * DEV_NUM are stored as given, with no check against the parent.
     */
    public static int add(DbShell shell, Group group) {
        if (group.getGroupId() == 0)
            throw new IllegalArgumentException("invalid group id!");
        if (StringUtils.isBlank(group.getGroupName()))
            throw new IllegalArgumentException("group name cannot null!");
        String sql = "INSERT INTO " + GroupTable.TABLE_NAME + "" +
                "(CSTM_ID, GROUP_ID, NAME, DESCP, PARENT_ID, DEPTH, SUB_NUM, DEV_NUM, CREATE_TIME, CREATE_USER)" +
                "VALUES(:CSTM_ID, :GROUP_ID, :NAME, :DESCP, :PARENT_ID, :DEPTH, :SUB_NUM, :DEV_NUM, :CREATE_TIME, :CREATE_USER) ";
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("CSTM_ID", shell.getCstmId());
        args.put("GROUP_ID", group.getGroupId());
        args.put("NAME", group.getGroupName());
        args.put("DESCP", group.getDescription());
        args.put("PARENT_ID", DbUtils.ZeroToNull(group.getParentId()));
        args.put("DEPTH", group.getDepth());
        args.put("SUB_NUM", group.getChildNum());
        args.put("DEV_NUM", group.getDeviceNum());
        args.put("CREATE_TIME", group.getCreateTime());
        args.put("CREATE_USER", group.getCreateUser());
        return shell.insert(sql, args);
    }

    /**
     * Rewrites every stored field of one group, with the same checks as add. Only this row
     * changes, so the DEPTH of descendants is shifted separately through updateDepth.
     */
    public static int modify(DbShell shell, Group group) {
        if (group.getGroupId() == 0)
            throw new IllegalArgumentException("invalid group id!");

        if (StringUtils.isBlank(group.getGroupName()))
            throw new IllegalArgumentException("group name cannot null!");
        String sql = "UPDATE " + GroupTable.TABLE_NAME +
                " SET  NAME = :NAME," +
                "DESCP = :DESCP," +
                "PARENT_ID = :PARENT_ID, " +
                "DEPTH = :DEPTH, " +
                "SUB_NUM = :SUB_NUM, " +
                "DEV_NUM = :DEV_NUM, " +
                "CREATE_TIME = :CREATE_TIME, " +
                "CREATE_USER = :CREATE_USER " +
                "where CSTM_ID=:CSTM_ID AND GROUP_ID = :GROUP_ID";
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("CSTM_ID", shell.getCstmId());
        args.put("GROUP_ID", group.getGroupId());
        args.put("NAME", group.getGroupName());
        args.put("DESCP", group.getDescription());
        args.put("PARENT_ID", DbUtils.ZeroToNull(group.getParentId()));
        args.put("DEPTH", group.getDepth());
        args.put("SUB_NUM", group.getChildNum());
        args.put("DEV_NUM", group.getDeviceNum());
        args.put("CREATE_TIME", group.getCreateTime());
        args.put("CREATE_USER", group.getCreateUser());
        return shell.update(sql, args);
    }

    /**
     * Deletes a single group row, and groups listed under it are left for removeChildren.
     */
    public static int remove(DbShell shell, int group_id) {
        if (group_id == 0)
            throw new IllegalArgumentException("invalid group id!");
        String sql = "DELETE FROM " + GroupTable.TABLE_NAME +
                " WHERE CSTM_ID = :CSTM_ID AND GROUP_ID = :GROUP_ID";
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("CSTM_ID", shell.getCstmId());
        args.put("GROUP_ID", group_id);
        return shell.delete(sql, args);
    }

    /**
     * Deletes every group listed under group_id in tb_group_tree, but not group_id itself. ORDER
     * BY DEPTH DESC removes the deepest rows first, so a group at depth 3 goes before its parent
     * at depth 2.
     */
    public static int removeChildren(DbShell shell, int group_id) {
        if (group_id == 0)
            throw new IllegalArgumentException("invalid group id!");
        String sql = "DELETE FROM " + GroupTable.TABLE_NAME +
                " WHERE CSTM_ID = :CSTM_ID AND GROUP_ID IN (SELECT GROUP_ID FROM tb_group_tree" +
                " WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:GROUP_ID) " +
                "ORDER BY DEPTH DESC";

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("CSTM_ID", shell.getCstmId());
        args.put("GROUP_ID", group_id);
        return shell.delete(sql, args);
    }

    /**
     * Deletes all of the customer's groups, deepest first as in removeChildren. It returns true
     * whatever the delete reports.
     */
    public static boolean removeAll(DbShell shell) {
        String sql = "DELETE FROM " + GroupTable.TABLE_NAME + " WHERE CSTM_ID = :CSTM_ID " +
                "ORDER BY DEPTH DESC";
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("CSTM_ID", shell.getCstmId());
        shell.delete(sql, args);
        return true;
    }

    /**
     * Shifts DEPTH by difference for group_id and each group that tb_group_tree lists under it.
     * For example, moving a group from depth 3 to depth 1 passes -2, so its child at depth 4 ends
     * at 2. A difference of 0 returns 0 without a query.
     */
    public static int updateDepth(DbShell shell, int group_id, int difference) {
        if (group_id == 0)
            throw new IllegalArgumentException("invalid group id!");
        if (difference == 0) return 0;
        // SELECT :GROUP_ID adds the group itself, because the tree query returns only rows below
        // it. UNION drops a duplicate if the tree also lists the group under itself.
        String sql = "UPDATE " + GroupTable.TABLE_NAME + " SET DEPTH=DEPTH+:DIFFERENCE WHERE CSTM_ID = :CSTM_ID AND " +
                "GROUP_ID IN (SELECT :GROUP_ID AS GROUP_ID UNION SELECT DISTINCT GROUP_ID FROM tb_group_tree " +
                "WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:GROUP_ID)";

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("CSTM_ID", shell.getCstmId());
        args.put("GROUP_ID", group_id);
        args.put("DIFFERENCE", difference);
        return shell.update(sql, args);
    }
}

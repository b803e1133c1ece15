/*
 * Keeps, per customer, a flattened ancestor table for the device group tree, where each row pairs
 * a group with one of its ancestors. A top-level group (parent 0) has no rows, and a group two
 * levels below it has two. add links a new group, remove drops a group and its subtree, and
 * removePath followed by appendChildTree moves a subtree. Every statement filters by
 * shell.getCstmId().
 */
package com.eldabex.server.db;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备分组结构表TABLE操作类
 */
public class GroupTreeTable extends CustomerElementTable {

    private static final String TABLE_NAME = "tb_group_tree";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * 判断某一件关系是否存在
     * 
     * @param shell
     *            连接对象
     * @param group_id
     *            组ID
     * @param parent_id
     *            父结点ID
     * @return true：存在 false：不存在
     */
    public static boolean exist(DbShell shell, int group_id, int parent_id) {

        // Neither add nor appendChildTree stores the root 0, so a pair containing 0 is rejected
        // instead of being queried.
        if (group_id == 0 || parent_id == 0) {
            throw new IllegalArgumentException("invalid group id!");
        }

        // The table name is written out literally here, while the other methods use TABLE_NAME.
        String sql = "SELECT 1 FROM tb_group_tree WHERE CSTM_ID=:CSTM_ID AND GROUP_ID=:GROUP_ID AND PARENT_ID=:PARENT_ID LIMIT 0, 1";

        Map<String, Object> parameters = new HashMap<>();

        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("GROUP_ID", group_id);
        parameters.put("PARENT_ID", parent_id);

        return shell.queryExist(sql, parameters);
    }

    /**
     * 新增一件组继承关系(当添加一个相同组结构时，路径字段不重复记录)
     * 
     * @param shell
     *            连接对象
     * @param group_id
     *            组ID
     * @param parent_id
     *            父结点ID，0代表根结点
     */
    public static int add(DbShell shell, int group_id, int parent_id) {

        if (group_id == 0) {
            throw new IllegalArgumentException("invalid group id!");
        }

        // A top-level group gets no ancestor rows, so 0 is returned without touching the database.
        if (parent_id == 0) { // 根节点
            return 0;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ").append(TABLE_NAME).append(" (CSTM_ID, GROUP_ID, PARENT_ID) ");
        // 新增结点的父结点为非根结点时
        builder.append("(SELECT :CSTM_ID AS CSTM_ID, :GROUP_ID AS GROUP_ID, PARENT_ID FROM ").append(TABLE_NAME);
        // The first SELECT copies the parent's ancestors, the second adds the parent itself, and
        // UNION drops duplicates. Example: with A top-level and B under A, add(C, B) inserts (C,
        // A) and (C, B).
        builder.append(" WHERE CSTM_ID=:CSTM_ID AND GROUP_ID=:PARENT_ID) ");
        builder.append("UNION ");
        // 新增结点的父结点为根结点时
        builder.append("(SELECT :CSTM_ID as CSTM_ID, :GROUP_ID AS GROUP_ID, :PARENT_ID AS PARENT_ID)");

        String sql = builder.toString();

        Map<String, Object> parameters = new HashMap<>();

        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("GROUP_ID", group_id);
        parameters.put("PARENT_ID", parent_id);

        return shell.insert(sql, parameters);
    }

    /**
     * 删除一件组关系路径
     * 
     * @param shell
     *            连接对象
     * @param group_id
     *            组ID
     * @return DELETE记录条数
     */
    public static int removePath(DbShell shell, int group_id) {

        if (group_id == 0) {
            throw new IllegalArgumentException("invalid group id!");
        }

        StringBuilder builder = new StringBuilder();

        // child_ids is the group plus every group listing it as an ancestor, and father_ids is the
        // group's ancestors. Example: with A > B > C, removePath(B) deletes (B, A) and (C, A) and
        // keeps (C, B), so the subtree stays whole but detached.
        String child_ids = "((SELECT :GROUP_ID AS GROUP_ID) UNION (SELECT GROUP_ID FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:GROUP_ID))";

        String father_ids = "(SELECT PARENT_ID FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND GROUP_ID=:GROUP_ID)";

        builder.append("DELETE FROM ").append(TABLE_NAME);
        // Subqueries that read the table being deleted from are wrapped in derived table T,
        // because MySQL rejects them otherwise.
        builder.append(" WHERE CSTM_ID=:CSTM_ID AND (GROUP_ID=:GROUP_ID OR GROUP_ID IN (SELECT GROUP_ID FROM ").append(child_ids);
        builder.append(" AS T)) ");
        builder.append("AND PARENT_ID IN (SELECT PARENT_ID FROM ").append(father_ids);
        builder.append(" AS T)");

        String sql = builder.toString();

        Map<String, Object> parameters = new HashMap<>();

        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("GROUP_ID", group_id);

        return shell.delete(sql, parameters);
    }

    /**
     * 添加一个相同组下的组关系路径
     * 
     * @param shell
     *            连接对象
     * @param group_id
     *            相同组的某个起始结点
     * @param parent_id
     *            目标组的某个父结点
     * @return 总是返回true
     */
    public static boolean appendChildTree(DbShell shell, int group_id, int parent_id) {

        if (group_id == 0) {
            throw new IllegalArgumentException("invalid group id!");
        }

        // Attaching under the root needs no rows, so true is returned at once.
        if (parent_id == 0) { // 根结点
            return true;
        }

        StringBuilder builder = new StringBuilder();
        // 获取源结点及其子结点
        String child_ids = "((SELECT :GROUP_ID AS GROUP_ID) UNION (SELECT GROUP_ID FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:GROUP_ID))";
        // 获取目标结点的父结点
        String parent_ids = "((SELECT :PARENT_ID AS PARENT_ID) UNION (SELECT PARENT_ID FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND GROUP_ID=:PARENT_ID))";

        // The comma is a cross join that pairs every subtree member with the parent and each of
        // its ancestors. Example: subtree {B, C} under Q, with Q under P, inserts (B, Q), (B, P),
        // (C, Q) and (C, P). Old ancestor rows stay, so a move needs removePath first.
        builder.append("INSERT INTO ").append(TABLE_NAME).append("(CSTM_ID, GROUP_ID, PARENT_ID) ");
        builder.append("SELECT :CSTM_ID AS CSTM_ID, c.GROUP_ID AS GROUP_ID, p.PARENT_ID AS PARENT_ID FROM ").append(child_ids);
        builder.append(" AS c, ").append(parent_ids).append(" AS p ");

        String sql = builder.toString();

        Map<String, Object> parameters = new HashMap<>();

        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("GROUP_ID", group_id);
        parameters.put("PARENT_ID", parent_id);

        shell.insert(sql, parameters);

        return true;
    }

    /**
     * 删除一个组
     */
    public static int remove(DbShell shell, int group_id) {

        if (group_id == 0) {
            throw new IllegalArgumentException("invalid group id!");
        }

        StringBuilder builder = new StringBuilder();

        builder.append("DELETE FROM ").append(TABLE_NAME);
        // Deletes the rows of the group and of each descendant, whatever the ancestor. With A > B
        // > C, remove(B) deletes (B, A), (C, A) and (C, B). T is wrapped for the same MySQL reason
        // as in removePath.
        builder.append(" WHERE CSTM_ID=:CSTM_ID AND (GROUP_ID=:GROUP_ID OR GROUP_ID IN ");
        builder.append("(SELECT GROUP_ID FROM (SELECT GROUP_ID FROM ").append(TABLE_NAME);
        builder.append(" WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:GROUP_ID) AS T))");

        String sql = builder.toString();

        Map<String, Object> parameters = new HashMap<>();

        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("GROUP_ID", group_id);

        return shell.delete(sql, parameters);
    }
}

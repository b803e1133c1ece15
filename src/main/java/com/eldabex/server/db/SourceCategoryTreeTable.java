/*
 * Keeps tb_source_category_tree as an ancestor table, with one row for each pair of a category and
 * one of its ancestors, so the descendant and path queries in SourceCategoryTable need one lookup
 * instead of walking parents. add links a new category under a parent. removePath and
 * appendChildTree detach and reattach a whole subtree, and remove drops every row of a subtree.
 * Each statement filters on the shell's customer id.
 */
package com.eldabex.server.db;

import java.util.HashMap;
import java.util.Map;

public class SourceCategoryTreeTable extends CustomerElementTable{
    private static final String TABLE_NAME = "tb_source_category_tree";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * True when parentId is recorded as an ancestor of categoryId at any level; both ids must be
     * non-zero.
     */
    public static boolean exist(DbShell shell, int categoryId, int parentId){
        if(categoryId == 0 || parentId == 0){
            throw new IllegalArgumentException("invalid category id!");
        }
        String query = "SELECT 1 FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:CAT_ID " +
                "AND PARENT_ID=:PARENT_ID LIMIT 0, 1";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", categoryId);
        parameters.put("PARENT_ID", parentId);
        return shell.queryExist(query, parameters);
    }

    public static int add(DbShell shell, int categoryId, int parentId){
        if(categoryId == 0){
            throw new IllegalArgumentException("invalid category id!");
        }
        // A top-level category has no ancestors, so nothing is inserted and 0 is returned.
        if(parentId == 0){
            return 0;
        }
        // links the category to every ancestor of its parent and to the parent itself
        String insert = "INSERT INTO "+TABLE_NAME+" (CSTM_ID, CAT_ID, PARENT_ID) (SELECT :CSTM_ID AS CSTM_ID, " +
                ":CAT_ID AS CAT_ID, PARENT_ID FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:PARENT_ID) UNION "+
                "(SELECT :CSTM_ID as CSTM_ID, :CAT_ID AS CAT_ID, :PARENT_ID AS PARENT_ID)";
        // The parent's own rows must already exist, because they are copied. With parent P under
        // R, adding C writes (C,R) and (C,P).
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", categoryId);
        parameters.put("PARENT_ID", parentId);
        return shell.insert(insert, parameters);
    }

    public static int removePath(DbShell shell, int categoryId){
        if(categoryId == 0){
            throw new IllegalArgumentException("invalid category id!");
        }
        // The subtree is the category plus every descendant, and parentIds are its current
        // ancestors. Wrapping each subquery in a derived table lets MySQL read the same table the
        // statement deletes from.
        String childrenIds = "((SELECT :CAT_ID AS CAT_ID) UNION "+
                "(SELECT CAT_ID FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:CAT_ID))";
        String parentIds = "(SELECT PARENT_ID FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:CAT_ID)";
        // Only links from the subtree to outside ancestors go, and links inside the subtree stay.
        // For R > P > C > D, removing C's path deletes (C,R), (C,P), (D,R) and (D,P) but keeps
        // (D,C).
        final String delete = "DELETE FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND (CAT_ID=:CAT_ID OR CAT_ID IN " +
                "(SELECT CAT_ID FROM "+childrenIds+" AS T)) AND PARENT_ID IN (SELECT PARENT_ID FROM "+parentIds+" AS T)";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", categoryId);
        return shell.delete(delete, parameters);
    }

    public static int appendChildTree(DbShell shell, int categoryId, int parentId){
        if(categoryId == 0){
            throw new IllegalArgumentException("invalid category id!");
        }
        // Attaching at the top level needs no links to outside ancestors, so nothing is inserted.
        if(parentId == 0){
            return 0;
        }
        String childrenIds = "((SELECT :CAT_ID AS CAT_ID) UNION "+
                "(SELECT CAT_ID FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:CAT_ID))";
        String pathIds = "((SELECT :PARENT_ID AS PARENT_ID) UNION (SELECT PARENT_ID FROM "+TABLE_NAME+
                " WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:PARENT_ID))";
        // cross join: every node of the subtree gets linked to every node on the new parent's path
        final String insert = "INSERT INTO "+TABLE_NAME+"(CSTM_ID, CAT_ID, PARENT_ID) SELECT " +
                ":CSTM_ID AS CSTM_ID, c.CAT_ID AS CAT_ID, p.PARENT_ID AS PARENT_ID FROM "+childrenIds+" AS c"+
                ", "+pathIds+" AS p ";
        // For C with child D moved under Q, whose ancestor is R, this inserts (C,Q), (C,R), (D,Q)
        // and (D,R). Paired with removePath, which clears the old outside links, it rebuilds the
        // subtree's ancestry.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", categoryId);
        parameters.put("PARENT_ID", parentId);
        return shell.insert(insert, parameters);
    }

    public static int remove(DbShell shell, int categoryId){
        if(categoryId == 0){
            throw new IllegalArgumentException("invalid category id!");
        }
        // Removes every row whose category is this one or one of its descendants, which covers
        // their links to outside ancestors and to each other.
        final String delete = "DELETE FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND (CAT_ID=:CAT_ID OR CAT_ID IN (SELECT CAT_ID FROM " +
                "(SELECT CAT_ID FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:CAT_ID) AS T))";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", categoryId);
        return shell.delete(delete, parameters);
    }
}

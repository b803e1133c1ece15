/*
 * Stores a customer's tree of source categories in tb_source_category, where each row holds its
 * parent id (NULL at the top level), a DEPTH and a SUB_NUM count. Ancestor links live in
 * tb_source_category_tree, which the queries here read to find descendants and paths but never
 * write; SourceCategoryTreeTable keeps it. Reads join the table to itself to attach the parent's
 * name. Every statement this class builds filters on the shell's customer id, except the one in
 * beforeCustomerRemove, which uses the id it is given. updateDepth shifts DEPTH across a whole
 * subtree, while modify changes only one row.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.SourceCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SourceCategoryTable extends CustomerElementTable{
    private static final String TABLE_NAME = "tb_source_category";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public int beforeCustomerRemove(DbShell shell, int customerId) {
        if(customerId == 0){
            throw new IllegalArgumentException("invalid customer id!");
        }
        // Detaches all of that customer's categories from their parents before the base class step
        // runs. The int id is concatenated into the SQL rather than bound, so no parameter map is
        // passed.
        String update = "UPDATE "+TABLE_NAME+" SET  PARENT_ID = NULL WHERE CSTM_ID="+customerId+" ";
        shell.update(update, null);
        // Runs only after the parents are cleared and returns whatever the base class returns.
        return super.beforeCustomerRemove(shell, customerId);
    }

    public static boolean exist(DbShell shell, int categoryId){
        if(categoryId == 0){
            throw new IllegalArgumentException("invalid category id!");
        }
        String query = "SELECT 1 FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:CAT_ID LIMIT 0, 1";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", categoryId);
        return shell.queryExist(query, parameters);
    }

    public static boolean exist(DbShell shell, int parentId, String name){
        if((name = StringUtils.trimToNull(name)) == null){
            throw new IllegalArgumentException("category name cannot null!");
        }
        // A zero parent means top level. Equality with NULL matches nothing in SQL, so that case
        // is written as IS NULL and PARENT_ID is not bound. For parentId 0 and "News" the filter
        // becomes PARENT_ID IS NULL AND NAME=:NAME, so the lookup is per parent.
        String query = "SELECT 1 FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND PARENT_ID"
                +((parentId==0) ? " IS NULL " : "=:PARENT_ID ")+"AND NAME=:NAME LIMIT 0, 1";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        if(parentId != 0){
            parameters.put("PARENT_ID", parentId);
        }
        parameters.put("NAME", name);
        return shell.queryExist(query, parameters);
    }

    public static SourceCategory read(DbShell shell, int categoryId){
        if(categoryId == 0){
            throw new IllegalArgumentException("invalid category id!");
        }
        // Subquery A picks the one category. The left join on its parent fills PARENT_NAME and
        // keeps top-level rows, which get a null parent name. The join also requires the same
        // customer, so a parent id cannot match another customer's row.
        String query = "SELECT A.CAT_ID AS CAT_ID, A.NAME AS NAME, A.DESCP AS DESCP, A.PARENT_ID AS PARENT_ID, B.NAME AS " +
                "PARENT_NAME, A.DEPTH AS DEPTH, A.SUB_NUM AS SUB_NUM, A.CREATE_TIME AS CREATE_TIME, A.CREATE_USER AS " +
                "CREATE_USER FROM (SELECT * FROM "+TABLE_NAME+
                "  WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:CAT_ID) AS A LEFT JOIN "+TABLE_NAME+
                " AS B ON A.PARENT_ID=B.CAT_ID AND B.CSTM_ID=A.CSTM_ID";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", categoryId);
        return shell.queryForObject(query, parameters, new SourceCategoryMapper());
    }

    public static List<SourceCategory> readChildren(DbShell shell, int categoryId){
        // With categoryId 0, the test :PARENT_ID=0 is true and every category of the customer is
        // returned. Otherwise it returns the rows that the tree table lists with this category as
        // an ancestor, which is every descendant at any depth, not only direct children. The
        // category itself is not included, and no order is set.
        String query = "SELECT A.CAT_ID AS CAT_ID, A.NAME AS NAME, A.DESCP AS DESCP, A.PARENT_ID AS PARENT_ID, B.NAME AS " +
                "PARENT_NAME, A.DEPTH AS DEPTH, A.SUB_NUM AS SUB_NUM, A.CREATE_TIME AS CREATE_TIME, A.CREATE_USER AS " +
                "CREATE_USER FROM (SELECT * FROM "+TABLE_NAME+
                " WHERE CSTM_ID=:CSTM_ID AND (:PARENT_ID=0 OR CAT_ID IN (SELECT CAT_ID FROM " +
                "tb_source_category_tree WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:PARENT_ID))) " +
                "AS A LEFT JOIN "+TABLE_NAME+" AS B ON A.PARENT_ID=B.CAT_ID AND B.CSTM_ID=A.CSTM_ID";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("PARENT_ID", categoryId);
        return shell.query(query, parameters, new SourceCategoryMapper());
    }

    public static List<SourceCategory> readPath(DbShell shell, int categoryId){
        // Returns the category together with every ancestor recorded for it in the tree table,
        // sorted by DEPTH so the top-level category comes first. For a chain A (depth 0), B (1), C
        // (2), readPath for C yields A, B, C; this relies on the stored depths matching the tree.
        String query = "SELECT A.CAT_ID AS CAT_ID, A.NAME AS NAME, A.DESCP AS DESCP, A.PARENT_ID AS PARENT_ID, B.NAME AS " +
                "PARENT_NAME, A.DEPTH AS DEPTH, A.SUB_NUM AS SUB_NUM, A.CREATE_TIME AS CREATE_TIME, A.CREATE_USER AS " +
                "CREATE_USER FROM (SELECT * FROM "+TABLE_NAME+
                " WHERE CSTM_ID=:CSTM_ID AND (CAT_ID=:CAT_ID OR CAT_ID IN (SELECT PARENT_ID FROM " +
                "tb_source_category_tree" +
                " WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:CAT_ID)) ORDER BY DEPTH ASC) AS A LEFT JOIN "+TABLE_NAME+
                " AS B ON A.PARENT_ID=B.CAT_ID AND B.CSTM_ID=A.CSTM_ID ORDER BY A.DEPTH ASC";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", categoryId);
        return shell.query(query, parameters, new SourceCategoryMapper());
    }

    /**
     * Runs caller-written SQL directly on the shell's connection. Nothing adds a CSTM_ID filter,
     * so the caller must supply one, and the select must use the labels that SourceCategoryMapper
     * reads.
     */
    public static List<SourceCategory> readChildren(DbShell shell, String sql, Map<String, Object> parameters){
        return shell.getConnection().query(sql, parameters, new SourceCategoryMapper());
    }

    public static SourceCategory add(DbShell shell, SourceCategory category){
        if(category.getCategoryId() == 0){
            throw new IllegalArgumentException("invalid category id!");
        }
        if(StringUtils.isBlank(category.getCategoryName())){
            throw new IllegalArgumentException("category name cannot null!");
        }
        String insert = "INSERT INTO "+TABLE_NAME+"(CSTM_ID, CAT_ID, NAME, DESCP, PARENT_ID, DEPTH, SUB_NUM, CREATE_TIME, " +
                "CREATE_USER)VALUES(:CSTM_ID, :CAT_ID, :NAME, :DESCP, :PARENT_ID, :DEPTH, :SUB_NUM, :CREATE_TIME, :CREATE_USER)";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", category.getCategoryId());
        parameters.put("NAME", category.getCategoryName());
        parameters.put("DESCP", category.getDescription());
        // A zero parent id goes through DbUtils.ZeroToNull, in line with exist treating a zero
        // parent as a NULL column.
        parameters.put("PARENT_ID", DbUtils.ZeroToNull(category.getParentId()));
        parameters.put("DEPTH", category.getDepth());
        parameters.put("SUB_NUM", category.getChildNum());
        parameters.put("CREATE_TIME", category.getCreateTime());
        parameters.put("CREATE_USER", category.getCreateUser());
        // The insert count is ignored. The row is read back so the caller gets the stored values
        // plus the parent's name from the join; no tree rows are written here.
        shell.insert(insert, parameters);
        return read(shell, category.getCategoryId());
    }

    public static int modify(DbShell shell, SourceCategory category){
        if(category.getCategoryId() == 0){
            throw new IllegalArgumentException("invalid category id!");
        }
        if(StringUtils.isBlank(category.getCategoryName())){
            throw new IllegalArgumentException("category name cannot null!");
        }
        // Unlike the role update, every column is overwritten, including DEPTH, SUB_NUM and the
        // creation fields, so the caller must pass a fully loaded category. Descendants' depths
        // are not touched.
        String update = "UPDATE "+TABLE_NAME+" SET  NAME = :NAME,DESCP = :DESCP,PARENT_ID = :PARENT_ID, " +
                "DEPTH = :DEPTH, SUB_NUM = :SUB_NUM, CREATE_TIME = :CREATE_TIME, CREATE_USER = :CREATE_USER " +
                "where CSTM_ID=:CSTM_ID AND CAT_ID = :CAT_ID";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", category.getCategoryId());
        parameters.put("NAME", category.getCategoryName());
        parameters.put("DESCP", category.getDescription());
        parameters.put("PARENT_ID", DbUtils.ZeroToNull(category.getParentId()));
        parameters.put("DEPTH", category.getDepth());
        parameters.put("SUB_NUM", category.getChildNum());
        parameters.put("CREATE_TIME", category.getCreateTime());
        parameters.put("CREATE_USER", category.getCreateUser());
        return shell.update(update, parameters);
    }

    public static int remove(DbShell shell, int categoryId){
        if(categoryId == 0){
            throw new IllegalArgumentException("invalid category id!");
        }
        // Deletes only this row; its descendants and its tree-table links remain.
        String delete = "DELETE FROM "+TABLE_NAME+" WHERE CSTM_ID = :CSTM_ID AND CAT_ID = :CAT_ID";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", categoryId);
        return shell.delete(delete, parameters);
    }

    public static int removeChildren(DbShell shell, int categoryId){
        if(categoryId == 0){
            throw new IllegalArgumentException("invalid category id!");
        }
        // Deletes every descendant found in the tree table, deepest first through MySQL's DELETE
        // ... ORDER BY, so no row goes before the rows below it. The category named by categoryId
        // itself is kept.
        String delete = "DELETE FROM "+TABLE_NAME+" WHERE CSTM_ID = :CSTM_ID AND CAT_ID IN (SELECT CAT_ID FROM " +
                "tb_source_category_tree WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:CAT_ID) " +
                "ORDER BY DEPTH DESC";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", categoryId);
        return shell.delete(delete, parameters);
    }

    public static boolean removeAll(DbShell shell){
        // Deletes deepest first, as removeChildren does, and reports true only if at least one row
        // went.
        String delete = "DELETE FROM "+TABLE_NAME+" WHERE CSTM_ID = :CSTM_ID ORDER BY DEPTH DESC";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        return shell.delete(delete, parameters) > 0;
    }

    public static int updateDepth(DbShell shell, int categoryId, int difference){
        if(categoryId == 0){
            throw new IllegalArgumentException("invalid category id!");
        }
        // A zero shift changes nothing, so no statement is sent and 0 is returned.
        if(difference == 0){
            return 0;
        }
        // Adds the difference to the category and to each descendant listed in the tree table.
        // Moving a category from depth 2 to sit under a top-level parent puts it at depth 1, a
        // difference of -1: the category goes from 2 to 1 and its child from 3 to 2.
        String update = "UPDATE "+TABLE_NAME+" SET DEPTH=DEPTH+:DIFFERENCE WHERE CSTM_ID = :CSTM_ID AND CAT_ID IN" +
                " (SELECT :CAT_ID AS CAT_ID UNION SELECT DISTINCT CAT_ID FROM tb_source_category_tree" +
                " WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:CAT_ID)";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("CAT_ID", categoryId);
        parameters.put("DIFFERENCE", difference);
        return shell.update(update, parameters);
    }
}

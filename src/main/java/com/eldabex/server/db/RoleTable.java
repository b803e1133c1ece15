/*
 * Reads and writes rows of tb_role, and every statement here filters on the customer id that the
 * given DbShell reports. The table methods are static: each builds a named-parameter SQL string
 * and a parameter map, then hands both to the shell, and role rows come back through RoleMapper. A
 * role id of 0 is rejected wherever an id is required, and a blank name is rejected before any
 * write. readPage first counts the customer's roles and only then fetches the requested page.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Role;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.Result;
import com.eldabex.server.query.RoleColumn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Supplies the table name to the base class through getTableName; everything else is static and
 * takes the DbShell explicitly.
 */
public class RoleTable extends CustomerElementTable{
    private static final String TABLE_NAME = "tb_role";

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns what shell.queryExist reports for the pair of customer id and role id; an id of 0
     * throws before any query runs.
     */
    public static boolean exist(DbShell shell, int roleId){
        if(roleId == 0){
            throw new IllegalArgumentException("invalid role id!");
        }
        String query = "SELECT 1 FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND ROLE_ID=:ROLE_ID";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("ROLE_ID", roleId);
        return shell.queryExist(query, parameters);
    }

    public static boolean exist(DbShell shell, String roleName){
        // The name is trimmed first, so "  admin " is looked up as "admin" and a name made only of
        // spaces counts as missing and throws.
        if((roleName = StringUtils.trimToNull(roleName)) == null){
            throw new IllegalArgumentException("role name cannot null!");
        }
        String query = "SELECT 1 FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND NAME=:NAME";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("NAME", roleName);
        return shell.queryExist(query, parameters);
    }

    public static Role read(DbShell shell, int roleId){
        if(roleId == 0){
            throw new IllegalArgumentException("invalid role id!");
        }
        String query = "SELECT ROLE_ID, NAME, DESCP, CREATE_TIME, CREATE_USER FROM "
                +TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND ROLE_ID=:ROLE_ID";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("ROLE_ID", roleId);
        return shell.queryForObject(query, parameters, new RoleMapper());
    }

    /**
     * Lists every role of the current customer sorted by NAME, with no paging.
     */
    public static List<Role> readAll(DbShell shell){
        String query = "SELECT ROLE_ID, NAME, DESCP, CREATE_TIME, CREATE_USER FROM "
                +TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID ORDER BY NAME";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        return shell.query(query, parameters, new RoleMapper());
    }

    public static List<Role> readAll(DbShell shell, Condition<RoleColumn> condition){
        // The trailing space lets the appended clauses join on. Only the condition's getOrderSql
        // and getPageSql are appended, so CSTM_ID is the only filter before ordering and paging.
        String query = "SELECT ROLE_ID, NAME, DESCP, CREATE_TIME, CREATE_USER FROM "
                +TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID ";
        query += condition.getOrderSql() + condition.getPageSql();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        return shell.query(query, parameters, new RoleMapper());
    }

    public static Result<Role> readPage(DbShell shell, Condition<RoleColumn> condition) {
        // The total counts all of the customer's roles, not just one page, so a caller can work
        // out the number of pages from it.
        String query = "SELECT COUNT(1) AS TOTAL_NUM FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        int total = shell.queryForInt(query, parameters);
        // When the customer has no roles the page query is skipped, and the result carries null
        // rather than an empty list.
        return new ResultImp<Role>(total, total > 0 ? RoleTable.readAll(shell, condition) : null);
    }

    public static int add(DbShell shell, Role role){
        // The id comes from the caller and is not generated here; it must be non-zero, and the
        // name must not be blank.
        if(role.getRoleId() == 0){
            throw new IllegalArgumentException("invalid role id!");
        }
        if(StringUtils.isBlank(role.getRoleName())){
            throw new IllegalArgumentException("role name cannot null!");
        }
        String insert = "INSERT INTO "+TABLE_NAME+"(CSTM_ID, ROLE_ID, NAME, DESCP, CREATE_TIME, CREATE_USER) "+
                "VALUES(:CSTM_ID, :ROLE_ID, :NAME, :DESCP, :CREATE_TIME, :CREATE_USER)";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("ROLE_ID", role.getRoleId());
        parameters.put("NAME", role.getRoleName());
        parameters.put("DESCP", role.getDescription());
        parameters.put("CREATE_TIME", role.getCreateTime());
        parameters.put("CREATE_USER", role.getCreateUser());
        return shell.insert(insert, parameters);
    }

    public static int modify(DbShell shell, Role role){
        if(role.getRoleId() == 0){
            throw new IllegalArgumentException("invalid role id!");
        }
        if(StringUtils.isBlank(role.getRoleName())){
            throw new IllegalArgumentException("role name cannot null!");
        }
        // Only NAME and DESCP change; CREATE_TIME and CREATE_USER keep the values written by add.
        String update = "UPDATE "+TABLE_NAME+" SET NAME = :NAME, DESCP = :DESCP "
                +"WHERE CSTM_ID=:CSTM_ID AND ROLE_ID=:ROLE_ID";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("ROLE_ID", role.getRoleId());
        parameters.put("NAME", role.getRoleName());
        parameters.put("DESCP", role.getDescription());
        return shell.update(update, parameters);
    }

    public static int remove(DbShell shell, int roleId){
        if(roleId == 0){
            throw new IllegalArgumentException("invalid role id!");
        }
        // No existence check is made first; the result is whatever count shell.delete returns.
        String delete = "DELETE FROM "+TABLE_NAME+" WHERE CSTM_ID=:CSTM_ID AND ROLE_ID=:ROLE_ID";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("ROLE_ID", roleId);
        return shell.delete(delete, parameters);
    }

    public static int removeAll(DbShell shell) {
        // Deletes every role of the current customer and returns the count from shell.delete.
        String delete = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID";
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        return shell.delete(delete, parameters);
    }

}

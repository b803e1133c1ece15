/*
 * Checks whether a privilege id exists in tb_privilege. Id 0 is rejected, and the int is written
 * straight into the SQL, so no parameters are passed.
 */
package com.eldabex.server.db;

/**
 * The class manipulates privilege table.
 */
public class PrivilegeTable {
    public static boolean exist(DbShell shell, int privilege_id) {
        if(privilege_id == 0) {
            throw new IllegalArgumentException("invalid privilege id!");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT 1 FROM tb_privilege ");
        sql.append("WHERE PRIVILEGE_ID=").append(privilege_id);

        return shell.queryExist(sql.toString(), null);
    }
}

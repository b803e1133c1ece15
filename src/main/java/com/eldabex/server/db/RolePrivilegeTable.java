/*
 * Records which privileges each role holds, separately for each customer, through static methods
 * over the role-privilege table. Each statement binds CSTM_ID from shell.getCstmId(), so the
 * membership check, listing, grant and removals touch only that customer's role grants. Privilege
 * names and descriptions are read from tb_privilege, which the listing query filters by privilege
 * id alone.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Privilege;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The static methods do not call getTableName(): roleHavePrivilege uses TABLE_NAME, while the
 * others write the table name literally in their SQL, so renaming the table means changing both
 * places.
 */
public class RolePrivilegeTable extends CustomerElementTable
{
    //---------------------------C O N S T A N T S--------------------------------------
    private static final String TABLE_NAME = "tb_role_privilege";

    //------------------P R O P E R T Y   C A L L B A C K S-----------------------------
    @Override
    protected String getTableName(){ return RolePrivilegeTable.TABLE_NAME; }


    //--------------------------P U B L I C   M E T H O D S-----------------------------
    public static boolean roleHavePrivilege(final DbShell shell, final int role_id,
                                                               final int privilege_id)
    {
        if(0 == role_id)
            throw new IllegalArgumentException( "invalid role id!" );
        if(0 == privilege_id)
            throw new IllegalArgumentException( "invalid privilege id!" );

        // Selects a constant, so only whether a row exists for this customer, role and privilege
        // matters.
        final String query = "SELECT 1 "
                + "FROM " + TABLE_NAME + " "
                + "WHERE CSTM_ID=:CSTM_ID "
                + "AND ROLE_ID=:ROLE_ID AND PRIVILEGE_ID=:PRIVILEGE_ID";

        final Map<String, Object> parameter_map = new HashMap<String, Object>();
        parameter_map.put("CSTM_ID", shell.getCstmId());
        parameter_map.put("ROLE_ID", role_id);
        parameter_map.put("PRIVILEGE_ID", privilege_id);

        return shell.queryExist(query, parameter_map);
    }

    /**
     * Lists full privilege records for one role: the subquery collects the role's privilege ids
     * for the current customer and the outer query reads their names and descriptions.
     */
    public static List<Privilege> readRoleAllPrivilege(final DbShell shell, final int role_id)
    {
        if(0 == role_id)
            throw new IllegalArgumentException( "invalid role id!" );

        // IN yields each privilege once however many grant rows match; if the role has rows for
        // privileges 4, 4 and 7, the result holds two entries, 4 and 7.
        final String query = "SELECT PRIVILEGE_ID, NAME, DESCP FROM "
                + "tb_privilege "
                + "WHERE PRIVILEGE_ID IN (SELECT DISTINCT PRIVILEGE_ID FROM tb_role_privilege WHERE CSTM_ID=:CSTM_ID AND ROLE_ID=:ROLE_ID)";

        final Map<String, Object> parameter_map = new HashMap<String, Object>();
        parameter_map.put("CSTM_ID", shell.getCstmId());
        parameter_map.put("ROLE_ID", role_id);

        return shell.query(query, parameter_map, new PrivilegeMapper());
    }

    /**
     * Adds one grant row without first checking for an existing one, so whether a duplicate grant
     * is rejected depends on the table definition.
     */
    public static int assignRolePrivilege(final DbShell shell, final int role_id,
                                                               final int privilege_id)
    {
        if(0 == role_id)
            throw new IllegalArgumentException( "invalid role id!" );
        if(0 == privilege_id)
            throw new IllegalArgumentException( "invalid privilege id!" );

        final String insert = "INSERT INTO tb_role_privilege(CSTM_ID, ROLE_ID, PRIVILEGE_ID) "
                                        + "VALUES(:CSTM_ID, :ROLE_ID, :PRIVILEGE_ID)";

        final Map<String, Object> parameter_map = new HashMap<String, Object>();
        parameter_map.put("CSTM_ID", shell.getCstmId());
        parameter_map.put("ROLE_ID", role_id);
        parameter_map.put("PRIVILEGE_ID", privilege_id);

        return shell.insert(insert, parameter_map);
    }

    /**
     * Removes the grant of one privilege from the role for the current customer only; the role's
     * other grants stay.
     */
    public static int removeRolePrivilege(final DbShell shell, final int role_id,
                                                               final int privilege_id)
    {
        if(0 == role_id)
            throw new IllegalArgumentException( "invalid role id!" );
        if(0 == privilege_id)
            throw new IllegalArgumentException( "invalid privilege id!" );

        final String delete = "DELETE FROM tb_role_privilege "
                + "WHERE CSTM_ID=:CSTM_ID "
                + "AND ROLE_ID=:ROLE_ID AND PRIVILEGE_ID=:PRIVILEGE_ID";

        final Map<String, Object> parameter_map = new HashMap<String, Object>();
        parameter_map.put("CSTM_ID", shell.getCstmId());
        parameter_map.put("ROLE_ID", role_id);
        parameter_map.put("PRIVILEGE_ID", privilege_id);

        return shell.delete(delete, parameter_map);
    }

    /**
     * Removes every grant of the role for the current customer, leaving the privileges in
     * tb_privilege untouched; returns the count from shell.delete.
     */
    public static int removeRoleAllPrivilege(final DbShell shell, final int role_id)
    {
        if(0 == role_id)
            throw new IllegalArgumentException( "invalid role id!" );

        final String delete = "DELETE FROM tb_role_privilege "
                + "WHERE CSTM_ID=:CSTM_ID AND ROLE_ID=:ROLE_ID";

        final Map<String, Object> parameter_map = new HashMap<String, Object>();
        parameter_map.put("CSTM_ID", shell.getCstmId());
        parameter_map.put("ROLE_ID", role_id);

        return shell.delete(delete, parameter_map);
    }
}

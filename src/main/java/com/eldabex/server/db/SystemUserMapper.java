/*
 * Maps one tb_system_user row to a SystemUser by column label. Every query using it must select
 * USER_ID, NAME, DESCP, PASSWORD, STATE, LEVEL and CREATE_TIME, as each SELECT in SystemUserTable
 * does.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.SystemUser;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * 系统用户映射类
 *
 */
final class SystemUserMapper implements RowMapper<SystemUser>{

    /** {@inheritDoc} */
    @Override
    public SystemUser mapRow(ResultSet rs,int rowNum)
        throws SQLException{
        SystemUser user=new SystemUser();
        user.setUserId(rs.getInt("USER_ID"));
        user.setUserName(rs.getString("NAME"));
        user.setDescription(rs.getString("DESCP"));
        user.setPassword(rs.getString("PASSWORD"));
        user.setState(rs.getInt("STATE"));
        user.setLevel(rs.getInt("LEVEL"));
        user.setCreateTime(rs.getTimestamp("CREATE_TIME"));
        return user;
    }
}

/*
 * Manages system users in tb_system_user through a DbShell: existence checks, reads by name or id,
 * listing, insert, partial update and delete. Two built-in accounts are recognised by name (root,
 * admin) and by id (255, 511). Initialize creates whichever of them is missing using those same
 * ids, so isSuper(int) and isSuper(String) agree for the rows it writes. Zero ids and blank names
 * are rejected with IllegalArgumentException before any SQL runs.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.SystemUser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 系统用户表；root,admin为系统内置用户
 *
 */
public class SystemUserTable{
    /**
     * 判断是否为内置用户
     * @param name 用户名称
     * @return 是否为内置用户
     */
    public static boolean isSuper(String name){
        // Trims first, so null or a name of only spaces throws. It then compares in lower case, so
        // " Admin " counts as built-in while "administrator" does not.
        if((name=StringUtils.trimToNull(name))==null)
            throw new IllegalArgumentException("user name cannot null!");
        name=name.toLowerCase();
        if(name.equals("root")||name.equals("admin"))
            return true;
        else
            return false;
    }

    /**
     * 判断是否为内置用户
     * @param user_id 用户id
     * @return 判断是否为内置用户
     */
    public static boolean isSuper(int user_id){
        // These are the ids that Initialize assigns to root and admin.
        if(user_id==255||user_id==511)
            return true;
        else
            return false;
    }

    /**
     * 建立内置用户
     * @param shell
     */
    public static void Initialize(DbShell shell){
        // Each account is checked by name on its own, so a database holding only root gets just
        // admin added, and running Initialize again changes nothing.
        if(SystemUserTable.exist(shell,"root"))
            {}
        else{
            SystemUser rootUser=new SystemUser();
            rootUser.setUserId(255);
            rootUser.setUserName("root");
            rootUser.setDescription("root");
            rootUser.setPassword("ROOT_PASSWORD_HASH_PLACEHOLDER");
            // STATE and LEVEL are not set here, so whatever the new SystemUser holds for them is
            // what gets inserted.
            rootUser.setCreateTime(new Date(0));
            SystemUserTable.add(shell,rootUser);
        }
        if(SystemUserTable.exist(shell,"admin"))
            {}
        else{
            SystemUser adminUser=new SystemUser();
            adminUser.setUserId(511);
            adminUser.setUserName("admin");
            adminUser.setDescription("admin");
            adminUser.setPassword("ADMIN_PASSWORD_HASH_PLACEHOLDER");
            adminUser.setCreateTime(new Date(0));
            SystemUserTable.add(shell,adminUser);
        }
    }

    /**查询指定用户id的用户是否存在*/
    public static boolean exist(DbShell shell,int user_id){
        // Zero is treated as no id and rejected rather than queried.
        if(user_id==0)
            throw new IllegalArgumentException("invalid system user id!");
        String query="SELECT 1 "+
                     "FROM tb_system_user "+
                     "WHERE USER_ID=:USER_ID";
        Map<String,Object> parameters=new HashMap<String,Object>();
        parameters.put("USER_ID",user_id);
        return shell.queryExist(query,parameters);
    }

    /**查询指定用户名的用户是否存在*/
    public static boolean exist(DbShell shell,String user_name){
        // The name is trimmed before binding, so " root " looks up "root"; whether the match is
        // case-sensitive depends on the database collation.
        if((user_name=StringUtils.trimToNull(user_name))==null)
            throw new IllegalArgumentException("system user name cannot null!");
        String query="SELECT 1 "+
                     "FROM tb_system_user "+
                     "WHERE NAME=:NAME";
        Map<String,Object> parameters=new HashMap<String,Object>();
        parameters.put("NAME",user_name);
        return shell.queryExist(query,parameters);
    }

    /**查询指定用户名的用户*/
    public static SystemUser read(DbShell shell,String user_name){
        if((user_name=StringUtils.trimToNull(user_name))==null)
            throw new IllegalArgumentException("system user name cannot null!");
        // PASSWORD is selected and mapped, so the returned object carries the stored password
        // value.
        String query="SELECT USER_ID, NAME, PASSWORD, DESCP, STATE, LEVEL, CREATE_TIME "+
                     "FROM tb_system_user "+
                     "WHERE NAME=:NAME";
        Map<String,Object> parameters=new HashMap<String,Object>();
        parameters.put("NAME",user_name);
        return shell.queryForObject(query,parameters,new SystemUserMapper());
    }

    /**查询指定用户id的用户*/
    public static SystemUser read(DbShell shell,int user_id){
        if(user_id==0)
            throw new IllegalArgumentException("invalid system user id!");
        String query="SELECT USER_ID, NAME, PASSWORD, DESCP, STATE, LEVEL, CREATE_TIME "+
                     "FROM tb_system_user "+
                     "WHERE USER_ID=:USER_ID";
        Map<String,Object> parameters=new HashMap<String,Object>();
        parameters.put("USER_ID",user_id);
        return shell.queryForObject(query,parameters,new SystemUserMapper());
    }

    /**查询所有非内置用户*/
    public static List<SystemUser> readAll(DbShell shell){
        // Built-ins are excluded by their literal names rather than by ids 255 and 511. The
        // parameter map stays empty because the text has no placeholders.
        String query="SELECT USER_ID, NAME, PASSWORD, DESCP, STATE, LEVEL, CREATE_TIME "+
                     "FROM tb_system_user "+
                     "WHERE NAME<>'admin' AND NAME<>'root'";
        Map<String,Object> parameters=new HashMap<String,Object>();
        return shell.query(query,parameters,new SystemUserMapper());
    }

    /**添加系统用户*/
    public static int add(DbShell shell,SystemUser user){
        // The caller must supply USER_ID because the insert does not produce one; this is what
        // lets Initialize store 255 and 511.
        if(user.getUserId()==0)
            throw new IllegalArgumentException("invalid sytem user id!");
        if(StringUtils.isBlank(user.getUserName()))
            throw new IllegalArgumentException("system user name cannot null!");
        String insert="INSERT INTO tb_system_user(USER_ID, NAME, PASSWORD, DESCP, STATE, LEVEL, CREATE_TIME) "+
                      "VALUES(:USER_ID, :NAME, :PASSWORD, :DESCP, :STATE, :LEVEL, :CREATE_TIME)";
        Map<String,Object> parameters=new HashMap<String,Object>();
        parameters.put("USER_ID",user.getUserId());
        parameters.put("NAME",user.getUserName());
        parameters.put("PASSWORD",user.getPassword());
        parameters.put("DESCP",user.getDescription());
        parameters.put("STATE",user.getState());
        parameters.put("LEVEL",user.getLevel());
        parameters.put("CREATE_TIME",user.getCreateTime());
        return shell.insert(insert,parameters);
    }

    /**修改系统用户*/
    public static int modify(DbShell shell,SystemUser user){
        // The name must be non-blank to pass this check, yet the UPDATE never writes NAME, so a
        // user's name cannot be changed through modify.
        if(user.getUserId()==0)
            throw new IllegalArgumentException("invalid sytem user id!");
        if(StringUtils.isBlank(user.getUserName()))
            throw new IllegalArgumentException("system user name cannot null!");
        String update="UPDATE tb_system_user "+
                      "SET PASSWORD = :PASSWORD, DESCP = :DESCP, STATE = :STATE, LEVEL = :LEVEL "+
                      "WHERE USER_ID=:USER_ID";
        Map<String,Object> parameters=new HashMap<String,Object>();
        parameters.put("USER_ID",user.getUserId());
        parameters.put("PASSWORD",user.getPassword());
        parameters.put("DESCP",user.getDescription());
        parameters.put("STATE",user.getState());
        parameters.put("LEVEL",user.getLevel());
        return shell.update(update,parameters);
    }

    /**
     * 删除指定用户
     * @param shell DB连接
     * @param user_id 删除的用户ID
     * @return 受影响行数
     */
    public static int remove(DbShell shell,int user_id){
        // Zero is rejected, but any other id goes straight to the DELETE, including 255 and 511.
        if(user_id==0)
            throw new IllegalArgumentException("invalid system user id!");
        String delete="DELETE FROM tb_system_user "+
                      "WHERE  USER_ID=:USER_ID";
        Map<String,Object> parameters=new HashMap<String,Object>();
        parameters.put("USER_ID",user_id);
        return shell.delete(delete,parameters);
    }
}

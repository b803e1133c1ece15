/*
 * Reads and writes system source rows in tb_system_source through a DbShell using named-parameter
 * SQL, and turns each row into a SystemSource with SystemSourceMapper. It also finds, or
 * re-versions, the terminals whose assigned loop, demand or plugin task contains a given source
 * with origin 5. saveOrUpdate inserts when read yields null for the source's SOURCE_ID and updates
 * otherwise. updateVersion changes only the source's own VERSION column, while
 * changeTerminalVersion bumps ASSIGN_SOURCE_VERSION on the matching terminals; neither calls the
 * other, so a caller wanting both must make both calls.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.SystemSource;
import com.eldabex.server.model.Terminal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统素材表
 */
public class SystemSourceTable extends CustomerElementTable{
	/** 表名 */ private static final String TABLE_NAME = "tb_source";
	/** {@inheritDoc} */ @Override protected String getTableName(){return TABLE_NAME;}

    /**
     * 按素材id读取
     * @param shell
     * @param source_id
     * @return
     */
    public static SystemSource read(DbShell shell,int source_id)
    {
        // Zero is rejected before any query runs. saveOrUpdate goes through here, so a source
        // whose id is still 0 makes it throw instead of inserting.
        if(source_id==0)
            throw new IllegalArgumentException("invalid source id!");
        // Selects one row by SOURCE_ID, with the id bound through the parameter map rather than
        // concatenated into the text.
        String query="SELECT s.CAT_ID,s.SOURCE_ID,s.NAME,s.DESCP,s.VERSION,s.TYPE,s.STATE "+
                "FROM  tb_system_source s "+
                "WHERE SOURCE_ID=:SOURCE_ID";
        Map<String,Object>parameters=new HashMap<String,Object>();
        parameters.put("SOURCE_ID",source_id);
        return shell.queryForObject(query,parameters,new SystemSourceMapper());
    }
    /**
     * 读取指定条件下的素材
     * @param shell
     * @param sql 指定查询语句
     * @param parameters 参数
     * @return 符合条件的素材表
     */
    public static List<SystemSource> readChildren(DbShell shell,String sql,Map<String,Object> parameters){
        // Runs caller-built SQL unchanged, so the caller is responsible for its columns and
        // parameter names; nothing here checks the text.
        return shell.query(sql,parameters,new SystemSourceMapper());
    }
    /**
     * 读取所有(分组下)的素材
     * @param shell
     * @param category_id 分组id
     * @return 素材表
     */
    public static List<SystemSource> readAll(DbShell shell,int category_id)
    {
        // WHERE 1=1 lets the optional filter begin with AND. category_id 0 means no filter, so
        // readAll(shell,0) lists every source, while readAll(shell,7) appends AND
        // s.CAT_ID=:CAT_ID.
        String query=new StringBuilder("SELECT s.CAT_ID,s.SOURCE_ID,s.NAME,s.DESCP,s.VERSION,s.TYPE,s.STATE ")
                .append("FROM  tb_system_source s ")
                .append("WHERE 1=1 ")
                .append(category_id==0?"":" AND s.CAT_ID=:CAT_ID").toString();
        Map<String,Object> parameters=new HashMap<String,Object>();
        // CAT_ID is put in the map in both cases, but only the filtered form of the query refers
        // to it.
        parameters.put("CAT_ID",category_id);
        return shell.query(query,parameters,new SystemSourceMapper());
    }

    /**
     * 查询与该素材相关的终端
     * @param connection db连接
     * @param source 查询素材
     * @return 所有与该素材有关的终端列表
     */
    public static List<Terminal> SelectTerminalStatic(DbShell connection,SystemSource source)
    {
        // Builds one query returning DEV_ID for terminals whose assigned loop, demand or plugin
        // task id appears among the tasks that reference this source with origin 5. Each subquery
        // is correlated on t.CSTM_ID, so a task id belonging to another customer does not match.
        StringBuffer buffer=new StringBuffer();
        buffer.append("SELECT t.DEV_ID from tb_terminal t");
        buffer.append(" WHERE 1=1 ");
        /** 播放列表 */
        buffer.append(" AND t.ASSIGN_LOOPTASK_ID in (");
        buffer.append(" SELECT distinct c.TASK_ID from tb_loop_source c where c.CSTM_ID = t.CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 5");
        buffer.append(")");
        /** 点播列表 */
        buffer.append(" or t.ASSIGN_DEMANDTASK_ID in (");
        buffer.append(" SELECT distinct c.TASK_ID from tb_demand_source c where c.CSTM_ID = t.CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 5");
        buffer.append(")");
        /** 插录列表 */
        buffer.append(" or t.ASSIGN_PLUGINTASK_ID in (");
        buffer.append(" SELECT distinct c.TASK_ID from tb_plugin_source c where c.CSTM_ID = t.CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 5");
        buffer.append(")");
        // :SOURCE_ID appears three times in the text, and the single map entry serves every
        // occurrence.
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("SOURCE_ID",source.getSourceId());
        // Executes on the shell's underlying connection rather than on the shell itself, and each
        // DEV_ID row becomes a Terminal through TerminalIDMapper.
        return connection.getConnection().query(
            buffer.toString(),
            params,
            new TerminalIDMapper());
    }
    /**
     * 查询与该素材相关的终端
     * @param connection db连接
     * @param sourceId 查询素材id
     * @return 所有与该素材有关的终端列表
     */
    public static List<Terminal> SelectTerminalStatic(DbShell connection,int sourceId)
    {
        // Runs the same query text as the SystemSource overload but takes the id directly, so a
        // caller without a loaded SystemSource can use it; the two texts are copies and must be
        // edited together.
        StringBuffer buffer=new StringBuffer();
        buffer.append("SELECT t.DEV_ID from tb_terminal t");
        buffer.append(" WHERE 1=1 ");
        /** 播放列表 */
        buffer.append(" AND t.ASSIGN_LOOPTASK_ID in (");
        buffer.append(" SELECT distinct c.TASK_ID from tb_loop_source c where c.CSTM_ID = t.CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 5");
        buffer.append(")");
        /** 点播列表 */
        buffer.append(" or t.ASSIGN_DEMANDTASK_ID in (");
        buffer.append(" SELECT distinct c.TASK_ID from tb_demand_source c where c.CSTM_ID = t.CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 5");
        buffer.append(")");
        /** 插录列表 */
        buffer.append(" or t.ASSIGN_PLUGINTASK_ID in (");
        buffer.append(" SELECT distinct c.TASK_ID from tb_plugin_source c where c.CSTM_ID = t.CSTM_ID AND c.SOURCE_ID = :SOURCE_ID AND c.origin = 5");
        buffer.append(")");
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("SOURCE_ID",sourceId);
        return connection.getConnection().query(
            buffer.toString(),
            params,
            new TerminalIDMapper());
    }
    /**
     * 更新素材版本
     * @param shell
     * @param source 修改素材目标
     * @return 受影响行数
     */
    public static int updateVersion(DbShell shell,SystemSource source)
    {
        String query="UPDATE  tb_system_source s "+
                "SET  s.VERSION = :VERSION "+
                "WHERE s.SOURCE_ID = :SOURCE_ID";
        Map<String,Object> parameters=new HashMap<String,Object>();
        parameters.put("VERSION",source.getVersion());
        parameters.put("SOURCE_ID",source.getSourceId());
        return shell.update(query,parameters);
    }
    /**
     * 更新引用该素材的终端的素材版本
     * @param connection
     * @param source 更新素材
     * @return 受影响行数
     */
    public static int changeTerminalVersion(DbShell connection,SystemSource source)
    {
        StringBuilder buffer=new StringBuilder();
        buffer.append("UPDATE tb_terminal t");
        // Makes the new value strictly later than the old one. For example, if a terminal holds
        // 10:00:05 and NOW() is 10:00:03, it becomes 10:00:06; if it holds 09:59:00, it becomes
        // NOW(), 10:00:03.
        buffer.append(" SET t.ASSIGN_SOURCE_VERSION = IF(t.ASSIGN_SOURCE_VERSION>=NOW(),ADDDATE(t.ASSIGN_SOURCE_VERSION, INTERVAL 1 SECOND),NOW())");
        buffer.append(" WHERE ");
        /** 播放列表 */
        buffer.append(" t.ASSIGN_LOOPTASK_ID in (");
        buffer.append(" SELECT distinct c.TASK_ID from tb_loop_source c where c.SOURCE_ID = :SOURCE_ID AND c.origin = 5");
        buffer.append(" )");
        /** 点播列表 */
        buffer.append(" or t.ASSIGN_DEMANDTASK_ID in (");
        buffer.append(" SELECT distinct c.TASK_ID from tb_demand_source c where c.SOURCE_ID = :SOURCE_ID AND c.origin = 5");
        buffer.append(")");
        /** 插录列表 */
        buffer.append(" or t.ASSIGN_PLUGINTASK_ID in (");
        buffer.append(" SELECT distinct c.TASK_ID from tb_plugin_source c where c.SOURCE_ID = :SOURCE_ID AND c.origin = 5");
        buffer.append(")");
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("SOURCE_ID",source.getSourceId());
        // Returns the number of terminal rows the shell reports as changed.
        return connection.update(buffer.toString(),params);
    }

    /**
     * 存储或则更新系统素材
     * @param shell
     * @param source 存储或则更新系统素材
     */
    public static void saveOrUpdate(DbShell shell,SystemSource source)
    {
        // Existence is tested by a separate read before the write, so the choice between insert
        // and update rests entirely on whether that read returns null.
        SystemSource oldsource=read(shell,source.getSourceId());
        if(oldsource==null)
            save(shell,source);
        else
            update(shell,source);
    }
    /**
     * 存储系统素材
     * @param shell
     * @param source 存储的系统素材
     */
    public static void save(DbShell shell,SystemSource source)
    {
        // SOURCE_ID is taken from the caller, so the id must already be chosen before save; the
        // insert does not produce one.
        String query="insert into  tb_system_source (SOURCE_ID,NAME,DESCP,VERSION,CAT_ID,TYPE,STATE)"+
                "VALUES(:SOURCE_ID,:NAME,:DESCP,:VERSION,:CAT_ID,:TYPE,:STATE) ";
        Map<String,Object> parameters=new HashMap<String,Object>();
        parameters.put("SOURCE_ID",source.getSourceId());
        parameters.put("NAME",source.getName());
        parameters.put("DESCP",source.getDescp());
        parameters.put("VERSION",source.getVersion());
        parameters.put("CAT_ID",source.getCatId());
        parameters.put("TYPE",source.getType());
        parameters.put("STATE",source.getState());
        shell.update(query,parameters);
    }
    /**
     * 修改系统素材
     * @param shell
     * @param source 修改的系统素材
     */
    public static void update(DbShell shell,SystemSource source)
    {
        // Every column except SOURCE_ID is overwritten from the object, so fields left unset on
        // source replace the stored values; rows are matched by source_id only.
        String query="update tb_system_source set NAME = :NAME,DESCP = :DESCP,VERSION = :VERSION,CAT_ID = :CAT_ID,TYPE = :TYPE,STATE = :STATE WHERE source_id = :SOURCE_ID";
        Map<String,Object> parameters=new HashMap<String,Object>();
        parameters.put("SOURCE_ID",source.getSourceId());
        parameters.put("NAME",source.getName());
        parameters.put("DESCP",source.getDescp());
        parameters.put("VERSION",source.getVersion());
        parameters.put("CAT_ID",source.getCatId());
        parameters.put("TYPE",source.getType());
        parameters.put("STATE",source.getState());
        shell.update(query,parameters);
    }
}

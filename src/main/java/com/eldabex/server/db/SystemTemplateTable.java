/*
 * Queries tb_system_template through a DbShell and maps rows with SystemTemplateMapper. It offers
 * lookup by id, the distinct category list, and category-filtered or paged listings, plus a lookup
 * of one tb_system_file row by FILE_ID mapped with SystemFileMapper. readPage first counts every
 * template and then calls the Condition-based readAll for the rows, so ordering and paging come
 * only from the Condition's SQL fragments.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.SystemFile;
import com.eldabex.server.model.SystemTemplate;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.Result;
import com.eldabex.server.query.TemplateColumn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * 系统模版表，保存系统模板
 *
 *
 */
public class SystemTemplateTable{
	/** 表名 */ private static final String TABLE_NAME = "tb_system_template";
	/** 返回表名 */ protected String getTableName(){return TABLE_NAME;}
	
	/**
	 * 读取系统模板
	 * @param shell {@link DbShell}
	 * @param temp_id 模板id
	 * @return {@link SystemTemplate}对象
	 */
	public static SystemTemplate read(DbShell shell,int temp_id){
		// Requires a shell bound to a customer, meaning a non-zero customer id, even though the
		// query below does not filter by customer.
		if(shell.getCstmId()==0)
			throw new IllegalArgumentException("this method must in customer shell!");
		if(temp_id==0)
			throw new IllegalArgumentException("invalid template id!");
		String query="SELECT TMPLT_ID, NAME, DESCP, CATEGORY, WIDTH, HEIGHT, MAIN_RECT, STATE, CREATE_TIME, CREATE_USER "+
					 "FROM "+TABLE_NAME+" "+
					 "WHERE TMPLT_ID=:TMPLT_ID";
		Map<String,Object> parameters=new HashMap<String,Object>();
		parameters.put("TMPLT_ID",temp_id);
		return shell.queryForObject(query,parameters,new SystemTemplateMapper());
	}
	
	/**
	 * 读取所有系统模板的分组列表
	 * @param shell {@link DbShell}
	 * @return 分组列表
	 */
	public static List<String> readAllCategorys(DbShell shell){
		String query="SELECT DISTINCT CATEGORY "+
					 "FROM "+TABLE_NAME+" "+
					 " ORDER BY CATEGORY";
		// No parameter map is passed (null). Each row yields only its category string, and ORDER
		// BY returns the categories sorted.
		return shell.query(query,null,new RowMapper<String>(){
			@Override public String mapRow(ResultSet rs,int rowNum)throws SQLException{
				return rs.getString("CATEGORY");
			}
		});
	}
	
	/**
	 * 读取所有满足查询条件的系统模板信息
	 * @param shell {@link DbShell}
	 * @param sql 动态查询语句
	 * @param parameters 动态查询参数
	 * @return 查询结果集
	 */
	public static List<SystemTemplate> readAll(DbShell shell,String sql,Map<String,Object> parameters){
		// Runs caller-provided SQL on the shell's underlying connection, so the statement must
		// select the columns that SystemTemplateMapper reads.
		return shell.getConnection().query(sql,parameters,new SystemTemplateMapper());
	}
	
	/**
	 * 按排序和分页条件读取系统模板信息
	 * @param shell {@link DbShell}
	 * @param condition 排序和分页条件
	 * @return 查询结果集
	 */
	public static List<SystemTemplate> readAll(DbShell shell,Condition<TemplateColumn> condition){
		String query="SELECT TMPLT_ID, NAME, DESCP, CATEGORY, WIDTH, HEIGHT, MAIN_RECT, STATE, CREATE_TIME, CREATE_USER "+
					 "FROM "+TABLE_NAME+" ";
		// The order and page fragments are appended straight after FROM, with no WHERE clause, so
		// they apply to the whole table; their text comes entirely from Condition.
		query+=condition.getOrderSql()+condition.getPageSql();
		return shell.query(query,null,new SystemTemplateMapper());
	}

    public static Result<SystemTemplate> readPage(DbShell shell,Condition<TemplateColumn> condition){
        String query="SELECT COUNT(1) AS TOTAL_NUM "+
                     "FROM "+TABLE_NAME+" ";
        // The count ignores condition, so total is the size of the whole table rather than of the
        // page. For example, 25 rows with a 10-row page give a total of 25 and at most 10 items.
        int total=shell.queryForInt(query,null);
        // When total is 0 the list query is skipped, and the result carries null rather than an
        // empty list.
        return new ResultImp<>(total,total>0?readAll(shell,condition):null);
    }
	
	/**
	 * 读取所有系统模板信息
	 * @param shell {@link DbShell}
	 * @return 查询结果集
	 */
	public static List<SystemTemplate> readAll(DbShell shell){
		String query="SELECT TMPLT_ID, NAME, DESCP, CATEGORY, WIDTH, HEIGHT, MAIN_RECT, STATE, CREATE_TIME, CREATE_USER "+
					 "FROM "+TABLE_NAME+"  ";
		return shell.query(query,null,new SystemTemplateMapper());
	}
	
	/**
	 * 读取指定分组下的系统模板信息
	 * @param shell {@link DbShell}
	 * @return 查询结果集
	 */
	public static List<SystemTemplate> readAll(DbShell shell,String category){
		// A null category is rejected. An empty string passes and simply matches rows whose
		// CATEGORY equals it.
		if(category==null)
			throw new IllegalArgumentException("invalid category!");
		String query="SELECT TMPLT_ID, NAME, DESCP, CATEGORY, WIDTH, HEIGHT, MAIN_RECT, STATE, CREATE_TIME, CREATE_USER "+
					 "FROM "+TABLE_NAME+" "+
					 "WHERE CATEGORY=:CATEGORY "+
					 "ORDER BY NAME";
		Map<String,Object> parameters=new HashMap<String,Object>();
		parameters.put("CATEGORY",category);
		return shell.query(query,parameters,new SystemTemplateMapper());
	}
	
	/**
	 * 按文件id读取系统媒资文件
	 * @return
	 */
	public static SystemFile read(DbShell shell,long file_id){
		if(file_id==0)
			throw new IllegalArgumentException("invalid file id!");
		// The inner select narrows tb_system_file to the one FILE_ID before the outer select picks
		// the columns, aliasing NAME, DESCP and CAT_ID explicitly.
		String query="SELECT FILE_ID, f.NAME AS NAME, f.DESCP AS DESCP, f.CAT_ID AS CAT_ID, TYPE, SIZE, SUM, UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, "+
					 "CHECK_USER, VENDER, USE_COUNT, CHECK_STATE "+
					 "FROM (SELECT * FROM tb_system_file WHERE FILE_ID=:FILE_ID) as f ";
		Map<String,Object> parameters=new HashMap<String,Object>();
		parameters.put("FILE_ID",file_id);
		return shell.queryForObject(query,parameters,new SystemFileMapper());
	}
}

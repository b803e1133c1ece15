/*
 * Static SQL helpers that read and write tb_file rows for the customer the given DbShell reports
 * through getCstmId. Each method builds a named-parameter statement, fills an argument map and
 * hands both to the shell. Reads join tb_category to add the category name and map rows with
 * FileMapper. A file id of 0 is rejected, while category 0 means no category in exist and all
 * categories in the filtered readAll. Every method but readExport and the caller-SQL readAll
 * limits its rows to the current customer.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.File;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The persister of file table
 * 
 */
public class FileTable extends CustomerElementTable {
  /**
   * Table that every statement here is built against; it is appended straight into the SQL text.
   */
  private final static String TABLE_NAME = "tb_file";

  protected String getTableName(){return TABLE_NAME;}


  /**
   * Reports whether the current customer has a file with this id, and LIMIT 0, 1 stops the probe
   * at the first match. An id of 0 throws before any query runs.
   */
  public static boolean exist(DbShell shell, long file_id) {
    if(file_id == 0L)
      throw new IllegalArgumentException("invalid file id!");
    String sql =  "SELECT 1 FROM " + FileTable.TABLE_NAME +
                  " WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID LIMIT 0, 1";
    Map<String, Object> args = new HashMap<String, Object>();
    args.put("CSTM_ID", shell.getCstmId() );
    args.put("FILE_ID", file_id);
    return shell.queryExist(sql,args);
  }

  /**
   * Looks for a file of the current customer with this name in one category. The name is trimmed
   * first, so "report " matches "report", and a null or blank name throws.
   */
  public static boolean exist(DbShell shell, int category_id, String name) {
    name = StringUtils.trimToNull(name);
    if(name == null)
      throw new IllegalArgumentException("file name cannot null!");

    // Category 0 switches to CAT_ID IS NULL, because "=" never matches NULL. Only a non-zero
    // category puts :CAT_ID in the text, which is why CAT_ID is bound conditionally below.
    String sql =  "SELECT 1 FROM " + FileTable.TABLE_NAME +
                  " WHERE CSTM_ID=:CSTM_ID AND CAT_ID" +
                  (category_id == 0 ? " IS NULL " : "=:CAT_ID " ) +
                  "AND NAME=:NAME LIMIT 0, 1";
    Map<String, Object> args = new HashMap<String, Object>();
    args.put("CSTM_ID", shell.getCstmId() );
    if(category_id != 0)  args.put("CAT_ID", category_id);
    args.put("NAME", name);
    return shell.queryExist(sql,args);
  }

	/**
	 * Loads one file by id, filtering tb_file in a subquery before the join. The LEFT JOIN keeps a
	 * file whose category has no match and leaves CAT_NAME null.
	 */
	public static File read(DbShell shell, long file_id) {
    if(file_id == 0L)
      throw new IllegalArgumentException("invalid file id!");

    String sql =  
		"SELECT FILE_ID, f.NAME AS NAME, f.DESCP AS DESCP, f.CAT_ID AS CAT_ID, c.NAME AS CAT_NAME, TYPE, SIZE, SUM, f.SEGMENT_NUM AS SEGMENT_NUM, f.FLAG AS FLAG, UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, CHECK_USER, VENDER, USE_COUNT, CHECK_STATE " +
			"FROM (SELECT * FROM " + FileTable.TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID) as f " +
			"LEFT JOIN tb_category as c ON f.CSTM_ID=c.CSTM_ID AND f.CAT_ID=c.CAT_ID ";
      Map<String, Object> args = new HashMap<String, Object>();
      args.put("CSTM_ID", shell.getCstmId());
      args.put("FILE_ID", file_id);
      return shell.queryForObject(sql,args,new FileMapper());
   }

  /**
   * Same query as read, except that the subquery filters on FILE_ID alone, so the file is found
   * whichever customer owns it. The category join still uses the file's own CSTM_ID.
   */
  public static File readExport(DbShell shell, long file_id) {
    if(file_id == 0L)
      throw new IllegalArgumentException("invalid file id!");

    String sql =
		"SELECT FILE_ID, f.NAME AS NAME, f.DESCP AS DESCP, f.CAT_ID AS CAT_ID, c.NAME AS CAT_NAME, TYPE, SIZE, SUM, f.SEGMENT_NUM AS SEGMENT_NUM, f.FLAG AS FLAG, UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, CHECK_USER, VENDER, USE_COUNT, CHECK_STATE " +
			"FROM (SELECT * FROM " + FileTable.TABLE_NAME + " WHERE FILE_ID=:FILE_ID) as f " +
			"LEFT JOIN tb_category as c ON f.CSTM_ID=c.CSTM_ID AND f.CAT_ID=c.CAT_ID ";
      Map<String, Object> args = new HashMap<String, Object>();
      args.put("FILE_ID", file_id);
      return shell.queryForObject(sql,args,new FileMapper());
   }

	/**
	 * Lists every file of the current customer with its category name, or a null name when there
	 * is no category.
	 */
	public static List<File> readAll(DbShell shell) {
    String sql =  
		"SELECT FILE_ID, f.NAME AS NAME, f.DESCP AS DESCP, f.CAT_ID AS CAT_ID, c.NAME AS CAT_NAME, TYPE, SIZE, SUM, f.SEGMENT_NUM as SEGMENT_NUM, f.FLAG as FLAG, UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, CHECK_USER, VENDER, USE_COUNT, CHECK_STATE " +
			"FROM (SELECT * FROM " + FileTable.TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID) as f " +
			"LEFT JOIN tb_category as c ON f.CSTM_ID=c.CSTM_ID AND f.CAT_ID=c.CAT_ID ";
      Map<String, Object> args = new HashMap<String, Object>();
      args.put("CSTM_ID", shell.getCstmId());
      return shell.query(sql,args,new FileMapper());
   }

	/**
	 * When category_id is 0, "0=:CAT_ID" holds and all of the customer's files come back.
	 * Otherwise CAT_ID must be the category itself (SELECT :CAT_ID) or one that tb_category_tree
	 * lists with that PARENT_ID. For example, category 5 with tree rows for 7 and 9 under 5
	 * returns files in 5, 7 and 9.
	 */
	public static List<File> readAll(DbShell shell, int category_id) {
     String sql =  
		"SELECT FILE_ID, f.NAME AS NAME, f.DESCP AS DESCP, f.CAT_ID AS CAT_ID, c.NAME AS CAT_NAME, TYPE, SIZE, SUM, f.SEGMENT_NUM as SEGMENT_NUM, f.FLAG as FLAG, UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, CHECK_USER, VENDER, USE_COUNT, CHECK_STATE " +
			"FROM (SELECT * FROM " + FileTable.TABLE_NAME +
			" WHERE CSTM_ID=:CSTM_ID AND (0=:CAT_ID OR CAT_ID IN (SELECT :CAT_ID AS CAT_ID UNION SELECT CAT_ID FROM tb_category_tree WHERE PARENT_ID=:CAT_ID)) ) as f " +
			"LEFT JOIN tb_category as c ON f.CSTM_ID=c.CSTM_ID AND f.CAT_ID=c.CAT_ID ";
      Map<String, Object> args = new HashMap<String, Object>();
      args.put("CSTM_ID", shell.getCstmId());
      args.put("CAT_ID", category_id);
      return shell.query(sql,args,new FileMapper());
   }

	/**
	 * Runs caller-supplied SQL and arguments on the shell's connection with FileMapper. No
	 * customer filter is added, so any such filter has to be in the caller's SQL.
	 */
	public static List<File> readAll(DbShell shell, String sql, Map<String, Object> args) {
      return shell.getConnection().query(sql,args,new FileMapper());
   }

	/**
	 * Inserts a file row for the current customer. The caller must set a non-zero file id, because
	 * nothing here generates one.
	 */
	public static int add(DbShell shell, File file) {
    if(file.getFileId()==0L)
      throw new IllegalArgumentException("invalid file id!");

    
		String sql = "INSERT INTO " + FileTable.TABLE_NAME + 
		"(CSTM_ID, FILE_ID, NAME, DESCP, CAT_ID, TYPE, SIZE, SUM," + 
        "SEGMENT_NUM,FLAG, UPLOAD_TIME, UPLOAD_USER, CHECK_TIME, CHECK_USER," + 
        " VENDER, USE_COUNT, CHECK_STATE) " + 
			  "VALUES(:CSTM_ID, :FILE_ID, :NAME, :DESCP, :CAT_ID, :TYPE, :SIZE, :SUM, :SEGMENT_NUM,"+
				":FLAG,"+
				"" +
        ":UPLOAD_TIME, :UPLOAD_USER, :CHECK_TIME, :CHECK_USER, :VENDER, :USE_COUNT, :CHECK_STATE)";
	
			

    Map<String, Object> args = new HashMap<String, Object>();
		args.put("CSTM_ID",shell.getCstmId());
    args.put("FILE_ID",file.getFileId());
    args.put("NAME",file.getFileName());
    args.put("DESCP",file.getDescription());
    // Category 0 goes through DbUtils.ZeroToNull, the same convention under which exist tests
    // category 0 as IS NULL.
    args.put("CAT_ID",DbUtils.ZeroToNull(file.getCategoryId()));
    args.put("CAT_NAME",file.getCategoryName());
    args.put("TYPE",file.getType());
    args.put("SIZE",file.getSize());
    args.put("SUM",file.getCheckSum());
    args.put("SEGMENT_NUM",file.getSegmentNum());
		args.put("FLAG",file.getFlag());
		args.put ("UPLOAD_TIME",file.getUploadTime());
    args.put("UPLOAD_USER",file.getUploadUser());
    args.put("CHECK_TIME",file.getCheckTime());
    args.put("CHECK_USER",file.getCheckUser());
    args.put("VENDER",file.getVender());
    args.put("USE_COUNT",file.getUseCount());
    args.put("CHECK_STATE",file.getCheckState());
    return shell.insert(sql,args);
    
    

	}

  /**
   * Overwrites the columns in the SET clause for one file, matched on both CSTM_ID and FILE_ID, so
   * another customer's file with the same id is untouched.
   */
  public static int modify(DbShell shell, File file) {
    if(file.getFileId()==0L)
      throw new IllegalArgumentException("invalid file id!");

		String sql = 
      "UPDATE " + FileTable.TABLE_NAME + " SET " +
      "NAME=:NAME," +
      "DESCP=:DESCP," +
      "CAT_ID=:CAT_ID," +
      "TYPE=:TYPE," +
      "SIZE=:SIZE," +
      "SUM=:SUM," +
      "SEGMENT_NUM=:SEGMENT_NUM," +
      "UPLOAD_TIME=:UPLOAD_TIME," +
      "UPLOAD_USER=:UPLOAD_USER," +
      "CHECK_TIME =:CHECK_TIME," +
      "CHECK_USER =:CHECK_USER," +
      "VENDER=:VENDER," +
      "USE_COUNT=:USE_COUNT," +
      "CHECK_STATE=:CHECK_STATE "+
      "WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID";
    Map<String, Object> p = new HashMap<>();
		p.put("CSTM_ID",shell.getCstmId());
    p.put("FILE_ID",file.getFileId());
    p.put("NAME",file.getFileName());
    p.put("DESCP",file.getDescription());
    p.put("CAT_ID",DbUtils.ZeroToNull(file.getCategoryId()));
    p.put("CAT_NAME",file.getCategoryName());
    p.put("TYPE",file.getType());
    p.put("SIZE",file.getSize());
    p.put("SUM",file.getCheckSum());
    p.put("SEGMENT_NUM",file.getSegmentNum());
    p.put("UPLOAD_TIME",file.getUploadTime());
    p.put("UPLOAD_USER",file.getUploadUser());
    p.put("CHECK_TIME",file.getCheckTime());
    p.put("CHECK_USER",file.getCheckUser());
    p.put("VENDER",file.getVender());
    p.put("USE_COUNT",file.getUseCount());
    p.put("CHECK_STATE",file.getCheckState());
    return shell.update(sql,p);

	}

	/**
	 * Deletes one file of the current customer and returns shell.delete's result. An id of 0
	 * throws first.
	 */
	public static int remove(DbShell shell, long file_id) {
    if(file_id==0L)
      throw new IllegalArgumentException("invalid file id!");
		String sql = "DELETE FROM " + FileTable.TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID";
    Map<String, Object> args = new HashMap<String, Object>();
    args.put("CSTM_ID", shell.getCstmId());
    args.put("FILE_ID", file_id);
    return shell.delete(sql,args);
	}
	/**
	 * Deletes every file row of the current customer and leaves the category rows alone.
	 */
	public static int removeAll(DbShell shell) {
		String sql = "DELETE FROM " + FileTable.TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID";
    Map<String, Object> args = new HashMap<String, Object>();
    args.put("CSTM_ID", shell.getCstmId());
    return shell.delete(sql,args);
	}
}

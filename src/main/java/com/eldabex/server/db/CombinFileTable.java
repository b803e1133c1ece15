package com.eldabex.server.db;

import com.eldabex.server.model.CombinFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A file is stored as segments, one row per customer id, file id and segment id. The file id alone
 * selects all of its segments.
 */
public class CombinFileTable extends CustomerElementTable {

	/**
	 * full name of this table, for building query string
	 */
	private static final String TABLE_NAME	= "tb_combin_file";
	
	/**
	 * get table name 
	 * @ return current customer element table name
	 */
	@Override
	protected String getTableName()
	{
		return TABLE_NAME;
	}

	/**
	 * does file exist in database?
	 * @param shell customer specified database access operator
	 * @param file_id file id to be read
	 * @param segment_id segment id to be read
	 * @return true if specified file exist
	 */
	public static boolean exist(DbShell shell, long file_id, long segment_id) {
		// Zero is rejected for both ids, so a zero segment id can never be looked up here.
		if (file_id == 0)
			throw new IllegalArgumentException("invalid file id!");
		if (segment_id == 0)
			throw new IllegalArgumentException("invalid segment id!");

		StringBuilder query = new StringBuilder();
		query.append("SELECT 1 FROM tb_combin_file WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID AND SEGMENT_ID=:SEGMENT_ID LIMIT 0, 1");		
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("FILE_ID", file_id);
		parameters.put("SEGMENT_ID", segment_id);
		
		return shell.queryExist(query.toString(), parameters);
	}
	
	/**
	 * read specified file from database
	 * @param shell customer specified database access operator
	 * @param file_id file id to be read
	 * @param segment_id segment id to be read
	 * @return file read
	 */
	public static CombinFile read(DbShell shell, long file_id, long segment_id) {
		if (file_id == 0)
			throw new IllegalArgumentException("invalid file id!");
		if (segment_id == 0)
			throw new IllegalArgumentException("invalid segment id!");

		StringBuilder query = new StringBuilder();
		// The derived table f exposes NAME and DESCP under exactly the column names
		// CombinFileMapper reads.
		query.append("SELECT FILE_ID, SEGMENT_ID, f.NAME AS NAME, f.DESCP AS DESCP, TYPE, SIZE, SUM FROM ");
		query.append("(SELECT * FROM tb_combin_file WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID AND SEGMENT_ID=:SEGMENT_ID) as f ");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("FILE_ID", file_id);
		parameters.put("SEGMENT_ID", segment_id);
		
		return shell.queryForObject(query.toString(), parameters, new CombinFileMapper());

	}
	
	
	/**
	 * read all segments of specified file from database
	 * @param shell customer specified database access operator
	 * @param file_id file id to read
	 * @return a list of files
	 */
	public static List<CombinFile> readAll(DbShell shell, long file_id) {
		if (file_id == 0)
			throw new IllegalArgumentException("invalid file id!");

		StringBuilder query = new StringBuilder();
		// There is no ORDER BY, so segments do not come back in a fixed order.
		query.append("SELECT FILE_ID, SEGMENT_ID, f.NAME AS NAME, f.DESCP AS DESCP, TYPE, SIZE, SUM FROM ");
		query.append("(SELECT * FROM tb_combin_file WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID) as f ");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("FILE_ID", file_id);
		
		return shell.query(query.toString(), parameters, new CombinFileMapper());
	}

	/**
	 * read all combin files
	 * @param shell customer specified database access operator
	 * @param sql sql query string
	 * @param parameters query parameters
	 * @return a list of all combin files
	 */
	public static List<CombinFile> readAll(DbShell shell, String sql, Map<String, Object> parameters) {
		// The caller's SQL goes straight to the connection with no customer id added. Its columns
		// must match what CombinFileMapper reads.
		return shell.getConnection().query(sql, parameters, new CombinFileMapper());
	}
	
	/**
	 * insert a new file record into customer table
	 * @param shell customer specified database access operator
	 * @param file file to add
	 * @return the id of file added
	 */
	public static int add(DbShell shell, CombinFile file) {
		// Only the file id is checked, and the segment id and other fields are stored as given.
		// The return value is whatever shell.insert reports, not a generated id.
		if (file.getFileId() == 0)
			throw new IllegalArgumentException("invalid file id!");
		
		StringBuilder query = new StringBuilder();		
		query.append("INSERT INTO tb_combin_file")
			.append("(CSTM_ID, FILE_ID, SEGMENT_ID, NAME, DESCP, TYPE, SIZE, SUM) ")
			.append("VALUES(:CSTM_ID, :FILE_ID, :SEGMENT_ID, :NAME, :DESCP, :TYPE, :SIZE, :SUM)");		
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("FILE_ID", file.getFileId());
		parameters.put("SEGMENT_ID", file.getSegmentId());
		parameters.put("NAME", file.getFileName());
		parameters.put("DESCP", file.getDescription());
		parameters.put("TYPE", file.getType());
		parameters.put("SIZE", file.getSize());
		parameters.put("SUM", file.getCheckSum());
		
		return shell.insert(query.toString(), parameters);
	}
	
	/**
	 * delete specified file out of database
	 * @param shell customer specified database access operator
	 * @param file_id file id to delete
	 * @param segment_id segment id to delete
	 * @return affected rows
	 */
	public static int remove(DbShell shell, long file_id, long segment_id) {
		if (file_id == 0)
			throw new IllegalArgumentException("invalid file id!");
		if (segment_id == 0)
			throw new IllegalArgumentException("invalid segment id!");

		StringBuilder query = new StringBuilder();	
		query.append("DELETE FROM tb_combin_file WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID AND SEGMENT_ID=:SEGMENT_ID ");
				
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("FILE_ID", file_id);
		parameters.put("SEGMENT_ID", segment_id);
		
		return shell.delete(query.toString(), parameters);
	}
	
	/**
	 * delete all segments of specified file out of database
	 * @param shell customer specified database access operator
	 * @param file_id file id to delete
	 * @return affected rows
	 */
	public static int removeAll(DbShell shell, long file_id) {
		// Removes every segment of the file for this customer in one statement.
		if (file_id == 0)
			throw new IllegalArgumentException("invalid file id!");
	
		StringBuilder query = new StringBuilder();	
		query.append("DELETE FROM tb_combin_file WHERE CSTM_ID=:CSTM_ID AND FILE_ID=:FILE_ID  ");
			
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("FILE_ID", file_id);
		
		return shell.delete(query.toString(), parameters);
	}
	
}

package com.eldabex.server.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Each row pairs a category with one of its ancestors, scoped by customer id, so a category has
 * one row per ancestor and a subtree can be read without recursion. A parent id of 0 stores no
 * row.
 */
public class CategoryTreeTable extends CustomerElementTable {

	/**
	 * full name of this table, for building query string
	 */
	private static final String TABLE_NAME	= "tb_category_tree";
	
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
	 * does category tree path exist in database?
	 * @param shell customer specified database access operator
	 * @param category_id specified category id in this path
	 * @param parent_id specified parent category id in this path
	 * @return true if path exists
	 */
	public static boolean exist(DbShell shell, int category_id, int parent_id) {
		// Zero is rejected for both ids here, although add and appendChildTree accept a parent of
		// 0 and simply insert nothing.
		if (category_id == 0 || parent_id == 0)
			throw new IllegalArgumentException("invalid category id!");
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT 1 FROM tb_category_tree WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:CAT_ID AND PARENT_ID=:PARENT_ID LIMIT 0, 1");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("CAT_ID", category_id);
		parameters.put("PARENT_ID", parent_id);
		
		return shell.queryExist(query.toString(), parameters);
	}	
	
	/**
	 * append a new path into database 
	 * @param shell customer specified database access operator
	 * @param category_id category id to add	 
	 * @param parent_id Id of new category id's ancestor, may be same to category_id
	 * @return affected rows
	 */
	public static int add(DbShell shell, int category_id, int parent_id) {
		// A parent of 0 inserts nothing and returns 0, so a top-level category has no rows at all.
		if (category_id == 0)
			throw new IllegalArgumentException("invalid category id!");		
		if (parent_id == 0)
			return 0;
		
		StringBuilder insert = new StringBuilder();
		insert.append("INSERT INTO tb_category_tree (CSTM_ID, CAT_ID, PARENT_ID) ");
		// Copies every ancestor row of the parent and adds the parent itself, and UNION drops a
		// duplicate. Example: parent 5 with ancestors 1 and 3, adding 9 inserts (9,1), (9,3) and
		// (9,5).
		insert.append("(SELECT :CSTM_ID AS CSTM_ID, :CAT_ID AS CAT_ID, PARENT_ID FROM tb_category_tree ");
			insert.append("WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:PARENT_ID) UNION (SELECT :CSTM_ID as CSTM_ID, :CAT_ID AS CAT_ID, :PARENT_ID AS PARENT_ID)");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("CAT_ID", category_id);		
		parameters.put("PARENT_ID", parent_id);
		
		return shell.insert(insert.toString(), parameters);		
	}	
	
	/**
	 * delete a path and all its children path
	 * @param shell customer specified database access operator
	 * @param category_id category id to delete
	 * @return affected rows
	 */
	public static int removePath(DbShell shell, int category_id) {
		// Detaches a subtree from its ancestors. It removes links from the category and its
		// descendants to the category's own ancestors, but keeps the links inside the subtree.
		// Example: path 1>3>9>12, removePath(9) deletes (9,1), (9,3), (12,1) and (12,3), and keeps
		// (12,9).
		if (category_id == 0)
			throw new IllegalArgumentException("invalid category id!");
		
		StringBuilder delete = new StringBuilder();
		
		String children_ids = "((SELECT :CAT_ID AS CAT_ID) UNION (SELECT CAT_ID FROM tb_category_tree WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:CAT_ID))";
		String parent_ids = "(SELECT PARENT_ID FROM tb_category_tree WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:CAT_ID)";
		// Both subqueries are wrapped in derived tables because MySQL refuses a plain subquery on
		// the table being deleted from.
		delete.append("DELETE FROM tb_category_tree WHERE CSTM_ID=:CSTM_ID AND (CAT_ID=:CAT_ID OR CAT_ID IN (");
			delete.append("SELECT CAT_ID FROM ").append(children_ids).append(" AS T)) ");
			delete.append("AND PARENT_ID IN (");
			delete.append("SELECT PARENT_ID FROM ").append(parent_ids).append(" AS T)");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("CAT_ID", category_id);		
				
		return shell.delete(delete.toString(), parameters);
	}
	
	/**
	 * append a new category path and children path (if any) into database 
	 * @param shell customer specified database access operator
	 * @param category_id category id to add
	 * @param parent_id Id of new category id's ancestor, may be same to category_id
	 * @return affected rows
	 */
	public static int appendChildTree(DbShell shell, int category_id, int parent_id) {
		// Cross joins the category plus its descendants with the parent plus the parent's
		// ancestors, so it writes |c| x |p| rows. Example: 9 with child 12, placed under 5 whose
		// ancestor is 1, gives (9,5), (9,1), (12,5) and (12,1). Descendants are found through
		// existing rows, so links inside the subtree such as (12,9) must already be present and
		// are not written again.
		if (category_id == 0)
			throw new IllegalArgumentException("invalid category id!");
		if (parent_id == 0)
			return 0;
		
		StringBuilder insert = new StringBuilder();
		
		String children_ids = "((SELECT :CAT_ID AS CAT_ID) UNION (SELECT CAT_ID FROM tb_category_tree WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:CAT_ID))";
		String path_ids = "((SELECT :PARENT_ID AS PARENT_ID) UNION (SELECT PARENT_ID FROM tb_category_tree WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:PARENT_ID))";		
		insert.append("INSERT INTO ").append(TABLE_NAME).append("(CSTM_ID, CAT_ID, PARENT_ID) ");
			insert.append("SELECT :CSTM_ID AS CSTM_ID, c.CAT_ID AS CAT_ID, p.PARENT_ID AS PARENT_ID FROM ");
			insert.append(children_ids).append(" AS c, ").append(path_ids).append(" AS p ");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("CAT_ID", category_id);		
		parameters.put("PARENT_ID", parent_id);
		
		return shell.insert(insert.toString(), parameters);		
	}
	
	/**
	 * delete the paths of a category and of its children
	 * @param shell customer specified database access operator
	 * @param category_id category id to delete
	 * @return affected rows
	 */
	public static int remove(DbShell shell, int category_id) {
		// Deletes every row whose category is this one or one of its descendants, so the whole
		// subtree loses all its links, including the internal ones.
		if (category_id == 0)
			throw new IllegalArgumentException("invalid category id!");
		
		StringBuilder delete = new StringBuilder();
		delete.append("DELETE FROM tb_category_tree WHERE CSTM_ID=:CSTM_ID AND (CAT_ID=:CAT_ID OR ");
			// The derived table T is needed for the same MySQL reason as in removePath.
			delete.append("CAT_ID IN (SELECT CAT_ID FROM (SELECT CAT_ID FROM ");
			delete.append("tb_category_tree WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:CAT_ID) AS T))");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("CAT_ID", category_id);
		
		return shell.delete(delete.toString(), parameters);
	}
}

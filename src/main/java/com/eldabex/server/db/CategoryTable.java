/*
 * Data access for customer-scoped categories in tb_category, with a static method for each check,
 * read and write. Most statements filter on the DbShell's customer id. Hierarchy queries read a
 * separate tb_category_tree table of PARENT_ID and CAT_ID pairs, which this code never writes.
 * Reads join the same table a second time to fetch the parent's name. A parent id of 0 means no
 * parent and is stored as NULL. Customer removal goes through the overridden beforeCustomerRemove
 * hook, which clears parent links before the inherited step.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CategoryTable extends CustomerElementTable {

	private static final String TABLE_NAME = "tb_category";
	
	/**
	 * Supplies the table name to the inherited customer-element logic.
	 */
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}	
	
	@Override
	public int beforeCustomerRemove(DbShell db, int cstm_id) {
		
		if (cstm_id == 0) {
			throw new IllegalArgumentException("invalid customer id!");
		}
		
		final String sql_null_parent = "UPDATE " + TABLE_NAME + " SET "
				+" PARENT_ID = NULL WHERE CSTM_ID=" + cstm_id + " ";
		db.update(sql_null_parent, null);
		
		return super.beforeCustomerRemove(db, cstm_id);
	}	
	
	public static boolean exist (DbShell db, int category_id) {
		
		// 0 is rejected because it stands for no category in this class.
		if (category_id == 0) {
			throw new IllegalArgumentException("invalid category id!");
		}
		
		String sql = "SELECT 1 FROM " + TABLE_NAME 
					+ " WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:CAT_ID LIMIT 0, 1";

		Map<String, Object> parameters = new HashMap<>();	
		parameters.put("CSTM_ID", db.getCstmId());
		parameters.put("CAT_ID", category_id);
		
		return db.queryExist(sql, parameters);
	}	

	public static boolean exist (DbShell db, int parent_id, String name) {
		
		if ((name = StringUtils.trimToNull(name)) == null) {
			throw new IllegalArgumentException("category name cannot null!");
		}		
		
		// SQL equality never matches NULL, so a root lookup (parent_id 0) must use IS NULL and
		// leave PARENT_ID out of the map. For example, parent 0 with name "Tools" checks for a
		// top-level Tools.
		String sql = "SELECT 1 FROM " + TABLE_NAME 
				+ " WHERE CSTM_ID=:CSTM_ID AND PARENT_ID" 
				+ (parent_id == 0 ? " IS NULL " : "=:PARENT_ID ")
				+ "AND NAME=:NAME LIMIT 0, 1";

		Map<String, Object> parameters = new HashMap<>();	
		parameters.put("CSTM_ID", db.getCstmId());
		if (parent_id != 0) {
			parameters.put("PARENT_ID", parent_id);
		}
		parameters.put("NAME", name);
		
		return db.queryExist(sql, parameters);
	}	
	
	public static Category read (DbShell db, int category_id) {
		
		if (category_id == 0) {
			throw new IllegalArgumentException("invalid category id!");
		}
		
		// The inner select narrows to one category of this customer. The LEFT JOIN adds its
		// parent's name, which is NULL for a top-level category. B.CSTM_ID=A.CSTM_ID keeps the
		// join within the same customer.
		String sql = "SELECT A.CAT_ID AS CAT_ID, A.NAME AS NAME, A.DESCP AS DESCP, A.PARENT_ID AS PARENT_ID, B.NAME AS PARENT_NAME, A.DEPTH AS DEPTH, A.SUB_NUM AS SUB_NUM, A.CREATE_TIME AS CREATE_TIME, A.CREATE_USER AS CREATE_USER"
				+" FROM (SELECT * FROM " + TABLE_NAME + "  WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:CAT_ID) AS A"
				+" LEFT JOIN " + TABLE_NAME + " AS B ON A.PARENT_ID=B.CAT_ID AND B.CSTM_ID=A.CSTM_ID";
		
		Map<String, Object> parameters = new HashMap<>();	
		parameters.put("CSTM_ID", db.getCstmId());
		parameters.put("CAT_ID", category_id);

		return db.queryForObject(sql, parameters, new CategoryMapper());
	}	

	// a parent id of 0 selects every category of the customer
	public static List<Category> readChildren (DbShell db, int parent_id) {
		
		// For a non-zero parent, membership comes from tb_category_tree rows whose PARENT_ID is
		// the given id. The result holds every category that table pairs with that parent.
		String sql = "SELECT A.CAT_ID AS CAT_ID, A.NAME AS NAME, A.DESCP AS DESCP, A.PARENT_ID AS PARENT_ID, B.NAME AS PARENT_NAME, A.DEPTH AS DEPTH, A.SUB_NUM AS SUB_NUM, A.CREATE_TIME AS CREATE_TIME, A.CREATE_USER AS CREATE_USER"
				+" FROM (SELECT * FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND (:PARENT_ID=0 OR CAT_ID IN (SELECT CAT_ID FROM tb_category_tree WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:PARENT_ID))) AS A"
				+" LEFT JOIN " + TABLE_NAME + " AS B ON A.PARENT_ID=B.CAT_ID AND B.CSTM_ID=A.CSTM_ID";
		
		Map<String, Object> parameters = new HashMap<>();	
		parameters.put("CSTM_ID", db.getCstmId());
		parameters.put("PARENT_ID", parent_id);

		return db.query(sql, parameters, new CategoryMapper());
	}

	public static List<Category> readPath (DbShell db, int category_id) {
		
		// Picks the category itself plus every id that tb_category_tree lists as its PARENT_ID.
		// The outer ORDER BY sorts by DEPTH ascending, so lower depths come first.
		String sql = "SELECT A.CAT_ID AS CAT_ID, A.NAME AS NAME, A.DESCP AS DESCP, A.PARENT_ID AS PARENT_ID, B.NAME AS PARENT_NAME, A.DEPTH AS DEPTH, A.SUB_NUM AS SUB_NUM, A.CREATE_TIME AS CREATE_TIME, A.CREATE_USER AS CREATE_USER"
				+" FROM (SELECT * FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND (CAT_ID=:CAT_ID OR CAT_ID IN (SELECT PARENT_ID FROM tb_category_tree WHERE CSTM_ID=:CSTM_ID AND CAT_ID=:CAT_ID)) ORDER BY DEPTH ASC) AS A"
				+" LEFT JOIN " + TABLE_NAME + " AS B ON A.PARENT_ID=B.CAT_ID AND B.CSTM_ID=A.CSTM_ID ORDER BY A.DEPTH ASC";
		
		Map<String, Object> parameters = new HashMap<>();	
		parameters.put("CSTM_ID", db.getCstmId());
		parameters.put("CAT_ID", category_id);	
		
		return db.query(sql, parameters, new CategoryMapper());
	}		
	

	public static List<Category> readChildren (DbShell db, String sql, Map<String, Object> parameters) {
		
		// Runs caller-supplied SQL directly on the connection with no customer filter added. The
		// SQL must produce the aliases CategoryMapper reads, including PARENT_NAME.
		return db.getConnection().query(sql, parameters, new CategoryMapper());
	}	
	
	/**
	 * The caller must supply a non-zero id, since it is inserted as given. After the insert the
	 * row is read back, so the returned Category includes PARENT_NAME from the join.
	 */
	public static Category add (DbShell db, Category category) {
		
		if (category.getCategoryId() == 0) {
			throw new IllegalArgumentException("invalid category id!");
		}
		if (StringUtils.isBlank(category.getCategoryName())) {
			throw new IllegalArgumentException("category name cannot null!");
		}
		
		String sql = 
				"INSERT INTO " + TABLE_NAME  + "(" +
								"CSTM_ID, CAT_ID, NAME, DESCP, PARENT_ID, DEPTH, SUB_NUM, CREATE_TIME, CREATE_USER" +
								")VALUES(" +
											":CSTM_ID, :CAT_ID, :NAME, :DESCP, :PARENT_ID, :DEPTH, :SUB_NUM, :CREATE_TIME, :CREATE_USER" +
								")";
		
		Map<String, Object> parameters = new HashMap<>();
		
		parameters.put("CSTM_ID", db.getCstmId());
		parameters.put("CAT_ID", category.getCategoryId());
		parameters.put("NAME", category.getCategoryName());
		parameters.put("DESCP", category.getDescription());
		// A parent of 0 goes through DbUtils.ZeroToNull, matching the IS NULL root test in exist.
		parameters.put("PARENT_ID", DbUtils.ZeroToNull(category.getParentId()));
		parameters.put("DEPTH", category.getDepth());
		parameters.put("SUB_NUM", category.getChildNum());
		parameters.put("CREATE_TIME", category.getCreateTime());
		parameters.put("CREATE_USER", category.getCreateUser());

		db.insert(sql, parameters);		
		
		return read (db, category.getCategoryId());
	}
	
   public static int modify(DbShell db, Category category) {
		
		if (category.getCategoryId() == 0) {
			throw new IllegalArgumentException("invalid category id!");
		}
		if (StringUtils.isBlank(category.getCategoryName())) {
			throw new IllegalArgumentException("category name cannot null!");
		}
		
		// Overwrites every non-key column, including DEPTH, SUB_NUM and the creation fields. The
		// caller must pass a fully loaded Category, or those stored values are replaced.
		String sql = "UPDATE " + TABLE_NAME + " SET "
				+" NAME = :NAME,"				
				+"DESCP = :DESCP,"
				+"PARENT_ID = :PARENT_ID, DEPTH = :DEPTH, SUB_NUM = :SUB_NUM, CREATE_TIME = :CREATE_TIME, CREATE_USER = :CREATE_USER"
				+" where CSTM_ID=:CSTM_ID AND CAT_ID = :CAT_ID";
		
		Map<String, Object> parameters = new HashMap<>();	
		parameters.put("CSTM_ID", db.getCstmId());
		parameters.put("CAT_ID", category.getCategoryId());
		parameters.put("NAME", category.getCategoryName());
		parameters.put("DESCP", category.getDescription());
		parameters.put("PARENT_ID", DbUtils.ZeroToNull(category.getParentId()));
		parameters.put("DEPTH", category.getDepth());
		parameters.put("SUB_NUM", category.getChildNum());
		parameters.put("CREATE_TIME", category.getCreateTime());
		parameters.put("CREATE_USER", category.getCreateUser());

		return db.update(sql, parameters);
	}	
	
	
	   public static int remove(DbShell db, int category_id) {
			
			if (category_id == 0) {
				throw new IllegalArgumentException("invalid category id!");
			}
			
			// Deletes only this one row. Descendant categories and tb_category_tree entries are
			// not touched here.
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID = :CSTM_ID AND CAT_ID = :CAT_ID";
			
			Map<String, Object> parameters = new HashMap<>();	
			parameters.put("CSTM_ID", db.getCstmId());
			parameters.put("CAT_ID", category_id);

			return db.delete(sql, parameters);
		}	
	   
	   public static int removeChildren(DbShell db, int category_id) {
			
			if (category_id == 0) {
				throw new IllegalArgumentException("invalid category id!");
			}
			
			// Deletes every category tb_category_tree pairs with this parent, but not the parent
			// itself. ORDER BY DEPTH DESC removes the deepest rows first.
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID = :CSTM_ID AND CAT_ID IN (SELECT CAT_ID FROM tb_category_tree WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:CAT_ID) ORDER BY DEPTH DESC";
			
			Map<String, Object> parameters = new HashMap<>();	
			parameters.put("CSTM_ID", db.getCstmId());
			parameters.put("CAT_ID", category_id);

			return db.delete(sql, parameters);
		}	
	   
	   public static boolean removeAll (DbShell db) {
		
			// Deletes all categories of the DbShell's customer, deepest first. The delete count
			// from db.delete is discarded.
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID = :CSTM_ID ORDER BY DEPTH DESC";
			
			Map<String, Object> parameters = new HashMap<>();	
			parameters.put("CSTM_ID", db.getCstmId());
			db.delete(sql, parameters);
			return false;
		}	
	   
	/**
	 * Shifts DEPTH by difference for the category and for each category tb_category_tree pairs
	 * with it as parent. For example, a difference of -2 turns depth 3 into 1 and a child at 4
	 * into 2. A difference of 0 returns 0 without touching the database.
	 */
	public static int updateDepth (DbShell db, int cat_id, int difference) {
		   
		if (cat_id == 0) {
			throw new IllegalArgumentException("invalid category id!");
		}
		if (difference == 0) {
			return 0;
		}
		   
		// SELECT :CAT_ID puts the category itself into the set alongside the ids listed for it in
		// the tree table.
		String sql = "UPDATE " + TABLE_NAME + " SET DEPTH=DEPTH+:DIFFERENCE WHERE CSTM_ID = :CSTM_ID AND CAT_ID IN (SELECT :CAT_ID AS CAT_ID UNION SELECT DISTINCT CAT_ID FROM tb_category_tree WHERE CSTM_ID=:CSTM_ID AND PARENT_ID=:CAT_ID)";
		
		Map<String, Object> parameters = new HashMap<>();	
		parameters.put("CSTM_ID", db.getCstmId());
		parameters.put("CAT_ID", cat_id);
		parameters.put("DIFFERENCE", difference);

		return db.update(sql, parameters);
	}
}

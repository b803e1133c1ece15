/*
 * Reads and writes the rectangles that belong to a template, one row per rectangle, in the
 * customer table tb_template_rect; one method instead reads the shared tb_system_template_rect.
 * Each operation is a static method that takes a DbShell, checks its ids, builds named-parameter
 * SQL and hands it to the shell. Except for the system read and the pass-through read, every
 * statement filters on the shell's customer id, so one customer's calls never reach another
 * customer's rows. Rows are mapped through TemplateRectMapper. The layer helpers let callers find
 * the top layer and shift a block of layers when restacking.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Rect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.EmptyResultDataAccessException;

public class TemplateRectTable extends CustomerElementTable {
	
	// CSTM_ID, TMPLT_ID, RECT_ID,	NAME, DESCP, LAYER, TYPE, POS_X, POS_Y, WIDTH, HEIGHT, DETAIL
	private static final String TABLE_NAME = "tb_template_rect".intern();
	
	/**
	 * Gives CustomerElementTable, which works through instances, the name of the table it should
	 * act on.
	 */
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * The constructor is protected, so only this package and subclasses can create instances;
	 * callers use the static methods.
	 */
	protected TemplateRectTable() {
	}
	
	/**
	 * Tells whether the rectangle exists for this customer and template. A zero template id or
	 * rect id is rejected before any SQL runs.
	 */
	public static boolean exist(DbShell shell, int temp_id, int rect_id) {
		
		if (temp_id == 0)
			throw new IllegalArgumentException("invalid template id!");
		
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect id!");
		
		// LIMIT 0, 1 (offset, count) makes the database stop at the first match, since only the
		// presence of a row matters.
		String query = "SELECT 1 FROM " + TABLE_NAME + 
						" WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID AND RECT_ID=:RECT_ID LIMIT 0, 1";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("RECT_ID", rect_id);
		
		return shell.queryExist(query, parameters);
	}
	
	/**
	 * Tells whether the template already has a rectangle with the given name. The name is trimmed
	 * first, so " Logo " is looked up as "Logo"; a null or all-blank name is rejected.
	 */
	public static boolean exist(DbShell shell, int temp_id, String name) {
		
		if (temp_id == 0)
			throw new IllegalArgumentException("invalid template id!");
		
		name = StringUtils.trimToNull(name);
		
		if (name == null)
			throw new IllegalArgumentException("rect name cannot null!");
		
		String query = "SELECT 1 FROM " + TABLE_NAME + 
						" WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID AND NAME=:NAME LIMIT 0, 1";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("NAME", name);
		
		return shell.queryExist(query, parameters);
	}
	
	/**
	 * Loads one rectangle by its full key of customer, template and rect id, selecting every
	 * column the mapper reads.
	 */
	public static Rect read(DbShell shell, int temp_id, int rect_id) {
		
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect id!");
		
		String query = "SELECT CSTM_ID, TMPLT_ID, RECT_ID," +
				" NAME, DESCP, LAYER, TYPE, POS_X, POS_Y, WIDTH, HEIGHT, DETAIL" +
				" FROM " + TABLE_NAME +
				" WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID AND RECT_ID=:RECT_ID";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("RECT_ID", rect_id);
		
		return shell.queryForObject(query, parameters, new TemplateRectMapper());
	}
	
	/**
	 * Returns all of a template's rectangles in ascending LAYER order, bottom layer first.
	 */
	public static List<Rect> readAll(DbShell shell, int temp_id) {
		
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		
		String query = "SELECT CSTM_ID, TMPLT_ID, RECT_ID," +
				" NAME, DESCP, LAYER, TYPE, POS_X, POS_Y, WIDTH, HEIGHT, DETAIL" +
				" FROM " + TABLE_NAME +
				" WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID ORDER BY LAYER ASC";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		
		return shell.query(query, parameters, new TemplateRectMapper());
	}
	
	/**
	 * Reads from the system template table, which has no CSTM_ID column, so the result does not
	 * depend on the shell's customer. Rows come back in ascending LAYER order.
	 */
	public static List<Rect> readAllSystem(DbShell shell, int temp_id) {
		
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		
		String query = "SELECT TMPLT_ID, RECT_ID," +
				" NAME, DESCP, LAYER, TYPE, POS_X, POS_Y, WIDTH, HEIGHT, DETAIL" +
				" FROM tb_system_template_rect" +
				" WHERE TMPLT_ID=:TMPLT_ID ORDER BY LAYER ASC";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("TMPLT_ID", temp_id);
		
		return shell.query(query, parameters, new TemplateRectMapper());
	}
	
	/**
	 * Runs SQL supplied by the caller as is, mapping each row to a Rect. The query has to select
	 * the columns that TemplateRectMapper reads.
	 */
	public static List<Rect> readAll(DbShell shell,
			String sql, Map<String, Object> parameters) {
		
		return shell.query(sql, parameters, new TemplateRectMapper());
	}
	
	/**
	 * Inserts a new rectangle. The rect id comes from the caller and is not generated here, and it
	 * must be nonzero. The name must not be blank.
	 */
	public static int add(DbShell shell, Rect rect) {
		
		if (rect.getTemplateId() == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		
		if (rect.getRectId() == 0)
			throw new IllegalArgumentException("invalid rect id!");
		
		if (StringUtils.isBlank(rect.getRectName()))
			throw new IllegalArgumentException("rect name cannot null!");
		
		// Only null is refused here, so an empty description is stored as an empty string.
		if (rect.getDescription() == null)
			throw new IllegalArgumentException("rect description cannot null!");
		
		String insert = "INSERT INTO " + TABLE_NAME + 
				" (CSTM_ID, TMPLT_ID, RECT_ID,"
				+ " NAME, DESCP, LAYER, TYPE, POS_X, POS_Y, WIDTH, HEIGHT, DETAIL)" 
				+ " VALUES(:CSTM_ID, :TMPLT_ID, :RECT_ID,"
				+ " :NAME, :DESCP, :LAYER, :TYPE, :POS_X, :POS_Y, :WIDTH, :HEIGHT, :DETAIL)";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", rect.getTemplateId());
		parameters.put("RECT_ID", rect.getRectId());
		parameters.put("NAME", rect.getRectName());
		parameters.put("DESCP", rect.getDescription());
		parameters.put("LAYER", rect.getLayer());
		parameters.put("TYPE", rect.getRecType());
		parameters.put("POS_X", rect.getPosX());
		parameters.put("POS_Y", rect.getPosY());
		parameters.put("WIDTH", rect.getWidth());
		parameters.put("HEIGHT", rect.getHeight());
		// DETAIL is filled from _getDetail(), not from a plain getter.
		parameters.put("DETAIL", rect._getDetail());
		
		return shell.insert(insert, parameters);
	}
	
	/**
	 * Overwrites every non-key column of the rectangle that matches the customer, template and
	 * rect id. The validation is the same as in add.
	 */
	public static int modify(DbShell shell, Rect rect) {
		
		if (rect.getTemplateId() == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		
		if (rect.getRectId() == 0)
			throw new IllegalArgumentException("invalid rect id!");
		
		if (StringUtils.isBlank(rect.getRectName()))
			throw new IllegalArgumentException("rect name cannot null!");
		
		if (rect.getDescription() == null)
			throw new IllegalArgumentException("rect description cannot null!");
		
		String update = "UPDATE " + TABLE_NAME + 
				" SET "
				+ " NAME = :NAME,"
				+ "DESCP = :DESCP,"
				+ "LAYER = :LAYER, TYPE = :TYPE, POS_X = :POS_X, POS_Y = :POS_Y, WIDTH = :WIDTH, HEIGHT = :HEIGHT, DETAIL = :DETAIL" 
				+ " WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID AND RECT_ID=:RECT_ID";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", rect.getTemplateId());
		parameters.put("RECT_ID", rect.getRectId());
		parameters.put("NAME", rect.getRectName());
		parameters.put("DESCP", rect.getDescription());
		parameters.put("LAYER", rect.getLayer());
		parameters.put("TYPE", rect.getRecType());
		parameters.put("POS_X", rect.getPosX());
		parameters.put("POS_Y", rect.getPosY());
		parameters.put("WIDTH", rect.getWidth());
		parameters.put("HEIGHT", rect.getHeight());
		parameters.put("DETAIL", rect._getDetail());
		
		return shell.update(update, parameters);
	}
	
	/**
	 * Deletes one rectangle by its full key.
	 */
	public static int remove(DbShell shell, int temp_id, int rect_id) {

		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}

		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect id!");

		String delete = "DELETE FROM " + TABLE_NAME
				+ " WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID AND RECT_ID=:RECT_ID";

		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("RECT_ID", rect_id);

		return shell.delete(delete, parameters);
	}
	
	/**
	 * Deletes every rectangle of the template for this customer, for example before the template
	 * row itself is removed.
	 */
	public static int removeAll(DbShell shell, int temp_id) {
		
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		
		String delete = "DELETE FROM " + TABLE_NAME + 
				" WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID ";

		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		
		return shell.delete(delete, parameters);
	}
	
	/**
	 * Returns the highest LAYER in use by the template, or 0 when none can be read. For layers 1,
	 * 3 and 5 the result is 5.
	 */
	public static int getMaxLayer(DbShell shell, int temp_id) {
		
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		
		String query = "SELECT MAX(LAYER) AS MAX_LAYER FROM " + TABLE_NAME +
				" WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID ";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		
		int max_layer = 0;
		
		// getConnection().queryForInt is called directly, so EmptyResultDataAccessException is
		// caught here and turned into 0.
		try {
			max_layer = shell.getConnection().queryForInt(query, parameters);
		}
		catch (EmptyResultDataAccessException exp) {
			max_layer = 0;
		}
		
		// A negative maximum is clamped, so the result is never below 0.
		if (max_layer < 0)
			max_layer = 0;
		
		return max_layer;
	}
	
	/**
	 * Adds range to LAYER for every rectangle whose layer lies within low..high, both ends
	 * included. With low=2, high=4 and range=-1, layers 2, 3 and 4 become 1, 2 and 3, while layers
	 * outside the range stay put.
	 */
	public static int adjustLayer(DbShell shell, int temp_id,
			int low, int high, int range) {
		
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		
		// A zero shift would change nothing, so it returns 0 without touching the database.
		if (range == 0)
			return 0;
		
		String update = "UPDATE " + TABLE_NAME + " SET LAYER=LAYER+:RANGE"
				+ " WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID"
				+ " AND (:LOW_LAYER<=LAYER AND LAYER<=:HIGH_LAYER)";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("LOW_LAYER", low);
		parameters.put("HIGH_LAYER", high);
		parameters.put("RANGE", range);
		
		return shell.update(update, parameters);
	}
}

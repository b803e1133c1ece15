package com.eldabex.server.db;

import com.eldabex.server.model.Rect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * implements the database table storing rectangles information for <code>Program</code> elements.
 */
abstract public class RectTable extends ProgramElementTable {
	/**
	 * constructor.
	 */
	protected RectTable() {}
	
	/**
	 * determine whether a specific rectangle record exists.
	 * @param shell a <code>DbShell</code> object
	 * @param task_id the identifier of a specific task
	 * @param program_id the identifier of a specific <code>Program</code> object
	 * @param rect_id the identifier of a specific rectangle
	 * @return <code>true</code> if the rectangle exists; <code>false</code> otherwise
	 */
	public boolean exist(
			DbShell shell,
			int task_id,
			int program_id,
			int rect_id) {
		// Zero counts as an unset id and is rejected before any query runs; negative ids are not
		// checked and go through to the query.
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(program_id == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		if(rect_id == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		// SELECT 1 with LIMIT 0, 1 (offset 0, at most one row) only tests for presence, so the
		// answer is the same whether one or several rows match.
		final String query = new StringBuilder()
				.append("SELECT 1 FROM ").append(this.getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID ")
				.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID AND RECT_ID=:RECT_ID ")
				.append("LIMIT 0, 1")
				.toString();
		final Map<String, Object> parameters = new HashMap<> ();
		// Every statement in this table is scoped to the customer id held by the shell, so rows of
		// other customers are never read or changed.
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		return shell.queryExist(query, parameters);
	}
	/**
	 * determine whether a specific rectangle record exists.
	 * @param shell a <code>DbShell</code> object
	 * @param task_id the identifier of a specific task
	 * @param program_id the identifier of a specific <code>Program</code> object
	 * @param name the name of a specific rectangle
	 * @return <code>true</code> if the rectangle exists; <code>false</code> otherwise
	 */
	public boolean exist(
			DbShell shell,
			int task_id,
			int program_id,
			String name) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(program_id == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		// The name is trimmed before lookup, and null, empty or whitespace-only names are
		// rejected; the trimmed value is what is compared against NAME.
		name = StringUtils.trimToNull(name);
		if(name == null) {
			throw new IllegalArgumentException("rect name cannot null!");
		}
		final String query = new StringBuilder()
				.append("SELECT 1 FROM ").append(this.getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID ")
				.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID AND NAME=:NAME ")
				.append("LIMIT 0, 1")
				.toString();
		final Map<String, Object> parameters = new HashMap<> ();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("NAME", name);
		return shell.queryExist(query, parameters);
	}
	/**
	 * read a <code>Rect</code> object with a specific identifier.
	 * @param shell a <code>DbShell</code> object
	 * @param task_id the identifier of a specific task
	 * @param program_id the identifier of a specific <code>Program</code> object
	 * @param rect_id the identifier of a specific rectangle
	 * @return a <code>Rect</code> object
	 */
	public Rect read(
			DbShell shell,
			int task_id,
			int program_id,
			int rect_id) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(program_id == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		if(rect_id == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		// Same column list as readAll, so RectMapper gets the same row shape from both.
		final String query = new StringBuilder()
				.append("SELECT ")
				.append("CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, ")
				.append("NAME, DESCP, LAYER, TYPE, POS_X, POS_Y, ")
				.append("WIDTH, HEIGHT, DETAIL FROM ")
				.append(this.getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID ")
				.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID AND RECT_ID=:RECT_ID")
				.toString();
		final Map<String, Object> parameters = new HashMap<> ();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		return shell.queryForObject(
				query,
				parameters,
				new RectMapper());
	}
	/**
	 * read all <code>Rect</code> object within a specific program.
	 * @param shell a <code>DbShell</code> object
	 * @param task_id the identifier of a specific task
	 * @param program_id the identifier of a specific <code>Program</code> object
	 * @return a list of <code>Rect</code> objects ordered by layer
	 */
	public List<Rect> readAll(
			DbShell shell,
			int task_id,
			int program_id) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(program_id == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		// ORDER BY LAYER ASC returns the lowest layer first; rows that share a layer come back in
		// no fixed order.
		final String query = new StringBuilder()
				.append("SELECT ")
				.append("CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, ")
				.append("NAME, DESCP, LAYER, TYPE, POS_X, POS_Y, ")
				.append("WIDTH, HEIGHT, DETAIL FROM ")
				.append(this.getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID ")
				.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
				.append("ORDER BY LAYER ASC")
				.toString();
		final Map<String, Object> parameters = new HashMap<> ();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		return shell.query(
				query,
				parameters,
				new RectMapper());
	}
	/**
	 * read <code>Rect</code> objects using a caller-supplied query.
	 */
	public List<Rect> readAll(
			DbShell shell,
			String sql,
			Map<String, Object> parameters) {
		// The caller's SQL runs as given, with no customer scoping added. Each result row goes
		// through RectMapper, so it should select the same columns that read does, and every
		// placeholder it uses must be a key of parameters.
		return shell.query(
				sql,
				parameters,
				new RectMapper());
	}
	/**
	 * add a new <code>Rect</code> object into the table.
	 * @param shell a <code>DbShell</code> object
	 * @param rect a <code>Rect</code> object
	 * @return the number of rows
	 */
	public int add(DbShell shell, Rect rect) {
		if(rect.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(rect.getProgramId() == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		if(rect.getRectId() == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		// The name must be non-blank, while the description may be empty but not null.
		if(StringUtils.isBlank(rect.getRectName())) {
			throw new IllegalArgumentException("rect name cannot null!");
		}
		if(rect.getDescription() == null) {
			throw new IllegalArgumentException("rect description cannot null!");
		}
		// Placeholder names must match the keys put into parameters below, so renaming a column
		// means changing both places.
		final String insert = new StringBuilder()
				.append("INSERT INTO ").append(this.getTableName())
				.append("(CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, NAME, DESCP, ")
				.append("LAYER, TYPE, POS_X, POS_Y, WIDTH, HEIGHT, DETAIL) ")
				.append("VALUES(")
				.append(":CSTM_ID, :TASK_ID, :PRGM_ID, :RECT_ID, :NAME, :DESCP, ")
				.append(":LAYER, :TYPE, :POS_X, :POS_Y, :WIDTH, :HEIGHT, :DETAIL")
				.append(")")
				.toString();
		final Map<String, Object> parameters = new HashMap<> ();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", rect.getTaskId());
		parameters.put("PRGM_ID", rect.getProgramId());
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
		return shell.insert(
				insert,
				parameters);
	}
	/**
	 * Overwrites every non-key column of the one rectangle found by customer, task, program and
	 * rect id; the key columns themselves are never changed. If no row has that key, nothing is
	 * written. The same non-blank name and non-null description rules as add apply.
	 */
	public int modify(DbShell shell, Rect rect) {
		if(rect.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(rect.getProgramId() == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		if(rect.getRectId() == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		if(StringUtils.isBlank(rect.getRectName())) {
			throw new IllegalArgumentException("rect name cannot null!");
		}
		if(rect.getDescription() == null) {
			throw new IllegalArgumentException("rect description cannot null!");
		}
		final String update = new StringBuilder()
				.append("UPDATE ").append(this.getTableName()).append(" SET  ")
				.append("NAME = :NAME,")
				.append("DESCP = :DESCP,")
				.append("LAYER = :LAYER, ")
				.append("TYPE = :TYPE, ")
				.append("POS_X = :POS_X, ")
				.append("POS_Y = :POS_Y, ")
				.append("WIDTH = :WIDTH, ")
				.append("HEIGHT = :HEIGHT, ")
				.append("DETAIL = :DETAIL ")
				.append("WHERE CSTM_ID=:CSTM_ID ")
				.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID AND RECT_ID=:RECT_ID")
				.toString();
		final Map<String, Object> parameters = new HashMap<> ();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", rect.getTaskId());
		parameters.put("PRGM_ID", rect.getProgramId());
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
		return shell.update(
				update,
				parameters);
	}
	/**
	 * remove a specific rectangle from the table.
	 * @param shell a <code>DbShell</code> object
	 * @param task_id the identifier of a specific task
	 * @param program_id the identifier of a specific program
	 * @param rect_id the identifier of a specific rectangle
	 * @return the number of rows effected
	 */
	public int remove(
			DbShell shell,
			int task_id,
			int program_id,
			int rect_id) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(program_id == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		if(rect_id == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		// Deletes only the row with this full key. Other rectangles keep their layers, so any gap
		// left in the layer numbers stays as it is.
		final String delete = new StringBuilder()
				.append("DELETE FROM ").append(this.getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID ")
				.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID AND RECT_ID=:RECT_ID")
				.toString();
		final Map<String, Object> parameters = new HashMap<> ();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		return shell.delete(delete, parameters);
	}
	/**
	 * obtain the highest layer serial number.
	 * @param shell a <code>DbShell</code> object
	 * @param task_id the identifier of a specific task
	 * @param program_id the identifier of a specific program
	 * @return the highest layer serial number
	 */
	public int getMaxLayer(
			DbShell shell,
			int task_id,
			int program_id) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(program_id == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		final String query = new StringBuilder()
				.append("SELECT MAX(LAYER) AS MAX_LAYER FROM ").append(this.getTableName()).append(" ")
				.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID")
				.toString();
		final Map<String, Object> parameters = new HashMap<> ();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		// MAX over no matching rows yields SQL NULL. The catch turns an empty result into 0, so a
		// program with no rectangles reports 0.
		int max_layer;
		try {
			max_layer = shell.getConnection().queryForInt(query, parameters);
		} catch(EmptyResultDataAccessException exp) {
			max_layer = 0;
		}
		// Negative maxima are clamped, so the result is never below 0. For example, layers -3 and
		// -1 give 0, and layers 2 and 7 give 7.
		return ((max_layer >= 0) ? max_layer : 0);
	}
	/**
	 * adjust layers of rectangles within a specific range of one program.
	 * @param shell a <code>DbShell</code> object
	 * @param task_id the identifier of a specific task
	 * @param program_id the identifier of a specific program
	 * @param low the lowest <code>Layer</code> number to be included
	 * @param high the highest <code>Layer</code> number to be included
	 * @param range the scale of offset
	 * @return number of rows effected, that is, the total number of adjusted <code>Rect</code> objects
	 */
	public int adjustLayer(
			DbShell shell,
			int task_id,
			int program_id,
			int low, int high, int range) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(program_id == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		// A zero offset would change nothing, so the update is skipped and 0 rows are reported.
		if(range == 0) {
			return 0;
		}
		// Both bounds are inclusive, and only rows inside them move; rows outside keep their
		// layer. For example, low 4, high 6 and range -1 turn layers 4, 5 and 6 into 3, 4 and 5.
		// If low is above high, no row matches.
		final String update = new StringBuilder()
				.append("UPDATE ")
				.append(this.getTableName())
				.append(" SET ")
				.append("LAYER=LAYER+:RANGE ")
				.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
				.append("AND (:LOW_LAYER<=LAYER AND LAYER<=:HIGH_LAYER)")
				.toString();
		final Map<String, Object> parameters = new HashMap<> ();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("LOW_LAYER", low);
		parameters.put("HIGH_LAYER", high);
		parameters.put("RANGE", range);
		return shell.update(update, parameters);
	}
	@Override
	public int copyTask(
			DbShell shell,
			int src_task_id,
			int dest_task_id) {
		if(src_task_id == 0) {
			throw new IllegalArgumentException("invalid source task id!");
		}
		if(dest_task_id == 0) {
			throw new IllegalArgumentException("invalid destination task id!");
		}
		// Copies every rectangle of the source task across all its programs. Only TASK_ID is
		// replaced; program ids, rect ids, names and layers are kept. Source and destination share
		// the customer id of the shell.
		final String insert = new StringBuilder()
				.append("INSERT INTO ").append(this.getTableName()).append("(CSTM_ID, TASK_ID, ")
				.append("PRGM_ID, RECT_ID, NAME, DESCP, ")
				.append("LAYER, TYPE, POS_X, POS_Y, WIDTH, HEIGHT, DETAIL) ")
				.append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
				.append("PRGM_ID, RECT_ID, NAME, DESCP, ")
				.append("LAYER, TYPE, POS_X, POS_Y, WIDTH, HEIGHT, DETAIL ")
				.append("FROM ").append(this.getTableName()).append(" ")
				.append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID")
				.toString();
		final Map<String, Object> parameters = new HashMap<> ();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("SRC_TASK_ID", src_task_id);
		parameters.put("DEST_TASK_ID", dest_task_id);
		return shell.insert(insert, parameters);
	}
	@Override
	public int copyProgram(
			DbShell shell,
			int src_task_id,
			int src_program_id,
			int dest_task_id,
			int dest_program_id) {
		if(src_task_id == 0) {
			throw new IllegalArgumentException("invalid source task id!");
		}
		if(src_program_id == 0) {
			throw new IllegalArgumentException("invalid source program id!");
		}
		if(dest_task_id == 0) {
			throw new IllegalArgumentException("invalid destination task id!");
		}
		if(dest_program_id == 0) {
			throw new IllegalArgumentException("invalid destination program id!");
		}
		// Both TASK_ID and PRGM_ID are replaced, while rect ids, names and layers are kept, so the
		// destination program gets the same rect ids and stacking order as the source.
		final String insert = new StringBuilder()
				.append("INSERT INTO ").append(this.getTableName()).append("(CSTM_ID, TASK_ID, ")
				.append("PRGM_ID, RECT_ID, NAME, DESCP, ")
				.append("LAYER, TYPE, POS_X, POS_Y, WIDTH, HEIGHT, DETAIL) ")
				.append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
				.append(":DEST_PRGM_ID AS PRGM_ID, RECT_ID, NAME, DESCP, ")
				.append("LAYER, TYPE, POS_X, POS_Y, WIDTH, HEIGHT, DETAIL ")
				.append("FROM ").append(this.getTableName()).append(" ")
				.append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID ")
				.append("AND PRGM_ID = :SRC_PRGM_ID")
				.toString();
		final Map<String, Object> parameters = new HashMap<> ();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("SRC_TASK_ID", src_task_id);
		parameters.put("SRC_PRGM_ID", src_program_id);
		parameters.put("DEST_TASK_ID", dest_task_id);
		parameters.put("DEST_PRGM_ID", dest_program_id);
		return shell.insert(insert, parameters);
	}
}

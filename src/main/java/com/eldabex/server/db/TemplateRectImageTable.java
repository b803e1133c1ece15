/*
 * Stores and fetches the images placed in a template's rects, one row per customer, template, rect
 * and image key, always scoped to the customer id taken from the DbShell. Most methods reject zero
 * ids, build a named-parameter SQL string with a parameter map, and pass both to the shell's
 * query, insert, update or delete call. Reads join each row to a file name from tb_file or
 * tb_system_file, chosen by the file id, and TemplateRectImageMapper turns rows into model
 * objects. SEQ orders images inside a rect, and getMaxSequence and adjustSequence let callers
 * append entries or shift them.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.SystemTemplateRectImage;
import com.eldabex.server.model.TemplateRectImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;

public class TemplateRectImageTable extends CustomerElementTable {
	/**
	 * Returns the same name as TABLE_NAME; the static methods use the constant instead, so both
	 * strings must change together.
	 */
	@Override
	protected String getTableName() {
		return "tb_template_rect_image";
	}

	private static final String TABLE_NAME = "tb_template_rect_image";

	protected TemplateRectImageTable() {
	}

	/**
	 * Zero ids are refused with IllegalArgumentException before any query runs, while negative ids
	 * pass through. LIMIT 0, 1 stops at the first matching row, so the check never reads more than
	 * one row.
	 */
	public static boolean exist(DbShell shell, int temp_id, int rect_id, int image_id) {
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		if (rect_id == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		if (image_id == 0) {
			throw new IllegalArgumentException("invalid image id!");
		}
		String query = "SELECT 1 FROM " + TABLE_NAME
				+ " WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID "
				+ " AND RECT_ID=:RECT_ID AND IMAGE_ID=:IMAGE_ID LIMIT 0, 1";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("IMAGE_ID", image_id);
		return shell.queryExist(query, parameters);
	}

	/**
	 * Looks up one image by its full key. The first branch joins tb_file on the same customer id,
	 * with no bound on FILE_ID; the second joins tb_system_file, which is not filtered by customer
	 * here, for file ids below 0x7FFFFFFF. UNION merges the two branches and drops identical rows.
	 */
	public static TemplateRectImage read(DbShell shell, int temp_id, int rect_id, int image_id) {
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		if (rect_id == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		if (image_id == 0) {
			throw new IllegalArgumentException("invalid image id!");
		}
		String query = "SELECT TMPLT_ID, RECT_ID, IMAGE_ID, SEQ, t.FILE_ID AS FILE_ID, "
				+ "f.NAME AS FILE_NAME, PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE FROM " + TABLE_NAME + " AS t, "
				+ "tb_file AS f WHERE t.CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID"
				+ " AND RECT_ID=:RECT_ID AND IMAGE_ID=:IMAGE_ID AND f.CSTM_ID=:CSTM_ID AND f.FILE_ID=t.FILE_ID"
				+ " UNION "
				+ "SELECT TMPLT_ID, RECT_ID, IMAGE_ID, SEQ, t.FILE_ID AS FILE_ID, "
				+ "f.NAME AS FILE_NAME, PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE FROM " + TABLE_NAME + " AS t, "
				+ "tb_system_file AS f WHERE t.CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID"
				+ " AND RECT_ID=:RECT_ID AND IMAGE_ID=:IMAGE_ID AND t.FILE_ID < 0x7FFFFFFF AND f.FILE_ID=t.FILE_ID";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("IMAGE_ID", image_id);
		return shell.queryForObject(query, parameters, new TemplateRectImageMapper());
	}

	/**
	 * Returns every image of one rect sorted by SEQ; the outer SELECT wraps the UNION so the ORDER
	 * BY sorts both branches together. A FILE_ID of exactly 0x7FFFFFFF matches neither branch, so
	 * such a row does not appear in the list.
	 */
	public static List<TemplateRectImage> readAll(DbShell shell, int temp_id, int rect_id) {
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		if (rect_id == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		// customer files have ids above 0x7FFFFFFF, system files below
		String query = "SELECT * FROM ("
				+ "SELECT TMPLT_ID, RECT_ID, IMAGE_ID, SEQ, t.FILE_ID AS FILE_ID, "
				+ "f.NAME AS FILE_NAME, PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE FROM " + TABLE_NAME + " AS t, "
				+ "tb_file AS f WHERE t.CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID"
				+ " AND RECT_ID=:RECT_ID AND f.CSTM_ID=:CSTM_ID AND t.FILE_ID > 0x7FFFFFFF AND f.FILE_ID=t.FILE_ID "
				+ " UNION "
				+ "SELECT TMPLT_ID, RECT_ID, IMAGE_ID, SEQ, t.FILE_ID AS FILE_ID, "
				+ "f.NAME AS FILE_NAME, PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE FROM " + TABLE_NAME + " AS t, "
				+ "tb_system_file AS f WHERE t.CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID"
				+ " AND RECT_ID=:RECT_ID AND t.FILE_ID < 0x7FFFFFFF AND f.FILE_ID=t.FILE_ID "
				+ " ) AS tb ORDER BY SEQ ASC";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("RECT_ID", rect_id);
		return shell.query(query, parameters, new TemplateRectImageMapper());
	}

	/**
	 * Reads the system image table instead of the customer one: there is no CSTM_ID filter, names
	 * come only from tb_system_file, and rows go through SystemTemplateRectImageMapper.
	 */
	public static List<SystemTemplateRectImage> readAllSystem(DbShell shell, int temp_id, int rect_id) {
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		if (rect_id == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		String query = "SELECT TMPLT_ID, RECT_ID, IMAGE_ID, SEQ, t.FILE_ID AS FILE_ID, "
				+ "f.NAME AS FILE_NAME, PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE FROM "
				+ "tb_system_template_rect_image AS t, tb_system_file"
				+ " AS f WHERE TMPLT_ID=:TMPLT_ID" + " AND RECT_ID=:RECT_ID AND f.FILE_ID=t.FILE_ID ORDER BY SEQ ASC";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("RECT_ID", rect_id);
		return shell.query(query, parameters, new SystemTemplateRectImageMapper());
	}

	/**
	 * Runs caller-supplied SQL unchanged through the same mapper as the fixed queries, so its
	 * select list should give the same column names, FILE_NAME included.
	 */
	public static List<TemplateRectImage> readAll(DbShell shell, String sql, Map<String, Object> parameters) {
		return shell.query(sql, parameters, new TemplateRectImageMapper());
	}

	/**
	 * The customer id comes from the shell, not from rect, so a row is always written under the
	 * current customer. A zero file id is refused along with the three zero key ids, and the
	 * result is whatever shell.insert returns.
	 */
	public static int add(DbShell shell, TemplateRectImage rect) {
		if (rect.getTempId() == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		if (rect.getRectId() == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		if (rect.getImageId() == 0) {
			throw new IllegalArgumentException("invalid image id!");
		}
		if (rect.getFileId() == 0) {
			throw new IllegalArgumentException("invalid file id!");
		}
		String insert = "INSERT INTO " + TABLE_NAME
				+ " (CSTM_ID, TMPLT_ID, RECT_ID, IMAGE_ID, SEQ, FILE_ID, PLAY_TIME, SWAP_STYLE, SWAP_TIME,"
				+ " SCALE_STYLE) VALUES(:CSTM_ID, :TMPLT_ID, :RECT_ID, :IMAGE_ID, :SEQ, :FILE_ID, :PLAY_TIME, :SWAP_STYLE, :SWAP_TIME,"
				+ " :SCALE_STYLE)";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", rect.getTempId());
		parameters.put("RECT_ID", rect.getRectId());
		parameters.put("IMAGE_ID", rect.getImageId());
		parameters.put("SEQ", rect.getSeq());
		parameters.put("FILE_ID", rect.getFileId());
		parameters.put("PLAY_TIME", rect.getPlayTime());
		parameters.put("SWAP_STYLE", rect.getSwapStyle());
		parameters.put("SWAP_TIME", rect.getSwapTime());
		parameters.put("SCALE_STYLE", rect.getScaleStyle());
		return shell.insert(insert, parameters);
	}

	/**
	 * Finds the row by customer, template, rect and image, then overwrites only SEQ, FILE_ID and
	 * the four playback fields; the key columns cannot be changed this way. When no row matches,
	 * nothing is written.
	 */
	public static int modify(DbShell shell, TemplateRectImage rect) {
		if (rect.getTempId() == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		if (rect.getRectId() == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		if (rect.getImageId() == 0) {
			throw new IllegalArgumentException("invalid image id!");
		}
		if (rect.getFileId() == 0) {
			throw new IllegalArgumentException("invalid file id!");
		}
		String update = "UPDATE " + TABLE_NAME
				+ " SET  SEQ = :SEQ," + "FILE_ID = :FILE_ID,"
				+ "PLAY_TIME = :PLAY_TIME, SWAP_STYLE = :SWAP_STYLE, SWAP_TIME = :SWAP_TIME, SCALE_STYLE = :SCALE_STYLE"
				+ " WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID AND RECT_ID=:RECT_ID AND IMAGE_ID=:IMAGE_ID";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", rect.getTempId());
		parameters.put("RECT_ID", rect.getRectId());
		parameters.put("IMAGE_ID", rect.getImageId());
		parameters.put("SEQ", rect.getSeq());
		parameters.put("FILE_ID", rect.getFileId());
		parameters.put("PLAY_TIME", rect.getPlayTime());
		parameters.put("SWAP_STYLE", rect.getSwapStyle());
		parameters.put("SWAP_TIME", rect.getSwapTime());
		parameters.put("SCALE_STYLE", rect.getScaleStyle());
		return shell.update(update, parameters);
	}

	/**
	 * Deletes one image by its full key; the removeAll overloads below widen the scope to one rect
	 * or to a whole template.
	 */
	public static int remove(DbShell shell, int temp_id, int rect_id, int image_id) {
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		if (rect_id == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		if (image_id == 0) {
			throw new IllegalArgumentException("invalid image id!");
		}
		String delete = "DELETE FROM " + TABLE_NAME
				+ " WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID AND RECT_ID=:RECT_ID AND IMAGE_ID=:IMAGE_ID";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("IMAGE_ID", image_id);
		return shell.delete(delete, parameters);
	}

	public static int removeAll(DbShell shell, int temp_id, int rect_id) {
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		if (rect_id == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		String delete = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID AND RECT_ID=:RECT_ID";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("RECT_ID", rect_id);
		return shell.delete(delete, parameters);
	}

	/**
	 * Deletes the images of every rect in one template for the current customer.
	 */
	public static int removeAll(DbShell shell, int temp_id) {
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		String delete = "DELETE FROM " + TABLE_NAME + " WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID ";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		return shell.delete(delete, parameters);
	}

	/**
	 * Returns the highest SEQ in a rect, or 0 when there is none. An
	 * EmptyResultDataAccessException is caught as 0, and negative values are clamped, so a rect
	 * holding SEQ -2 and -1 gives 0. With SEQ 1, 2 and 5 the result is 5, so a caller can place
	 * the next image at 6. This method queries through shell.getConnection() rather than the
	 * shell's own query calls.
	 */
	public static int getMaxSequence(DbShell shell, int temp_id, int rect_id) {
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		if (rect_id == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		String query = "SELECT MAX(SEQ) AS MAX_SEQ FROM " + TABLE_NAME
				+ " WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID AND RECT_ID=:RECT_ID ";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("RECT_ID", rect_id);
		int max_seq;
		try {
			max_seq = shell.getConnection().queryForInt(query, parameters);
		} catch (EmptyResultDataAccessException exp) {
			max_seq = 0;
		}
		return max_seq >= 0 ? max_seq : 0;
	}

	/**
	 * Adds range to the SEQ of every image in the rect whose SEQ lies in [low, high], both ends
	 * included. With low 3, high 5 and range 1, sequences 3, 4 and 5 become 4, 5 and 6, leaving 3
	 * free for an insert; range -1 on the same span gives 2, 3 and 4. A range of zero returns 0
	 * without touching the database, and if low is above high no row matches.
	 */
	public static int adjustSequence(DbShell shell, int temp_id, int rect_id, int low, int high, int range) {
		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}
		if (rect_id == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		if (range == 0) {
			return 0;
		}
		String update = "UPDATE " + TABLE_NAME
				+ " SET SEQ=SEQ+:RANGE WHERE CSTM_ID=:CSTM_ID AND TMPLT_ID=:TMPLT_ID "
				+ "  AND RECT_ID=:RECT_ID AND (:LOW_SEQ<=SEQ AND SEQ<=:HIGH_SEQ)";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TMPLT_ID", temp_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("LOW_SEQ", low);
		parameters.put("HIGH_SEQ", high);
		parameters.put("RANGE", range);
		return shell.update(update, parameters);
	}
}

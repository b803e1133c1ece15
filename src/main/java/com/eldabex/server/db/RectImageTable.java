/*
 * Holds the SQL for a rect-image table whose name each subclass supplies through getTableName,
 * covering lookup, insert, update, delete, sequence shifting and copying rows between tasks or
 * programs. Every statement is built as a string around that table name, filled from a
 * named-parameter map and handed to a DbShell. The DbShell also supplies the CSTM_ID that limits
 * every query and write to one customer. Rows are keyed by task, program, rect and image ids, and
 * a zero in any required id raises IllegalArgumentException before any SQL is built. Reads join a
 * file table to get the file name and map each row through RectImageMapper.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.RectImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Abstract so that only the table name varies between subclasses; each method works unchanged on
 * any table that has the CSTM_ID, key and setting columns named in the SQL below.
 */
public abstract class RectImageTable extends RectElementTable
{
	protected RectImageTable()
	{
		
	}
	
	/**
	 * The returned name is concatenated into every statement, not bound as a parameter.
	 */
	@Override
	abstract protected String getTableName();
	
	/**
	 * Reports whether the row with these four ids exists for the shell's customer. Only zero is
	 * rejected, so negative ids pass the checks and match only rows that really carry them.
	 */
	public boolean exist( final DbShell shell, final int task_id, final int program_id, final int rect_id, final int image_id )
	{
		if( task_id == 0 )
			throw new IllegalArgumentException("invalid task id!");
		if( program_id == 0 )
			throw new IllegalArgumentException("invalid program id!");
		if( rect_id == 0 )
			throw new IllegalArgumentException("invalid rect id!");
		if( image_id == 0 )
			throw new IllegalArgumentException("invalid image id!");
		
		// LIMIT 0, 1 is MySQL's offset-and-count form, so at most one row holding the constant 1
		// comes back, however many rows match.
		String query =
			new StringBuilder("SELECT 1 FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID AND IMAGE_ID=:IMAGE_ID ")
			.append("LIMIT 0, 1")
			.toString();
		
		// Each key must match one :NAME placeholder in the query text.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("IMAGE_ID", image_id);
		
		return shell.queryExist(query, parameters);
	}
	
	/**
	 * Reads one image entry together with its file name by joining tb_file on FILE_ID, with both
	 * tables filtered to the same customer. If the entry's file is not in tb_file for this
	 * customer, the join yields no row, and shell.queryForObject decides what happens then.
	 */
	public RectImage read( final DbShell shell, final int task_id, final int program_id, final int rect_id, final int image_id )
	{
		if( task_id == 0 )
			throw new IllegalArgumentException("invalid task id!");
		if( program_id == 0 )
			throw new IllegalArgumentException("invalid program id!");
		if( rect_id == 0 )
			throw new IllegalArgumentException("invalid rect id!");
		if( image_id == 0 )
			throw new IllegalArgumentException("invalid image id!");
		
		String query =
			new StringBuilder("SELECT TASK_ID, PRGM_ID, RECT_ID, IMAGE_ID, SEQ, t.FILE_ID AS FILE_ID, f.NAME AS FILE_NAME, ")
			.append("PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE FROM ").append(getTableName()).append(" AS t, tb_file AS f ")
			.append("WHERE t.CSTM_ID=:CSTM_ID ")
			.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID AND IMAGE_ID=:IMAGE_ID ")
			.append("AND f.CSTM_ID=:CSTM_ID AND f.FILE_ID=t.FILE_ID")
			.toString();
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("IMAGE_ID", image_id);
		
		return shell.queryForObject(query, parameters, new RectImageMapper());
	}
	
	/**
	 * Same lookup as read, but the file name comes from tb_system_file, which is matched on
	 * FILE_ID alone with no customer filter on the file side.
	 */
	public RectImage readSystem( final DbShell shell, final int task_id, final int program_id, final int rect_id, final int image_id )
	{
		if( task_id == 0 )
			throw new IllegalArgumentException("invalid task id!");
		if( program_id == 0 )
			throw new IllegalArgumentException("invalid program id!");
		if( rect_id == 0 )
			throw new IllegalArgumentException("invalid rect id!");
		if( image_id == 0 )
			throw new IllegalArgumentException("invalid image id!");
		
		String query =
			new StringBuilder("SELECT TASK_ID, PRGM_ID, RECT_ID, IMAGE_ID, SEQ, t.FILE_ID AS FILE_ID, f.NAME AS FILE_NAME, ")
			.append("PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE FROM ").append(getTableName()).append(" AS t, tb_system_file AS f ")
			.append("WHERE t.CSTM_ID=:CSTM_ID ")
			.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID AND IMAGE_ID=:IMAGE_ID ")
			.append(" AND f.FILE_ID=t.FILE_ID")
			.toString();
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("IMAGE_ID", image_id);
		
		return shell.queryForObject(query, parameters, new RectImageMapper());
	}
	
	/**
	 * Lists one rect's images in SEQ order, taking file names from two tables. Rows whose FILE_ID
	 * is above 0x7FFFFFFF, the largest signed 32-bit value, join tb_file, and rows below it join
	 * tb_system_file. For example, FILE_ID 0x80000005 is looked up in tb_file and FILE_ID 12 in
	 * tb_system_file. A FILE_ID equal to 0x7FFFFFFF meets neither condition and is not listed.
	 */
	public List<RectImage> readAll( final DbShell shell, final int task_id, final int program_id, final int rect_id )
	{
		if( task_id == 0 )
			throw new IllegalArgumentException("invalid task id!");
		if( program_id == 0 )
			throw new IllegalArgumentException("invalid program id!");
		if( rect_id == 0 )
			throw new IllegalArgumentException("invalid rect id!");
		
		// UNION also drops rows that are identical across both branches. Wrapping the union in an
		// outer SELECT makes ORDER BY sort the combined set rather than a single branch.
		String query =
			new StringBuilder("SELECT * FROM (")
			.append("SELECT TASK_ID, PRGM_ID, RECT_ID, IMAGE_ID, SEQ, t.FILE_ID AS FILE_ID, f.NAME AS FILE_NAME, ")
			.append("PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE FROM ").append(getTableName()).append(" AS t, tb_file AS f ")
			.append("WHERE t.CSTM_ID=:CSTM_ID ")
			.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID ")
			.append("AND f.CSTM_ID=:CSTM_ID AND t.FILE_ID > 0x7FFFFFFF AND f.FILE_ID=t.FILE_ID ")
			.append("UNION ")
			.append("SELECT TASK_ID, PRGM_ID, RECT_ID, IMAGE_ID, SEQ, ")
			.append("t.FILE_ID AS FILE_ID, f.NAME AS FILE_NAME, PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE ")
			.append("FROM ").append(getTableName()).append(" AS t, tb_system_file AS f ")
			.append("WHERE t.CSTM_ID=:CSTM_ID ").append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID ")
			.append(" AND t.FILE_ID < 0x7FFFFFFF AND f.FILE_ID=t.FILE_ID ")
			.append(") AS tb ")
			.append("ORDER BY SEQ ASC")
			.toString();
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		
		return shell.query(query, parameters, new RectImageMapper());
	}
	
	/**
	 * Runs SQL supplied by the caller through RectImageMapper. The statement must therefore return
	 * all eleven columns the mapper reads, with the file name aliased as FILE_NAME. No customer
	 * filter is added here.
	 */
	public List<RectImage> readAll( final DbShell shell, final String sql, final Map<String, Object> parameters )
	{
		return shell.query(sql, parameters, new RectImageMapper());
	}
	
	/**
	 * Inserts one entry under the shell's customer. A file id is required in addition to the four
	 * key ids, while SEQ and the play, swap and scale settings are stored as given, even when they
	 * are zero.
	 */
	public int add( final DbShell shell, final RectImage rect )
	{
		if( rect.getTaskId() == 0 )
			throw new IllegalArgumentException("invalid task id!");
		if( rect.getProgramId() == 0 )
			throw new IllegalArgumentException("invalid program id!");
		if( rect.getRectId() == 0 )
			throw new IllegalArgumentException("invalid rect id!");
		if( rect.getImageId() == 0 )
			throw new IllegalArgumentException("invalid image id!");
		if( rect.getFileId() == 0 )
			throw new IllegalArgumentException("invalid file id!");
		
		String insert =
			new StringBuilder("INSERT INTO ").append(getTableName())
			.append("(CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, IMAGE_ID, SEQ, ")
			.append("FILE_ID, PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE) ")
			.append("VALUES(:CSTM_ID, :TASK_ID, :PRGM_ID, :RECT_ID, :IMAGE_ID, :SEQ, ")
			.append(":FILE_ID, :PLAY_TIME, :SWAP_STYLE, :SWAP_TIME, :SCALE_STYLE)")
			.toString();
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", rect.getTaskId());
		parameters.put("PRGM_ID", rect.getProgramId());
		parameters.put("RECT_ID", rect.getRectId());
		parameters.put("IMAGE_ID", rect.getImageId());
		parameters.put("SEQ", rect.getSequenceNum());
		parameters.put("FILE_ID", rect.getFileId());
		parameters.put("PLAY_TIME", rect.getPlayTime());
		parameters.put("SWAP_STYLE", rect.getSwapStyle());
		parameters.put("SWAP_TIME", rect.getSwapTime());
		parameters.put("SCALE_STYLE", rect.getScaleStyle());
		
		return shell.insert(insert, parameters);
	}

	/**
	 * Updates SEQ, FILE_ID and the four timing and style columns of the row matched by the
	 * customer and the rect's four key ids. The key columns cannot be changed this way, and a key
	 * that matches no row updates nothing.
	 */
	public int modify( final DbShell shell, final RectImage rect )
	{
		if( rect.getTaskId() == 0 )
			throw new IllegalArgumentException("invalid task id!");
		if( rect.getProgramId() == 0 )
			throw new IllegalArgumentException("invalid program id!");
		if( rect.getRectId() == 0 )
			throw new IllegalArgumentException("invalid rect id!");
		if( rect.getImageId() == 0 )
			throw new IllegalArgumentException("invalid image id!");
		if( rect.getFileId() == 0 )
			throw new IllegalArgumentException("invalid file id!");
		
		String update =
			new StringBuilder("UPDATE ").append(getTableName()).append(" SET  ")
			.append("SEQ = :SEQ,")
			.append("FILE_ID = :FILE_ID,")
			.append("PLAY_TIME = :PLAY_TIME, ")
			.append("SWAP_STYLE = :SWAP_STYLE, ")
			.append("SWAP_TIME = :SWAP_TIME, ")
			.append("SCALE_STYLE = :SCALE_STYLE ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID AND IMAGE_ID=:IMAGE_ID")
			.toString();
				
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", rect.getTaskId());
		parameters.put("PRGM_ID", rect.getProgramId());
		parameters.put("RECT_ID", rect.getRectId());
		parameters.put("IMAGE_ID", rect.getImageId());
		parameters.put("SEQ", rect.getSequenceNum());
		parameters.put("FILE_ID", rect.getFileId());
		parameters.put("PLAY_TIME", rect.getPlayTime());
		parameters.put("SWAP_STYLE", rect.getSwapStyle());
		parameters.put("SWAP_TIME", rect.getSwapTime());
		parameters.put("SCALE_STYLE", rect.getScaleStyle());
		
		return shell.update(update, parameters);
	}

	/**
	 * Deletes the entry named by the four ids within the shell's customer and returns whatever
	 * shell.delete reports.
	 */
	public int remove( final DbShell shell, final int task_id, final int program_id, final int rect_id, final int image_id )
	{
		if( task_id == 0 )
			throw new IllegalArgumentException("invalid task id!");
		if( program_id == 0 )
			throw new IllegalArgumentException("invalid program id!");
		if( rect_id == 0 )
			throw new IllegalArgumentException("invalid rect id!");
		if( image_id == 0 )
			throw new IllegalArgumentException("invalid image id!");
		
		String delete =
			new StringBuilder("DELETE FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID ")
			.append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID AND IMAGE_ID=:IMAGE_ID")
			.toString();
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("IMAGE_ID", image_id);
		
		return shell.delete(delete, parameters);
	}

	/**
	 * Returns the highest SEQ among one rect's images, never less than 0.
	 */
	public int getMaxSequence( final DbShell shell, final int task_id, final int program_id, final int rect_id )
	{
		if( task_id == 0 )
			throw new IllegalArgumentException("invalid task id!");
		if( program_id == 0 )
			throw new IllegalArgumentException("invalid program id!");
		if( rect_id == 0 )
			throw new IllegalArgumentException("invalid rect id!");
		
		String query =
			new StringBuilder("SELECT MAX(SEQ) AS MAX_SEQ FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
			.append("AND RECT_ID=:RECT_ID ")
			.toString();
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);

		int max_seq;
		try
		{
			// An EmptyResultDataAccessException is treated as a rect with no entries, so the
			// result falls back to 0.
			max_seq = shell.getConnection().queryForInt(query, parameters);
		}
		catch
		(final EmptyResultDataAccessException exp)
		{
			max_seq = 0;
		}
		// Negative maxima are clamped, so a MAX_SEQ of -4 is returned as 0.
		return( max_seq >=0 ? max_seq : 0 );
	}
	
	/**
	 * Adds range to SEQ for every image of the rect whose SEQ lies in the inclusive window from
	 * low to high. For example, low=3, high=5, range=1 turns SEQ 3,4,5 into 4,5,6 and leaves 3
	 * free, while range=-1 over 4..6 moves those entries down by one. If low is greater than high,
	 * no row matches.
	 */
	public int adjustSequence( DbShell shell, int task_id, int program_id, int rect_id, int low, int high, int range )
	{
		if( task_id == 0 )
			throw new IllegalArgumentException("invalid task id!");
		if( program_id == 0 )
			throw new IllegalArgumentException("invalid program id!");
		if( rect_id == 0 )
			throw new IllegalArgumentException("invalid rect id!");
		// A zero shift would change nothing, so no statement is sent and 0 is returned.
		if( range == 0 )
			return 0;
		
		String update =
			new StringBuilder("UPDATE ").append(getTableName()).append(" SET ")
			.append("SEQ=SEQ+:RANGE ")
			.append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ")
			.append("AND PRGM_ID=:PRGM_ID AND RECT_ID=:RECT_ID ")
			.append("AND (:LOW_SEQ<=SEQ AND SEQ<=:HIGH_SEQ)")
			.toString();
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("TASK_ID", task_id);
		parameters.put("PRGM_ID", program_id);
		parameters.put("RECT_ID", rect_id);
		parameters.put("LOW_SEQ", low);
		parameters.put("HIGH_SEQ", high);
		parameters.put("RANGE", range);
		
		return shell.update(update, parameters);
	}
	
	/**
	 * Copies every image entry of the source task into the destination task with a single INSERT
	 * ... SELECT. Program, rect and image ids, SEQ, file and settings are kept as they are, and
	 * only TASK_ID is replaced. Only rows of the shell's customer are copied, and the destination
	 * task is not cleared first.
	 */
	@Override
	public int copyTask( DbShell shell, int src_task_id, int dest_task_id )
	{
		if( src_task_id == 0 )
			throw new IllegalArgumentException("invalid source task id!");
		if( dest_task_id == 0 )
			throw new IllegalArgumentException("invalid destination task id!");
		
		String insert =
			new StringBuilder("INSERT INTO ").append(getTableName())
			.append("(CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, IMAGE_ID, SEQ, ")
			.append("FILE_ID, PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE) ")
			.append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
			.append("PRGM_ID, RECT_ID, IMAGE_ID, SEQ, ")
			.append("FILE_ID, PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE ")
			.append("FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID")
			.toString();
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("SRC_TASK_ID", src_task_id);
		parameters.put("DEST_TASK_ID", dest_task_id);
		
		return shell.insert(insert, parameters);
	}

	/**
	 * Same copy as copyTask, narrowed to one source program and replacing both TASK_ID and
	 * PRGM_ID. This lets a program's images be copied into another task or under a new program id
	 * within the same task.
	 */
	@Override
	public int copyProgram( DbShell shell, int src_task_id, int src_program_id, int dest_task_id, int dest_program_id )
	{
		if( src_task_id == 0 )
			throw new IllegalArgumentException("invalid source task id!");
		if( src_program_id == 0 )
			throw new IllegalArgumentException("invalid source program id!");
		if( dest_task_id == 0 )
			throw new IllegalArgumentException("invalid destination task id!");
		if( dest_program_id == 0 )
			throw new IllegalArgumentException("invalid destination program id!");
		
		String insert =
			new StringBuilder("INSERT INTO ").append(getTableName())
			.append("(CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, IMAGE_ID, SEQ, ")
			.append("FILE_ID, PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE) ")
			.append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
			.append(":DEST_PRGM_ID AS PRGM_ID, RECT_ID, IMAGE_ID, SEQ, ")
			.append("FILE_ID, PLAY_TIME, SWAP_STYLE, SWAP_TIME, SCALE_STYLE ")
			.append("FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID ")
			.append("AND PRGM_ID = :SRC_PRGM_ID")
			.toString();
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", shell.getCstmId());
		parameters.put("SRC_TASK_ID", src_task_id);
		parameters.put("SRC_PRGM_ID", src_program_id);
		parameters.put("DEST_TASK_ID", dest_task_id);
		parameters.put("DEST_PRGM_ID", dest_program_id);
		
		return shell.insert(insert, parameters);
	}
}

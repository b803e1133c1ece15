/*
 * Stores and maintains an ordered list of videos for each rectangle inside a program inside a
 * task, scoped to one customer. Every statement binds CSTM_ID from shell.getCstmId() rather than
 * from the caller, so each read, insert, update, delete and copy touches only that customer's
 * rows. The concrete subclass supplies the table name through getTableName(), and that name is
 * concatenated into each SQL string while all ids travel as named parameters. The reads join
 * tb_file to return the file name next to the file id. SEQ carries the order: readAll sorts by it,
 * add and modify store it as given, getMaxSequence reads its highest value and adjustSequence
 * shifts a span of it.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.RectVideo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Abstract because the table name is left to subclasses; the column layout (CSTM_ID, TASK_ID,
 * PRGM_ID, RECT_ID, VIDEO_ID, SEQ, FILE_ID) is fixed by the SQL below, so any table a subclass
 * names must have these columns.
 */
public abstract class RectVideoTable extends RectElementTable
{
    //------------------------C O N S T R U C T O R S------------------------------------
    protected RectVideoTable() { }

    //------------------P R O P E R T Y   C A L L B A C K S-----------------------------
    @Override
    protected abstract String getTableName();


    //--------------------------P U B L I C   M E T H O D S-----------------------------
    public boolean exist(final DbShell shell, final int task_id, final int program_id,
                                                final int rect_id, final int video_id)
    {
        // Zero is rejected for every key id before any SQL is built; only zero is checked, so
        // negative ids pass through.
        if(0 == task_id)
            throw new IllegalArgumentException( "invalid task id!" );
        if(0 == program_id)
            throw new IllegalArgumentException( "invalid program id!" );
        if(0 == rect_id)
            throw new IllegalArgumentException( "invalid rect id!" );
        if(0 == video_id)
            throw new IllegalArgumentException( "invalid video id!" );

        // Selecting the constant 1 with LIMIT 0, 1 stops at the first match, because only the
        // presence of a row matters here.
        final String query = new StringBuilder("SELECT 1 FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                .append("AND RECT_ID=:RECT_ID AND VIDEO_ID=:VIDEO_ID ")
                .append("LIMIT 0, 1").toString();

        final Map<String, Object> parameters = new HashMap<String, Object>();
        // The customer comes from the shell, so a caller cannot ask about another customer's rows.
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("RECT_ID", rect_id);
        parameters.put("VIDEO_ID", video_id);

        return shell.queryExist(query, parameters);
    }

    public RectVideo read(final DbShell shell, final int task_id, final int program_id,
                                                final int rect_id, final int video_id)
    {
        if(0 == task_id)
            throw new IllegalArgumentException( "invalid task id!" );
        if(0 == program_id)
            throw new IllegalArgumentException( "invalid program id!" );
        if(0 == rect_id)
            throw new IllegalArgumentException( "invalid rect id!" );
        if(0 == video_id)
            throw new IllegalArgumentException( "invalid video id!" );

        //这里返回文件的id和文件名
        final String query = new StringBuilder("SELECT TASK_ID, PRGM_ID, RECT_ID, VIDEO_ID, SEQ, t.FILE_ID AS FILE_ID, f.NAME AS FILE_NAME ")
                .append("FROM ").append(getTableName()).append(" AS t, ").append("tb_file").append(" AS f ")
                .append("WHERE t.CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                .append("AND RECT_ID=:RECT_ID AND VIDEO_ID=:VIDEO_ID ")
                .append("AND f.CSTM_ID=:CSTM_ID AND f.FILE_ID=t.FILE_ID").toString();

        // The query above binds CSTM_ID twice, restricting both the video table and tb_file to the
        // same customer; a row whose FILE_ID has no tb_file entry for that customer is dropped by
        // the join.
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("RECT_ID", rect_id);
        parameters.put("VIDEO_ID", video_id);

        // A new RectVideoMapper per call turns the joined row into a RectVideo; the outcome when
        // no row matches is left to DbShell.queryForObject.
        return shell.queryForObject(query, parameters, new RectVideoMapper());
    }

    /**
     * Returns all videos of one rectangle, without a video id filter, in the order given by SEQ.
     */
    public List<RectVideo> readAll(final DbShell shell, final int task_id, final int program_id,
                                                            final int rect_id)
    {
        if(0 == task_id)
            throw new IllegalArgumentException( "invalid task id!" );
        if(0 == program_id)
            throw new IllegalArgumentException( "invalid program id!" );
        if(0 == rect_id)
            throw new IllegalArgumentException( "invalid rect id!" );

        // ORDER BY SEQ ASC sets the list order; rows that share a SEQ value come back in no
        // defined order relative to each other.
        final String query = new StringBuilder("SELECT TASK_ID, PRGM_ID, RECT_ID, VIDEO_ID, SEQ, t.FILE_ID AS FILE_ID, f.NAME AS FILE_NAME ")
                .append("FROM ").append(getTableName()).append(" AS t, ").append("tb_file").append(" AS f ")
                .append("WHERE t.CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                .append("AND RECT_ID=:RECT_ID ")
                .append("AND f.CSTM_ID=:CSTM_ID AND f.FILE_ID=t.FILE_ID ")
                .append("ORDER BY SEQ ASC").toString();

        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("RECT_ID", rect_id);

        return shell.query(query, parameters, new RectVideoMapper());
    }

    /**
     * Runs caller-supplied SQL and parameters through the same mapper; no customer filter is added
     * here, so the SQL must include its own, and it must select the columns the mapper reads, as
     * the two queries above do.
     */
    public List<RectVideo> readAll(final DbShell shell, final String sql,
                                                     final Map<String, Object> parameters)
    {
        return shell.query(sql, parameters, new RectVideoMapper());
    }

    /**
     * Inserts one row, also requiring a non-zero file id; SEQ is stored without any check, so
     * keeping sequence values distinct and ordered is up to the caller.
     */
    public int add(final DbShell shell, final RectVideo rect)
    {
        if(0 == rect.getTaskId())
            throw new IllegalArgumentException( "invalid task id!" );
        if(0 == rect.getProgramId())
            throw new IllegalArgumentException( "invalid program id!" );
        if(0 == rect.getRectId())
            throw new IllegalArgumentException( "invalid rect id!" );
        if(0 == rect.getVideoId())
            throw new IllegalArgumentException( "invalid video id!" );
        if(0 == rect.getFileId())
            throw new IllegalArgumentException( "invalid file id!" );

        final String insert = new StringBuilder("INSERT INTO ").append(getTableName())
                .append("(CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, VIDEO_ID, SEQ, FILE_ID) ")
                .append("VALUES(:CSTM_ID, :TASK_ID, :PRGM_ID, :RECT_ID, :VIDEO_ID, :SEQ, :FILE_ID )").toString();

        final Map<String, Object> parameters = new HashMap<String, Object>();
        // The customer id is taken from the shell, not from the RectVideo, so the row is always
        // filed under the shell's customer.
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", rect.getTaskId());
        parameters.put("PRGM_ID", rect.getProgramId());
        parameters.put("RECT_ID", rect.getRectId());
        parameters.put("VIDEO_ID", rect.getVideoId());
        parameters.put("SEQ", rect.getSequenceNum());
        parameters.put("FILE_ID", rect.getFileId());

        return shell.insert(insert, parameters);
    }

    /**
     * Changes only SEQ and FILE_ID of the row matched by its full key; the key columns cannot be
     * changed through this method.
     */
    public int modify(final DbShell shell, final RectVideo rect)
    {
        if(0 == rect.getTaskId())
            throw new IllegalArgumentException( "invalid task id!" );
        if(0 == rect.getProgramId())
            throw new IllegalArgumentException( "invalid program id!" );
        if(0 == rect.getRectId())
            throw new IllegalArgumentException( "invalid rect id!" );
        if(0 == rect.getVideoId())
            throw new IllegalArgumentException( "invalid video id!" );
        if(0 == rect.getFileId())
            throw new IllegalArgumentException( "invalid file id!" );

        final String update = new StringBuilder("UPDATE ").append(getTableName()).append(" SET  ")
                .append("SEQ = :SEQ,")
                .append("FILE_ID = :FILE_ID ")
                .append("WHERE CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                .append("AND RECT_ID=:RECT_ID AND VIDEO_ID=:VIDEO_ID").toString();

        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", rect.getTaskId());
        parameters.put("PRGM_ID", rect.getProgramId());
        parameters.put("RECT_ID", rect.getRectId());
        parameters.put("VIDEO_ID", rect.getVideoId());
        parameters.put("SEQ", rect.getSequenceNum());
        parameters.put("FILE_ID", rect.getFileId());

        return shell.update(update, parameters);
    }

    /**
     * Deletes one video by its full key; the SEQ values of the remaining rows are not renumbered,
     * so any gap stays until adjustSequence is called.
     */
    public int remove(final DbShell shell, final int task_id, final int program_id,
                                             final int rect_id, final int video_id)
    {
        if(0 == task_id)
            throw new IllegalArgumentException( "invalid task id!" );
        if(0 == program_id)
            throw new IllegalArgumentException( "invalid program id!" );
        if(0 == rect_id)
            throw new IllegalArgumentException( "invalid rect id!" );
        if(0 == video_id)
            throw new IllegalArgumentException( "invalid video id!" );

        final String delete = new StringBuilder("DELETE FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                .append("AND RECT_ID=:RECT_ID AND VIDEO_ID=:VIDEO_ID").toString();

        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("RECT_ID", rect_id);
        parameters.put("VIDEO_ID", video_id);

        return shell.delete(delete, parameters);
    }


    /**
     * Returns the highest SEQ among the rectangle's videos, falling back to 0.
     */
    public int getMaxSequence(final DbShell shell, final int task_id, final int program_id,
                                                      final int rect_id)
    {
        if(0 == task_id)
            throw new IllegalArgumentException( "invalid task id!" );
        if(0 == program_id)
            throw new IllegalArgumentException( "invalid program id!" );
        if(0 == rect_id)
            throw new IllegalArgumentException( "invalid rect id!" );

        final String query = new StringBuilder("SELECT MAX(SEQ) AS MAX_SEQ ").append("FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                .append("AND RECT_ID=:RECT_ID ").toString();

        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("RECT_ID", rect_id);

        // Starts at 0 so that the catch branch and the final clamp agree on the fallback value.
        int max_seq = 0;
        try{
            // Calls queryForInt on the shell's connection directly rather than through a DbShell
            // helper; EmptyResultDataAccessException is caught below so that having no result row
            // yields 0 instead of failing.
            max_seq = shell.getConnection().queryForInt(query, parameters);
        }
        catch(EmptyResultDataAccessException exp)
        {
            max_seq = 0;
        }

        // Negative maxima are clamped, so the result is never below 0; for stored SEQ values -3
        // and -1 the query gives -1 and the method returns 0.
        return max_seq >= 0?(max_seq):(0);
    }


    /**
     * Adds range to SEQ for each of the rectangle's videos whose SEQ lies in the inclusive span
     * low..high, where range may be negative; with low=3, high=5 and range=1, SEQ 3,4,5 become
     * 4,5,6 and values outside the span stay as they were.
     */
    public int adjustSequence(final DbShell shell, final int task_id, final int program_id,
                                                   final int rect_id, final int low, final int high,
                                                   final int range)
    {
        if(0 == task_id)
            throw new IllegalArgumentException( "invalid task id!" );
        if(0 == program_id)
            throw new IllegalArgumentException( "invalid program id!" );
        if(0 == rect_id)
            throw new IllegalArgumentException( "invalid rect id!" );
        // A zero shift changes nothing, so it returns 0 without a database call; low and high are
        // not validated, and with low greater than high no row matches.
        if(0 == range)
            return 0;

        final String update = new StringBuilder("UPDATE ").append(getTableName()).append(" SET ")
                .append("SEQ=SEQ+:RANGE ")
                .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ")
                .append("AND PRGM_ID=:PRGM_ID AND RECT_ID=:RECT_ID ")
                .append("AND (:LOW_SEQ<=SEQ AND SEQ<=:HIGH_SEQ)").toString();

        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("RECT_ID", rect_id);
        parameters.put("LOW_SEQ", low);
        parameters.put("HIGH_SEQ", high);
        parameters.put("RANGE", range);

        // Returns the count reported by shell.update for this statement.
        return shell.update(update, parameters);
    }

    //Copy all rows of the source task into the destination task.
    @Override
    public int copyTask(final DbShell shell, final int src_task_id, final int dest_task_id)
    {
        if(0 == src_task_id)
            throw new IllegalArgumentException( "invalid source task id!" );
        if(0 == dest_task_id)
            throw new IllegalArgumentException( "invalid destination task id!" );

        // Only TASK_ID is replaced, by the destination id; program, rect and video ids, SEQ and
        // FILE_ID are copied unchanged, and only rows of the shell's customer are read.
        final String insert = new StringBuilder("INSERT INTO ").append(getTableName()).append("(CSTM_ID, TASK_ID, ")
                .append("PRGM_ID, RECT_ID, VIDEO_ID, SEQ, FILE_ID) ")
                .append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
                .append("PRGM_ID, RECT_ID, VIDEO_ID, SEQ, FILE_ID ")
                .append("FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID").toString();

        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("SRC_TASK_ID", src_task_id);
        parameters.put("DEST_TASK_ID", dest_task_id);

        return shell.insert(insert, parameters);
    }

    //Copy all rows of the source program into the destination program.
    @Override
    public int copyProgram(final DbShell shell, final int src_task_id, final int src_program_id,
                                                final int dest_task_id, final int dest_program_id)
    {
        if(0 == src_task_id)
            throw new IllegalArgumentException( "invalid source task id!" );
        if(0 == src_program_id)
            throw new IllegalArgumentException( "invalid source program id!" );
        if(0 == dest_task_id)
            throw new IllegalArgumentException( "invalid destination task id!" );
        if(0 == dest_program_id)
            throw new IllegalArgumentException( "invalid destination program id!" );

        // Both TASK_ID and PRGM_ID are replaced in the copies, so a program can be copied into
        // another task or under a new id in the same task, keeping its rects, videos, order and
        // files.
        final String insert = new StringBuilder("INSERT INTO ").append(getTableName()).append("(CSTM_ID, TASK_ID, ")
                .append("PRGM_ID, RECT_ID, VIDEO_ID, SEQ, FILE_ID) ")
                .append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
                .append(":DEST_PRGM_ID AS PRGM_ID, RECT_ID, VIDEO_ID, SEQ, FILE_ID ")
                .append("FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID ")
                .append("AND PRGM_ID = :SRC_PRGM_ID").toString();

        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("SRC_TASK_ID", src_task_id);
        parameters.put("SRC_PRGM_ID", src_program_id);
        parameters.put("DEST_TASK_ID", dest_task_id);
        parameters.put("DEST_PRGM_ID", dest_program_id);

        return shell.insert(insert, parameters);
    }

}

/*
 * Provides the shared SQL access for rectangle text rows, each identified by task, program, rect
 * and text ids plus the CSTM_ID that every id-checked statement takes from the DbShell. Each
 * method rejects zero ids, builds a statement against the table name the subclass returns from
 * getTableName, fills a named-parameter map and hands both to the shell. Reads turn rows into
 * RectText objects through RectTextMapper. getMaxSequence and adjustSequence work on the SEQ
 * column so callers can place and shift texts within a rect. copyTask and copyProgram duplicate
 * rows inside the same table under new task or program ids.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.RectText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Only the table name is left open, so every statement below runs against whichever table a
 * subclass names, and that table must carry the CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, TEXT_ID, SEQ
 * and TEXT columns.
 */
public abstract class RectTextTable extends RectElementTable {

    protected RectTextTable() {
        super();
    }

    @Override
    abstract protected String getTableName();

    /**
     * Reports whether a row with all five key values exists. Zero ids are rejected with
     * IllegalArgumentException before any SQL runs; negative ids pass the checks.
     */
    public boolean exist(final DbShell shell,
                         final int task_id, final int program_id, final int rect_id, final int text_id) {

        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }
        if (program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }
        if (rect_id == 0) {
            throw new IllegalArgumentException("invalid rect id!");
        }
        if (text_id == 0) {
            throw new IllegalArgumentException("invalid text id!");
        }

        // LIMIT 0, 1 (offset 0, count 1) keeps the probe to a single row, since only presence
        // matters.
        final String query =
                new StringBuilder("SELECT 1 FROM ")
                        .append(this.getTableName()).append(" ")
                        .append("WHERE CSTM_ID=:CSTM_ID ").append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                        .append("AND RECT_ID=:RECT_ID AND TEXT_ID=:TEXT_ID ")
                        .append("LIMIT 0, 1").toString();

        final Map<String, Object> parameters = new HashMap<>();
        // CSTM_ID comes from the shell, not from the caller, so this lookup only sees the shell's
        // CSTM_ID rows; the other id-checked methods scope their statements the same way.
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("RECT_ID", rect_id);
        parameters.put("TEXT_ID", text_id);

        return shell.queryExist(query, parameters);
    }

    /**
     * Fetches the row matching all five keys and maps it with RectTextMapper; the outcome when no
     * row or several rows match is decided by shell.queryForObject.
     */
    public RectText read(final DbShell shell, final int task_id, final int program_id,
                         final int rect_id, final int text_id) {
        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }
        if (program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }
        if (rect_id == 0) {
            throw new IllegalArgumentException("invalid rect id!");
        }
        if (text_id == 0) {
            throw new IllegalArgumentException("invalid text id!");
        }

        final String query =
                new StringBuilder("SELECT CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, TEXT_ID, SEQ, TEXT FROM ")
                        .append(this.getTableName()).append(" ")
                        .append("WHERE CSTM_ID=:CSTM_ID ").append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                        .append("AND RECT_ID=:RECT_ID AND TEXT_ID=:TEXT_ID").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("RECT_ID", rect_id);
        parameters.put("TEXT_ID", text_id);

        return shell.queryForObject(query, parameters, new RectTextMapper());
    }

    /**
     * Lists every text of one rect ordered by SEQ ascending; rows sharing a SEQ value come back in
     * an order the database picks.
     */
    public List<RectText> readAll(final DbShell shell, final int task_id,
                                        final int program_id, final int rect_id) {
        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }
        if (program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }
        if (rect_id == 0) {
            throw new IllegalArgumentException("invalid rect id!");
        }

        final String query =
                new StringBuilder("SELECT CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, TEXT_ID, SEQ, TEXT FROM ")
                        .append(this.getTableName()).append(" ")
                        .append("WHERE CSTM_ID=:CSTM_ID ").append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                        .append("AND RECT_ID=:RECT_ID ").append("ORDER BY SEQ ASC").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("RECT_ID", rect_id);

        return shell.query(query, parameters, new RectTextMapper());
    }

    /**
     * Runs caller-built SQL with caller parameters as given: no id checks and no CSTM_ID filter
     * are added, so the caller must scope the query itself.
     */
    public List<RectText> readAll(final DbShell shell, final String sql,
                                        final Map<String, Object> parameters) {
        return shell.query(sql, parameters, new RectTextMapper());
    }

    /**
     * Inserts one row built from the RectText, with CSTM_ID from the shell. SEQ is not checked, so
     * a zero or negative sequence is stored as is. Returns whatever shell.insert reports.
     */
    public int add(final DbShell shell, final RectText rect) {
        if (rect.getTaskId() == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }
        if (rect.getProgramId() == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }
        if (rect.getRectId() == 0) {
            throw new IllegalArgumentException("invalid rect id!");
        }
        if (rect.getTextId() == 0) {
            throw new IllegalArgumentException("invalid text id!");
        }
        // A null text is rejected, while an empty string passes.
        if (rect.getText() == null) {
            throw new IllegalArgumentException("invalid text!");
        }

        // The column list and the VALUES list must stay in the same order; each :NAME placeholder
        // is filled from the map built below.
        final String insert =
                new StringBuilder("INSERT INTO ").append(this.getTableName())
                        .append("(CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, TEXT_ID, SEQ, TEXT) ")
                        .append("VALUES(:CSTM_ID, :TASK_ID, :PRGM_ID, :RECT_ID, :TEXT_ID, :SEQ, :TEXT )")
                        .toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", rect.getTaskId());
        parameters.put("PRGM_ID", rect.getProgramId());
        parameters.put("RECT_ID", rect.getRectId());
        parameters.put("TEXT_ID", rect.getTextId());
        parameters.put("SEQ", rect.getSequenceNum());
        parameters.put("TEXT", rect.getText());

        return shell.insert(insert, parameters);
    }

    /**
     * Rewrites only SEQ and TEXT of the row named by the five keys; the ids themselves cannot be
     * changed through this method. When no row matches, nothing changes and the result is whatever
     * shell.update reports.
     */
    public int modify(final DbShell shell, final RectText rect) {
        if (rect.getTaskId() == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }
        if (rect.getProgramId() == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }
        if (rect.getRectId() == 0) {
            throw new IllegalArgumentException("invalid rect id!");
        }
        if (rect.getTextId() == 0) {
            throw new IllegalArgumentException("invalid text id!");
        }
        if (rect.getText() == null) {
            throw new IllegalArgumentException("invalid text!");
        }

        //UPDATE <table> SET SEQ = :SEQ, TEXT = :TEXT
        final String update =
                new StringBuilder("UPDATE ").append(this.getTableName()).append(" SET  ")
                        .append("SEQ = :SEQ,")
                        .append("TEXT = :TEXT ")
                        .append("WHERE CSTM_ID=:CSTM_ID ").append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                        .append("AND RECT_ID=:RECT_ID AND TEXT_ID=:TEXT_ID").toString();
        // Key values feed only the WHERE clause, while SEQ and TEXT fill the SET clause.
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", rect.getTaskId());
        parameters.put("PRGM_ID", rect.getProgramId());
        parameters.put("RECT_ID", rect.getRectId());
        parameters.put("TEXT_ID", rect.getTextId());
        parameters.put("SEQ", rect.getSequenceNum());
        parameters.put("TEXT", rect.getText());

        return shell.update(update, parameters);
    }

    /**
     * Deletes the row named by all five keys, limited to the shell's CSTM_ID.
     */
    public int remove(final DbShell shell, final int task_id, final int program_id,
                       final int rect_id, final int text_id) {
        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }
        if (program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }
        if (rect_id == 0) {
            throw new IllegalArgumentException("invalid rect id!");
        }
        if (text_id == 0) {
            throw new IllegalArgumentException("invalid text id!");
        }

        final String delete =
                new StringBuilder("DELETE FROM ").append(this.getTableName()).append(" ")
                        .append("WHERE CSTM_ID=:CSTM_ID ").append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                        .append("AND RECT_ID=:RECT_ID AND TEXT_ID=:TEXT_ID").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("RECT_ID", rect_id);
        parameters.put("TEXT_ID", text_id);

        return shell.delete(delete, parameters);
    }

    /**
     * Returns the highest SEQ among one rect's texts, for example to place a new text after the
     * last one: with rows at SEQ 1, 2 and 5 it returns 5.
     */
    public int getMaxSequence(final DbShell shell,
                               final int task_id, final int program_id, final int rect_id) {
        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }
        if (program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }
        if (rect_id == 0) {
            throw new IllegalArgumentException("invalid rect id!");
        }

        // No ORDER BY or LIMIT is needed because MAX collapses the rect's rows to a single value.
        final String query =
                new StringBuilder("SELECT MAX(SEQ) AS MAX_SEQ FROM ").append(this.getTableName()).append(" ")
                        .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                        .append("AND RECT_ID=:RECT_ID ").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("RECT_ID", rect_id);

        //an empty result is treated as sequence 0.

        int max_seq;
        try {
            max_seq = shell.getConnection().queryForInt(query, parameters);
        }
        catch (EmptyResultDataAccessException exp) {
            max_seq = 0;
        }
        // Negative maxima are clamped, so the result is never below 0: a stored maximum of -3
        // gives 0.
        return ((max_seq >= 0) ? max_seq : 0);
    }

    /**
     * Shifts SEQ by range for each text of the rect whose SEQ lies in the inclusive window low to
     * high. For example low 3, high 5, range 1 turns SEQ 3, 4, 5 into 4, 5, 6 and frees slot 3; a
     * negative range moves rows down, and low above high matches no row.
     */
    public int adjustSequence(final DbShell shell,
                               final int task_id, final int program_id, final int rect_id,
                               final int low, final int high, final int range) {

        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }
        if (program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }
        if (rect_id == 0) {
            throw new IllegalArgumentException("invalid rect id!");
        }
        // A zero shift would change nothing, so the method returns 0 without touching the
        // database.
        if (range == 0) {
            return 0;
        }

        //UPDATE <table> SET SEQ=SEQ+:RANGE
        //  WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID AND RECT_ID=:RECT_ID
        //  AND (:LOW_SEQ<=SEQ AND SEQ<=:HIGH_SEQ)
        final String update =
                new StringBuilder("UPDATE ").append(this.getTableName()).append(" SET ")
                        .append("SEQ=SEQ+:RANGE ")
                        .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ")
                        .append("AND PRGM_ID=:PRGM_ID AND RECT_ID=:RECT_ID ")
                        .append("AND (:LOW_SEQ<=SEQ AND SEQ<=:HIGH_SEQ)").toString();

        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("RECT_ID", rect_id);
        parameters.put("LOW_SEQ", low);
        parameters.put("HIGH_SEQ", high);
        // RANGE is added to SEQ rather than assigned, so calling this twice with the same window
        // shifts matching rows twice.
        parameters.put("RANGE", range);

        return shell.update(update, parameters);
    }

    /**
     * Duplicates every text row of the source task within the shell's CSTM_ID as new rows under
     * the destination task, keeping program, rect and text ids, SEQ and TEXT. Both task ids must
     * be non-zero; they are not compared with each other.
     */
    @Override
    public int copyTask(final DbShell shell,
                        final int src_task_id,
                        final int dest_task_id) {

        if (src_task_id == 0) {
            throw new IllegalArgumentException("invalid source task id!");
        }
        if (dest_task_id == 0) {
            throw new IllegalArgumentException("invalid destination task id!");
        }

        //INSERT INTO <table>(CSTM_ID, TASK_ID, PRGM_ID, RECT_ID, TEXT_ID, SEQ, TEXT)
        //  SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, PRGM_ID, RECT_ID, TEXT_ID, SEQ, TEXT
        //    FROM <table>
        //  WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID
        final String insert =
                new StringBuilder("INSERT INTO ").append(this.getTableName())
                        .append("(CSTM_ID, TASK_ID, ")
                        .append("PRGM_ID, RECT_ID, TEXT_ID, SEQ, TEXT) ")
                        .append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
                        .append("PRGM_ID, RECT_ID, TEXT_ID, SEQ, TEXT ")
                        .append("FROM ").append(this.getTableName()).append(" ")
                        .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID")
                        .toString();

        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("SRC_TASK_ID", src_task_id);
        parameters.put("DEST_TASK_ID", dest_task_id);

        return shell.insert(insert, parameters);
    }

    /**
     * Like copyTask but narrowed to one program: rows of the source task and program are inserted
     * again with both task and program ids replaced and all other columns unchanged, reading from
     * and writing to the same table named by getTableName.
     */
    @Override
    public int copyProgram(final DbShell shell,
                           final int src_task_id,
                           final int src_program_id,
                           final int dest_task_id,
                           final int dest_program_id) {

        if (src_task_id == 0) {
            throw new IllegalArgumentException("invalid source task id!");
        }
        if (src_program_id == 0) {
            throw new IllegalArgumentException("invalid source program id!");
        }
        if (dest_task_id == 0) {
            throw new IllegalArgumentException("invalid destination task id!");
        }
        if (dest_program_id == 0) {
            throw new IllegalArgumentException("invalid destination program id!");
        }

        //SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, :DEST_PRGM_ID AS PRGM_ID, RECT_ID, TEXT_ID, SEQ, TEXT
        //  FROM <table> WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID AND PRGM_ID = :SRC_PRGM_ID
        final String insert =
                new StringBuilder("INSERT INTO ").append(this.getTableName())
                        .append("(CSTM_ID, TASK_ID, ")
                        .append("PRGM_ID, RECT_ID, TEXT_ID, SEQ, TEXT) ")
                        .append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
                        .append(":DEST_PRGM_ID AS PRGM_ID, RECT_ID, TEXT_ID, SEQ, TEXT ")
                        .append("FROM ").append(this.getTableName()).append(" ")
                        .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID ")
                        .append("AND PRGM_ID = :SRC_PRGM_ID")
                        .toString();

        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("SRC_TASK_ID", src_task_id);
        parameters.put("SRC_PRGM_ID", src_program_id);
        parameters.put("DEST_TASK_ID", dest_task_id);
        // Returns whatever shell.insert reports for the INSERT ... SELECT.
        parameters.put("DEST_PRGM_ID", dest_program_id);
        return shell.insert(insert, parameters);
    }

}

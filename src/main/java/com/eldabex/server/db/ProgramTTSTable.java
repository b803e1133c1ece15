/*
 * Abstract data access for TTS text rows that belong to a program within a task, where each
 * subclass supplies only the table name and every statement is built around it with named
 * parameters. Every fixed statement here is scoped by the customer id read from the DbShell
 * together with task, program and text ids. Within a program, rows are ordered by SEQ:
 * getMaxSequence finds the highest value for appending, and adjustSequence shifts a block of SEQ
 * values to open or close gaps. copyTask and copyProgram duplicate rows with a single INSERT ...
 * SELECT that rewrites only the destination ids.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.TTSText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Subclasses implement only getTableName. Its result is concatenated straight into every SQL
 * string rather than bound as a parameter, so it must be a plain table identifier.
 */
public abstract class ProgramTTSTable extends ProgramElementTable {

    protected ProgramTTSTable() {}

    /**
     * Called again each time a statement is built, so it should return the same name on every
     * call.
     */
    @Override
    protected abstract String getTableName();

    /**
     * Zero ids are rejected before any SQL runs, but negative ids pass through. LIMIT 0, 1 makes
     * the database stop at the first matching row, since only presence matters.
     */
    public boolean exist(DbShell shell, int task_id, int program_id, int text_id){
        if(0 == task_id) throw new IllegalArgumentException("invalid task id!");
        if(0 == program_id) throw new IllegalArgumentException("invalid program id!");
        if(0 == text_id) throw new IllegalArgumentException("invalid text_id id!");
        final String query = new StringBuilder("SELECT 1 FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ")
                .append("AND PRGM_ID=:PRGM_ID AND TEXT_ID=:TEXT_ID ")
                .append("LIMIT 0, 1").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("TEXT_ID", text_id);
        return shell.queryExist(query, parameters);
    }

    /**
     * Looks up one row by its full key (customer, task, program, text). TTSTextMapper turns the
     * selected columns into a TTSText.
     */
    public TTSText read(DbShell shell, int task_id, int program_id, int text_id){
        if(0 == task_id) throw new IllegalArgumentException("invalid task id!");
        if(0 == program_id) throw new IllegalArgumentException("invalid program id!");
        if(0 == text_id) throw new IllegalArgumentException("invalid text id!");
        final String query = new StringBuilder("SELECT TASK_ID, PRGM_ID, TEXT_ID, SEQ, FILE_NAME, TEXT, DETAIL FROM ")
                .append(getTableName()).append("   ")
                .append("WHERE CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID AND TEXT_ID=:TEXT_ID").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("TEXT_ID", text_id);
        return shell.queryForObject(query, parameters, new TTSTextMapper());
    }

    /**
     * The rows are ordered by SEQ ascending, so the list order is the display order within the
     * program.
     */
    public List<TTSText> readAll(DbShell shell, int task_id, int program_id){
        if(0 == task_id) throw new IllegalArgumentException("invalid task id!");
        if(0 == program_id) throw new IllegalArgumentException("invalid program id!");
        final String query = new StringBuilder("SELECT TASK_ID, PRGM_ID, TEXT_ID, SEQ, FILE_NAME, TEXT, DETAIL FROM ")
                .append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                .append("ORDER BY SEQ ASC").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        return shell.query(query, parameters, new TTSTextMapper());
    }

    /**
     * Returns the rows of every program in the task, ordered by SEQ only. Rows from different
     * programs that share a SEQ value therefore come back in no defined order relative to each
     * other.
     */
    public List<TTSText> readAll(DbShell shell, int task_id){
        if(0 == task_id) throw new IllegalArgumentException("invalid task id!");
        final String query = new StringBuilder("SELECT TASK_ID, PRGM_ID, TEXT_ID, SEQ, FILE_NAME, TEXT, DETAIL FROM ")
                .append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID ")
                .append("ORDER BY SEQ ASC").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        return shell.query(query, parameters, new TTSTextMapper());
    }

    /**
     * Runs caller-supplied SQL as is. No customer condition is added here, so the caller must
     * include CSTM_ID in both the SQL and the parameters if scoping is wanted.
     */
    public List<TTSText> readAll(DbShell shell, String sql, Map<String, Object> parameters){
        return shell.query(sql, parameters, new TTSTextMapper());
    }

    /**
     * The caller chooses SEQ, and nothing here shifts existing rows. To insert in the middle of a
     * program without duplicate SEQ values, call adjustSequence first.
     */
    public int add(DbShell shell, TTSText ttsText){
        if(0 == ttsText.getTaskId()) throw new IllegalArgumentException("invalid task id!");
        if(0 == ttsText.getProgramId()) throw new IllegalArgumentException("invalid program id!");
        if(0 == ttsText.getTextId()) throw new IllegalArgumentException("invalid text id!");
        final String insert = new StringBuilder("INSERT INTO ").append(getTableName())
                .append("(CSTM_ID, TASK_ID, PRGM_ID, TEXT_ID, SEQ, FILE_NAME, TEXT, DETAIL) ")
                .append("VALUES(:CSTM_ID, :TASK_ID, :PRGM_ID, :TEXT_ID, :SEQ, :FILE_NAME, :TEXT, :DETAIL)").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", ttsText.getTaskId());
        parameters.put("PRGM_ID", ttsText.getProgramId());
        parameters.put("TEXT_ID", ttsText.getTextId());
        parameters.put("SEQ", ttsText.getSequenceNum());
        parameters.put("FILE_NAME", ttsText.getFileName());
        parameters.put("TEXT", ttsText.getText());
        // DETAIL is read through _getDetail, here and in modify alike, so both statements store
        // the same form of it.
        parameters.put("DETAIL", ttsText._getDetail());
        return shell.insert(insert, parameters);
    }

    /**
     * Only SEQ, FILE_NAME, TEXT and DETAIL are rewritten. The key columns select the row and
     * cannot be changed by this method.
     */
    public int modify(DbShell shell, TTSText ttsText){
        if(0 == ttsText.getTaskId()) throw new IllegalArgumentException("invalid task id!");
        if(0 == ttsText.getProgramId()) throw new IllegalArgumentException("invalid program id!");
        if(0 == ttsText.getTextId()) throw new IllegalArgumentException("invalid text id!");
        final String update = new StringBuilder("UPDATE ").append(getTableName()).append(" SET  ")
                .append("SEQ = :SEQ,").append("FILE_NAME = :FILE_NAME, ")
                .append("TEXT = :TEXT, ").append("DETAIL = :DETAIL ")
                .append("WHERE CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID AND TEXT_ID=:TEXT_ID").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", ttsText.getTaskId());
        parameters.put("PRGM_ID", ttsText.getProgramId());
        parameters.put("TEXT_ID", ttsText.getTextId());
        parameters.put("SEQ", ttsText.getSequenceNum());
        parameters.put("FILE_NAME", ttsText.getFileName());
        parameters.put("TEXT", ttsText.getText());
        parameters.put("DETAIL", ttsText._getDetail());
        return shell.update(update, parameters);
    }

    /**
     * Deleting a row leaves a gap in the program's SEQ values. Calling adjustSequence with a
     * negative range on the rows above the gap closes it.
     */
    public int remove(DbShell shell, int task_id, int program_id, int text_id){
        if(0 == task_id) throw new IllegalArgumentException("invalid task id!");
        if(0 == program_id) throw new IllegalArgumentException("invalid program id!");
        if(0 == text_id) throw new IllegalArgumentException("invalid text id!");
        final String delete = new StringBuilder("DELETE FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID AND TEXT_ID=:TEXT_ID").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("TEXT_ID", text_id);
        return shell.delete(delete, parameters);
    }

    /**
     * Used to find the position for appending. For example, with SEQ values 1, 2 and 5 it returns
     * 5, so the next row can take 6.
     */
    public int getMaxSequence(DbShell shell, int task_id, int program_id){
        if(0 == task_id) throw new IllegalArgumentException("invalid task id!");
        if(0 == program_id) throw new IllegalArgumentException("invalid program id!");
        final String query = new StringBuilder("SELECT MAX(SEQ) AS MAX_SEQ FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        // MAX over no rows yields SQL NULL rather than no row, so an empty program can reach
        // either the catch or the clamp below, and both give 0.
        int max_seq;
        try {
            max_seq = shell.getConnection().queryForInt(query, parameters);
        }catch(EmptyResultDataAccessException exp){
            max_seq = 0;
        }
        // Clamps any negative maximum to 0, so callers can always add 1 to the result to get a
        // non-negative next position.
        return (max_seq >= 0)? max_seq: 0;
    }

    /**
     * Adds range to SEQ for rows of the program whose SEQ lies in low..high inclusive, and returns
     * the count from shell.update. Example: with SEQ 1 to 5, inserting at 3 calls this with low=3,
     * high=5, range=1, giving 1, 2, 4, 5, 6, which leaves 3 free for add. If low is greater than
     * high, no row matches.
     */
    public int adjustSequence(DbShell shell, int task_id, int program_id, int low, int high, int range){
        if(0 == task_id) throw new IllegalArgumentException("invalid task id!");
        if(0 == program_id) throw new IllegalArgumentException("invalid program id!");
        // A zero shift would change nothing, so the method returns 0 without running the
        // statement.
        if(0 == range) return 0;
        final String update = new StringBuilder("UPDATE ").append(getTableName()).append(" SET ")
                .append("SEQ=SEQ+:RANGE ")
                .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                .append("AND (:LOW_SEQ<=SEQ AND SEQ<=:HIGH_SEQ)").toString();
        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("LOW_SEQ", low);
        parameters.put("HIGH_SEQ", high);
        parameters.put("RANGE", range);
        return shell.update(update, parameters);
    }

    /**
     * Copies every row of the source task to the destination task in one statement, keeping
     * PRGM_ID, TEXT_ID, SEQ and content. CSTM_ID comes from the source rows, which the WHERE
     * clause limits to the current customer.
     */
    @Override
    public int copyTask(DbShell shell, int src_task_id, int dest_task_id) {
        if(0 == src_task_id) throw new IllegalArgumentException("invalid source task id!");
        if(0 == dest_task_id) throw new IllegalArgumentException("invalid destination task id!");

        final String insert = new StringBuilder("INSERT INTO ")
                .append(getTableName()).append("(CSTM_ID, TASK_ID, ")
                .append("PRGM_ID, TEXT_ID, SEQ, FILE_NAME, TEXT, DETAIL) ")
                .append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
                .append("PRGM_ID, TEXT_ID, SEQ, FILE_NAME, TEXT, DETAIL ")
                .append("FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID").toString();

        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("SRC_TASK_ID", src_task_id);
        parameters.put("DEST_TASK_ID", dest_task_id);
        return shell.insert(insert, parameters);
    }

    /**
     * Works like copyTask but for one program: both TASK_ID and PRGM_ID are replaced by the
     * destination values. TEXT_ID and SEQ are kept, so the copy keeps the source program's order.
     */
    @Override
    public int copyProgram(DbShell shell, int src_task_id, int src_program_id, int dest_task_id, int dest_program_id) {
        if(0 == src_task_id) throw new IllegalArgumentException("invalid source task id!");
        if(0 == src_program_id) throw new IllegalArgumentException("invalid source program id!");
        if(0 == dest_task_id) throw new IllegalArgumentException("invalid destination task id!");
        if(0 == dest_program_id) throw new IllegalArgumentException("invalid destination program id!");

        final String insert = new StringBuilder("INSERT INTO ")
                .append(getTableName()).append("(CSTM_ID, TASK_ID, ")
                .append("PRGM_ID, TEXT_ID, SEQ, FILE_NAME, TEXT, DETAIL) ")
                .append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
                .append(":DEST_PRGM_ID AS PRGM_ID, TEXT_ID, SEQ, FILE_NAME, TEXT, DETAIL ")
                .append("FROM ").append(getTableName()).append(" ")
                .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID ")
                .append("AND PRGM_ID = :SRC_PRGM_ID").toString();

        final Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("SRC_TASK_ID", src_task_id);
        parameters.put("SRC_PRGM_ID", src_program_id);
        parameters.put("DEST_TASK_ID", dest_task_id);
        parameters.put("DEST_PRGM_ID", dest_program_id);
        return shell.insert(insert, parameters);
    }

}

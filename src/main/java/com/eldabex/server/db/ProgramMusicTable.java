package com.eldabex.server.db;

import com.eldabex.server.model.ProgramMusic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * @description Derived class of {@link ProgramElementTable}. Because we have some of program element,
 * so it is needed to manage the each element object.
 * This class manages the program music elements.
 *
 */
public abstract class ProgramMusicTable extends ProgramElementTable {

    protected ProgramMusicTable() { super(); }

    /**
     * Each subclass names its own table; the name is joined into the SQL text rather than bound as
     * a parameter.
     */
    @Override
    protected abstract String getTableName();

    /**
     * @param shell --- database shell
     * @param task_id --- task id
     * @param program_id --- program id
     * @param music_id --- music id
     * @return whether the music is exist in table or not.
     */
    public boolean exist(final DbShell shell, final int task_id, final int program_id, final int music_id) {
        // Only zero is rejected as an id; negative ids pass through to the query.
        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        if (program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }

        if (music_id == 0) {
            throw new IllegalArgumentException("invalid music id!");
        }

        /** Get the query pattern */
        String query = new StringBuilder("SELECT 1 FROM ").append(this.getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID ")
                .append("AND PRGM_ID=:PRGM_ID AND MUSIC_ID=:MUSIC_ID ")
                .append("LIMIT 0, 1")
                .toString();

        /** Get the map parameters */
        Map<String, Object> parameters = new HashMap<>();
        // The customer id always comes from the shell and never from an argument, so every
        // statement in this table is limited to the shell's customer.
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("MUSIC_ID",music_id);

        /** Exist ? */
        return shell.queryExist(query, parameters);
    }

    /**
     * @param shell --- database shell
     * @param task_id --- task id
     * @param program_id --- program id
     * @param music_id --- music id
     * @return the program music object
     */
    public ProgramMusic read(final DbShell shell, final int task_id, final int program_id, final int music_id) {
        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        if (program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }

        if (music_id == 0) {
            throw new IllegalArgumentException("invalid music id!");
        }

        /** Get the query pattern */
        String query = new StringBuilder("SELECT TASK_ID, PRGM_ID, MUSIC_ID, SEQ, t.FILE_ID AS FILE_ID, ")
                .append("f.NAME AS FILE_NAME ")
                .append("FROM ").append(this.getTableName()).append(" AS t, ").append("tb_file AS f ")
                .append("WHERE t.CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID AND MUSIC_ID=:MUSIC_ID ")
                .append("AND f.CSTM_ID=:CSTM_ID AND f.FILE_ID=t.FILE_ID")
                .toString();

        /** Get the map parameters */
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("MUSIC_ID",music_id);

        /** query and get some row */
        return shell.queryForObject(query, parameters, new ProgramMusicMapper());
    }

    /**
     * @param shell --- database shell
     * @param task_id --- task id
     * @param program_id --- program id
     * @return all program music objects of the task_id and program_id, ordered by sequence
     */
    public List<ProgramMusic> readAll(final DbShell shell, final int task_id, final int program_id) {
        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        if (program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }

        /** Get the query pattern */
        String query = new StringBuilder("SELECT TASK_ID, PRGM_ID, MUSIC_ID, SEQ, t.FILE_ID AS FILE_ID, ")
                .append("f.NAME AS FILE_NAME ")
                .append("FROM ").append(this.getTableName()).append(" AS t, ").append("tb_file AS f ")
                .append("WHERE t.CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                .append("AND f.CSTM_ID=:CSTM_ID AND f.FILE_ID=t.FILE_ID ")
                .append("ORDER BY SEQ ASC")
                .toString();

        /** Get the map parameters */
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);

        /** query and get some row */
        return shell.query(query, parameters, new ProgramMusicMapper());
    }

    /**
     * read all program music objects from the database
     * @param shell --- database shell
     * @param sql --- sql query
     * @param parameters --- parameters
     * @return program music list.
     */
    public List<ProgramMusic> readAll(final DbShell shell, final String sql, final Map<String, Object> parameters) {
        // The SQL and its parameters are run exactly as given, with no id checks and no customer
        // scope added; the query has to select the columns ProgramMusicMapper reads, as the
        // queries above do.
        return shell.query(sql, parameters, new ProgramMusicMapper());
    }

    /**
     * @param shell --- database shell
     * @param programMusic --- program music object
     * @return add new program music object into the table
     */
    public int add(final DbShell shell, final ProgramMusic programMusic) {
        // The sequence number is not checked, so a zero or negative SEQ is stored as given; the
        // file id must be non-zero because read() joins on it.
        if (programMusic.getTaskId() == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        if (programMusic.getProgramId() == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }

        if (programMusic.getMusicId() == 0) {
            throw new IllegalArgumentException("invalid music id!");
        }

        if (programMusic.getFileId() == 0) {
            throw new IllegalArgumentException("invalid file id!");
        }

        /** Get the insert pattern */
        String insert = new StringBuilder("INSERT INTO ").append(this.getTableName())
                .append("(CSTM_ID, TASK_ID, PRGM_ID, MUSIC_ID, SEQ, FILE_ID) ")
                .append("VALUES(:CSTM_ID, :TASK_ID, :PRGM_ID, :MUSIC_ID, :SEQ, :FILE_ID )")
                .toString();

        /** Get the parameters */
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", programMusic.getTaskId());
        parameters.put("PRGM_ID", programMusic.getProgramId());
        parameters.put("MUSIC_ID", programMusic.getMusicId());
        parameters.put("SEQ", programMusic.getSequenceNum());
        parameters.put("FILE_ID",programMusic.getFileId());

        return shell.insert(insert, parameters);
    }

    /**
     * @param shell --- database shell
     * @param programMusic --- program music object
     * @return modify the program music in the table
     */
    public int modify(final DbShell shell, final ProgramMusic programMusic) {
        if (programMusic.getTaskId() == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        if (programMusic.getProgramId() == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }

        if (programMusic.getMusicId()==0) {
            throw new IllegalArgumentException("invalid music id!");
        }

        if (programMusic.getFileId() == 0) {
            throw new IllegalArgumentException("invalid file id!");
        }

        /** Get the modify pattern */
        String update = new StringBuilder("UPDATE ").append(this.getTableName())
                .append(" SET  ")
                .append("SEQ = :SEQ,")
                .append("FILE_ID = :FILE_ID ")
                .append("WHERE CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID AND MUSIC_ID=:MUSIC_ID")
                .toString();

        /** Get the parameters */
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", programMusic.getTaskId());
        parameters.put("PRGM_ID", programMusic.getProgramId());
        parameters.put("MUSIC_ID", programMusic.getMusicId());
        parameters.put("SEQ", programMusic.getSequenceNum());
        parameters.put("FILE_ID",programMusic.getFileId());

        return shell.update(update,parameters);
    }

    /**
     * @param shell --- database shell
     * @param task_id --- task id
     * @param program_id --- program id
     * @param music_id --- music id
     * @return delete the program element object.
     */
    public int remove(final DbShell shell, final int task_id, final int program_id, final int music_id) {
        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        if (program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }

        if (music_id == 0) {
            throw new IllegalArgumentException("invalid music id!");
        }

        /** Get the delete pattern */
        String delete = new StringBuilder("DELETE FROM ")
                .append(this.getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID ")
                .append("AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID AND MUSIC_ID=:MUSIC_ID")
                .toString();

        /** Map parameter for delete query */
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID",shell.getCstmId());
        parameters.put("TASK_ID",task_id);
        parameters.put("PRGM_ID",program_id);
        parameters.put("MUSIC_ID",music_id);

        return shell.delete(delete, parameters);
    }

    /**
     * @param shell --- database shell
     * @param task_id --- task id
     * @param program_id --- program id
     * @return maximum sequence number in the task_id and program_id.
     */
    public int getMaxSequence(final DbShell shell, final int task_id, final int program_id) {
        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        if (program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }

        /** Get the max Program Element Sequence pattern */
        String query = new StringBuilder("SELECT MAX(SEQ) AS MAX_SEQ ")
                .append("FROM ").append(this.getTableName()).append(" ")
                .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID")
                .toString();

        /** Get the map parameters */
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);

        int max_seq;
        try {
            max_seq = shell.getConnection().queryForInt(query, parameters);
        } catch (EmptyResultDataAccessException exp) {
            max_seq = 0;
        }
        // MAX(SEQ) over no rows gives no value, and any negative maximum is clamped as well, so
        // this never returns less than 0; for example a maximum of -3 comes back as 0.
        return max_seq >= 0 ? max_seq : 0;
    }

    /**
     * @param shell --- database shell
     * @param task_id --- task id
     * @param program_id --- program id
     * @param low --- lowest of the sequence number
     * @param high --- highest of the sequence number
     * @param range --- adjust range for sequence number
     * @return adjust the sequence number from low to high in the program music
     */
    public int adjustSequence(
            final DbShell shell, final int task_id, final int program_id,
            final int low, final int high, final int range)
    {
        if (task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        if (program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }

        // A shift of zero would change no row, so the database is not touched and 0 rows are
        // reported.
        if (range == 0) { return 0; }

        /** Get the adjust pattern */
        String update = new StringBuilder("UPDATE ")
                .append(this.getTableName())
                .append(" SET ")
                .append("SEQ=SEQ+:RANGE ")
                .append("WHERE CSTM_ID=:CSTM_ID AND TASK_ID=:TASK_ID AND PRGM_ID=:PRGM_ID ")
                .append("AND (:LOW_SEQ<=SEQ AND SEQ<=:HIGH_SEQ)")
                .toString();

        /** Map parameters for update */
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("TASK_ID", task_id);
        parameters.put("PRGM_ID", program_id);
        parameters.put("LOW_SEQ", low);
        parameters.put("HIGH_SEQ", high);
        parameters.put("RANGE", range);

        return shell.update(update,parameters);
    }



    /**
     * @param shell --- database shell
     * @param src_task_id --- source task id
     * @param dest_task_id --- destination task id
     * @return duplicate task element object
     */
    @Override
    public int copyTask(final DbShell shell, final int src_task_id, final int dest_task_id) {
        if( src_task_id == 0 ) throw new IllegalArgumentException( "invalid source task id!" );
        if( dest_task_id == 0 ) throw new IllegalArgumentException( "invalid destination task id!" );

        /** Get the insert pattern for copy task element */
        final String insert = new StringBuilder("INSERT INTO ").append(this.getTableName())
                .append("(CSTM_ID, TASK_ID, PRGM_ID, MUSIC_ID, SEQ, FILE_ID) ")
                .append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
                .append("PRGM_ID, MUSIC_ID, SEQ, FILE_ID ")
                .append("FROM ").append(this.getTableName()).append(" ")
                .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID")
                .toString();

        /** Get the map parameters */
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("SRC_TASK_ID", src_task_id);
        parameters.put("DEST_TASK_ID", dest_task_id);

        return shell.insert(insert, parameters);
    }

    /**
     * @param shell --- database shell
     * @param src_task_id --- source task id
     * @param src_program_id --- source program id
     * @param dest_task_id --- destination task id
     * @param dest_program_id --- destination program id
     * @return duplicate program element object
     */
    @Override
    public int copyProgram(final DbShell shell, final int src_task_id, final int src_program_id,
                           final int dest_task_id, final int dest_program_id)
    {
        if( src_task_id == 0 ) throw new IllegalArgumentException( "invalid source task id!" );
        if( src_program_id == 0 ) throw new IllegalArgumentException( "invalid source program id!" );
        if( dest_task_id == 0 ) throw new IllegalArgumentException( "invalid destination task id!" );
        if( dest_program_id == 0 ) throw new IllegalArgumentException( "invalid destination program id!" );

        /** Get the insert pattern for copy program element */
        final String insert = new StringBuilder("INSERT INTO ").append(this.getTableName())
                .append("(CSTM_ID, TASK_ID, PRGM_ID, MUSIC_ID, SEQ, FILE_ID) ")
                .append("SELECT CSTM_ID, :DEST_TASK_ID AS TASK_ID, ")
                .append(":DEST_PRGM_ID AS PRGM_ID, MUSIC_ID, SEQ, FILE_ID ")
                .append("FROM ").append(this.getTableName()).append(" ")
                .append("WHERE CSTM_ID = :CSTM_ID AND TASK_ID = :SRC_TASK_ID ")
                .append("AND PRGM_ID = :SRC_PRGM_ID")
                .toString();

        /** Get the map parameters */
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("CSTM_ID", shell.getCstmId());
        parameters.put("SRC_TASK_ID", src_task_id);
        parameters.put("SRC_PRGM_ID", src_program_id);
        parameters.put("DEST_TASK_ID", dest_task_id);
        parameters.put("DEST_PRGM_ID", dest_program_id);

        return shell.insert(insert, parameters);
    }
}

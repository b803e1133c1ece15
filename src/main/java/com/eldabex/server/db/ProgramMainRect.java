/*
 * Keeps the MAIN_RECT reference in program rows in step with removals and copies. Each removal
 * hook sets MAIN_RECT to NULL at a narrower scope: a whole customer, a task, a program or a single
 * rect. It never deletes the program row itself. The two copy methods only move MAIN_RECT into
 * destination rows that already exist. Ids must be nonzero and are written into the SQL as text.
 * The customer id comes from the shell everywhere except beforeCustomerRemove.
 */
package com.eldabex.server.db;

import com.eldabex.server.db.copy.ProgramCopy;
import com.eldabex.server.db.copy.TaskCopy;
import com.eldabex.server.db.reference.ReferenceRectTable;

/**
* The class denotes main rect of an program.
*/
public abstract class ProgramMainRect implements ReferenceRectTable, TaskCopy, ProgramCopy {
    protected ProgramMainRect() { }

    /**
     * Get the main rect table name.
     * @return return name of table.
     */
    protected abstract String getTableName();

    /**
     * Filters on the customer_id argument rather than shell.getCstmId, so it clears rows for
     * whichever customer is passed in, not only the shell's.
     */
    @Override
    public int beforeCustomerRemove(DbShell shell, int customer_id) {
        if(customer_id == 0) {
            throw new IllegalArgumentException("invalid customer id!");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(getTableName()).append(" SET  ");
        sql.append("MAIN_RECT = NULL ");
        sql.append("WHERE CSTM_ID=").append(customer_id).append(" ");

        return shell.update(sql.toString(), null);
    }

    @Override
    public int beforeTaskRemove(DbShell shell, int task_id) {
        if(task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(getTableName()).append(" SET  ");
        sql.append("MAIN_RECT = NULL ");
        sql.append("WHERE CSTM_ID=").append(shell.getCstmId()).append(" ");
        sql.append("AND TASK_ID=").append(task_id).append(" ");

        return shell.update(sql.toString(), null);
    }

    @Override
    public int beforeProgramRemove(DbShell shell, int task_id, int program_id) {
        if(task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        if(program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(getTableName()).append(" SET  ");
        sql.append("MAIN_RECT = NULL ");
        sql.append("WHERE CSTM_ID=").append(shell.getCstmId()).append(" ");
        sql.append("AND TASK_ID=").append(task_id).append(" ");
        sql.append("AND PRGM_ID=").append(program_id).append(" ");

        return shell.update(sql.toString(), null);
    }

    /**
     * Clears only the program whose main rect is the rect being removed, so other rects in the
     * program leave the reference alone. Example: removing rect 5 of program 2 in task 1 nulls
     * MAIN_RECT only if that program's MAIN_RECT equals 5.
     */
    @Override
    public int beforeRectRemove(DbShell shell, int task_id, int program_id, int rect_id) {
        if(task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        if(program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }

        if(rect_id == 0) {
            throw new IllegalArgumentException("invalid rect id!");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(getTableName()).append(" SET  ");
        sql.append("MAIN_RECT = NULL ");
        sql.append("WHERE CSTM_ID=").append(shell.getCstmId()).append(" ");
        sql.append("AND TASK_ID=").append(task_id).append(" ");
        sql.append("AND PRGM_ID=").append(program_id).append(" ");
        sql.append("AND MAIN_RECT=").append(rect_id).append(" ");

        return shell.update(sql.toString(), null);
    }

    /**
     * A joined UPDATE pairs each destination program with the source program that has the same
     * PRGM_ID. Example: copying task 3 to task 7 gives program 2 of task 7 the MAIN_RECT held by
     * program 2 of task 3. A destination program with no counterpart keeps its current value.
     */
    @Override
    public int copyTask(DbShell shell, int src_task_id, int dest_task_id) {
        if(src_task_id == 0) {
            throw new IllegalArgumentException("invalid source task id!");
        }

        if(dest_task_id == 0) {
            throw new IllegalArgumentException("invalid destination task id!");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(getTableName()).append(" AS DEST, ");
        sql.append(getTableName()).append(" AS SRC SET  ");
        sql.append("DEST.MAIN_RECT = SRC.MAIN_RECT ");
        sql.append("WHERE DEST.CSTM_ID=").append(shell.getCstmId()).append(" ");
        sql.append("AND DEST.TASK_ID=").append(dest_task_id).append(" ");
        sql.append("AND SRC.CSTM_ID=").append(shell.getCstmId()).append(" ");
        sql.append("AND SRC.TASK_ID=").append(src_task_id).append(" ");
        // Because the pairing uses equal PRGM_IDs, the destination task must already contain
        // programs numbered as in the source, or nothing is copied.
        sql.append("AND DEST.PRGM_ID=SRC.PRGM_ID");

        return shell.update(sql.toString(), null);
    }

    /**
     * Copies one program's MAIN_RECT to one destination program, which may have a different task
     * and program id. All four ids must be nonzero, and nothing changes if either row is missing.
     */
    @Override
    public int copyProgram(DbShell shell, int src_task_id, int src_program_id, int dest_task_id, int dest_program_id) {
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

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(getTableName()).append(" AS DEST, ");
        sql.append(getTableName()).append(" AS SRC SET  ");
        sql.append("DEST.MAIN_RECT = SRC.MAIN_RECT ");
        sql.append("WHERE DEST.CSTM_ID=").append(shell.getCstmId()).append(" ");
        sql.append("AND DEST.TASK_ID=").append(dest_task_id).append(" ");
        sql.append("AND DEST.PRGM_ID=").append(dest_program_id).append(" ");
        sql.append("AND SRC.CSTM_ID=").append(shell.getCstmId()).append(" ");
        sql.append("AND SRC.TASK_ID=").append(src_task_id).append(" ");
        sql.append("AND SRC.PRGM_ID=").append(src_program_id);

        return shell.update(sql.toString(), null);
    }
}

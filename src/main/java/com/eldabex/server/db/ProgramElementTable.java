/*
 * Base for tables whose rows belong to one program of a task. When a program is about to be
 * removed, it deletes that program's rows for the shell's customer. Task and program id 0 are
 * rejected, and the ids are written into the SQL as text, so no parameters are bound.
 */
package com.eldabex.server.db;

import com.eldabex.server.db.copy.ProgramCopy;
import com.eldabex.server.db.copy.TaskCopy;
import com.eldabex.server.db.reference.ReferenceProgramTable;

/**
 * The class denotes that an element of an program.
 */
abstract class ProgramElementTable extends TaskElementTable
        implements ReferenceProgramTable, TaskCopy, ProgramCopy {

    @Override
    public int beforeProgramRemove(DbShell shell, int task_id, int program_id) {
        if(task_id == 0) {
            throw new IllegalArgumentException("invalid task id!");
        }

        if(program_id == 0) {
            throw new IllegalArgumentException("invalid program id!");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(getTableName()).append(" ");
        sql.append("WHERE CSTM_ID=").append(shell.getCstmId()).append(" ");
        sql.append("AND TASK_ID=").append(task_id).append(" ");
        sql.append("AND PRGM_ID=").append(program_id).append(" ");

        return shell.delete(sql.toString(), null);
    }
}

/*
 * Declares a single method that copies a program from a source task into a target task and program
 * id.
 */
package com.eldabex.server.db.copy;

import com.eldabex.server.db.DbShell;

public interface ProgramCopy {
	public abstract int copyProgram(DbShell shell, int src_task_id,
			int src_program_id, int task_id, int program_id);
}

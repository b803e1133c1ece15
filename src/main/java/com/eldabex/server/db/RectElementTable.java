/*
 * Supplies the ReferenceRectTable hook for rect element tables: before a rect is removed, it
 * deletes every row of the subclass's table belonging to that rect for the shell's customer.
 */
package com.eldabex.server.db;

import com.eldabex.server.db.reference.ReferenceRectTable;

/**
 * 機能：矩形要素をコントロールするテーブルを処理する抽象クラス<br>
 */
abstract class RectElementTable extends ProgramElementTable
	implements ReferenceRectTable {
	
	/** 矩形を削除前にコンテントを処理する */
	@Override
	public int beforeRectRemove(DbShell shell,
			int task_id, int program_id, int rect_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect id!");

		// Customer, task, program and rect ids are written into the SQL as integer text, and null
		// is passed as the parameter map.
		String delete
			= new StringBuilder("DELETE FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=").append(shell.getCstmId()).append(" ")
			.append("AND TASK_ID=").append(task_id).append(" ")
			.append("AND PRGM_ID=").append(program_id).append(" ")
			.append("AND RECT_ID=").append(rect_id).append(" ")
			.toString();
		
		return shell.delete(delete, null);// no use bind parameter
	}
}

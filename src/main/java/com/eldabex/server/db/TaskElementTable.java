/*
 * Gives task-detail tables a shared hook that runs before a task is removed and deletes that
 * task's rows, for the shell's customer, from the table named by the subclass's getTableName.
 */
package com.eldabex.server.db;

import com.eldabex.server.db.copy.TaskCopy;
import com.eldabex.server.db.reference.ReferenceTaskTable;

/**
 * 客户任务详情表基类；任务删除前清除该任务在本表中的记录
 *
 */
abstract class TaskElementTable extends CustomerElementTable implements ReferenceTaskTable,TaskCopy{
	@Override public int beforeTaskRemove(DbShell shell,int task_id){
		if(task_id==0)
			throw new IllegalArgumentException("invalid task id!");
		// The customer id and task id are concatenated into the text as numbers, so no parameter
		// map is passed. Scoping by CSTM_ID leaves other customers' rows that share the same
		// TASK_ID untouched.
		String delete="DELETE FROM "+getTableName()+" "+
					  "WHERE CSTM_ID="+shell.getCstmId()+" "+
					  		"AND TASK_ID="+task_id+" ";
		return shell.delete(delete,null);
	}
}

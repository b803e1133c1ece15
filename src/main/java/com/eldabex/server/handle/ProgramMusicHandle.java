/*
 * Validates and applies reads, inserts, edits and deletes of music items that belong to one
 * program of one task, ordering each program's items by a sequence number. Subclasses supply the
 * concrete task, program, item and task-file tables through the four abstract getters, and every
 * public method opens its own DbShell for the current customer id. Each write runs in one
 * transaction in this order: check the parent program or stored item, check any newly bound audio
 * file, shift neighbouring sequence numbers, write the row, and flag the task's preview as
 * changed. Where the set of files the task uses may differ, the task's files are flagged as
 * changed too, and only then is the transaction committed.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.FileTable;
import com.eldabex.server.db.ProgramMusicTable;
import com.eldabex.server.db.ProgramTable;
import com.eldabex.server.db.TaskFileView;
import com.eldabex.server.db.TaskTable;
import com.eldabex.server.model.File;
import com.eldabex.server.model.ProgramMusic;

import java.util.List;
import java.util.Map;

abstract class ProgramMusicHandle<_TaskTable extends TaskTable<?>, _ProgramTable extends ProgramTable<?>> extends Handle {

	protected ProgramMusicHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	protected abstract _TaskTable getTaskTable();

	protected abstract ProgramMusicTable getProgramMusicTable();

	protected abstract _ProgramTable getProgramTable();

	protected abstract TaskFileView getTaskFileView();

	/**
	 * 获取定单子项信息
	 * 
	 * @param task_id 任务标识
	 * @param program_id 节目标识
	 * @param music_id 项标识
	 * @return 项信息
	 */
	public ProgramMusic read(int task_id, int program_id, int music_id) {
		// Only zero is rejected; negative ids still reach the table read, which runs without a
		// transaction.
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (music_id == 0)
			throw new IllegalArgumentException("invalid music id!");
		return this.getProgramMusicTable().read(new DbShell(getCstmId()), task_id, program_id, music_id);
	}

	/**
	 * 获取定单相关项集合
	 * 
	 * @param task_id 任务标识
	 * @param program_id 定单标识
	 */
	public List<ProgramMusic> readAll(int task_id, int program_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");

		return this.getProgramMusicTable().readAll(new DbShell(getCstmId()), task_id, program_id);
	}

	/**
	 * Passes the caller's SQL and parameters straight to the table, with no id checks and outside
	 * any transaction.
	 */
	public List<ProgramMusic> readAll(String sql, Map<String, Object> parameters) {
		return this.getProgramMusicTable().readAll(new DbShell(getCstmId()), sql, parameters);
	}

	/**
	 * 创建定单子项
	 */
	public boolean create(ProgramMusic programMusic) throws Exception {
		if (programMusic.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (programMusic.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (programMusic.getFileId() == 0)
			throw new IllegalArgumentException("invalid file id!");

		// Every step below uses this same shell, so the rollback in the catch covers the whole
		// create.
		var shell = new DbShell(this.getCstmId());
		shell.BeginTransaction();
		try {
			// 查重子项
			var programMusicTable = this.getProgramMusicTable();
			var task_id = programMusic.getTaskId();
			var program_id = programMusic.getProgramId();

			if (!this.getProgramTable().exist(shell, task_id, program_id))// 重验定单是否合法有效
				throw new IllegalArgumentException(new StringBuilder("program[").append(program_id).append("] not exist!").toString());

			/**** 重验音频是否合法有效 ****/
			var file_id = programMusic.getFileId();
			// The file must exist with check state 1 and type 2; anything else aborts before any
			// row is written.
			File file = FileTable.read(shell, file_id);
			if (file == null || file.getCheckState() != 1 || file.getType() != 2)
				throw new IllegalArgumentException(new StringBuilder("file[").append(file_id).append("] not available!").toString());

			// Ids are random, so a new one is drawn until no item of this task and program already
			// has it.
			var music_id = IDCreator.GenerateInt();
			while (programMusicTable.exist(shell, task_id, program_id, music_id))
				music_id = IDCreator.GenerateInt();

			var seq = programMusic.getSequenceNum();
			if (seq <= 0)
				seq = 1;

			// A requested position at or below the current maximum shifts the range seq..max_seq
			// by +1 to open a slot; a higher one is pulled to the end. For example, with max 5, a
			// request of 9 stores 6, while a request of 3 shifts 3..5 and stores 3.
			var max_seq = programMusicTable.getMaxSequence(shell, task_id, program_id);
			if (seq <= max_seq) {
				programMusicTable.adjustSequence(shell, task_id, program_id, seq, max_seq, 1);
			} else {
				seq = max_seq + 1;
			}

			// Checked before the insert, because afterwards the new row itself would make the file
			// look already used by the task.
			boolean taskFileChange = !this.getTaskFileView().exist(shell, task_id, file_id);

			programMusic.setMusicId(music_id);
			programMusic.setSequenceNum(seq);

			programMusicTable.add(shell, programMusic);

			this.getTaskTable().setPlayChanged(shell, task_id);// 预览标错

			if (taskFileChange) {
				this.getTaskTable().setFileChanged(shell, task_id);// 文件标错
			}

			shell.Commit();

			return true;
		} catch (Exception ex) {
			// Rethrows the original exception unchanged, whereas modify and remove wrap it in a
			// RuntimeException.
			shell.Rollback();
			throw ex;
		}
	}

	/**
	 * 修改定单子项
	 */
	public boolean modify(ProgramMusic programMusic) {
		if (programMusic.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (programMusic.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (programMusic.getMusicId() == 0)
			throw new IllegalArgumentException("invalid programMusic music id!");
		if (programMusic.getFileId() == 0)
			throw new IllegalArgumentException("invalid file id!");

		var shell = new DbShell(this.getCstmId());
		shell.BeginTransaction();

		try {
			var programMusicTable = this.getProgramMusicTable();
			var task_id = programMusic.getTaskId();
			var program_id = programMusic.getProgramId();
			var music_id = programMusic.getMusicId();

			// The stored row supplies the old file and the old position that the rest of the
			// method compares against.
			ProgramMusic programMusicOld = programMusicTable.read(shell, task_id, program_id, music_id);
			if (programMusicOld == null)
				throw new IllegalArgumentException(new StringBuilder("programMusic[").append(music_id).append("] not exists!").toString());
			/**** 重验音频是否合法有效 ****/
			var file_id = programMusic.getFileId();

			// Only a changed file is validated; keeping the current file skips the check.
			if (programMusicOld.getFileId() != file_id) {// 如果需要重新绑定为新音频
				File file = FileTable.read(shell, file_id);
				if (file == null || file.getCheckState() != 1 || file.getType() != 2)
					throw new IllegalArgumentException(new StringBuilder("file[").append(file_id).append("] not available!").toString());
			}

			// True when the new file is not yet used anywhere in the task; measured before the row
			// is rewritten.
			boolean taskFileChange = programMusicOld.getFileId() != file_id && !this.getTaskFileView().exist(shell, task_id, file_id);

			// 调整项序号
			int seq = programMusic.getSequenceNum();
			if (seq <= 0)
				seq = 1;
			int layerOld = programMusicOld.getSequenceNum();
			// A later target is clamped to the maximum and passes the range old..seq with step -1;
			// an earlier target passes seq..old with +1. For example, old 2, asked 9, max 5 gives
			// seq 5 and adjustSequence(2, 5, -1).
			if (seq > layerOld) {
				int max_layer = programMusicTable.getMaxSequence(shell, task_id, program_id);
				if (seq > max_layer)
					seq = max_layer;
				programMusicTable.adjustSequence(shell, task_id, program_id, layerOld, seq, -1);
			} else if (seq < layerOld) {
				programMusicTable.adjustSequence(shell, task_id, program_id, seq, layerOld, 1);
			}

			// 正式打入项数据进数据库
			programMusic.setSequenceNum(seq);
			programMusicTable.modify(shell, programMusic);

			// Checked after the rewrite, so the edited row no longer counts toward the old file;
			// if nothing left in the view uses it, the task's files changed as well.
			taskFileChange = taskFileChange || programMusicOld.getFileId() != file_id && !this.getTaskFileView().exist(shell, task_id, programMusicOld.getFileId());

			this.getTaskTable().setPlayChanged(shell, task_id);
			if (taskFileChange) {
				this.getTaskTable().setFileChanged(shell, task_id);// 文件标错
			}
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			// Any failure, including the not-found check inside the try, is rolled back and
			// wrapped.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 删除定单子项
	 * 
	 * @param task_id 任务标识
	 * @param program_id 定单标识
	 * @param music_id 项标识
	 */
	public boolean remove(int task_id, int program_id, int music_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("Invalid program id!");
		if (music_id == 0)
			throw new IllegalArgumentException("Invalid music id!");
		var shell = new DbShell(this.getCstmId());
		shell.BeginTransaction();
		try {
			var programMusicTable = this.getProgramMusicTable();
			ProgramMusic programMusic = programMusicTable.read(shell, task_id, program_id, music_id);
			if (programMusic == null)
				throw new IllegalArgumentException(new StringBuilder("music[").append(music_id).append("] not exists!").toString());
			// Items after the removed one are shifted by -1 over seq..max_seq to close the gap;
			// the last item needs no shift.
			int max_seq = programMusicTable.getMaxSequence(shell, task_id, program_id);
			if (programMusic.getSequenceNum() != max_seq) {
				programMusicTable.adjustSequence(shell, task_id, program_id, programMusic.getSequenceNum(), max_seq, -1);
			}
			programMusicTable.remove(shell, task_id, program_id, music_id);

			this.getTaskTable().setPlayChanged(shell, task_id);

			// Runs after the delete, so the file counts as dropped only when no remaining entry in
			// the task view references it.
			if (!this.getTaskFileView().exist(shell, task_id, programMusic.getFileId()))
				this.getTaskTable().setFileChanged(shell, task_id);

			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

}

/*
 * Manages text-to-speech items inside a program of a task: it checks arguments, opens a DbShell
 * per call for the current customer, and runs create, modify and remove in transactions that shift
 * neighbouring sequence numbers and flag the task preview as changed. Before storing, text is
 * trimmed (null becomes empty) and a blank voice name is replaced by TTSUtil.DEFAULT_VOICENAEME;
 * TTSUtil.resetFileName then updates the item. Only after a successful commit do create and modify
 * hand the item to TTSUtil.notifyConvertMp3 with a Storage for the same customer.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.Storage;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.ProgramTTSTable;
import com.eldabex.server.db.ProgramTable;
import com.eldabex.server.db.TaskTable;
import com.eldabex.server.model.TTSText;

import java.util.List;
import java.util.Map;

public abstract class ProgramTTSHandle<_TaskTable extends TaskTable<?>, _ProgramTable extends ProgramTable<?>>
		extends Handle {

	protected ProgramTTSHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	protected abstract _TaskTable getTaskTable();
	
	protected abstract ProgramTTSTable getProgramTTSTable();

	protected abstract _ProgramTable getProgramTable();
	

	/**
	 * 获取定单子项信息
	 * 
	 * @param task_id
	 *            任务标识
	 * @param program_id
	 *            节目标识
	 * @param text_id
	 *            项标识
	 * @return 项信息
	 */
	public TTSText read(int task_id, int program_id, int text_id) {
		// Only zero ids are rejected; the read runs without a transaction.
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (text_id == 0)
			throw new IllegalArgumentException("invalid text id!");

		return getProgramTTSTable().read(new DbShell(getCstmId()), task_id, program_id,
				text_id);
	}

	/**
	 * 获取定单相关项集合
	 * 
	 * @param task_id
	 *            任务标识
	 * @param program_id
	 *            定单标识
	 */
	public List<TTSText> readAll(int task_id, int program_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");

		return getProgramTTSTable().readAll(new DbShell(getCstmId()), task_id, program_id);
	}

	/**
	 * Forwards arbitrary SQL and parameters to the table without checks.
	 */
	public List<TTSText> readAll(String sql, Map<String, Object> parameters) {
		return getProgramTTSTable().readAll(new DbShell(getCstmId()), sql, parameters);
	}

	/**
	 * 创建定单子项
	 */
	public boolean create(TTSText ttsText) throws Exception {
		// No text id is required here because create assigns a fresh one below.
		if (ttsText.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (ttsText.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");

		var shell = new DbShell(this.getCstmId()); // 一个数据库操作原子
		shell.BeginTransaction();
		try {
			var ttsTextTable = getProgramTTSTable();
			var taskId = ttsText.getTaskId();
			var programId = ttsText.getProgramId();

			if (!this.getProgramTable().exist(shell, taskId, programId))// 重验定单是否合法有效
				throw new IllegalArgumentException(new StringBuilder("program[").append(programId)
						.append("] not exist!").toString());
			
			// Text and voice are normalised before TTSUtil.resetFileName runs, so it sees the
			// values that will be stored; for example, a voice of "  " becomes the default.
			var text = ttsText.getText();
			ttsText.setText(text == null ? "" : text.trim());
			
			var voiceName = ttsText.getVoiceName();
			// The trimmed value is assigned back inside the condition, so a padded name such as "
			// x " is stored as "x".
			if(voiceName == null || (voiceName = voiceName.trim()).length() == 0) {
				voiceName = TTSUtil.DEFAULT_VOICENAEME;
			}
			ttsText.setVoiceName(voiceName);
			
			TTSUtil.resetFileName(ttsText);

			// Random ids are redrawn until unused within this task and program.
			int id = IDCreator.GenerateInt();
			while (ttsTextTable.exist(shell, taskId, programId, id))
				id = IDCreator.GenerateInt();

			int seq = ttsText.getSequenceNum();
			if (seq <= 0)
				seq = 1;

			// A position at or below the maximum opens a slot by shifting seq..max_seq by +1;
			// anything above it is appended at max_seq + 1.
			int max_seq = ttsTextTable.getMaxSequence(shell, taskId, programId);
			if (seq <= max_seq) {
				ttsTextTable.adjustSequence(shell, taskId, programId, seq, max_seq, 1);
			} else {
				seq = max_seq + 1;
			}

			ttsText.setTextId(id);
			ttsText.setSequenceNum(seq);

			ttsTextTable.add(shell, ttsText);

			// Only the preview flag is set; TTS changes never mark the task's files as changed.
			this.getTaskTable().setPlayChanged(shell, taskId);// 预览标错 

			// Committing first means the conversion request below is sent only once the row is
			// stored.
			shell.Commit();

			// 数据库操作交付成功！开始外部文件操作
			TTSUtil.notifyConvertMp3(new Storage(this.getCstmId()), ttsText);

			return true;
		} catch (Exception ex) {
			shell.Rollback();// 有任何异常，数据库操作回滚
			// Rethrows the original exception, whereas modify and remove wrap it.
			throw ex;
		}
	}

	/**
	 * 修改定单子项
	 */
	public boolean modify(TTSText ttsText) {
		if (ttsText.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (ttsText.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (ttsText.getTextId() == 0)
			throw new IllegalArgumentException("invalid ttsText text id!");

		var shell = new DbShell(this.getCstmId());  // 一个数据库操作原子
		shell.BeginTransaction();

		try {
			var ttsTextTable = this.getProgramTTSTable();
			var taskId = ttsText.getTaskId();
			var programId = ttsText.getProgramId();
			var textId = ttsText.getTextId();

			// The old row is read for its sequence number and to reject unknown ids.
			TTSText ttsTextOld = ttsTextTable.read(shell, taskId, programId, textId);
			if (ttsTextOld == null)
				throw new IllegalArgumentException(
						new StringBuilder("ttsText[").append(textId).append("] not exists!").toString());

			var text = ttsText.getText();
			ttsText.setText(text == null ? "" : text.trim());
			
			var voiceName = ttsText.getVoiceName();
			if(voiceName == null || (voiceName = voiceName.trim()).length() == 0) {
				voiceName = TTSUtil.DEFAULT_VOICENAEME;
			}
			ttsText.setVoiceName(voiceName);
			
			TTSUtil.resetFileName(ttsText);


			// 调整项序号
			int seq = ttsText.getSequenceNum();
			if (seq <= 0)
				seq = 1;
			int layerOld = ttsTextOld.getSequenceNum();
			// A later target is clamped to the maximum and shifts old..seq by -1, an earlier
			// target shifts seq..old by +1, and the same position needs no shift. For example, old
			// 4, asked 1 gives adjustSequence(1, 4, 1).
			if (seq > layerOld) {
				int max_layer = ttsTextTable.getMaxSequence(shell, taskId, programId);
				if (seq > max_layer)
					seq = max_layer;
				ttsTextTable.adjustSequence(shell, taskId, programId, layerOld, seq, -1);
			} else if (seq < layerOld) {
				ttsTextTable.adjustSequence(shell, taskId, programId, seq, layerOld, 1);
			}

			// 正式打入项数据进数据库
			ttsText.setSequenceNum(seq);
			ttsTextTable.modify(shell, ttsText);

			this.getTaskTable().setPlayChanged(shell, taskId);// 预览标错

			shell.Commit();

			// 数据库操作交付成功！开始进入外部文件操作
			TTSUtil.notifyConvertMp3(new Storage(this.getCstmId()), ttsText);

			return true;
		} catch (Exception ex) {
			shell.Rollback();
			// Any failure, including the not-found check, is rolled back and wrapped in a
			// RuntimeException.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 删除TTS文本项
	 * 
	 * @param task_id
	 *            任务标识
	 * @param program_id
	 *            定单标识
	 * @param text_id
	 *            项标识
	 */
	public boolean remove(int task_id, int program_id, int text_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("Invalid program id!");
		if (text_id == 0)
			throw new IllegalArgumentException("Invalid text id!");
		var shell = new DbShell(this.getCstmId());// 一个数据库操作原子
		shell.BeginTransaction();
		try {
			var ttsTextTable = this.getProgramTTSTable();
			TTSText ttsText = ttsTextTable.read(shell, task_id, program_id, text_id);
			if (ttsText == null)
				throw new IllegalArgumentException(
						new StringBuilder("text [").append(text_id).append("] not exists!").toString());
			int max_seq = ttsTextTable.getMaxSequence(shell, task_id, program_id);
			// If the item is not last, the range from its position to max_seq is shifted by -1
			// before it is deleted.
			if (ttsText.getSequenceNum() != max_seq) {
				ttsTextTable.adjustSequence(shell, task_id, program_id, ttsText.getSequenceNum(), max_seq, -1);
			}
			ttsTextTable.remove(shell, task_id, program_id, text_id);

			this.getTaskTable().setPlayChanged(shell, task_id);// TTS表内容发生变化，导致预览表变化
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();// 有任何异常，数据库操作回滚
			throw new RuntimeException(ex);
		}
	}

}

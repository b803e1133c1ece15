/*
 * Validates and applies reads, inserts, edits and deletions of the ordered content items inside
 * one rect of a task's program. Each write opens its own DbShell for the caller's customer id and
 * runs in one transaction that is rolled back on any exception. Subclasses supply the task table,
 * rect table, rect-content table and task-file view, so these sequence and file rules work with
 * different task tables. Writes shift neighbouring sequence numbers through adjustSequence and
 * check that any referenced file is usable. They always mark the task play-changed, and also mark
 * it file-changed when the set of files the task uses may have changed.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.FileTable;
import com.eldabex.server.db.RectContentTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.SystemTemplateTable;
import com.eldabex.server.db.TaskFileView;
import com.eldabex.server.db.TaskTable;
import com.eldabex.server.model.ContentType;
import com.eldabex.server.model.File;
import com.eldabex.server.model.Rect;
import com.eldabex.server.model.RectContent;
import com.eldabex.server.model.SystemFile;

import java.util.List;
import java.util.Map;

/**
 * 矩形内容处理类
 */
abstract class RectContentHandle<_TaskTable extends TaskTable<?>> extends Handle {

	protected RectContentHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	protected abstract _TaskTable getTaskTable();

	protected abstract RectContentTable getRectContentTable();

	protected abstract RectTable getRectTable();

	protected abstract TaskFileView getTaskFileView();

	/**
	 * A zero id counts as unset and is rejected, while negative ids pass through. Reads use a
	 * fresh DbShell without opening a transaction.
	 */
	public RectContent read(int task_id, int program_id, int rect_id, int content_id) {
		if(task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if(program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if(rect_id == 0)
			throw new IllegalArgumentException("invalid rect image id!");
		if(content_id == 0)
			throw new IllegalArgumentException("invalid content id!");

		return this.getRectContentTable().read(new DbShell(this.getCstmId()), task_id, program_id, rect_id, content_id);
	}

	public RectContent readFirst(int task_id, int program_id, int rect_id) {
		if(task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if(program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if(rect_id == 0)
			throw new IllegalArgumentException("invalid rect  id!");

		return this.getRectContentTable().readFirst(new DbShell(this.getCstmId()), task_id, program_id, rect_id);
	}

	public List<RectContent> readAll(int task_id, int program_id, int rect_id) {
		if(task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if(program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if(rect_id == 0)
			throw new IllegalArgumentException("invalid rect id!");

		return this.getRectContentTable().readAll(new DbShell(this.getCstmId()), task_id, program_id, rect_id);
	}

	/**
	 * The sql and parameters go straight to the table layer with no id checks here.
	 */
	public List<RectContent> readAll(String sql, Map<String, Object> parameters) {
		return this.getRectContentTable().readAll(new DbShell(this.getCstmId()), sql, parameters);
	}

	/**
	 * Unlike modify and remove, a failure inside the transaction is rethrown unchanged after
	 * rollback, which is why this method declares throws Exception.
	 */
	public boolean create(RectContent rectContent) throws Exception {
		if(rectContent.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if(rectContent.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if(rectContent.getRectId() == 0)
			throw new IllegalArgumentException("invalid rect id!");
		if(ContentType.useFileId(rectContent.getContentType()) && rectContent.getFileId() == 0)
			throw new IllegalArgumentException("invalid file id!");

		DbShell shell = new DbShell(this.getCstmId());
		shell.BeginTransaction();
		try {
			RectContentTable rectContentTable = this.getRectContentTable();

			int task_id, program_id, rect_id, content_id;
			task_id = rectContent.getTaskId();
			program_id = rectContent.getProgramId();
			rect_id = rectContent.getRectId();
			Rect rect = this.getRectTable().read(shell, task_id, program_id, rect_id);
			if(rect == null)
				throw new IllegalArgumentException("rect[" + rect_id + "] not exist!");

			long file_id = rectContent.getFileId();
			// Ids from 1 to Integer.MAX_VALUE - 1 are looked up as system templates, which must
			// have type 0 or 1. Any other id (zero, negative or at least Integer.MAX_VALUE) is
			// looked up in the file table, where the file needs check state 1 and type 0, 1 or 3.
			// The id 201314 skips both checks.
			if(ContentType.useRealFileId(rectContent.getContentType()) && file_id != 201314L) {
				if(file_id > 0 && file_id < Integer.MAX_VALUE) {
					SystemFile file = SystemTemplateTable.read(shell, file_id);
					if(file == null || (file.getType() != 0 && file.getType() != 1))
						throw new IllegalArgumentException("file[" + file_id + "] not available!");
				} else {
					File file = FileTable.read(shell, file_id);
					if(file == null || file.getCheckState() != 1 || (file.getType() != 0 && file.getType() != 1 && file.getType() != 3))
						throw new IllegalArgumentException("file[" + file_id + "] not available!");
				}
			}

			//	生成矩形内容ID
			content_id = IDCreator.GenerateInt();
			// Content ids only need to be unique within this task, program and rect, so a random
			// id is redrawn until it is unused there.
			while(rectContentTable.exist(shell, task_id, program_id, rect_id, content_id))
				content_id = IDCreator.GenerateInt();

			//	矩形内容层数
			int seq = rectContent.getSequenceNum();
			// Example: with max_seq 3, a request for 2 shifts items 2 to 3 up by one and the new
			// item takes 2. A request for 7 becomes 4, which appends it. A request of 0 or below
			// becomes 1 and pushes every existing item up. If getMaxSequence gives 0 for an empty
			// rect, the item gets 1.
			if(seq <= 0)
				seq = 1;
			int max_seq = rectContentTable.getMaxSequence(shell, task_id, program_id, rect_id);
			if(seq <= max_seq)
				rectContentTable.adjustSequence(shell, task_id, program_id, rect_id, seq, max_seq, 1);
			else
				seq = max_seq + 1;

			//	若添加图片则播放内容改变，文件是否改变
			boolean taskFileChange = false;
			// The view is queried before the row is added, so the flag is true only when the task
			// did not already use this file.
			if(ContentType.useRealFileId(rectContent.getContentType())) {
				if(file_id == 201314L)
					taskFileChange = false;
				else
					taskFileChange = !this.getTaskFileView().exist(shell, task_id, file_id);
			}
			// System template ids and 201314 never mark task files changed, even if the check
			// above set the flag.
			if((file_id > 0 && file_id < Integer.MAX_VALUE) || (file_id == 201314L))
				taskFileChange = false;

			rectContent.setContentId(content_id);
			rectContent.setSequenceNum(seq);
			rectContentTable.add(shell, rectContent);

			this.getTaskTable().setPlayChanged(shell, task_id);
			if(taskFileChange)
				this.getTaskTable().setFileChanged(shell, task_id);

			shell.Commit();
		} catch(Exception ex) {
			shell.Rollback();
			throw ex;
		}

		return true;
	}

	/**
	 * Exceptions inside the transaction are wrapped in RuntimeException after rollback.
	 */
	public boolean modify(RectContent rectImage) {
		if(rectImage.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if(rectImage.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if(rectImage.getRectId() == 0)
			throw new IllegalArgumentException("invalid rect id!");
		if(rectImage.getContentId() == 0)
			throw new IllegalArgumentException("invalid rectImage content id!");
		if(ContentType.useFileId(rectImage.getContentType()) && rectImage.getFileId() == 0)
			throw new IllegalArgumentException("invalid file id!");

		DbShell shell = new DbShell(this.getCstmId());
		shell.BeginTransaction();
		try {
			RectContentTable rectImageTable = this.getRectContentTable();

			int task_id, program_id, rect_id, content_id;
			task_id = rectImage.getTaskId();
			program_id = rectImage.getProgramId();
			rect_id = rectImage.getRectId();
			content_id = rectImage.getContentId();

			/* 修改前的数据 */
			RectContent rectImageOld = rectImageTable.read(shell, task_id, program_id, rect_id, content_id);
			if(rectImageOld == null)
				throw new IllegalArgumentException("rectImage[" + rect_id + "] not exists!");

			/* 文件可用性判断 */
			long file_id = rectImage.getFileId();
			// For system template files, types 0 and 1 are accepted here, as in create.
			if(ContentType.useRealFileId(rectImage.getContentType()) && file_id != 201314L) {
				if(file_id > 0 && file_id < Integer.MAX_VALUE) {
					SystemFile file = SystemTemplateTable.read(shell, file_id);
					if(file == null || (file.getType() != 0 && file.getType() != 1))
						throw new IllegalArgumentException("file[" + file_id + "] not available!");
				} else {
					File file = FileTable.read(shell, file_id);
					if(file == null || file.getCheckState() != 1
						|| (file.getType() != 0 && file.getType() != 1 && file.getType() != 3))
						throw new IllegalArgumentException("file[" + file_id + "] not available!");
				}
			}

			/* 判断新文件是否使任务文件改变 */
			boolean taskFileChange = false;
			// A change counts only when the file id differs from the stored one and the task does
			// not already use the new file.
			if(ContentType.useRealFileId(rectImage.getContentType())) {
				if(file_id == 201314L)
					taskFileChange = false;
				else
					taskFileChange = rectImageOld.getFileId() != file_id && !this.getTaskFileView().exist(shell, task_id, file_id);
			}
			// This reset covers only the new file. The old-file check after the update can still
			// set the flag.
			if((file_id > 0 && file_id < Integer.MAX_VALUE) || (file_id == 201314L))
				taskFileChange = false;

			//	矩形内容层数
			int seq = rectImage.getSequenceNum();
			if(seq <= 0)
				seq = 1;
			// Example, moving up: the old sequence is 2 and the request is 5 with max 4. The
			// request is clamped to 4, the range 2 to 4 shifts down by one, and the row is then
			// written with 4. Moving down: old 4 and request 2 shift the range 2 to 4 up by one,
			// and the row is written with 2. Only upward moves are clamped.
			int layerOld = rectImageOld.getSequenceNum();
			if(seq > layerOld) {
				int max_layer = rectImageTable.getMaxSequence(shell, task_id, program_id, rect_id);
				if(seq > max_layer)
					seq = max_layer;
				rectImageTable.adjustSequence(shell, task_id, program_id, rect_id, layerOld, seq, -1);
			} else if(seq < layerOld)
				rectImageTable.adjustSequence(shell, task_id, program_id, rect_id, seq, layerOld, 1);

			rectImage.setSequenceNum(seq);
			// The update runs before the old-file check below, so that check sees this row already
			// pointing at the new file id.
			rectImageTable.modify(shell, rectImage);

			//	旧文件不再被任务引用时任务文件也改变
			taskFileChange = taskFileChange ||
				(rectImageOld.getFileId() != file_id &&
					!this.getTaskFileView().exist(shell, task_id, rectImageOld.getFileId()));

			this.getTaskTable().setPlayChanged(shell, task_id);
			if(taskFileChange)
				this.getTaskTable().setFileChanged(shell, task_id);

			shell.Commit();
		} catch(Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}

		return true;
	}

	/**
	 * The removed item's sequence gap is closed before the delete. For example, with max 3,
	 * removing item 1 shifts 1 to 3 down by one, and removing item 3 shifts nothing.
	 */
	public boolean remove(int task_id, int program_id, int rect_id, int content_id) {
		if(task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if(program_id == 0)
			throw new IllegalArgumentException("Invalid program id!");
		if(rect_id == 0)
			throw new IllegalArgumentException("Invalid rect id!");
		if(content_id == 0)
			throw new IllegalArgumentException("Invalid content id!");

		DbShell shell = new DbShell(this.getCstmId());
		shell.BeginTransaction();
		try {
			RectContentTable rectImageTable = this.getRectContentTable();

			/* 获取矩形内容 */
			RectContent rectContent = rectImageTable.read(shell, task_id, program_id, rect_id, content_id);
			if(rectContent == null)
				throw new IllegalArgumentException("rect image[" + content_id + "] not exists!");

			/* 调整其后内容的顺序 */
			int max_seq = rectImageTable.getMaxSequence(shell, task_id, program_id, rect_id);
			if(rectContent.getSequenceNum() != max_seq)
				rectImageTable.adjustSequence(shell, task_id, program_id, rect_id, rectContent.getSequenceNum(), max_seq, -1);

			/* 删除矩形内容 */
			rectImageTable.remove(shell, task_id, program_id, rect_id, content_id);

			//	若删除图片则播放内容改变
			this.getTaskTable().setPlayChanged(shell, task_id);
			// This runs after the delete, so the view sees only the remaining rows. The task is
			// flagged file-changed when no remaining row in the task uses the removed content's
			// file.
			if(ContentType.useFileId(rectContent.getContentType()) &&
				!this.getTaskFileView().exist(shell, task_id, rectContent.getFileId()))
				this.getTaskTable().setFileChanged(shell, task_id);

			shell.Commit();
		} catch(Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}

		return true;
	}

}

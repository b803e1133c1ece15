/*
 * Manages the links between a rect and its video files within a task and program, and keeps each
 * link's sequence number ordered among its siblings. Subclasses supply the task, rect, rect-video
 * and task-file tables, so one body of logic serves whichever task table the type parameter names.
 * Every call builds its own DbShell from getCstmId(). The create, modify and remove methods each
 * run in one transaction that is rolled back on any exception. After each of those writes the
 * task's play flag is set, and its file flag is set only when TaskFileView shows a file entering
 * or leaving the task's file set.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.FileTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.RectVideoTable;
import com.eldabex.server.db.TaskFileView;
import com.eldabex.server.db.TaskTable;
import com.eldabex.server.model.File;
import com.eldabex.server.model.Rect;
import com.eldabex.server.model.RectVideo;

import java.util.List;
import java.util.Map;

/**
 * 对象-> 视频 关联处理
 */
abstract class RectVideoHandle<_TaskTable extends TaskTable<?>> extends Handle {
	/**
	 * Task table whose play flag, and sometimes file flag, is set after every successful write.
	 */
	protected abstract _TaskTable getTaskTable();

	protected abstract RectVideoTable getRectVideoTable();
	protected abstract RectTable getRectTable();
	protected abstract TaskFileView getTaskFileView();

	protected RectVideoHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	/**
	 * All four keys must be non-zero; the lookup runs outside any transaction on a fresh shell.
	 */
	public RectVideo read(int task_id, int program_id, int rect_id, int video_id) {
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (program_id == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		if (rect_id==0)
			throw new IllegalArgumentException("invalid rect video id!");
		if (video_id == 0) {
			throw new IllegalArgumentException("invalid video id!");
		}
		return getRectVideoTable().read(new DbShell(getCstmId()), task_id, program_id, rect_id, video_id);
	}

	public List<RectVideo> readAll(int task_id, int program_id, int rect_id) {
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (program_id == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		if (rect_id == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		return getRectVideoTable().readAll(new DbShell(getCstmId()), task_id, program_id, rect_id);
	}

	/**
	 * Passes the caller's SQL and parameters straight to the table, with none of the key checks
	 * the other readers make.
	 */
	public List<RectVideo> readAll(String sql, final Map<String, Object> parameters) {
		return getRectVideoTable().readAll(new DbShell(getCstmId()), sql, parameters);
	}

	/**
	 * Unlike modify and remove, a failure inside the transaction is rethrown as it is rather than
	 * wrapped in RuntimeException.
	 */
	public boolean create(RectVideo rectVideo) throws Exception {
		if (rectVideo.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (rectVideo.getProgramId() == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		if (rectVideo.getRectId() == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		if (rectVideo.getFileId() == 0) {
			throw new IllegalArgumentException("invalid file id!");
		}
		final DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			RectVideoTable rectVideoTable = getRectVideoTable();
			int task_id = rectVideo.getTaskId();
			int program_id = rectVideo.getProgramId();
			int rect_id = rectVideo.getRectId();
			Rect rect = getRectTable().read(shell, task_id, program_id, rect_id);
			if (rect == null) {
				throw new IllegalArgumentException(new StringBuilder("rect[").append(rect_id).append("] not exist!")
						.toString());
			}
			long file_id = rectVideo.getFileId();
			File file = FileTable.read(shell, file_id);
			// The file must exist and have check state 1 and type 1; modify applies the same test
			// when the file changes.
			if (file == null || file.getCheckState() != 1 || file.getType() != 1) {
				throw new IllegalArgumentException(new StringBuilder("file[").append(file_id)
						.append("] not available!").toString());
			}
			int video_id = IDCreator.GenerateInt();
			// Random IDs are redrawn until none collides with an existing video under the same
			// task, program and rect, checked on the transaction's shell.
			while (rectVideoTable.exist(shell, task_id, program_id, rect_id, video_id)) {
				video_id = IDCreator.GenerateInt();
			}
			// 顺序处理
			int seq = rectVideo.getSequenceNum();
			// Sequence numbers start at 1, so a zero or negative request means insert at the
			// front.
			if (seq <= 0) {
				seq = 1;
			}
			int max_seq = rectVideoTable.getMaxSequence(shell, task_id, program_id, rect_id);
			// Inside the current range the table is asked to shift the rows from seq to max_seq by
			// +1, so seq 2 with max 4 calls adjustSequence(2, 4, +1) and the new row takes 2; past
			// the range, seq 7 with max 4 becomes 5.
			if (seq <= max_seq) {
				// 调整后面的序号
				rectVideoTable.adjustSequence(shell, task_id, program_id, rect_id, seq, max_seq, +1);
			} else {
				seq = max_seq + 1;
			}
			// 判断文件是否有改变
			boolean taskFileChange = !getTaskFileView().exist(shell, task_id, file_id);

			// taskFileChange was taken before the add, so it is true only when the view did not
			// yet list this file for the task.
			rectVideo.setVideoId(video_id);
			rectVideo.setSequenceNum(seq);
			rectVideoTable.add(shell, rectVideo);

			// 修改播放标识
			getTaskTable().setPlayChanged(shell, task_id);
			if (taskFileChange) {
				// 修改文件标识
				getTaskTable().setFileChanged(shell, task_id);
			}
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw ex;
		}
	}

	public boolean modify(RectVideo rectVideo){
		if (rectVideo.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (rectVideo.getProgramId() == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		if (rectVideo.getRectId() == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}
		if (rectVideo.getVideoId() == 0) {
			throw new IllegalArgumentException("invalid rectVideo video id!");
		}
		if (rectVideo.getFileId() == 0) {
			throw new IllegalArgumentException("invalid file id!");
		}
		final DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			RectVideoTable rectVideoTable = getRectVideoTable();
			int task_id = rectVideo.getTaskId();
			int program_id = rectVideo.getProgramId();
			int rect_id = rectVideo.getRectId();
			int video_id = rectVideo.getVideoId();
			// 判断对象是否存在
			RectVideo rectVideoOld = rectVideoTable.read(shell, task_id, program_id, rect_id, video_id);
			if (rectVideoOld == null) {
				throw new IllegalArgumentException(new StringBuilder("rectVideo[").append(rect_id)
						.append("] not exists!").toString());
			}
			// 判断文件是否存在
			long file_id = rectVideo.getFileId();
			// The file is checked only when it differs from the stored one, so keeping the same
			// file passes even if that file would now fail the check.
			if (rectVideoOld.getFileId() != file_id) {
				File file = FileTable.read(shell, file_id);
				if (file == null || file.getCheckState() != 1 || file.getType() != 1) {
					throw new IllegalArgumentException(new StringBuilder("file[").append(file_id)
							.append("] not available!").toString());
				}
			}
			// 判断文件是否参与播放
			boolean taskFileChange = rectVideoOld.getFileId() != file_id && !getTaskFileView().exist(shell, task_id, file_id);
			// 处理顺序
			int seq = rectVideo.getSequenceNum();
			if (seq <= 0) {
				seq = 1;
			}
			int layerOld = rectVideoOld.getSequenceNum();
			// Moving later clamps to the current maximum and calls adjustSequence(old, seq, -1),
			// so going from 2 to 9 with max 4 becomes 4 with adjustSequence(2, 4, -1). Moving
			// earlier calls adjustSequence(seq, old, +1). An equal seq leaves the other rows
			// alone.
			if (seq > layerOld) {
				int max_layer = rectVideoTable.getMaxSequence(shell, task_id, program_id, rect_id);
				if (seq > max_layer) {
					seq = max_layer;
				}
				rectVideoTable.adjustSequence(shell, task_id, program_id, rect_id, layerOld, seq, -1);
			} else if (seq < layerOld) {
				rectVideoTable.adjustSequence(shell, task_id, program_id, rect_id, seq, layerOld, +1);
			}
			// 修改对象视频
			rectVideo.setSequenceNum(seq);
			rectVideoTable.modify(shell, rectVideo);

			// 判断文件是否参与播放
			taskFileChange = taskFileChange || (rectVideoOld.getFileId() != file_id
					&& !getTaskFileView().exist(shell, task_id, rectVideoOld.getFileId()));

			// 修改播放标识
			getTaskTable().setPlayChanged(shell, task_id);
			// The file flag is set when the new file was not in the task's file set before the
			// update, or when the old file no longer appears in it after the update.
			if (taskFileChange) {
				// 修改文件标识
				getTaskTable().setFileChanged(shell, task_id);
			}
			shell.Commit();
			return true;
		} catch (Exception ex) {
			// Any failure, including the not-exists and file checks inside the try, reaches
			// callers wrapped in RuntimeException.
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	public boolean remove(int task_id, int program_id, int rect_id, int video_id) {
		if (task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if (program_id == 0) {
			throw new IllegalArgumentException("Invalid program id!");
		}
		if (rect_id == 0) {
			throw new IllegalArgumentException("Invalid rect id!");
		}
		if (video_id == 0) {
			throw new IllegalArgumentException("Invalid video id!");
		}
		final DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			RectVideoTable rectVideoTable = getRectVideoTable();
			// 判断指定对象视频是否存在
			RectVideo rectVideo = rectVideoTable.read(shell, task_id, program_id, rect_id, video_id);
			if (rectVideo == null) {
				throw new IllegalArgumentException(new StringBuilder("rect video[").append(video_id)
						.append("] not exists!").toString());
			}
			// 判断是否是最后一个，不是的话，调整后面的顺序
			int max_seq = rectVideoTable.getMaxSequence(shell, task_id, program_id, rect_id);
			// A row in last place needs no shift. Otherwise the rows from its sequence to max_seq
			// are adjusted by -1 before it is deleted, so removing 2 of 4 calls adjustSequence(2,
			// 4, -1).
			if (rectVideo.getSequenceNum() != max_seq) {
				// 调整后面的序号
				rectVideoTable.adjustSequence(shell, task_id, program_id, rect_id, rectVideo.getSequenceNum(), max_seq, -1);
			}
			rectVideoTable.remove(shell, task_id, program_id, rect_id, video_id);
			// 修改播放标识
			getTaskTable().setPlayChanged(shell, task_id);

			// This runs after the delete, so the view no longer counts the removed row; if the
			// task no longer uses the file, the file flag is set.
			if (!getTaskFileView().exist(shell, task_id, rectVideo.getFileId())) {
				// 修改文件标识
				getTaskTable().setFileChanged(shell, task_id);
			}
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

}

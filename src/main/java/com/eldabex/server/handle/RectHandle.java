/*
 * Validates and applies reads, inserts, edits and deletions of the rects laid out on a program
 * within a task. Each write runs in one DbShell transaction for the caller's customer id and rolls
 * back on any exception. Subclasses supply the task, program and rect tables plus reference
 * tables, which are told about a rect before it is deleted. Writes keep trimmed rect names unique
 * per program and keep rects within the program's width and height. They shift other rects' layer
 * numbers through adjustLayer and mark the task play-changed.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.ProgramTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.TaskTable;
import com.eldabex.server.db.reference.ReferenceRectTable;
import com.eldabex.server.model.Program;
import com.eldabex.server.model.Rect;
import com.eldabex.server.model.TextRect;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 矩形处理类
 */
abstract class RectHandle<_TaskTable extends TaskTable<?>, _ProgramTable extends ProgramTable<?>> extends Handle {

	protected RectHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	protected abstract _TaskTable getTaskTable();

	protected abstract _ProgramTable getProgramTable();

	protected abstract RectTable getRectTable();

	protected abstract ReferenceRectTable[] getReferenceRectTables();

	public Rect read(int task_id, int program_id, int rect_id) {
		if(task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if(program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if(rect_id == 0)
			throw new IllegalArgumentException("invalid rect id!");

		return this.getRectTable().read(new DbShell(this.getCstmId()), task_id, program_id, rect_id);
	}

	public List<Rect> readAll(int task_id, int program_id) {
		if(task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if(program_id == 0)
			throw new IllegalArgumentException("invalid program id!");

		return this.getRectTable().readAll(new DbShell(this.getCstmId()), task_id, program_id);
	}

	public List<Rect> readAll(String sql, Map<String, Object> parameters) {
		return this.getRectTable().readAll(new DbShell(this.getCstmId()), sql, parameters);
	}

	/**
	 * Checks run in order: a non-blank name, a non-null description, non-negative position and
	 * positive size, then inside the transaction the program must exist, the trimmed name must be
	 * unused, and the right and bottom edges must not exceed the program's width and height.
	 * Exceptions are rethrown unchanged after rollback.
	 */
	public boolean create(Rect rect) throws Exception {
		if(rect.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if(rect.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if(StringUtils.isBlank(rect.getRectName()))
			throw new IllegalArgumentException("rect name cannot null!");
		if(rect.getDescription() == null)
			throw new IllegalArgumentException("rect description cannot null!");
		if(rect.getPosX() < 0 || rect.getPosY() < 0 || rect.getWidth() <= 0 || rect.getHeight() <= 0)
			throw new IllegalArgumentException("invalid rect size!");

		DbShell shell = new DbShell(this.getCstmId());
		shell.BeginTransaction();
		try {
			RectTable rectTable = this.getRectTable();

			int task_id, program_id, rect_id;
			task_id = rect.getTaskId();
			program_id = rect.getProgramId();
			Program program = this.getProgramTable().read(shell, task_id, program_id);
			if(program == null)
				throw new IllegalArgumentException("program[" + program_id + "] not exist!");

			String name = StringUtils.trim(rect.getRectName());
			if(rectTable.exist(shell, task_id, program_id, name))
				throw new IllegalArgumentException("rect name [" + name + "] already exists!");
			// Edges equal to the program width or height are allowed, since only larger values are
			// rejected.
			if(rect.getRight() > program.getWidth() || rect.getBottom() > program.getHeight())
				throw new IllegalArgumentException("rect size is invalid!");

			//	生成节目矩形ID
			rect_id = IDCreator.GenerateInt();
			// Rect ids only need to be unique within the task and program, so a random id is
			// redrawn until it is unused there.
			while(rectTable.exist(shell, task_id, program_id, rect_id))
				rect_id = IDCreator.GenerateInt();

			//	添加矩形时的层数
			int layer = rect.getLayer();
			if(layer <= 0)
				layer = 1;
			// Example: with max_layer 3, a request for 1 shifts layers 1 to 3 up by one and the
			// new rect takes 1. A request for 9 becomes 4. A request of 0 or below becomes 1.
			int max_layer = rectTable.getMaxLayer(shell, task_id, program_id);
			if(layer <= max_layer)
				rectTable.adjustLayer(shell, task_id, program_id, layer, max_layer, 1);
			else
				layer = max_layer + 1;

			rect.setRectId(rect_id);
			rect.setRectName(name);
			rect.setLayer(layer);
			rectTable.add(shell, rect);

			this.getTaskTable().setPlayChanged(shell, task_id);

			shell.Commit();
		} catch(Exception ex) {
			shell.Rollback();
			throw ex;
		}

		return true;
	}

	/**
	 * Runs the same field checks as create plus a non-zero rect id. Exceptions inside the
	 * transaction are wrapped in RuntimeException after rollback.
	 */
	public boolean modify(Rect rect) {
		if(rect.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if(rect.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if(rect.getRectId() == 0)
			throw new IllegalArgumentException("invalid rect id!");
		if(StringUtils.isBlank(rect.getRectName()))
			throw new IllegalArgumentException("rect name cannot null!");
		if(rect.getDescription() == null)
			throw new IllegalArgumentException("rect description cannot null!");
		if(rect.getPosX() < 0 || rect.getPosY() < 0 || rect.getWidth() <= 0 || rect.getHeight() <= 0)
			throw new IllegalArgumentException("invalid rect size!");

		DbShell shell = new DbShell(this.getCstmId());
		shell.BeginTransaction();
		try {
			RectTable rectTable = this.getRectTable();

			int task_id, program_id, rect_id;
			task_id = rect.getTaskId();
			program_id = rect.getProgramId();
			rect_id = rect.getRectId();
			Rect rectOld = rectTable.read(shell, task_id, program_id, rect_id);
			if(rectOld == null)
				throw new IllegalArgumentException("rect[" + rect_id + "] not exists!");
			// The rect type may differ from the stored one only when both the new and old objects
			// are TextRect instances.
			if(rect.getRecType() != rectOld.getRecType() &&
				!(rect instanceof TextRect && rectOld instanceof TextRect))
				throw new IllegalArgumentException("rect type cannot change!");

			String name = StringUtils.trim(rect.getRectName());
			String oldName = StringUtils.trim(rectOld.getRectName());
			// Trimmed names are compared first, so keeping the same name does not collide with
			// this rect's own stored name.
			if(!name.equals(oldName) && rectTable.exist(shell, task_id, program_id, name))
				throw new IllegalArgumentException("program name [" + name + "] already exists!");

			// Program bounds are checked again only when position or size changed.
			if(rect.getPosX() != rectOld.getPosX() ||
				rect.getPosY() != rectOld.getPosY() ||
				rect.getWidth() != rectOld.getWidth() ||
				rect.getHeight() != rectOld.getHeight()) {
				Program program = this.getProgramTable().read(shell, task_id, program_id);
				if(rect.getRight() > program.getWidth() || rect.getBottom() > program.getHeight())
					throw new IllegalArgumentException("rect size is invalid!");
			}

			//	矩形层数
			int layer = rect.getLayer();
			if(layer <= 0)
				layer = 1;
			int layerOld = rectOld.getLayer();
			// Example: old layer 2 with a request for 6 and max 4 is clamped to 4, the range 2 to
			// 4 shifts down by one, and the rect takes 4. Old layer 4 with a request for 1 shifts
			// the range 1 to 4 up by one, and the rect takes 1.
			if(layer > layerOld) {
				int max_layer = rectTable.getMaxLayer(shell, task_id, program_id);
				if(layer > max_layer)
					layer = max_layer;
				rectTable.adjustLayer(shell, task_id, program_id, layerOld, layer, -1);
			} else if(layer < layerOld)
				rectTable.adjustLayer(shell, task_id, program_id, layer, layerOld, 1);

			rect.setRectName(name);
			rect.setLayer(layer);
			// Non-text rects always keep their stored type, while a TextRect writes the caller's
			// type. This is how a type change between text rects is saved.
			if(!(rect instanceof TextRect))
				rect.setRecType(rectOld.getRecType());
			rectTable.modify(shell, rect);

			//	修改节目矩形后播放内容须更新
			this.getTaskTable().setPlayChanged(shell, task_id);

			shell.Commit();
		} catch(Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}

		return true;
	}

	/**
	 * Closes the layer gap above the rect, lets each reference table act on the rect while it
	 * still exists, then deletes it, all in one transaction. Exceptions are wrapped in
	 * RuntimeException after rollback.
	 */
	public boolean remove(int task_id, int program_id, int rect_id) {
		if(task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if(program_id == 0)
			throw new IllegalArgumentException("Invalid program id!");
		if(rect_id == 0)
			throw new IllegalArgumentException("Invalid rect id!");

		DbShell shell = new DbShell(this.getCstmId());
		shell.BeginTransaction();
		try {
			RectTable rectTable = this.getRectTable();

			/* 获取节目矩形 */
			Rect rect = rectTable.read(shell, task_id, program_id, rect_id);
			if(rect == null)
				throw new IllegalArgumentException("rect[" + rect_id + "] not exists!");

			int max_layer = rectTable.getMaxLayer(shell, task_id, program_id);
			if(rect.getLayer() != max_layer)
				rectTable.adjustLayer(shell, task_id, program_id, rect.getLayer(), max_layer, -1);

			//	删除节目矩形前的调用
			ReferenceRectTable[] referenceRectTables = this.getReferenceRectTables();
			// A null or empty array means there is nothing to notify before the delete.
			if(referenceRectTables != null && referenceRectTables.length > 0)
				for(ReferenceRectTable referenceRectTable : referenceRectTables) {
					referenceRectTable.beforeRectRemove(shell, task_id, program_id, rect_id);
				}
			/* 删除节目矩形 */
			rectTable.remove(shell, task_id, program_id, rect_id);

			//	删除节目矩形后播放内容需更新
			this.getTaskTable().setPlayChanged(shell, task_id);

			shell.Commit();
		} catch(Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
		return true;
	}

}

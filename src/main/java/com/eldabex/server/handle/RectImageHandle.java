/*
 * Manages the images placed in a rect, keyed by task, program, rect and image id, through tables
 * that a subclass supplies. Reads open a fresh DbShell for the current customer and hand the call
 * straight to the image table. create, modify, remove and removeSystem each run in one
 * transaction. Each one checks the parent rect or the existing row and checks that the referenced
 * file is usable. It then shifts neighbouring sequence numbers through adjustSequence, writes the
 * row, and flags the task as play-changed and, when the task's set of files may have changed, as
 * file-changed; any failure rolls all of it back.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.FileTable;
import com.eldabex.server.db.RectImageTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.SystemTemplateTable;
import com.eldabex.server.db.TaskFileView;
import com.eldabex.server.db.TaskTable;
import com.eldabex.server.model.File;
import com.eldabex.server.model.Rect;
import com.eldabex.server.model.RectImage;
import com.eldabex.server.model.ScaleStyle;
import com.eldabex.server.model.SwapStyle;
import com.eldabex.server.model.SystemFile;

import java.util.List;
import java.util.Map;

abstract class RectImageHandle<_TaskTable extends TaskTable<?>> extends Handle {

	protected RectImageHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	// get db table handler
	protected abstract _TaskTable getTaskTable();
	protected abstract RectImageTable getRectImageTable();
	protected abstract RectTable getRectTable();
	protected abstract TaskFileView getTaskFileView();

	/**
	 * Rejects a zero in any key part before touching the database; negatives and other values pass
	 * through. Uses the plain read path, unlike readSystem.
	 */
	public RectImage read(final int task_id, final int program_id, final int rect_id, final int image_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect image id!");
		if (image_id == 0)
			throw new IllegalArgumentException("invalid image id!");		
	    return getRectImageTable().read(new DbShell(getCstmId()), 
	    		task_id, 
	    		program_id, 
	    		rect_id, 
	    		image_id);
	}
	/**
	 * Same checks as read, but looks the row up through the table's readSystem path; modify uses
	 * this path when the new file id is in the system range, and removeSystem always uses it.
	 */
	public RectImage readSystem(final int task_id, final int program_id, final int rect_id, final int image_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect image id!");
		if (image_id == 0)
			throw new IllegalArgumentException("invalid image id!");
		return getRectImageTable().readSystem(new DbShell(getCstmId()), 
	    		task_id, 
	    		program_id, 
	    		rect_id, 
	    		image_id);
	}
	public List<RectImage> readAll(final int task_id, final int program_id, final int rect_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect id!");
        return getRectImageTable().readAll(new DbShell(getCstmId()), 
	        	task_id, 
	        	program_id, 
	        	rect_id);
	}
    /**
     * Skips all id checks and passes the caller's SQL text and named parameter map straight to the
     * image table with a fresh shell.
     */
    public List<RectImage> readAll(final String sql,
                                        final Map<String, Object> parameters) {
        return getRectImageTable().readAll(new DbShell(getCstmId()),
                sql,
                parameters);
    }
    
	/**
	 * Returns true or throws, never false. The caller's object is changed: its image id and
	 * sequence number are overwritten with the values actually stored.
	 */
	public boolean create(RectImage rectImage) throws Exception {
		// rule check //
		if (rectImage.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (rectImage.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rectImage.getRectId() == 0)
			throw new IllegalArgumentException("invalid rect id!");
		if (rectImage.getFileId() == 0)
			throw new IllegalArgumentException("invalid file id!");		
		if (!SwapStyle.validStyle(rectImage.getSwapStyle()))
			throw new IllegalArgumentException("invalid swap style!");
		if (!ScaleStyle.validStyle(rectImage.getScaleStyle()))
			throw new IllegalArgumentException("invalid scale style!");		
		// read instance //
        final DbShell shell = new DbShell(getCstmId());
        // The rect lookup, file check, sequence shift, insert and task flags all share this
        // transaction, so a failure at any step leaves no shifted sequences behind.
        shell.BeginTransaction();
        try {
    		// read dependent objects and rule check //
        	final RectImageTable rectImageTable = RectImageHandle.this.getRectImageTable();
    		final int task_id = rectImage.getTaskId();
    		final int program_id = rectImage.getProgramId();
    		final int rect_id = rectImage.getRectId();
    		final Rect rect = RectImageHandle.this.getRectTable().read(shell, 
        				task_id,
        				program_id,
        				rect_id);
    		if (rect == null)
    			throw new IllegalArgumentException("rect[" + rect_id + "] not exist!");
    		final long file_id = rectImage.getFileId();
            // File ids strictly between 0 and Integer.MAX_VALUE are looked up as system templates
            // and need only type 0. Any other id, negative or at least Integer.MAX_VALUE, is
            // looked up in the file table and must also have check state 1; zero was already
            // rejected above.
            if (file_id > 0 && file_id < Integer.MAX_VALUE) {
            	final SystemFile file = SystemTemplateTable.read(shell,
                		file_id);
                if (file == null || file.getType() != 0)
                    throw new IllegalArgumentException("file[" + file_id + "] not available!");
            }
            else {
                final File file = FileTable.read(shell,
                    	file_id);
                if (file == null || file.getCheckState() != 1 || file.getType() != 0)
                    throw new IllegalArgumentException("file[" + file_id + "] not available!");            	
            }
            // generate new object identity //
        	int image_id = IDCreator.GenerateInt();
        	while (rectImageTable.exist(shell, task_id, program_id, rect_id, image_id))
        		image_id = IDCreator.GenerateInt();
        	// establish sequence value //
    		int seq = rectImage.getSequenceNum();
    		if (seq <= 0)
    			seq = 1;
    		int max_seq = rectImageTable.getMaxSequence(shell,
    				task_id, 
    				program_id,
    				rect_id);
    		if (seq <= max_seq)
    			rectImageTable.adjustSequence(shell,
        				task_id, 
        				program_id,
        				rect_id,
        				seq,
        				max_seq,
        				1);
    		else
    			seq = max_seq + 1;
            // modify play update time //
    		boolean taskFileChange = !RectImageHandle.this.getTaskFileView().exist(shell,
    				task_id,
    				file_id);
            // System-template files never mark the task's files as changed here.
            if (file_id > 0 && file_id < Integer.MAX_VALUE)
            	taskFileChange = false;
            // create //
    		rectImage.setImageId(image_id);
    		rectImage.setSequenceNum(seq);
    		rectImageTable.add(shell,
    					rectImage);
    		RectImageHandle.this.getTaskTable().setPlayChanged(shell,
    				task_id);
    		if (taskFileChange)
    		RectImageHandle.this.getTaskTable().setFileChanged(shell,
            			task_id);
            // finish all works //
            shell.Commit();
        } catch(Exception ex) {
        	// Rolls back and rethrows the original exception unchanged, hence throws Exception on
        	// the signature, whereas modify wraps failures.
        	shell.Rollback();
            throw ex;
        }
        return true;
	}
	/**
	 * Updates an existing image and may move it within the rect's sequence. The checks before the
	 * transaction throw IllegalArgumentException directly, while anything thrown inside it,
	 * including the not-exists check, reaches the caller wrapped in a RuntimeException after
	 * rollback.
	 */
	public boolean modify(RectImage rectImage) {
		// rule check //
		if (rectImage.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (rectImage.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rectImage.getRectId() == 0)
			throw new IllegalArgumentException("invalid rect id!");
		if (rectImage.getImageId() == 0)
			throw new IllegalArgumentException("invalid rectImage image id!");
		if (rectImage.getFileId() == 0)
			throw new IllegalArgumentException("invalid file id!");		
		if (!SwapStyle.validStyle(rectImage.getSwapStyle()))
			throw new IllegalArgumentException("invalid swap style!");
		if (!ScaleStyle.validStyle(rectImage.getScaleStyle()))
			throw new IllegalArgumentException("invalid scale style!");		
		// read instance //
        final DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
    		// read dependent objects and rule check //
        	final RectImageTable rectImageTable = RectImageHandle.this.getRectImageTable();
    		final int task_id = rectImage.getTaskId();
    		final int program_id = rectImage.getProgramId();
    		final int rect_id = rectImage.getRectId();
    		final int image_id = rectImage.getImageId();
    		RectImage rectImageOld = null;
    		final long file_id = rectImage.getFileId();
            // The read path for the existing row is chosen by the new file id's range, not by the
            // file id stored in the row.
            if (file_id > 0 && file_id < Integer.MAX_VALUE) {
            	rectImageOld = rectImageTable.readSystem(shell,
            			task_id, 
            			program_id,
            			rect_id,
            			image_id);
            }
            else {
            	rectImageOld = rectImageTable.read(shell,
            			task_id, 
            			program_id,
            			rect_id,
            			image_id);
            }
    		if (rectImageOld == null)
    			throw new IllegalArgumentException("rectImage[" + rect_id + "] not exists!");
            if (file_id > 0 && file_id < Integer.MAX_VALUE) {
            	final SystemFile file = SystemTemplateTable.read(shell,
                		file_id);
                if (file == null || file.getType() != 0)
                    throw new IllegalArgumentException("file[" + file_id + "] not available!");
            }
            else {
                final File file = FileTable.read(shell,
                    	file_id);
                if (file == null || file.getCheckState() != 1 || file.getType() != 0)
                    throw new IllegalArgumentException("file[" + file_id + "] not available!");            	
            }
            // modify play update time //
    		boolean taskFileChange = rectImageOld.getFileId() != file_id && !RectImageHandle.this.getTaskFileView().exist(shell,
    				task_id,
    				file_id);
            // Clears only this first flag for system-range files; the check after the modify can
            // still set it for the old file.
            if (file_id > 0 && file_id < Integer.MAX_VALUE)
            	taskFileChange = false;
            // establish sequence value //
    		int seq = rectImage.getSequenceNum();
    		if (seq <= 0)
    			seq = 1;
    		int layerOld = rectImageOld.getSequenceNum();
    		if (seq > layerOld) {
    			int max_layer = rectImageTable.getMaxSequence(shell,
        				task_id, 
        				program_id,
        				rect_id);
        		if (seq > max_layer)
        			seq = max_layer;
        		rectImageTable.adjustSequence(shell,
    					task_id, 
    					program_id,
    					rect_id,
    					layerOld,
    					seq,
    					-1);
    		}
    		else if (seq < layerOld) {
    			rectImageTable.adjustSequence(shell,
    					task_id, 
    					program_id,
    					rect_id,
    					seq,
    					layerOld,
    					1);
    		}
    		// Writes back the clamped value so the stored row agrees with the shifted neighbours.
    		rectImage.setSequenceNum(seq);
    		// modify //
    		rectImageTable.modify(shell,
    				rectImage);
    		// Checked after the modify so the view no longer counts this row; if the old file is
    		// now unused by the task, the task's file set has changed as well.
    		taskFileChange = taskFileChange || rectImageOld.getFileId() != file_id && !RectImageHandle.this.getTaskFileView().exist(shell,
    				task_id,
    				rectImageOld.getFileId());
    		RectImageHandle.this.getTaskTable().setPlayChanged(shell,
    				task_id);
    		if (taskFileChange)
    		RectImageHandle.this.getTaskTable().setFileChanged(shell,
            			task_id);
            // finish all works //
            shell.Commit();
        } catch(Exception ex) {
        	shell.Rollback();
            throw new RuntimeException(ex);
        }
        return true;
	}
    /**
     * Deletes one image found through the plain read path, closing the sequence gap first. With
     * 1..4, removing 2 runs adjustSequence over 2..4 with step -1, while removing 4, the maximum,
     * needs no shift.
     */
    public boolean remove(final int task_id, final int program_id, final int rect_id, final int image_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0){
			throw new IllegalArgumentException("Invalid program id!");
		}
		if (rect_id == 0){
			throw new IllegalArgumentException("Invalid rect id!");
		}
		if (image_id == 0){
			throw new IllegalArgumentException("Invalid image id!");
	   	}
        final DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
        	final RectImageTable rectImageTable = RectImageHandle.this.getRectImageTable();
        	final RectImage rectImage = rectImageTable.read(shell,
        			task_id,
        			program_id,
        			rect_id,
        			image_id);
        	if (rectImage == null)
        		throw new IllegalArgumentException("rect image[" + image_id + "] not exists!");
        	int max_seq = rectImageTable.getMaxSequence(shell,
    				task_id, 
    				program_id,
    				rect_id);
        	if (rectImage.getSequenceNum() != max_seq)
            	rectImageTable.adjustSequence(shell,
            			task_id,
            			program_id,
            			rect_id,
            			rectImage.getSequenceNum(),
            			max_seq,
            			-1);
        	rectImageTable.remove(shell,
        			task_id,
        			program_id,
        			rect_id,
        			image_id);
    		RectImageHandle.this.getTaskTable().setPlayChanged(shell,
    				task_id);
    		// Queried after the delete, so the file-changed flag is set only when no other row of
    		// the task still uses the removed image's file.
    		if (!RectImageHandle.this.getTaskFileView().exist(shell,
    				task_id,
    				rectImage.getFileId()))
        		RectImageHandle.this.getTaskTable().setFileChanged(shell,
                		task_id);
			shell.Commit();
		} catch(Exception ex) {
			shell.Rollback();
            // Failures, including the not-exists check, are rolled back and rethrown wrapped in a
            // RuntimeException.
            throw new RuntimeException(ex);
		}
		return true;
    }
    /**
     * Same steps as remove, but finds the row through readSystem.
     */
    public boolean removeSystem(final int task_id, final int program_id, final int rect_id, final int image_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0){
			throw new IllegalArgumentException("Invalid program id!");
		}
		if (rect_id == 0){
			throw new IllegalArgumentException("Invalid rect id!");
		}
		if (image_id == 0){
			throw new IllegalArgumentException("Invalid image id!");
	   	}
        final DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
        	final RectImageTable rectImageTable = RectImageHandle.this.getRectImageTable();
        	final RectImage rectImage = rectImageTable.readSystem(shell,
        			task_id,
        			program_id,
        			rect_id,
        			image_id);
        	if (rectImage == null)
        		throw new IllegalArgumentException("rect image[" + image_id + "] not exists!");
        	int max_seq = rectImageTable.getMaxSequence(shell,
    				task_id, 
    				program_id,
    				rect_id);
        	if (rectImage.getSequenceNum() != max_seq)
            	rectImageTable.adjustSequence(shell,
            			task_id,
            			program_id,
            			rect_id,
            			rectImage.getSequenceNum(),
            			max_seq,
            			-1);
        	rectImageTable.remove(shell,
        			task_id,
        			program_id,
        			rect_id,
        			image_id);
    		RectImageHandle.this.getTaskTable().setPlayChanged(shell,
    				task_id);
    		if (!RectImageHandle.this.getTaskFileView().exist(shell,
    				task_id,
    				rectImage.getFileId()))
        		RectImageHandle.this.getTaskTable().setFileChanged(shell,
                		task_id);
			shell.Commit();
		} catch(Exception ex) {
			shell.Rollback();
            throw new RuntimeException(ex);
		}
		return true;
    }
}

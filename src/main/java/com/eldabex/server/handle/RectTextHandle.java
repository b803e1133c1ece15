/*
 * Manages the text items placed in a rect, keyed by task, program, rect and text id, following the
 * image handler's pattern but with no file checks or file-change tracking. Reads open a fresh
 * DbShell for the current customer and hand the call to the text table. create, modify and remove
 * each run in one transaction. Each one checks the parent rect or the existing row, shifts
 * neighbouring sequence numbers through adjustSequence, writes the row and marks the task's play
 * data changed, and a failure rolls all of it back.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.RectTextTable;
import com.eldabex.server.db.TaskTable;
import com.eldabex.server.model.Rect;
import com.eldabex.server.model.RectText;

import java.util.List;
import java.util.Map;

/**
 * The subclass chooses the task, text and rect tables; the type parameter fixes the return type of
 * getTaskTable.
 */
abstract class RectTextHandle<_TaskTable extends TaskTable<?>> extends Handle {

	protected RectTextHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	// get db table handler
	protected abstract _TaskTable getTaskTable();
	protected abstract RectTextTable getRectTextTable();
	protected abstract RectTable getRectTable();

	/**
	 * A zero in any key part is rejected before the database is touched; other values pass
	 * through.
	 */
	public RectText read(final int task_id, final int program_id, final int rect_id, final int text_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect text id!");
		if (text_id == 0)
			throw new IllegalArgumentException("invalid text id!");		
	    return getRectTextTable().read(new DbShell(getCstmId()), 
	    		task_id, 
	    		program_id, 
	    		rect_id, 
	    		text_id);
	}
	public List<RectText> readAll(final int task_id, final int program_id, final int rect_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect id!");
        return getRectTextTable().readAll(new DbShell(getCstmId()), 
	        	task_id, 
	        	program_id, 
	        	rect_id);
	}
    /**
     * Performs no id checks; the SQL text and named parameters go straight to the text table.
     */
    public List<RectText> readAll(final String sql,
                                        final Map<String, Object> parameters) {
        return getRectTextTable().readAll(new DbShell(getCstmId()),
                sql,
                parameters);
    }
    
	/**
	 * Returns true or throws. Only the three parent ids are checked up front, since any text id
	 * the caller set is replaced by a generated one, and the caller's object also receives the
	 * sequence number actually stored.
	 */
	public boolean create(RectText rectText) throws Exception {
		// rule check //
		if (rectText.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (rectText.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rectText.getRectId() == 0)
			throw new IllegalArgumentException("invalid rect id!");
		// read instance //
        final DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
    		// read dependent objects and rule check //
        	final RectTextTable rectTextTable = RectTextHandle.this.getRectTextTable();
    		final int task_id = rectText.getTaskId();
    		final int program_id = rectText.getProgramId();
    		final int rect_id = rectText.getRectId();
    		final Rect rect = RectTextHandle.this.getRectTable().read(shell, 
        				task_id,
        				program_id,
        				rect_id);
    		if (rect == null)
    			throw new IllegalArgumentException("rect[" + rect_id + "] not exist!");
            // generate new object identity //
        	int text_id = IDCreator.GenerateInt();
        	while (rectTextTable.exist(shell, task_id, program_id, rect_id, text_id))
        		text_id = IDCreator.GenerateInt();
        	// establish sequence value //
    		int seq = rectText.getSequenceNum();
    		if (seq <= 0)
    			seq = 1;
    		int max_seq = rectTextTable.getMaxSequence(shell,
    				task_id, 
    				program_id,
    				rect_id);
    		if (seq <= max_seq)
    			rectTextTable.adjustSequence(shell,
        				task_id, 
        				program_id,
        				rect_id,
        				seq,
        				max_seq,
        				1);
    		else
    			seq = max_seq + 1;
            // create //
    		rectText.setTextId(text_id);
    		rectText.setSequenceNum(seq);
    		rectTextTable.add(shell,
    					rectText);
    		RectTextHandle.this.getTaskTable().setPlayChanged(shell,
    				task_id);
            // finish all works //
            shell.Commit();
        } catch(Exception ex) {
        	// Rolls back, then rethrows the same exception, hence throws Exception on the
        	// signature.
        	shell.Rollback();
            throw ex;
        }
        return true;
	}
	/**
	 * Validation before the transaction throws IllegalArgumentException directly; anything thrown
	 * inside it, including the not-exists check, arrives wrapped in a RuntimeException after
	 * rollback.
	 */
	public boolean modify(RectText rectText) {
		// rule check //
		if (rectText.getTaskId() == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (rectText.getProgramId() == 0)
			throw new IllegalArgumentException("invalid program id!");
		if (rectText.getRectId() == 0)
			throw new IllegalArgumentException("invalid rect id!");
		if (rectText.getTextId() == 0)
			throw new IllegalArgumentException("invalid rectText text id!");
		// read instance //
        final DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
    		// read dependent objects and rule check //
        	final RectTextTable rectTextTable = RectTextHandle.this.getRectTextTable();
    		final int task_id = rectText.getTaskId();
    		final int program_id = rectText.getProgramId();
    		final int rect_id = rectText.getRectId();
    		final int text_id = rectText.getTextId();
    		RectText rectTextOld = rectTextTable.read(shell,
        			task_id, 
        			program_id,
        			rect_id,
        			text_id);
    		if (rectTextOld == null)
    			throw new IllegalArgumentException("rectText[" + rect_id + "] not exists!");
            // establish sequence value //
    		int seq = rectText.getSequenceNum();
    		if (seq <= 0)
    			seq = 1;
    		int layerOld = rectTextOld.getSequenceNum();
    		if (seq > layerOld) {
    			int max_layer = rectTextTable.getMaxSequence(shell,
        				task_id, 
        				program_id,
        				rect_id);
        		if (seq > max_layer)
        			seq = max_layer;
        		rectTextTable.adjustSequence(shell,
    					task_id, 
    					program_id,
    					rect_id,
    					layerOld,
    					seq,
    					-1);
    		}
    		else if (seq < layerOld) {
    			rectTextTable.adjustSequence(shell,
    					task_id, 
    					program_id,
    					rect_id,
    					seq,
    					layerOld,
    					1);
    		}
    		// Stores the clamped value so the row agrees with the shifted neighbours.
    		rectText.setSequenceNum(seq);
    		// modify //
    		rectTextTable.modify(shell,
    				rectText);
    		RectTextHandle.this.getTaskTable().setPlayChanged(shell,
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
     * Closes the sequence gap before deleting: with 1..4, removing 2 shifts 2..4 by step -1, while
     * removing the current maximum shifts nothing. Returns true, or throws a RuntimeException that
     * wraps the cause.
     */
    public boolean remove(final int task_id, final int program_id, final int rect_id, final int text_id) {
		if (task_id == 0)
			throw new IllegalArgumentException("invalid task id!");
		if (program_id == 0){
			throw new IllegalArgumentException("Invalid program id!");
		}
		if (rect_id == 0){
			throw new IllegalArgumentException("Invalid rect id!");
		}
		if (text_id == 0){
			throw new IllegalArgumentException("Invalid text id!");
	   	}
        final DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
        	final RectTextTable rectTextTable = RectTextHandle.this.getRectTextTable();
        	final RectText rectText = rectTextTable.read(shell,
        			task_id,
        			program_id,
        			rect_id,
        			text_id);
        	if (rectText == null)
        		throw new IllegalArgumentException("rect text[" + text_id + "] not exists!");
        	int max_seq = rectTextTable.getMaxSequence(shell,
    				task_id, 
    				program_id,
    				rect_id);
        	if (rectText.getSequenceNum() != max_seq)
            	rectTextTable.adjustSequence(shell,
            			task_id,
            			program_id,
            			rect_id,
            			rectText.getSequenceNum(),
            			max_seq,
            			-1);
        	rectTextTable.remove(shell,
        			task_id,
        			program_id,
        			rect_id,
        			text_id);
    		RectTextHandle.this.getTaskTable().setPlayChanged(shell,
    				task_id);
			shell.Commit();
		} catch(Exception ex) {
			shell.Rollback();
            throw new RuntimeException(ex);
		}
		return true;
    }
}

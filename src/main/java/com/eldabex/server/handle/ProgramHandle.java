/*
 * Manages the programs of a task: reading them, and creating, modifying, removing or copying one
 * program's content into another. Subclasses choose the concrete task, program and rect tables and
 * the arrays of reference and copy tables. Each write opens a DbShell for the current customer and
 * checks the task and program rows inside one transaction. It shifts neighbouring sequence numbers
 * through adjustSequence, marks the task's play state as changed, commits, and rolls back on any
 * exception.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.NameExistException;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.LoopStrategyProgramTable;
import com.eldabex.server.db.ProgramTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.TaskTable;
import com.eldabex.server.db.copy.ProgramCopy;
import com.eldabex.server.db.reference.ReferenceProgramTable;
import com.eldabex.server.model.Program;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class ProgramHandle<_TaskTable extends TaskTable<?>, _P extends Program> extends Handle{

	protected ProgramHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	abstract protected _TaskTable getTaskTable();
	abstract protected ProgramTable<_P> getProgramTable();
	abstract protected RectTable getRectTable();
	abstract  protected ReferenceProgramTable[] getReferenceProgramTables();
	abstract protected ProgramCopy[] getProgramCopys();
	
	
	/**
	 * Zero counts as an unset id for both arguments and is rejected before any database access.
	 * Each call opens its own DbShell and starts no transaction.
	 */
	public _P read(int task_id,int program_id) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(program_id == 0) {
			throw new IllegalArgumentException("invalid program id!");
		}
		return getProgramTable().read(new DbShell(getCstmId()),task_id, program_id);
	}
	
	public List<_P> readAll(int task_id) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		return getProgramTable().readAll(new DbShell(getCstmId()), task_id);
	}
	
	public List<_P> readAll(String sql,Map<String,Object> parameters) {
		return getProgramTable().readAll(new DbShell(getCstmId()),sql,parameters);
	}
	
	public boolean create(_P program) throws Exception {
		if(program.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(StringUtils.isBlank(program.getProgramName())) {
			throw new InnerException("name cannot null","program name cannot null!");
		}
		if(program.getDescription() == null) {
			throw new IllegalArgumentException("program description cannot null!");
		}
		if(program.getWidth()<=0 || program.getHeight()<=0) {
			throw new IllegalArgumentException("invalid program resolution!");
		}
		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			ProgramTable<_P> programTable = getProgramTable(); 
			int task_id = program.getTaskId();
			if(!getTaskTable().exist(shell,task_id)) {
				throw new IllegalArgumentException("task["+task_id+"] not exist!");
			}
			// The name is trimmed before the duplicate test and stored trimmed, so " News " and
			// "News" count as the same name within a task.
			String name = StringUtils.trim(program.getProgramName());
			if(programTable.exist(shell, task_id,name)) {
				throw new NameExistException("program name ["+name+"] already exists!");
			}
			// Ids come from IDCreator and are drawn again until none collides with an existing
			// program of this task.
			int program_id = IDCreator.GenerateInt();
			while(programTable.exist(shell, task_id, program_id)){
				program_id = IDCreator.GenerateInt();
			}
			// Example with programs 1 to 5 (max_seq 5): a requested 3 sends the range 3..5 with
			// step +1 to adjustSequence, and the new program takes 3. A requested 9 becomes 6, and
			// 0 or a negative value becomes 1. With max_seq 0, any request ends as 1.
			int seq = program.getSequenceNum(); 
			if(seq <= 0) {
				seq = 1;
			}
			int max_seq = programTable.getMaxSequence(shell, task_id);
			if(seq <= max_seq) {
				programTable.adjustSequence(shell,task_id, seq, max_seq, 1);
			}else {
				seq = max_seq+1;
			}
			
			// The stored program always starts with no main rect, state 0 and the current user and
			// time, whatever the caller put in these fields.
			program.setProgramId(program_id);
			program.setProgramName(name);
			program.setSequenceNum(seq);
			program.setMainRectId(0);
			program.setState(0);
			program.setCreateTime(new Date());
			program.setCreateUser(this.getUserName());
			
			programTable.add(shell, program);
			getTaskTable().setPlayChanged(shell, task_id);
			shell.Commit();
		}catch (Exception ex) {
			shell.Rollback();
			throw ex;
		}
		return true;
	}
	
	public boolean modify(_P program) throws Exception {
		if(program.getTaskId() == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(program.getProgramId() == 0){
			throw new IllegalArgumentException("Invalid program id!");
		}
		if(StringUtils.isBlank(program.getProgramName())) {
			throw new InnerException("name cannot null","program name cannot null or empty!");
		}
		if(program.getDescription() == null) {
			throw new IllegalArgumentException("program description cannot null!");
		}
		if(program.getWidth()<=0 || program.getHeight()<=0) {
			throw new IllegalArgumentException("invalid program resolution!");
		}
		
		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		
		try {
			ProgramTable<_P> programTable = getProgramTable(); 
			int task_id = program.getTaskId();
			int program_id = program.getProgramId();
			// The stored row is read inside the transaction. It supplies the fixed fields and the
			// old name, main rect and sequence used below.
			_P programOld = programTable.read(shell, task_id, program_id);
			
			if(programOld==null) {
				throw new IllegalArgumentException("program["+program_id+"] not exists!");
			}
			if(program.getWidth() != programOld.getWidth()
					|| program.getHeight() != programOld.getHeight()) {
				throw new IllegalArgumentException("resolution cannot change");
			}
			String name = StringUtils.trim(program.getProgramName());
			String oldName = StringUtils.trim(programOld.getProgramName());
			// The duplicate test runs only when the trimmed name differs, so saving a program
			// under its own name does not clash with itself.
			if(!name.equals(oldName) && programTable.exist(shell, task_id,name)) {
				throw new NameExistException("program name ["+name+"] already exists!");
			}
			int mainRect = program.getMainRectId();
			// A main rect id of 0, or the id already stored, is accepted without a lookup. Any
			// other id must be a rect of this task and program.
			if(mainRect!=0 
					&& mainRect != programOld.getMainRectId() 
					&& !getRectTable().exist(shell, task_id,program_id, mainRect)) {
				throw new IllegalArgumentException("program rect ["+mainRect+"] not exist!");
			}
			int seq = program.getSequenceNum(); 
			if(seq <= 0) {
				seq = 1;
			}
			int seqOld = programOld.getSequenceNum();
			// Moving later, from 2 to 4: the range 2..4 goes to adjustSequence with step -1, and a
			// request of 8 with max_seq 5 is first clamped to 5. Moving earlier, from 4 to 2: the
			// range 2..4 gets step +1. An unchanged position touches nothing. The program's own
			// row lies inside the range, but programTable.modify runs afterwards with the chosen
			// seq.
			if(seq > seqOld ) {
				int max_seq = programTable.getMaxSequence(shell, task_id);
				if(seq > max_seq) {
					seq = max_seq;
				}
				programTable.adjustSequence(shell,task_id, seqOld, seq, -1);
			}else if(seq < seqOld) {
				programTable.adjustSequence(shell,task_id, seq, seqOld, 1);
			}
			program.setProgramName(name);
			program.setSequenceNum(seq);
			// Resolution, create time and create user are copied back from the stored row, so a
			// modify never changes them.
			program.setWidth( programOld.getWidth());
			program.setHeight( programOld.getHeight());
			program.setCreateTime( programOld.getCreateTime());
			program.setCreateUser( programOld.getCreateUser());
			getTaskTable().setPlayChanged(shell, task_id);
			programTable.modify(shell,program);
			shell.Commit();
		}catch(Exception ex) {
			shell.Rollback();
			throw ex;
		}
		return true;
	}
	
	public boolean remove(int task_id, int program_id) {
		if(task_id == 0) {
			throw new IllegalArgumentException("invalid task id!");
		}
		if(program_id == 0){
			throw new IllegalArgumentException("Invalid program id!");
		}

		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		
		try {
			ProgramTable<_P> programTable = getProgramTable(); 
			_P program = programTable.read(shell, task_id, program_id);
			if(program == null) {
				throw new IllegalArgumentException("program["+program_id+"] not exists!");
			}
			// If the program is not last, the range from its sequence number up to max_seq goes to
			// adjustSequence with step -1 so the later programs can close the gap. Removing the
			// last program needs no shift.
			int max_seq = programTable.getMaxSequence(shell, task_id);
			//adjust the sequence number;
			if(program.getSequenceNum() != max_seq) {
				programTable.adjustSequence(shell,task_id,program.getSequenceNum(), max_seq, -1);
			}
			
			// Every reference table is notified while the program row still exists, before
			// programTable.remove deletes it in the same transaction.
			ReferenceProgramTable[] referenceProgramTables = getReferenceProgramTables();
			if(referenceProgramTables!= null && referenceProgramTables.length>0) {
				for(ReferenceProgramTable referenceProgramTable:referenceProgramTables) {
					referenceProgramTable.beforeProgramRemove(shell, task_id, program_id);
				}
			}
			
			programTable.remove(shell,task_id, program_id);
			getTaskTable().setPlayChanged(shell, task_id);
			getTaskTable().setFileChanged(shell, task_id);
			
			shell.Commit();
		}catch(Exception ex) {
			shell.Rollback();
			// Unlike create and modify, remove passes errors on wrapped in an unchecked
			// RuntimeException, with the original exception as its cause.
			throw new RuntimeException(ex);
		}
		
		return true;
	}

	public boolean copyProgram(int src_task_id,int src_program_id,int dest_task_id,int dest_program_id) {
		if(src_task_id == 0) {
			throw new IllegalArgumentException("invalid source task id!");
		}
		if(src_program_id == 0){
			throw new IllegalArgumentException("invalid source program id!");
		}
		if(dest_task_id == 0) {
			throw new IllegalArgumentException("invalid destination task id!");
		}
		if(dest_program_id == 0){
			throw new IllegalArgumentException("invalid destination program id!");
		}
		
		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		
		try {
			ProgramTable<_P> programTable = getProgramTable(); 
			// Both programs must already exist. The destination keeps its own id, name and
			// sequence and takes only the source's width and height.
			_P programDest = programTable.read(shell, dest_task_id, dest_program_id);
			
			if(programDest==null) {
				throw new IllegalArgumentException("destination program not exists!");
			}
			
			_P programSrc = programTable.read(shell, src_task_id, src_program_id);
			if(programSrc == null) {
				throw new IllegalArgumentException("source program not exists!");
			}
			
			programDest.setWidth(programSrc.getWidth());
			programDest.setHeight(programSrc.getHeight());
			programTable.modify(shell, programDest);
					
			//remove old data; the destination keeps its place in the strategies
			ReferenceProgramTable[] referenceProgramTables = getReferenceProgramTables();
			// The instanceof test is the only filter, so every other reference table receives
			// beforeProgramRemove for the destination.
			if(referenceProgramTables!= null && referenceProgramTables.length>0) {
				for(ReferenceProgramTable referenceProgramTable:referenceProgramTables) {
					if(!(referenceProgramTable instanceof LoopStrategyProgramTable))
						referenceProgramTable.beforeProgramRemove(shell, dest_task_id, dest_program_id);
				}
			}
			
			ProgramCopy[] programCopys = getProgramCopys();
			if(programCopys != null && programCopys.length>0) {
				// Each ProgramCopy is called with both task and program id pairs, in array order,
				// inside the same transaction as the clearing above.
				for(ProgramCopy programCopy:programCopys) {
					programCopy.copyProgram(shell, src_task_id,src_program_id,dest_task_id,dest_program_id);
				}
			}
			
			getTaskTable().setPlayChanged(shell, dest_task_id);
			// The file state is marked only for a copy across tasks; a copy within one task sets
			// the play flag alone.
			if(src_task_id != dest_task_id) {
				getTaskTable().setFileChanged(shell, dest_task_id);
			}

			shell.Commit();
		}catch(Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
		return true;
	}
}

/*
 * Binds the generic task handle to loop-task storage and adds writing of a loop task's strategy
 * XML. Each getter builds its table object on first call and keeps it in a field, so one handle
 * reuses the same instances. Image, text and video rect tables are returned as null.
 * saveStrategeXml reads the task's strategies and strategy programs through the given DbShell,
 * attaches each program to its strategy by strategy id, converts the strategies to date ranges and
 * writes them to the task's strategy list path in the customer's storage.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.Storage;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.LoopProgramMainRect;
import com.eldabex.server.db.LoopProgramMusicTable;
import com.eldabex.server.db.LoopProgramTTSTable;
import com.eldabex.server.db.LoopProgramTable;
import com.eldabex.server.db.LoopRectContentTable;
import com.eldabex.server.db.LoopRectTable;
import com.eldabex.server.db.LoopStrategyProgramTable;
import com.eldabex.server.db.LoopStrategyTable;
import com.eldabex.server.db.LoopTaskFileView;
import com.eldabex.server.db.LoopTaskSourceTable;
import com.eldabex.server.db.LoopTaskTable;
import com.eldabex.server.db.ProgramMusicTable;
import com.eldabex.server.db.ProgramTTSTable;
import com.eldabex.server.db.RectContentTable;
import com.eldabex.server.db.RectImageTable;
import com.eldabex.server.db.RectTable;
import com.eldabex.server.db.RectTextTable;
import com.eldabex.server.db.RectVideoTable;
import com.eldabex.server.db.TaskFileView;
import com.eldabex.server.db.TaskSourceTable;
import com.eldabex.server.db.TaskTable;
import com.eldabex.server.db.copy.TaskCopy;
import com.eldabex.server.db.reference.ReferenceTaskTable;
import com.eldabex.server.model.LoopStrategy;
import com.eldabex.server.model.LoopStrategyProgram;
import com.eldabex.server.model.LoopTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoopTaskHandle extends TaskHandle<LoopTask, LoopProgramTable> {

	public LoopTaskHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	/**
	 * Cached instances filled by the getters below; null means the matching getter has not run
	 * yet.
	 */
	protected LoopTaskTable loopTaskTable = null;
	protected ReferenceTaskTable[] referenceTaskTables = null;
	protected TaskCopy[] taskCopys = null;
	protected LoopProgramTable loopProgramTable = null;
	protected LoopProgramMusicTable loopProgramMusicTable = null;
	protected LoopProgramTTSTable loopProgramTTSTable = null;
	protected LoopRectTable loopRectTable = null;
	protected LoopProgramMainRect loopProgramMainRect = null;
	protected RectContentTable rectContentTable = null;
	protected TaskSourceTable taskSourceTable = null;
	protected LoopTaskFileView loopTaskFileView = null;
	
	@Override
	protected TaskTable<LoopTask> getTaskTable() {
		if(loopTaskTable==null) loopTaskTable = new LoopTaskTable();
		return loopTaskTable;
	}

	@Override
	protected ReferenceTaskTable[] getReferenceTaskTables() {
		// Reference tables begin with the strategy-program and strategy tables, then rect content,
		// main rect and rect, and end with program and task source, nearly the reverse of the copy
		// list; the array is built once and returned again later.
		if(referenceTaskTables==null) referenceTaskTables = new ReferenceTaskTable[]{
			new LoopStrategyProgramTable(),
			new LoopStrategyTable(),
			new LoopRectContentTable(),
			new LoopProgramMainRect(),
			new LoopRectTable(),
			new LoopProgramMusicTable(),
			new LoopProgramTTSTable(),
			new LoopProgramTable(),
			new LoopTaskSourceTable()
		};
		return referenceTaskTables;
	}
	
	@Override
	protected TaskCopy[] getTaskCopys() {
		// Copy tables run the other way: program, music and TTS first, then rects and rect
		// content, then task source, strategy and strategy-program.
		if(taskCopys==null) taskCopys = new TaskCopy[] {
			new LoopProgramTable(),
			new LoopProgramMusicTable(),
			new LoopProgramTTSTable(),
			new LoopRectTable(),
			new LoopProgramMainRect(),
			new LoopRectContentTable(),
			new LoopTaskSourceTable(),
			new LoopStrategyTable(),
			new LoopStrategyProgramTable()
		};
		return taskCopys;
	}

	@Override
	protected LoopProgramTable getProgramTable() {
		if(loopProgramTable==null) loopProgramTable = new LoopProgramTable();
		return loopProgramTable;
	}

	@Override
	protected ProgramMusicTable getProgramMusicTable() {
		if(loopProgramMusicTable==null) loopProgramMusicTable = new LoopProgramMusicTable();
		return loopProgramMusicTable;
	}

	@Override
	protected ProgramTTSTable getProgramTTSTable() {
		if(loopProgramTTSTable==null) loopProgramTTSTable = new LoopProgramTTSTable();
		return loopProgramTTSTable;
	}

	@Override
	protected RectTable getRectTable() {
		if(loopRectTable==null) loopRectTable = new LoopRectTable();
		return loopRectTable;
	}

	@Override
	protected RectImageTable getRectImageTable() {
		//循环任务的规则或区域不能包含图片
		return null;
	}

	@Override
	protected RectTextTable getRectTextTable() {
		//循环任务的规则或区域不能包含文本
		return null;
	}

	@Override
	protected RectVideoTable getRectVideoTable() {
		//循环任务的规则或区域不能包含视频
		return null;
	}

	@Override
	protected TaskFileView getTaskFileView() {
		if(loopTaskFileView==null) loopTaskFileView = new LoopTaskFileView();
		return loopTaskFileView;
	}

	@Override
	protected RectContentTable getRectContentTable() {
		// The field is typed as the base table but is filled here with the loop variant.
		if(rectContentTable==null) rectContentTable = new LoopRectContentTable();
		return rectContentTable;
	}

	/**
	 * Rejects a null task, returns false without any reading when bit 0x100 of the state is clear,
	 * and otherwise writes the XML and returns true.
	 */
	@Override
	protected boolean saveStrategeXml(DbShell shell, LoopTask task) {
		if( task==null ) throw new IllegalArgumentException("invalid task!");
		//如果状态中不存在修改策略节目中的修改了，则不保存xml
		if( (task.getState() & 0x100)==0) return false;
		int task_id = task.getTaskId();
		List<LoopStrategy> strategys = null;
		List<LoopStrategyProgram> programs = null;
		//读取节目策略表
		strategys = new LoopStrategyTable().readAll(shell,task_id);
		//如果节目策略存在，才读取节目策略
		if( strategys!=null && strategys.size()>0 ) {
			// With no strategies, programs stays null and the grouping below is skipped, but
			// conversion and saving still run with that strategy list.
			programs = new LoopStrategyProgramTable().readAll(shell, task_id);
		}
		//如果节目策略存在，为节目策略添加对应的节目策略
		if( programs!=null && programs.size()>0 ) {
			//把节目策略转换为map，便于查找
			Map<Integer,LoopStrategy> strategysMap = new HashMap<Integer,LoopStrategy>();
			// Example: strategies 1 and 2 with programs tagged 1, 1 and 2 leave strategy 1 with
			// two programs and strategy 2 with one, in the order the table returned them; a
			// repeated strategy id keeps only the last strategy in the map.
			for(LoopStrategy s : strategys) {
				strategysMap.put(s.getStrategyId(),s);
			}
			for(LoopStrategyProgram p : programs) {
				//为节目策略添加节目策略
				 strategysMap.get(p.getStrategyId()).getPrograms().add(p);
			}
		}
		StrategyConvert strategyConvert = new StrategyConvert();
		List<XmlLoopDateRange> xmlDateRangeList = strategyConvert.convertToXmlLoopDateRangeList(strategys);
		// Storage is chosen by customer id and the file path by task id.
		Storage stograge = new Storage(getCstmId());
		StrategyXml strategyXml = new StrategyXml();
		// A failed write throws instead of returning false, so false only ever means the state bit
		// was clear.
		if( !strategyXml.saveStrategyXml(stograge.getStrategyListPath(task_id),task,xmlDateRangeList) ) {
			throw new RuntimeException("save["+task_id+"] strategy xml failed!");
		}
		return true;
	}

	@Override
	protected TaskSourceTable getTaskSourceTable() {
		if(taskSourceTable==null) taskSourceTable = new LoopTaskSourceTable();
		return taskSourceTable;
	}
}

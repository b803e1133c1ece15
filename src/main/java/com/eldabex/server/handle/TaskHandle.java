/*
 * Manages one kind of task for the current customer: reads, create, modify, remove, copy, check,
 * and counts, each against a fresh DbShell built from the customer id. Subclasses choose the task
 * type and supply every table used, through the abstract getters. Task state is a bit set: 0x1
 * means file changes are pending, 0x10 play changes, and 0x100 strategy changes. Create, copy and
 * play-affecting edits set these bits, check publishes the pending parts as XML files, bumps their
 * versions and clears the bits, and unnormalCheck clears them without publishing. Most writes run
 * in one transaction that is rolled back on any exception.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.NameExistException;
import com.eldabex.server.Storage;
import com.eldabex.server.db.CombinFileTable;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.FileTable;
import com.eldabex.server.db.ProgramMusicTable;
import com.eldabex.server.db.ProgramTTSTable;
import com.eldabex.server.db.ProgramTable;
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
import com.eldabex.server.handle.tts.TTSNetworkException;
import com.eldabex.server.model.CombinFile;
import com.eldabex.server.model.DemandTask;
import com.eldabex.server.model.File;
import com.eldabex.server.model.FlashRect;
import com.eldabex.server.model.HybridRect;
import com.eldabex.server.model.ImageRect;
import com.eldabex.server.model.LogoRect;
import com.eldabex.server.model.LoopTask;
import com.eldabex.server.model.PluginTask;
import com.eldabex.server.model.Program;
import com.eldabex.server.model.ProgramMusic;
import com.eldabex.server.model.Rect;
import com.eldabex.server.model.RectContent;
import com.eldabex.server.model.RectImage;
import com.eldabex.server.model.TTSText;
import com.eldabex.server.model.Task;
import com.eldabex.server.model.TextRect;
import com.eldabex.server.model.VideoRect;
import com.eldabex.server.model.WebRect;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.Result;
import com.eldabex.server.query.TaskColumn;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * _T is the task model this handle works on, and _ProgramTable is the program table whose rows
 * check turns into play XML.
 */
public abstract class TaskHandle<_T extends Task, _ProgramTable extends ProgramTable<?>> extends Handle {

    protected TaskHandle(IUserInfo userInfo) {
        super(userInfo);
    }

    protected abstract TaskTable<_T> getTaskTable();

    /**
     * Tables that hold rows pointing at a task; remove and copyTask call beforeTaskRemove on each
     * one. Null or an empty array is accepted and skips that step.
     */
    protected abstract ReferenceTaskTable[] getReferenceTaskTables();

    /**
     * Copiers that copyTask runs in array order to duplicate the source task's data into the
     * destination. Null or empty means nothing is copied.
     */
    protected abstract TaskCopy[] getTaskCopys();

    protected abstract _ProgramTable getProgramTable();

    protected abstract RectTable getRectTable();

    protected abstract ProgramMusicTable getProgramMusicTable();

    protected abstract ProgramTTSTable getProgramTTSTable();

    protected abstract RectImageTable getRectImageTable();

    protected abstract RectVideoTable getRectVideoTable();

    protected abstract RectTextTable getRectTextTable();

    protected abstract RectContentTable getRectContentTable();

    /**
     * Table that check empties and then refills for the task each time a check succeeds.
     */
    protected abstract TaskSourceTable getTaskSourceTable();

    /**
     * View listing the files a task uses; check expands it into the file XML, and
     * getTaskCurrentFiles returns it as stored.
     */
    protected abstract TaskFileView getTaskFileView();

    /**
     * Id 0 is rejected before any database access. An id that matches no task is passed on to the
     * table's read, which decides what comes back.
     */
    public _T read(int task_id) {
        if (task_id == 0)
            throw new IllegalArgumentException("invalid task id!");

        return getTaskTable().read(new DbShell(getCstmId()), task_id);
    }

    public List<_T> readAll() {
        return getTaskTable().readAll(new DbShell(getCstmId()));
    }

    public List<_T> readAll(String sql, Map<String, Object> parameters) {
        return getTaskTable().readAll(new DbShell(getCstmId()), sql, parameters);
    }

    public Result<_T> readPage(Condition<TaskColumn> condition) {
        return getTaskTable().readPage(new DbShell(getCstmId()), condition);
    }

    /**
     * Adds a new task with a fresh unused id, default versions and all its pending bits set, so
     * the first check writes every XML part. A blank name raises InnerException, a null
     * description raises IllegalArgumentException, and a name already in use raises
     * NameExistException. On any failure the transaction is rolled back and the exception is
     * rethrown unchanged.
     */
    public boolean create(_T task) throws Exception {
        if (StringUtils.isBlank(task.getTaskName()))
            throw new InnerException("name cannot null", "task name cannot null or empty!");
        if (task.getDescription() == null)
            throw new IllegalArgumentException("task description cannot null!");

        DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
            TaskTable<_T> taskTable = getTaskTable();
            String name = task.getTaskName();
            // The name check runs inside the transaction, so it reads the same data that the
            // insert below writes into.
            if (taskTable.exist(shell, name))
                throw new NameExistException(new StringBuilder("task name [").append(name).append("] already exists!").toString());

            // Generated ids are drawn again until one is unused, so a collision with an existing
            // task costs only another draw.
            int task_id = IDCreator.GenerateInt();
            while (taskTable.exist(shell, task_id)) {
                task_id = IDCreator.GenerateInt();
            }

            task.setTaskId(task_id);
            task.setTaskName(name);
            task.setTaskVersion(VersionUtils.defaultVersion());
            task.setFileVersion(VersionUtils.defaultVersion());
            task.setPlayVersion(VersionUtils.defaultVersion());
            // file (0x1) and play (0x10) changes pending
            task.setState(17);
            task.setCreateTime(new Date());
            task.setCreateUser(getUserName());
            if (task instanceof LoopTask) {
                ((LoopTask) task).setStrategyVersion(VersionUtils.defaultVersion());
                // loop tasks also have a pending strategy change (0x100)
                task.setState(273);
            }
            taskTable.add(shell, task);

            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw ex;
        }
    }

    /**
     * Updates the editable fields of an existing task of the same class. Versions, state, creation
     * time, creation user and a loop task's strategy version are always copied from the stored
     * row, so callers cannot change them here. Only a plugin task whose timing, style or count
     * changed gets the play bit set. Every other edit leaves the state as stored, so it does not
     * by itself mark the task for a new check.
     */
    public boolean modify(_T task) throws Exception {
        if (task.getTaskId() == 0) {
            throw new IllegalArgumentException("Invalid task id!");
        }
        if (StringUtils.isBlank(task.getTaskName())) {
            throw new InnerException("name cannot null", "task name cannot null or empty!");
        }
        if (task.getDescription() == null) {
            throw new IllegalArgumentException("task description cannot null!");
        }

        DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
            TaskTable<_T> taskTable = getTaskTable();
            int task_id = task.getTaskId();
            _T taskOld = taskTable.read(shell, task_id);
            if (taskOld == null) {
                throw new IllegalArgumentException(new StringBuilder("task[").append(task_id).append("] not exists!").toString());
            }
            // Exact class equality is required, not a subclass match. This also makes the LoopTask
            // and PluginTask casts of taskOld below valid.
            if (!task.getClass().equals(taskOld.getClass())) {
                throw new IllegalArgumentException(new StringBuilder("task[").append(task_id).append("] type invalid!").toString());
            }

            // Both names are trimmed before they are compared. A rename that changes only
            // surrounding spaces therefore skips the duplicate check and stores the trimmed name.
            String name = StringUtils.trim(task.getTaskName());
            String oldName = StringUtils.trim(taskOld.getTaskName());
            if (!name.equals(oldName) && taskTable.exist(shell, name)) {
                throw new NameExistException(new StringBuilder("task name [").append(name).append("] already exists!").toString());
            }

            task.setTaskName(name);
            task.setTaskVersion(taskOld.getTaskVersion());
            task.setFileVersion(taskOld.getFileVersion());
            task.setPlayVersion(taskOld.getPlayVersion());
            task.setState(taskOld.getState());
            task.setCreateTime(taskOld.getCreateTime());
            task.setCreateUser(taskOld.getCreateUser());

            if (task instanceof LoopTask) {
                ((LoopTask) task).setStrategyVersion(((LoopTask) taskOld).getStrategyVersion());
            } else if (task instanceof PluginTask) {
                PluginTask newTask = (PluginTask) task;
                PluginTask oldTask = (PluginTask) taskOld;
                // Start and stop times are compared by their millisecond values. Any difference in
                // them, in the plugin style or in the plugin count marks play output as pending.
                if (!(newTask.getStartTime().getTime() == oldTask.getStartTime().getTime() &&
                        newTask.getStopTime().getTime() == oldTask.getStopTime().getTime() &&
                        newTask.getPluginStyle() == oldTask.getPluginStyle() &&
                        newTask.getPluginCount() == oldTask.getPluginCount())) {
                    task.setState(taskOld.getState() | 0x10);
                }
            }
            taskTable.modify(shell, task);

            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw ex;
        }
    }

    /**
     * Deletes a task after every reference table has cleaned up its rows for it, all in one
     * transaction. Every failure, including a missing task, reaches the caller wrapped in a
     * RuntimeException.
     */
    public boolean remove(int task_id) {
        if (task_id == 0)
            throw new IllegalArgumentException("Invalid task id!");

        DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
            TaskTable<_T> taskTable = getTaskTable();

            _T task = taskTable.read(shell, task_id);
            if (task == null) {
                throw new IllegalArgumentException(new StringBuilder("task[").append(task_id).append("] not exists!").toString());
            }

            ReferenceTaskTable[] referenceTaskTables = getReferenceTaskTables();
            if (referenceTaskTables != null && referenceTaskTables.length > 0) {
                for (ReferenceTaskTable referenceTaskTable : referenceTaskTables) {
                    // Dependent rows are handled before the task row is deleted, so nothing is
                    // left pointing at a missing task.
                    referenceTaskTable.beforeTaskRemove(shell, task_id);
                }
            }
            taskTable.remove(shell, task_id);
            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Publishes the pending parts of a task and returns the task as reread after commit. The order
     * is: bump versions, render TTS, write the task XML, then write the file, play and strategy
     * XML for whichever bits are set. After that the bits are cleared, the source rows are
     * refreshed and the task row is saved. Any exception rolls back the database changes. Files
     * already written to storage are left as they are.
     */
    public _T check(int task_id) throws Exception {
        if (task_id == 0)
            throw new IllegalArgumentException("Invalid task id!");

        DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
            TaskTable<_T> taskTable = getTaskTable();
            TaskSourceTable taskSourceTable = getTaskSourceTable();

            _T task = taskTable.read(shell, task_id);
            if (task == null) {
                throw new IllegalArgumentException(new StringBuilder("task[").append(task_id).append("] not exists!").toString());
            }
            // 0x111 covers the file, play and strategy bits; a task with none of them set has
            // nothing to publish.
            if ((task.getState() & 0x111) == 0)
                throw new IllegalArgumentException(new StringBuilder("[").append(task_id).append("] invalid check state!").toString());

            if ((task.getState() & 1) != 0) {
                task.setFileVersion(VersionUtils.UpgradeVersion(task.getFileVersion()));
            }
            if ((task.getState() & 0x10) != 0) {
                task.setPlayVersion(VersionUtils.UpgradeVersion(task.getPlayVersion()));
            }
            if (task instanceof LoopTask && (task.getState() & 0x100) != 0) {
                ((LoopTask) task).setStrategyVersion(VersionUtils.UpgradeVersion(((LoopTask) task).getStrategyVersion()));
            }
            // The task version goes up on every check. The file, play and strategy versions go up
            // only when their own bit is set; for example, state 0x10 bumps only the play version
            // besides the task version.
            task.setTaskVersion(VersionUtils.UpgradeVersion(task.getTaskVersion()));
            Storage stograge = new Storage(getCstmId());
            Set<String> ttsFileNameSet = new HashSet<String>();
            // TTS runs only when play output is pending. A non-empty text whose TTSUtil.check
            // result is 0 or less aborts the whole check. The non-blank trimmed file names
            // collected here are passed to TTSUtil.removeUnusedFiles after the play XML is saved.
            if ((task.getState() & 0x10) != 0) {
                ProgramTTSTable programTTSTable = getProgramTTSTable();
                List<TTSText> taskTTSList = programTTSTable.readAll(shell, task_id);
                if (taskTTSList != null && taskTTSList.size() > 0) {
                    for (TTSText ttsText : taskTTSList) {
                        String text = ttsText.getText();
                        String fileName = ttsText.getFileName();
                        if (text != null && text.length() > 0 && TTSUtil.check(stograge, ttsText) <= 0)
                            throw new TTSNetworkException("tts failed, check network state!");
                        fileName = fileName == null ? "" : fileName.trim();
                        if (fileName.length() > 0 && !ttsFileNameSet.contains(fileName)) {
                            ttsFileNameSet.add(fileName);
                        }
                    }
                }
            }

            TaskXml taskXml = new TaskXml();
            // The task XML is written on every check, whichever bits are set.
            taskXml.saveTaskXml(stograge.getTaskListPath(task_id), task);
            if ((task.getState() & 1) != 0) 
            {
            	// A file with flag 1 is a combined file. Its CombinFile segments go into the list
            	// as separate File entries carrying the segment id, name, size and checksum, and
            	// the combined entry itself is removed. For example, [a, combined c with 2
            	// segments] becomes [a, s1, s2].
            	List<File> fileList = getTaskFileView().readAll(shell, task_id);
            	List<File> newfileList =new ArrayList<File>();
            	List<File> removefileList =new ArrayList<File>();
            	// replace combined files by their segments
            	for(int f=0;f<fileList.size();f++)
            	{
            		if(fileList.get(f)!=null&&fileList.get(f).getFlag()==1)
            		{
            			List<CombinFile> combinlist=CombinFileTable.readAll(shell, fileList.get(f).getFileId());
            			for(int c=0;c<combinlist.size();c++)
            			{
            				File rc=new File();
            				rc.setFileId(combinlist.get(c).getSegmentId());
            				rc.setFileName(combinlist.get(c).getFileName());
            				rc.setSize(combinlist.get(c).getSize());
            				rc.setCheckSum(combinlist.get(c).getCheckSum());
            				newfileList.add(rc);
            			}
            			removefileList.add(fileList.get(f));
            		}
            	}
            	fileList.addAll(newfileList);
            	// removeAll drops only the combined entries collected above; the appended segment
            	// entries are new objects and stay in the list.
            	fileList.removeAll(removefileList);
                FileXml fileXml = new FileXml();
                if (!fileXml.saveFileXml(stograge.getFileListPath(task_id), task, fileList)) {
                    throw new Exception(new StringBuilder("save[").append(task_id).append("] file xml failed!").toString());
                }
            }
            if ((task.getState() & 0x10) != 0) {
                // Stays null when the task has no programs, and is passed to savePlayXml as null
                // in that case.
                List<XmlProgram> xmlProgramList = null;
                _ProgramTable programTable = getProgramTable();
                RectTable rectTable = getRectTable();
                ProgramMusicTable programMusicTable = getProgramMusicTable();
                ProgramTTSTable programTTSTable = getProgramTTSTable();
                RectContentTable rectContentTable = getRectContentTable();

                List<? extends Program> programList = programTable.readAll(shell, task_id);
                if (programList != null && programList.size() > 0) {
                    xmlProgramList = new ArrayList<XmlProgram>();
                    int length = programList.size();
                    for (int i = 0; i < length; i++) {
                        XmlProgram xmlProgram = new XmlProgram();

                        Program program = programList.get(i);
                        int program_id = program.getProgramId();
                        // Music, TTS text and rects are read per program, using both the task id
                        // and the program id.
                        List<ProgramMusic> programMusicList = programMusicTable.readAll(shell, task_id, program_id);
                        List<TTSText> programTTSList = programTTSTable.readAll(shell, task_id, program_id);
                        List<Rect> rectList = rectTable.readAll(shell, task_id, program_id);
                        if (rectList != null && rectList.size() > 0) {
                            List<XmlRect> xmlRectList = new ArrayList<XmlRect>();
                            int num = rectList.size();
                            for (int j = 0; j < num; j++) {
                                Rect rect = rectList.get(j);
                                int rect_id = rect.getRectId();
                                XmlRect xmlRect = new XmlRect();
                                xmlRect.setRect(rect);
                                List<RectContent> rectContentList = rectContentTable.readAll(shell, task_id, program_id, rect_id);
                                
                                List<RectContent> newrectContentList =new ArrayList<RectContent>();
                            	List<RectContent> removerectContentList =new ArrayList<RectContent>();
                            	if(rectContentList!=null&&rectContentList.size()>0)
                            	{	
                            		// Sequence numbers are renumbered in one pass. Each original
                            		// content takes the next number, and the segments of a
                            		// combined image follow it. For example, contents A, B (3
                            		// segments) and C get A=0, B=1, segments 2 to 4 and C=5, and B
                            		// itself is then dropped from the list.
                            		int seq=0;
                            		// image contents that point to a combined file are split into one image per segment
    		                    	for(int r=0;r<rectContentList.size();r++)
    		                    	{
    		                    		rectContentList.get(r).setSequenceNum(seq++);
    		                    		// Only content type 1 with a file id above
    		                    		// Integer.MAX_VALUE is looked up in FileTable. Every other
    		                    		// content is kept as it is.
    		                    		if(rectContentList.get(r).getContentType()==1&&rectContentList.get(r).getFileId()>Integer.MAX_VALUE)
    		                			{
    		                				File f=FileTable.read(shell, rectContentList.get(r).getFileId());
    		                				if(f!=null&&f.getFlag()==1)
    		                				{
    		                					
    			                    			List<CombinFile> combinlist=CombinFileTable.readAll(shell, rectContentList.get(r).getFileId());
    			                    			for(int b=0;b<combinlist.size();b++)
    			                    			{
    			                    				
    			                    				RectImage rc=new RectImage();
    			                    				// Each segment copies the play time, scale style,
    			                    				// swap style and swap time of the image content it
    			                    				// replaces, and gets its own file id, name and
    			                    				// sequence number.
    			                    				RectImage newrc=(RectImage)rectContentList.get(r);
    			                    				rc.setFileId(combinlist.get(b).getSegmentId());
    			                    				rc.setFileName(combinlist.get(b).getFileName());
    			                    				rc.setSequenceNum(seq++);
    			                    				rc.setPlayTime(newrc.getPlayTime());
    			                    				rc.setScaleStyle(newrc.getScaleStyle());
    			                    				rc.setSwapStyle(newrc.getSwapStyle());
    			                    				rc.setSwapTime(newrc.getSwapTime());
    			                    				newrectContentList.add(rc);
    			                    			}
    		                        			removerectContentList.add(rectContentList.get(r));
    		                				}
    		                				else
    		                				{
    		                					newrectContentList.add(rectContentList.get(r));
    		                				}
    		                			}
    		                			else
    		                			{
    		                				newrectContentList.add(rectContentList.get(r));
    		                			}
    		                    	}
                            	}
                            	// The rebuilt list is built only from kept contents and new
                            	// segments. When the table returned null or nothing, the rect gets
                            	// an empty list, not null.
                            	rectContentList=	newrectContentList;
                            	rectContentList.removeAll(removerectContentList);
                            	

                                // Image, video, text, hybrid, logo, web and flash rects all get
                                // the content list. A rect of any other type gets null contents.
                                if (rect instanceof ImageRect) {
                                    xmlRect.setContents(rectContentList);
                                } else if (rect instanceof VideoRect) {
                                    xmlRect.setContents(rectContentList);
                                } else if (rect instanceof TextRect) {
                                    xmlRect.setContents(rectContentList);
                                } else if (rect instanceof HybridRect) {
                                    xmlRect.setContents(rectContentList);
                                }else if (rect instanceof LogoRect) {
                                    xmlRect.setContents(rectContentList);
                                }else if (rect instanceof WebRect) {
                                    xmlRect.setContents(rectContentList);
                                }else if (rect instanceof FlashRect) {
                                    xmlRect.setContents(rectContentList);
                                }else {
                                    xmlRect.setContents(null);
                                }
                                xmlRectList.add(xmlRect);
                            }
                            xmlProgram.setRects(xmlRectList);
                        }
                        xmlProgram.setMusic(programMusicList);
                        xmlProgram.setTTSText(programTTSList);
                        xmlProgram.setProgram(program);
                        xmlProgramList.add(xmlProgram);
                    }
                }
                PlayXml playXml = new PlayXml();
                if (!playXml.savePlayXml(stograge, stograge.getProgramListPath(task_id), task, xmlProgramList)) {
                    throw new Exception(new StringBuilder("save[").append(task_id).append("] play xml failed!").toString());
                }
                // Runs only after savePlayXml succeeds, and is given the TTS file names gathered
                // for this task.
                TTSUtil.removeUnusedFiles(stograge, task_id, ttsFileNameSet);
            }
            if ((task.getState() & 0x100) != 0) {
                // The base hook does nothing and returns true, and its return value is not checked
                // here; a subclass that writes strategy XML must throw to abort the check.
                saveStrategeXml(shell, task);
            }

            // Clears only the three pending bits; any other bits in the state are kept.
            task.setState(task.getState() & ~0x111);

            // The task's source rows are deleted and then added again, inside the same transaction
            // as the state update.
            taskSourceTable.remove(shell, task_id);
            taskSourceTable.add(shell, task_id);
            taskTable.modify(shell, task);

            shell.Commit();
            // Notification runs after commit. Its exceptions are swallowed, so a notification
            // failure does not fail a check that is already committed. A task of any type other
            // than loop, demand or plugin sends no message.
            try {
                MessageServer messageServer = new MessageServer();
                if (task instanceof LoopTask) {
                    messageServer.loopTaskChanged(task_id);
                } else if (task instanceof DemandTask) {
                    messageServer.demandTaskChanged(task_id);
                } else if (task instanceof PluginTask) {
                    messageServer.pluginTaskChanged(task_id);
                }
            } catch (Exception ex) {
            }

            // Rereads the task so the caller gets the stored versions and the cleared state.
            return taskTable.read(shell, task_id);
        } catch (Exception ex) {
            shell.Rollback();
            throw ex;
        }
    }

    /**
     * Accepts a task only if at least one pending bit is set, then sets the whole state to 0. It
     * does not bump versions, write XML, refresh sources or send a message.
     */
    public _T unnormalCheck(int task_id) throws Exception {
        if (task_id == 0)
            throw new IllegalArgumentException("Invalid task id!");

        DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
            TaskTable<_T> taskTable = getTaskTable();

            _T task = taskTable.read(shell, task_id);
            if (task == null) {
                throw new IllegalArgumentException(new StringBuilder("task[").append(task_id).append("] not exists!").toString());
            }
            if ((task.getState() & 0x111) == 0)
                throw new IllegalArgumentException(new StringBuilder("[").append(task_id).append("] invalid check state!").toString());

            task.setState(0);
            taskTable.modify(shell, task);

            shell.Commit();
            return taskTable.read(shell, task_id);
        } catch (Exception ex) {
            shell.Rollback();
            throw ex;
        }
    }

    /**
     * Called by check only when the 0x100 bit is set. Subclasses override it to write strategy XML
     * for the task.
     */
    protected boolean saveStrategeXml(DbShell shell, _T task) {
        return true;
    }

    /**
     * Replaces the destination task's data with the source's, then marks the destination fully
     * pending: 17, or 273 for a loop task. Both tasks must exist. The source row is read only to
     * check that it exists. Failures reach the caller wrapped in a RuntimeException.
     */
    public boolean copyTask(int src_task_id, int dest_task_id) {
        if (src_task_id == 0)
            throw new IllegalArgumentException("invalid source task id!");
        if (dest_task_id == 0)
            throw new IllegalArgumentException("invalid destination task id!");

        DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
            TaskTable<_T> taskTable = getTaskTable();

            _T taskDest = taskTable.read(shell, dest_task_id);
            if (taskDest == null) {
                throw new IllegalArgumentException(new StringBuilder("destination task[").append(dest_task_id).append("] not exists!").toString());
            }
            _T taskSrc = taskTable.read(shell, src_task_id);
            if (taskSrc == null) {
                throw new IllegalArgumentException(new StringBuilder("source task[").append(src_task_id).append("] not exists!").toString());
            }

            ReferenceTaskTable[] referenceTaskTables = getReferenceTaskTables();
            if (referenceTaskTables != null && referenceTaskTables.length > 0) {
                for (ReferenceTaskTable referenceTaskTable : referenceTaskTables) {
                    // The destination's existing references are cleared in the same way as when a
                    // task is removed, before the copiers write the source's data into it.
                    referenceTaskTable.beforeTaskRemove(shell, dest_task_id);
                }
            }

            TaskCopy[] taskCopys = getTaskCopys();
            if (taskCopys != null && taskCopys.length > 0) {
                for (TaskCopy taskCopy : taskCopys) {
                    taskCopy.copyTask(shell, src_task_id, dest_task_id);
                }
            }
            taskDest.setState(17);
            if (taskDest instanceof LoopTask) {
                taskDest.setState(273);
            }
            // Only the destination's state changes here. Its name, versions and other fields stay
            // as read.
            taskTable.modify(shell, taskDest);

            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reads without a transaction. Combined files are returned as single entries, not expanded
     * into segments as check does. A missing task, and any other error, reaches the caller as a
     * RuntimeException.
     */
    public List<File> getTaskCurrentFiles(int task_id) {
        if (task_id == 0)
            throw new IllegalArgumentException("Invalid task id!");

        DbShell shell = new DbShell(getCstmId());
        try {
            TaskTable<_T> taskTable = getTaskTable();

            _T task = taskTable.read(shell, task_id);
            if (task == null) {
                throw new IllegalArgumentException(new StringBuilder("task[").append(task_id).append("] not exists!").toString());
            }
            return getTaskFileView().readAll(shell, task_id);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns 0 on any exception, so a caller cannot tell a failed count from a customer with no
     * tasks.
     */
    public int getTaskCount() {
        try {
            return getTaskTable().readTaskCount(new DbShell(getCstmId()));
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Counts tasks as the table's readUncheckTaskCount defines them, and returns 0 on any
     * exception, in the same way as getTaskCount.
     */
    public int getUncheckTaskCount() {
        try {
            return getTaskTable().readUncheckTaskCount(new DbShell(getCstmId()));
        } catch (Exception ex) {
            return 0;
        }
    }
}

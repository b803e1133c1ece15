/*
 * Writes one task's settings to an XML file at the given path. saveTaskXml starts from the fixed
 * taskXmlHeader document and appends a single tasklist element. That element carries the id, name,
 * dotted version and a type tag, plus start, stop, style and count for plugin tasks. The method
 * returns whatever DomUtils.save reports. The shared static date format is locked while formatting
 * because SimpleDateFormat keeps mutable state and is not safe for concurrent use.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.DemandTask;
import com.eldabex.server.model.LoopTask;
import com.eldabex.server.model.PluginTask;
import com.eldabex.server.model.Task;
import com.eldabex.server.utils.DomUtils;

import java.text.SimpleDateFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class TaskXml {

	protected static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/* 任务配置文档的初始内容 */
	protected static String taskXmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config></config>";

	boolean saveTaskXml(String path, Task task){
		Document doc = null;
		Element elemRoot = null;
		Element elemTaskInfo = null;
		try
		{
			doc = DomUtils.parseXmlString(taskXmlHeader);
			doc.setXmlStandalone(true);// 设置文档指定标志属性

			elemRoot = doc.getDocumentElement();

			elemTaskInfo = doc.createElement("tasklist");

			elemTaskInfo.setAttribute("taskid", Integer.toString(task.getTaskId()));
			elemTaskInfo.setAttribute("taskname", task.getTaskName());
			// Version parts are joined by dots. If the three parts print as 1, 2 and 3, the
			// attribute is 1.2.3, and a LoopTask appends its strategy version, giving for example
			// 1.2.3.4.
			String taskVersion = VersionUtils.toString(task.getTaskVersion()) + "."
					+ VersionUtils.toString(task.getFileVersion()) + "."
					+ VersionUtils.toString(task.getPlayVersion());
			if (task instanceof LoopTask) {
				LoopTask loopTask = (LoopTask) task;
				taskVersion += "." + VersionUtils.toString(loopTask.getStrategyVersion());
			}
			elemTaskInfo.setAttribute("ver", taskVersion);

			if(task instanceof LoopTask){
				elemTaskInfo.setAttribute("tasktype", "loop");
			}
			else if(task instanceof DemandTask){
				elemTaskInfo.setAttribute("tasktype", "demand");
			}
			else if(task instanceof PluginTask){
				elemTaskInfo.setAttribute("tasktype", "plugin");
				PluginTask pluginTask = (PluginTask) task;
				synchronized (simpleDateFormat) {
					elemTaskInfo.setAttribute("start", simpleDateFormat.format(pluginTask.getStartTime()));
					elemTaskInfo.setAttribute("stop", simpleDateFormat.format(pluginTask.getStopTime()));
				}
				int pluginStyle = pluginTask.getPluginStyle();
				// Only style 1 maps to break; 0 and every other value are written as continue.
				if (pluginStyle == 0) {
					elemTaskInfo.setAttribute("style", "continue");
				} else if (pluginStyle == 1) {
					elemTaskInfo.setAttribute("style", "break");
				} else {
					elemTaskInfo.setAttribute("style", "continue");
				}
				elemTaskInfo.setAttribute("count", Integer.toString(pluginTask.getPluginCount()));
			} else {
				// Any other Task subtype stops here, before the element is appended or anything is
				// saved, so no file is written.
				throw new IllegalArgumentException("invalid task!");
			}
			elemRoot.appendChild(elemTaskInfo);

			return DomUtils.save(path, doc, "UTF-8");

		}
		finally
		{
			elemTaskInfo = null;
			elemRoot = null;
			doc = null;
		}
	}

}

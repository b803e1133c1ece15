/*
 * Writes a loop task's strategy to an XML file with W3C DOM: a config root holding one task
 * element, followed by one multi_task element per date range, each nesting day_task, pro_serial
 * and program elements in turn. saveStrategyXml starts from a fixed header string, and each
 * protected ...ToXml method fills one element and calls the next level down, creating children
 * from the element's owner document. Null entries at any level are skipped and leave no element
 * behind.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.LoopDateRange;
import com.eldabex.server.model.LoopDateRangeDay;
import com.eldabex.server.model.LoopTask;
import com.eldabex.server.model.LoopTimeRange;
import com.eldabex.server.model.LoopTimeRangeProgram;
import com.eldabex.server.utils.DomUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 策略文件xml操作
 * 
 */
class StrategyXml
{
	public StrategyXml()
	{
	}

	/**
	 * Formats the startdate and stopdate attributes of each date range as year-month-day.
	 */
	protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	protected static String secondToString(int second)
	{
		// Turns seconds into hours, minutes and seconds: 3725 gives 1, 125/60 = 2 and 5, so
		// "01:02:05". Hours do not wrap, so 90000 gives "25:00:00".
		return String.format("%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
	}
	
	/**
	 * Parsing this gives a document whose root element is the empty config element that everything
	 * else is appended to.
	 */
	protected static String strategyXmlHeader = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<config></config>";
	
	/**
	 * 保存Xml文件
	 * @param path - 策略文件路径
	 * @param loopTask - 循环任务
	 * @param xmlLoopDateRanges - 日期范围列表
	 * @return boolean
	 */
	boolean saveStrategyXml(String path,
			LoopTask loopTask, List<XmlLoopDateRange> xmlLoopDateRanges)
	{
		Document doc = null;
		Element elemRoot = null;
		Element elemListInfo = null;
		try
		{
			doc = DomUtils.parseXmlString(strategyXmlHeader);
			doc.setXmlStandalone(true);
			elemRoot = doc.getDocumentElement();
			// The single task element carries the task id, name and the strategy version as text.
			elemListInfo = doc.createElement("task");
			elemListInfo.setAttribute("taskid", Integer.toString(loopTask.getTaskId()));
			elemListInfo.setAttribute("taskname", loopTask.getTaskName());
			elemListInfo.setAttribute("ver", VersionUtils.toString(loopTask.getStrategyVersion()));
			elemRoot.appendChild(elemListInfo);
			
			// With a null list the saved file holds only the task element under config.
			if (xmlLoopDateRanges != null)
			{
				int length = xmlLoopDateRanges.size();
				for (int i = 0; i < length; i++)
				{
					XmlLoopDateRange xmlLoopDateRange = xmlLoopDateRanges.get(i);
					if (xmlLoopDateRange == null || xmlLoopDateRange.getLoopDateRange() == null)
						continue;
					Element elemDateRange = null;
					try
					{
						elemDateRange = doc.createElement("multi_task");
						loopDateRangeToXml(elemDateRange, xmlLoopDateRange);
						// Each multi_task is a sibling of the task element, directly under config,
						// in list order.
						elemRoot.appendChild(elemDateRange);
					}
					finally
					{
						elemDateRange = null;
					}
				}
			}
			// The method's result is whatever DomUtils.save reports for writing the file.
			return DomUtils.save(path, doc, "UTF-8");
		}
		finally
		{
			elemListInfo = null;
			elemRoot = null;
			doc = null;
		}
	}
	
	/**
	 * 循环日期范围信息
	 * @param element - 元素
	 * @param xmlLoopDateRange - 循环日期范围
	 */
	protected void loopDateRangeToXml(Element element, XmlLoopDateRange xmlLoopDateRange)
	{
		LoopDateRange loopDateRange = xmlLoopDateRange.getLoopDateRange();
		element.setAttribute("id", Integer.toString(loopDateRange.getDateRangeId()));
		element.setAttribute("startdate", dateFormat.format(loopDateRange.getStartDate()));
		element.setAttribute("stopdate", dateFormat.format(loopDateRange.getStopDate()));
		List<XmlLoopDateRangeDay> xmlDateRangeDayList = xmlLoopDateRange.getXmlLoopDateRangeDays();
		if (xmlDateRangeDayList != null && xmlDateRangeDayList.size() > 0)
		{
			int length = xmlDateRangeDayList.size();
			for (int i = 0; i < length; i++)
			{
				XmlLoopDateRangeDay xmlDateRangeDay = xmlDateRangeDayList.get(i);
				if (xmlDateRangeDay == null || xmlDateRangeDay.getLoopDateRangeDay() == null)
					continue;
				Element elemDateRangeDay = null;
				try
				{
					elemDateRangeDay = element.getOwnerDocument().createElement("day_task");
					// The list index is passed, not a running count of written days, so for [A,
					// null, B] A gets seq 1 and B gets seq 3.
					loopDateRangeDayToXml(elemDateRangeDay, xmlDateRangeDay, i);
					element.appendChild(elemDateRangeDay);
				}
				finally
				{
					elemDateRangeDay = null;
				}
			}
		}
	}
	
	/**
	 * 日子范围信息
	 * @param element - 元素
	 * @param xmlLoopDateRangeDay - 循环一天范围
	 * @param seq - 序号
	 */
	protected void loopDateRangeDayToXml(Element element, XmlLoopDateRangeDay xmlLoopDateRangeDay, int seq)
	{
		LoopDateRangeDay loopDateRangeDay = xmlLoopDateRangeDay.getLoopDateRangeDay();
		element.setAttribute("id", Integer.toString(loopDateRangeDay.getDayId()));
		// Seq is one-based.
		element.setAttribute("seq", Integer.toString(seq + 1));
		List<XmlLoopTimeRange> xmlTimeRangeList = xmlLoopDateRangeDay.getXmlLoopTimeRanges();
		if (xmlTimeRangeList != null && xmlTimeRangeList.size() > 0)
		{
			int length = xmlTimeRangeList.size();
			for (int i = 0; i < length; i++)
			{
				XmlLoopTimeRange xmlTimeRange = xmlTimeRangeList.get(i);
				if (xmlTimeRange == null || xmlTimeRange.getLoopTimeRange() == null)
					continue;
				Element elemTimeRange = null;
				try
				{
					elemTimeRange = element.getOwnerDocument().createElement("pro_serial");
					loopTimeRangeToXml(elemTimeRange, xmlTimeRange);
					element.appendChild(elemTimeRange);
				}
				finally
				{
					elemTimeRange = null;
				}
			}
		}
	}
	
	/**
	 * 循环的时间范围信息
	 * @param element - 元素
	 * @param xmlLoopTimeRange - 循环时间范围
	 */
	protected void loopTimeRangeToXml(Element element, XmlLoopTimeRange xmlLoopTimeRange)
	{
		LoopTimeRange loopTimeRange = xmlLoopTimeRange.getLoopTimeRange();
		element.setAttribute("id", Integer.toString(loopTimeRange.getTimeRangeId()));
		// Start and stop times are held as seconds and written as HH:mm:ss text.
		element.setAttribute("starttime", secondToString(loopTimeRange.getStartTime()));
		element.setAttribute("stoptime", secondToString(loopTimeRange.getStopTime()));
		List<LoopTimeRangeProgram> loopTimeRangeProgramList = xmlLoopTimeRange.getLoopTimeRangePrograms();
		if (loopTimeRangeProgramList != null && loopTimeRangeProgramList.size() > 0)
		{
			int length = loopTimeRangeProgramList.size();
			for (int i = 0; i < length; i++)
			{
				LoopTimeRangeProgram loopTimeRangeProgram = loopTimeRangeProgramList.get(i);
				if (loopTimeRangeProgram == null)
					continue;
				Element elemRangeProgram = null;
				try
				{
					// Each program element carries only the program id and its play count.
					elemRangeProgram = element.getOwnerDocument().createElement("program");
					loopTimeRangeProgramToXml(elemRangeProgram, loopTimeRangeProgram);
					element.appendChild(elemRangeProgram);
				}
				finally
				{
					elemRangeProgram = null;
				}
			}
		}
	}
	
	/**
	 * 循环的时间范围内节目单信息
	 * @param element - 元素
	 * @param loopTimeRangeProgram - 循环时间范围内节目单
	 */
	protected void loopTimeRangeProgramToXml(Element element, 
			LoopTimeRangeProgram loopTimeRangeProgram)
	{
		element.setAttribute("id",
				Integer.toString(loopTimeRangeProgram.getProgramId()));
		element.setAttribute("play_count",
				Integer.toString(loopTimeRangeProgram.getPlayCount()));
	}
};

/*
 * Middle level of the loop schedule tree: a LoopDateRangeDay together with the XmlLoopTimeRange
 * holders under that day.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.LoopDateRangeDay;

import java.util.List;

public class XmlLoopDateRangeDay {
	protected LoopDateRangeDay loopDateRangeDay;
	/**
	 * Null until setXmlLoopTimeRanges is called, since no constructor fills it.
	 */
	protected List<XmlLoopTimeRange> xmlLoopTimeRanges;

	public LoopDateRangeDay getLoopDateRangeDay() {
		return loopDateRangeDay;
	}

	public void setLoopDateRangeDay(LoopDateRangeDay value) {
		this.loopDateRangeDay = value;
	}
	
	public List<XmlLoopTimeRange> getXmlLoopTimeRanges() {
		return xmlLoopTimeRanges;
	}

	public void setXmlLoopTimeRanges(List<XmlLoopTimeRange> value) {
		this.xmlLoopTimeRanges = value;
	}
}

/*
 * Pairs a LoopDateRange with its days as XmlLoopDateRangeDay holders, the top level of a date
 * range, day, time range and program tree.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.LoopDateRange;

import java.util.List;

public class XmlLoopDateRange {
	protected LoopDateRange loopDateRange;
	/**
	 * Children of this range; null until set, since no constructor fills it.
	 */
	protected List<XmlLoopDateRangeDay> xmlLoopDateRangeDays;

	public LoopDateRange getLoopDateRange() {
		return loopDateRange;
	}

	public void setLoopDateRange(LoopDateRange value) {
		this.loopDateRange = value;
	}

	public List<XmlLoopDateRangeDay> getXmlLoopDateRangeDays() {
		return xmlLoopDateRangeDays;
	}

	public void setXmlLoopDateRangeDays(List<XmlLoopDateRangeDay> value) {
		this.xmlLoopDateRangeDays = value;
	}
}

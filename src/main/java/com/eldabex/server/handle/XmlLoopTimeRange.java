/*
 * Bottom holder of the loop schedule tree, pairing a LoopTimeRange with the LoopTimeRangeProgram
 * entries scheduled in it.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.LoopTimeRange;
import com.eldabex.server.model.LoopTimeRangeProgram;

import java.util.List;

public class XmlLoopTimeRange {
	protected LoopTimeRange loopTimeRange;
	/**
	 * Programs are plain model objects, not further holders, so the nesting ends here; null until
	 * set.
	 */
	protected List<LoopTimeRangeProgram> loopTimeRangePrograms;

	public LoopTimeRange getLoopTimeRange() {
		return loopTimeRange;
	}

	public void setLoopTimeRange(LoopTimeRange value) {
		this.loopTimeRange = value;
	}
	
	public List<LoopTimeRangeProgram> getLoopTimeRangePrograms() {
		return loopTimeRangePrograms;
	}

	public void setLoopTimeRangePrograms(List<LoopTimeRangeProgram> value) {
		this.loopTimeRangePrograms = value;
	}
}

/*
 * Orders LoopStrategyProgram objects by ascending sequence number.
 */
package com.eldabex.server.model;

import java.util.Comparator;

public final class LoopStrategyProgramComparator implements
		Comparator<LoopStrategyProgram> {

	@Override
	public int compare(LoopStrategyProgram o1, LoopStrategyProgram o2) {
		// For example, sequence numbers 3 and 7 give -4, so o1 sorts first.
		return o1.getSequenceNum() - o2.getSequenceNum() ;
	}

}

/*
 * A tag that also supplies a list of MarqueeXML entries.
 */
package com.eldabex.server.model;

import java.util.List;

public interface ITextTag extends ITag {
	
	List<MarqueeXML> getMarquees();		
}

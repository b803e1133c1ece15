/*
 * Clock rect of type 4 whose one extra setting is an integer display style. The style is written
 * into the detail string as a time element after the parent's font detail, and read back from it.
 * So style 3 is written as <time style="3"/> and parsed back to 3.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 <time style="0"/>
 */
public class TimeRect extends FontRectImp implements ClockRect {
	// ////////////////////////////////////////
	// properties
	// ////////////////////////////////////////
	protected int showStyle;
	
	/**
	 * Starts as blue text on a black background with transparency on, set in inherited fields.
	 */
	public TimeRect() {
		fontColor = Color.BLUE;
		backColor = Color.BLACK;
		transparent = true;
	}
	
	@Override
	public int getShowStyle() {
		return showStyle;
	}
	
	@Override
	public void setShowStyle(int value) {
		showStyle = value;
	}
	
	// ////////////////////////////////////////
	// Rect Methods
	// ////////////////////////////////////////
	@Override
	public int getRecType() {
		return 4;
	}
	
	@Override
	public void setRecType(int newRecType) {
		// Only 4 passes, so the rect type can never be changed.
		if (newRecType != 4)
			throw new IllegalArgumentException("rect type missmatch!");
	}
	
	@Override
	public String _getDetail() {
		return new StringBuilder(String.valueOf(super._getDetail())).append("<time style=\"")
				.append(showStyle).append("\"/>").toString();
	}
	
	@Override
	public void _setDetail(String newDetail) {
		// The parent reads its own elements from the same detail before this class looks for the
		// time element.
		super._setDetail(newDetail);
		
		// The detail holds the parent's elements beside the time element, so a single root is
		// needed for well-formed XML.
		String xml = new StringBuilder("<root>").append(newDetail).append("</root>").toString();
		try {
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			Element elem = (Element) DomUtils.selectSingleNode(doc, "/root/time");
			showStyle = DomUtils.getAttributeInt(elem, "style", 0);
			
		} catch (Exception e) {
			// A detail that fails to parse resets the style to 0.
			showStyle = 0;
		}
	}
}

/*
 * Rect of type 20 with optional toolbar settings: whether it is shown, its icon size and which top
 * corner it sits in. The settings travel in the detail string as a webtoolbar element after the
 * parent's detail, but only when the toolbar is shown. A hidden toolbar writes nothing, which
 * reads back as the defaults: hidden, middle icons, left top.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebRect extends RectImp {
	
	@Override
	public int getRecType() {
	    return 20;
	}
	
	@Override
	public void setRecType(int newRecType) {
	    // Only 20 is accepted, so the type cannot change.
	    if (newRecType != 20) throw new IllegalArgumentException("rect type missmatch!");
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// 是否显示工具条
	///////////////////////////////////////////////////////////////////////////////////
	protected boolean mShowToolbar = false;
	/**
	 * Position codes; setToolbarPosition maps any value other than RIGHT_TOP to LEFT_TOP.
	 */
	public static final int LEFT_TOP		= 0;
	public static final int RIGHT_TOP	= 1;
	
	protected int mToolbarPosition = LEFT_TOP;
	
	/**
	 * Icon size codes; setToolbarSize replaces any other value with ICON_SMALL.
	 */
	public static final int ICON_SMALL = 1;
	public static final int ICON_MIDDLE = 2;
	public static final int ICON_LARGE = 3;
	
	protected int 	mToolbarSize = ICON_MIDDLE;
	
	public boolean getShowToolbar() {
		return mShowToolbar;
	}
	
	public void setShowToolbar(boolean show) {
		 mShowToolbar = show;
	}
	
	public int getToolbarSize() {
		return mToolbarSize;
	}
	
	public void setToolbarSize(int size) {
		// An out-of-range size such as 0 or 7 becomes ICON_SMALL, not the ICON_MIDDLE default used
		// by the field and by parsing.
		mToolbarSize = (ICON_SMALL == size || ICON_MIDDLE == size || ICON_LARGE == size) ? size : ICON_SMALL;
	}
	
	public int getToolbarPosition() {
		return mToolbarPosition;
	}
	
	public void setToolbarPosition(int position) {
		mToolbarPosition = (RIGHT_TOP == position ? RIGHT_TOP : LEFT_TOP);
	}
	
	
	@Override
	public String _getDetail() {
		
		// With the toolbar hidden only the parent's detail is returned, so show_toolbar is always
		// written as true when the element appears.
		if (!mShowToolbar) return super._getDetail();
		
		// <webtoolbar show_toolbar="true/false"  toolbar_iconsize="small/middle/large"  toolbar_position="left_top/right_top" />
		String xml = "<webtoolbar ";
		xml = xml + " show_toolbar=\"" + mShowToolbar + "\" ";
		
		String icon_size = "middle";
		// Maps the size code to the name _setDetail accepts back; for example, ICON_LARGE gives
		// toolbar_iconsize="large".
		if (ICON_SMALL == mToolbarSize) icon_size = "small";
		else if (ICON_MIDDLE == mToolbarSize) icon_size = "middle";
		else if (ICON_LARGE == mToolbarSize) icon_size = "large";
		else icon_size = "middle";
		xml = xml + " toolbar_iconsize=\"" + icon_size + "\" ";
		
		String pos = "bottom_middle";
		// Any code other than RIGHT_TOP is written as left_top.
		if (LEFT_TOP == mToolbarPosition) pos = "left_top";
		else if (RIGHT_TOP == mToolbarPosition)
			pos = "right_top";
		else pos = "left_top";
		xml = xml + " toolbar_position=\"" + pos + "\" ";
		
		xml = xml + " />";
		// For size 3 and position 1 the appended element carries show_toolbar="true",
		// toolbar_iconsize="large" and toolbar_position="right_top".
		return super._getDetail() + xml;
	}
	
	@Override
	public void _setDetail(String newDetail) {
	    super._setDetail(newDetail);
	    
	    // The detail holds the parent's elements beside webtoolbar, so one root is added to parse
	    // it as a document.
	    String xml = new StringBuilder("<root>").append(newDetail).append("</root>").toString();
	    
	    try {
	    	// Defaults are set before parsing so no value from an earlier detail survives when
	    	// this one omits it.
	    	mShowToolbar = false;
	    	mToolbarSize = ICON_MIDDLE;
	    	mToolbarPosition = LEFT_TOP;
	    	
	        Document doc = DomUtils.parseXmlString(xml, "UTF-8");
	        Element elem = (Element) DomUtils.selectSingleNode(doc, "/root/webtoolbar");
	        String toolBar= DomUtils.getAttributeString(elem, "show_toolbar", "");
	        String size= DomUtils.getAttributeString(elem, "toolbar_iconsize", "");
	        String postion= DomUtils.getAttributeString(elem, "toolbar_position", "");
	        
	        // Both "true" and "show" turn the toolbar on, ignoring case; anything else, empty
	        // included, leaves it off.
	        mShowToolbar = toolBar.equalsIgnoreCase("true") || toolBar.equalsIgnoreCase("show");
	        
	        int icon_size = ICON_MIDDLE;
	        // Sizes are accepted with or without an icon_ prefix; unknown text gives middle.
	        if (size.equalsIgnoreCase("icon_small") || size.equalsIgnoreCase("small"))
	        	icon_size = ICON_SMALL;
	        else if (size.equalsIgnoreCase("icon_middle") || size.equalsIgnoreCase("middle"))
	        	icon_size = ICON_MIDDLE;
	        else if (size.equalsIgnoreCase("icon_large") || size.equalsIgnoreCase("large"))
	        	icon_size = ICON_LARGE;
	        else icon_size = ICON_MIDDLE;
	        	
	        setToolbarSize(icon_size);
	        
	        int pos = LEFT_TOP;
	        // Both word orders are accepted, so top_right gives RIGHT_TOP; unknown text gives
	        // LEFT_TOP.
	        if (postion.equalsIgnoreCase("left_top") || postion.equalsIgnoreCase("top_left")) pos = LEFT_TOP;
	        else if (postion.equalsIgnoreCase("right_top") || postion.equalsIgnoreCase("top_right")) pos = RIGHT_TOP;
	        else pos = LEFT_TOP;
	        
	        setToolbarPosition(pos);
	        
	    } catch (Exception e) {
	    	// Any failure restores the same defaults.
	    	mShowToolbar = false;
	    	mToolbarSize = ICON_MIDDLE;
	    	mToolbarPosition = LEFT_TOP;
	    }
	}
}

/*
 * Content item of type 6 whose four playback settings (play time, swap style, swap time and scale
 * style) are int fields. They are written to and read from a single flash XML element. _getDetail
 * writes all four attributes and _setDetail reads them back, so the element and attribute names in
 * both methods must stay identical.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Flash图片
 * 
 */
public class RectFlash extends RectContentImpl implements ContentFlash {
    
	// properties
	protected int playTime = 0;
	protected int swapStyle = 0;
	protected int swapTime = 0;
	protected int scaleStyle = 0;
	
	/**
	 * The flash id has no field of its own; it aliases the shared contentId.
	 */
	public int getFlashId() {
		return this.getContentId();
	}
	
	public void setFlashId(int flashId) {
		this.setContentId(flashId);
	}

	/**
	 * @see com.eldabex.server.model.ContentFlash#getPlayTime()
	 */
	@Override
	public int getPlayTime() {
		return playTime;
	}

	/**
	 * @see com.eldabex.server.model.ContentFlash#setPlayTime(int)
	 */
	@Override
	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	/**
	 * @see com.eldabex.server.model.ContentFlash#getSwapStyle()
	 */
	@Override
	public int getSwapStyle() {
		return swapStyle;
	}

	/**
	 * @see com.eldabex.server.model.ContentFlash#setSwapStyle(int)
	 */
	@Override
	public void setSwapStyle(int newSwapStyle) {
		this.swapStyle = newSwapStyle;
	}

	/**
	 * @see com.eldabex.server.model.ContentFlash#getSwapTime()
	 */
	@Override
	public int getSwapTime() {
		return swapTime;
	}

	/**
	 * @see com.eldabex.server.model.ContentFlash#setSwapTime(int)
	 */
	@Override
	public void setSwapTime(int newSwapTime) {
		this.swapTime = newSwapTime;
	}

	/**
	 * @see com.eldabex.server.model.ContentFlash#getScaleStyle()
	 */
	@Override
	public int getScaleStyle() {
		return scaleStyle;
	}

	/**
	 * @see com.eldabex.server.model.ContentFlash#setScaleStyle(int)
	 */
	@Override
	public void setScaleStyle(int newScaleStyle) {
		this.scaleStyle = newScaleStyle;
	}

	/**
	 * @see com.eldabex.server.model.RectContent#getContentType()
	 */
	@Override
	public int getContentType() {
		return 6;
	}

	/**
	 * @see com.eldabex.server.model.RectContent#setContentType(int)
	 */
	@Override
	public void setContentType(int newContentType) {
		// Only 6 is accepted; the type is fixed by the class and this setter only confirms it.
		if (newContentType != 6) {
			throw new IllegalArgumentException("content type missmatch!");
		}
	}

	/**
	 * @see com.eldabex.server.model.RectContent#_getDetail()
	 */
	@Override
	public String _getDetail() {
		
		// Every value is an int, so nothing needs escaping; with the defaults the result is <flash
		// playTime="0" swapStyle="0" swapTime="0" scaleStyle="0" />.
		String xml = "<flash ";
		
		xml += "playTime=\"" + this.playTime + "\"";

		xml += " swapStyle=\"" + this.swapStyle + "\"";

		xml += " swapTime=\"" + this.swapTime + "\"";

		xml += " scaleStyle=\"" + this.scaleStyle + "\"";
		
		xml += " />";
		
		return xml;
	}

	/**
	 * @see com.eldabex.server.model.RectContent#_setDetail(java.lang.String)
	 */
	@Override
	public void _setDetail(String newDetail) {
		
		// The root wrapper lets the fragment parse as a whole document and gives the lookup below
		// a fixed path.
		String xml = "<root>" + newDetail + "</root>";
		
		try {
		
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			
			Element elem = (Element) DomUtils.selectSingleNode(doc, "/root/flash");
			
			// The third argument is the fallback handed to getAttributeInt: 5 for play time and 0
			// for the other three.
			this.playTime = DomUtils.getAttributeInt(elem, "playTime", 5);
			
			this.swapStyle = DomUtils.getAttributeInt(elem, "swapStyle", 0);
			
			this.swapTime = DomUtils.getAttributeInt(elem, "swapTime", 0);
			
			this.scaleStyle = DomUtils.getAttributeInt(elem, "scaleStyle", 0);
			
		} catch(Exception e) {
		
			// The catch resets all four fields, so a failure midway through the reads never leaves
			// a mix of old and new values.
			this.playTime = 5;
			
			this.swapStyle = 0;
			
			this.swapTime = 0;
			
			this.scaleStyle = 0;
		
		}
		
	}
	
}

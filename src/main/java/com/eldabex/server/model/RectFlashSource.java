/*
 * Template-side flash source that extends RectSource and carries the same four playback settings
 * as RectFlash, serialized through an identical flash element. The fields start at play time 5,
 * swap time 2 and zeros, while _setDetail falls back to 5 and zeros. detailMatch lets a caller
 * check that a detail string carries this element with all four attributes before passing it to
 * _setDetail.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 模板Flash对象
 * 
 */
public class RectFlashSource extends RectSource implements ContentFlash {
	
	protected int playTime = 5;
	protected int swapStyle = 0;
	/**
	 * A new object has swapTime 2, but parsing a detail without swapTime yields 0, so the starting
	 * value depends on how the object was filled.
	 */
	protected int swapTime = 2;
	protected int scaleStyle = 0;
	
	/**
	 * Delegates to the contentId inherited from RectSource.
	 */
	public int getFlashId() {
		return this.getContentId();
	}
	
	public void setFlashId(int newFlashId) {
		this.setContentId(newFlashId); 
	}	

	/**
	 * @see com.eldabex.server.model.ContentFlash#getPlayTime()
	 */
	@Override
	public int getPlayTime() {
		return this.playTime;
	}

	/**
	 * @see com.eldabex.server.model.ContentFlash#setPlayTime(int)
	 */
	@Override
	public void setPlayTime(int newPlayTime) {
		this.playTime = newPlayTime;
	}

	/**
	 * @see com.eldabex.server.model.ContentFlash#getSwapStyle()
	 */
	@Override
	public int getSwapStyle() {
		return this.swapStyle;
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
		return this.swapTime;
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
		return this.scaleStyle;
	}

	/**
	 * @see com.eldabex.server.model.ContentFlash#setScaleStyle(int)
	 */
	@Override
	public void setScaleStyle(int newScaleStyle) {
		this.scaleStyle = newScaleStyle;
	}

	/**
	 * @see com.eldabex.server.model.RectContent#_getDetail()
	 */
	@Override
	public String _getDetail() {
		
		// Emits the same element as RectFlash; with the field defaults it gives playTime="5"
		// swapStyle="0" swapTime="2" scaleStyle="0".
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
		
		String xml = "<root>" + newDetail + "</root>";
		
		try {
		
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			
			Element elem = (Element) DomUtils.selectSingleNode(doc, "/root/flash");
			
			this.playTime = DomUtils.getAttributeInt(elem, "playTime", 5);
			
			this.swapStyle = DomUtils.getAttributeInt(elem, "swapStyle", 0);
			
			this.swapTime = DomUtils.getAttributeInt(elem, "swapTime", 0);
			
			this.scaleStyle = DomUtils.getAttributeInt(elem, "scaleStyle", 0);
			
		}catch(Exception e){
		
			// Any failure resets all four fields, so swapTime becomes 0 here even though the field
			// default is 2.
			this.playTime = 5;
			
			this.swapStyle = 0;
			
			this.swapTime = 0;
			
			this.scaleStyle = 0;
			
		}
		
	}
	
	/**
	 * Return true if the detail xml string is valid for RectFlashSource
	 * @param detail
	 */
	public static boolean detailMatch(String detail) {
		if (detail == null) {
			return false;
		}
		// Trimming first means a whitespace-only string is rejected as empty and never reaches the
		// parser.
		detail = detail.trim();
		if (detail.length() == 0) {
			return false;
		}
		String xml = "<root>" + detail + "</root>";
		try {
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			Element elem = (Element) DomUtils.selectSingleNode(doc, "/root/flash");
			// All four attributes must be present; for example <flash playTime="5" /> parses but
			// returns false, whereas _setDetail would accept it and fill in fallbacks.
			if (elem != null && elem.hasAttribute("playTime") && elem.hasAttribute("swapStyle")
					&& elem.hasAttribute("swapTime") && elem.hasAttribute("scaleStyle")) {
				return true;
			}
		} catch (Exception e) {
			//ignore
		}
		// A parse error and a missing flash element both end here as false.
		return false;
	}

}

/*
 * Content item of type 1 that matches RectFlash field for field: play time, swap style, swap time
 * and scale style, all ints. It reads and writes an image element instead of a flash element.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 图片
 * 
 */
public class RectImage extends RectContentImpl {
    
	// properties
	protected int playTime = 0;
	protected int swapStyle = 0;
	protected int swapTime = 0;
	protected int scaleStyle = 0;
	
	/**
	 * The image id aliases contentId rather than having a field of its own.
	 */
	public int getImageId() {
		return this.getContentId();
	}
	
	public void setImageId(int newImageId) {
		this.setContentId(newImageId); 
	}	
	 
	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int newPlayTime) {
		this.playTime = newPlayTime;
	}

	public int getSwapStyle() {
		return swapStyle;
	}

	public void setSwapStyle(int newSwapStyle) {
		this.swapStyle = newSwapStyle;
	}

	public int getSwapTime() {
		return swapTime;
	}

	public void setSwapTime(int newSwapTime) {
		this.swapTime = newSwapTime;
	}

	public int getScaleStyle() {
		return scaleStyle;
	}

	public void setScaleStyle(int newScaleStyle) {
		this.scaleStyle = newScaleStyle;
	}

	@Override
	public int getContentType() {
		return 1;
	}

	@Override
	public void setContentType(int newContentType) {
		// Only 1 is accepted; any other value throws and nothing changes.
		if (newContentType != 1) {
			throw new IllegalArgumentException("content type missmatch!");
		}
	}

	@Override
	public String _getDetail() {
		
		// With the defaults the output is <image playTime="0" swapStyle="0" swapTime="0"
		// scaleStyle="0" />.
		String xml = "<image ";
		
		xml += "playTime=\"" + this.playTime + "\"";

		xml += " swapStyle=\"" + this.swapStyle + "\"";

		xml += " swapTime=\"" + this.swapTime + "\"";

		xml += " scaleStyle=\"" + this.scaleStyle + "\"";
		
		xml += " />";
		
		return xml;
	}

	@Override
	public void _setDetail(String newDetail) {
		
		// The root wrapper lets the fragment parse as a document; the lookup path names image, so
		// a detail string written by RectFlash does not match it.
		String xml = "<root>" + newDetail + "</root>";
		
		try {
		
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			
			Element elem = (Element) DomUtils.selectSingleNode(doc, "/root/image" );
			
			this.playTime = DomUtils.getAttributeInt(elem, "playTime", 5);
			
			this.swapStyle = DomUtils.getAttributeInt(elem, "swapStyle", 0);
			
			this.swapTime = DomUtils.getAttributeInt(elem, "swapTime", 0);
			
			this.scaleStyle = DomUtils.getAttributeInt(elem, "scaleStyle", 0);
		
		}catch(Exception e){
		
			// On any exception all four fields reset to 5, 0, 0, 0, the same values given as
			// fallbacks above.
			this.playTime = 5;
			
			this.swapStyle = 0;
			
			this.swapTime = 0;
			
			this.scaleStyle = 0;
			
		}
		
	}
	
}

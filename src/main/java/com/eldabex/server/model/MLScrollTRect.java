/*
 * Models text rectangle type 16. Its scroll speed and text type travel as an ml_scroll XML element
 * appended after the font detail string from FontRectImp, and _setDetail reads back what
 * _getDetail writes.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MLScrollTRect  extends FontRectImp implements TextRect, MainRect{

	protected int scrollSpeed;
	protected String textType;
	
	public MLScrollTRect() {
		// Scroll rectangles start opaque, unlike the static text rectangle.
		this.transparent = false;
	}
	
	public int getScrollSpeed() {
		return this.scrollSpeed;
	}
	
	public void setScrollSpeed(int value) {
		this.scrollSpeed = value;
	}
	
	public String getTextType(){
		return this.textType;
	}
	
	public void setTextType(String textType){
		this.textType = textType;
	}
	
	public int getRecType() {
		return 16;
	}
	
	public void setRecType(int newRecType) {
		// Only 16 passes, so the type can be confirmed here but never changed.
		if (newRecType != 16) {
			throw new IllegalArgumentException("rect type missmatch!");
		}
	}
	
	public String _getDetail() {
		
		// The font detail comes first, so ml_scroll always follows it in the combined string.
		String out = super._getDetail();
		
		out   +=   "<ml_scroll "
				 + "texttype=\""
				 + this.textType
				 + "\""
				 +" "
				 + "speed=\""
				 + this.scrollSpeed
				 + "\""
				 + "/>";
		
		return out;
		
	}
	
	public void _setDetail(String newDetail) {
		
		super._setDetail(newDetail);
		
		// Wrapping in a root element lets several sibling elements parse as one document.
		String xml = "<root>" + newDetail + "</root>";
		
		try {
		
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			
			Element elem = (Element) DomUtils.selectSingleNode(doc, "/root/ml_scroll" );
			
			// The fallback passed for speed is 5, whereas the catch block below sets scrollSpeed
			// to 0.
			this.scrollSpeed = DomUtils.getAttributeInt(elem, "speed", 5);
			
			this.textType = DomUtils.getAttributeString(elem, "texttype", "tag");
			
		}catch(Exception e){
		
			this.scrollSpeed = 0;
			
			this.textType = "tag";
		
		}
		
	}
	
}

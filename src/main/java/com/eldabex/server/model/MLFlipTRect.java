/*
 * Models text rectangle type 15. Its show time and text type travel as an ml_flip XML element
 * appended after the font detail string from FontRectImp, so _getDetail and _setDetail form a
 * write and read round trip.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MLFlipTRect  extends FontRectImp implements TextRect, MainRect{

	protected int showTime;
	protected String textType;
	
	public MLFlipTRect() {
		// Flip rectangles start opaque, unlike the static text rectangle, which sets transparent
		// to true.
		this.transparent = false;
	}
	
	public int getShowTime() {
		return this.showTime;
	}
	
	public void setShowTime(int value) {
		this.showTime = value;
	}
	
	public String getTextType(){
		return this.textType;
	}
	
	public void setTextType(String textType){
		this.textType = textType;
	}
	
	public int getRecType() {
		return 15;
	}
	
	public void setRecType(int newRecType) {
		// Only 15 passes, so this call can confirm the type but never change it.
		if (newRecType != 15) {
			throw new IllegalArgumentException("rect type missmatch!");
		}
	}
	
	public String _getDetail() {
		
		// The parent's detail comes first, so ml_flip always follows the font settings in the
		// combined string.
		String out = super._getDetail();
		
		out  +=   "<ml_flip "
				+ "texttype=\""
				+ this.textType
				+ "\""
				+ " "
				+ "show_time=\""
				+ this.showTime
				+ "\""
				+ "/>";
		
		return out;
		
	}
	
	public void _setDetail(String newDetail) {
		
		super._setDetail(newDetail);
		
		// Wrapping in a root element lets the font fragment and ml_flip parse together as one
		// document.
		String xml = "<root>" + newDetail + "</root>";
		
		try {
		
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			
			Element elem = (Element) DomUtils.selectSingleNode(doc, "/root/ml_flip");
			
			// The fallback handed to getAttributeInt is 5, but a thrown exception leaves showTime
			// at 0 instead.
			this.showTime = DomUtils.getAttributeInt(elem, "show_time", 5);
			
			this.textType = DomUtils.getAttributeString(elem, "texttype", "tag");
			
		}catch(Exception e){
		
			this.showTime = 0;
			
			this.textType = "tag";
		
		}
		
	}
	
}

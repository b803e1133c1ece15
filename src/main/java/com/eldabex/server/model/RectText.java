/*
 * Text content with fixed content type 3, stored as one string that is serialized into a text
 * element and read back from it. The text id is held in the inherited content id.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RectText extends RectContentImpl{

	protected String text = "";
	
	public RectText(){
		super();
	}
	
	public int getTextId(){
		return super.getContentId();
	}
	
	public void setTextId(int newTextId){
		super.setContentId(newTextId);
	}
	
	public String getText(){
		return text;
	}
	
	public void setText(String newText){
		this.text = newText;
	}
	
	@Override
	public int getContentType(){
		return 3;//text content
	}
	
	@Override
	public void setContentType(int newContentType){
		if( newContentType != 3){
			throw new IllegalArgumentException("content type missmatch!");
		}

	}
	
	@Override
	public String _getDetail(){
		// Null text is written as an empty element; other text is XML-escaped so markup characters
		// survive the round trip.
		return "<text>"+( text==null?"":StringEscapeUtils.escapeXml(text) )+"</text>";
	}
	
	@Override
	public void _setDetail(String newDetail){
		// Reading the text content undoes the escaping; a parse failure or missing element ends in
		// the catch and clears the text.
		String xml = "<root>"+newDetail+"</root>";
		
		try{
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/text");
			this.text = elem.getTextContent(); 
		}
		catch(Exception ex){
			text = "";
		}
	}
	
}

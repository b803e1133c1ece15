/*
 * Models text rectangle type 14, which carries only a text type. The text type is stored in an
 * ml_static element appended after the font detail from FontRectImp. This class starts transparent
 * and does not implement MainRect.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MLStaticTRect extends FontRectImp implements TextRect{

	protected String textType;
	
	public MLStaticTRect(){
		this.transparent = true;
	}
	
	public int getRecType() {
		return 14;
	}
	
	public void setTextType(String newTextType){
		this.textType = newTextType;
	}
	
	public String getTextType(){
		return this.textType;
	}
	
	public void setRecType(int newRecType) {
		// Only 14 passes; any other value throws.
		if (newRecType != 14) {
			throw new IllegalArgumentException("rect type missmatch!");
		}
		
	}
	
	public String _getDetail() {
		
		String detail = super._getDetail();
		
		// Output has two spaces before texttype; XML parsing ignores the extra space.
		detail    += "<ml_static "
				   + " "
				   + "texttype=\""
				   + this.textType
				   + "\""
				   + " "
				   + "/>";
		
		return detail;
		
	}
	
	public void _setDetail(String newDetail) {
		
		super._setDetail(newDetail);
		
		// The root wrapper lets the font fragment and ml_static parse as one document.
		String xml = "<root>" + newDetail + "</root>";
		
		try {
		
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			
			Element elem = (Element) DomUtils.selectSingleNode(doc, "/root/ml_static");
			
			this.textType = DomUtils.getAttributeString(elem, "texttype", "tag");
		
		}catch(Exception e){
		
			// On any failure the text type falls back to tag, the same value used when the
			// attribute is absent.
			this.textType = "tag";
		
		}
		
	}
	
}

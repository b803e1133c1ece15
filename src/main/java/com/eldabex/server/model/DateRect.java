/*
 * Models a date display rect of type 3 with a show style. The style is written to the detail
 * string as a date element after the parent font rect's detail, and read back from that string.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DateRect extends FontRectImp implements ClockRect
{
	/**
	 * Sets the inherited defaults: blue text on black, drawn transparent.
	 */
	public DateRect()
	{
		this.fontColor=Color.BLUE;
		this.backColor=Color.BLACK;
		this.transparent=true;
	};
	//show style	
	protected int showStyle;
	public int getShowStyle(){return this.showStyle;}
	public void setShowStyle(int value){this.showStyle=value;}
	
	//for FontRect implement
	public int getRecType()
	{
		return 3;
	}
	public void setRecType(int newRecType)
	{
		if(newRecType!=3)
			throw new IllegalArgumentException("rect type missmatch!");
	}
	
	@Override
	public String _getDetail()
	{
		String xml=super._getDetail();
		xml+="<date style=\""+showStyle+"\"/>";
		return xml;
	}
	@Override
	public void _setDetail(String newDetail)
	{
		super._setDetail(newDetail);
		
		String xml="<root>"+newDetail+"</root>";
		try
		{
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			Element elem=(Element)DomUtils.selectSingleNode(doc, "/root/date");
			showStyle= DomUtils.getAttributeInt(elem, "style", 0);
		}catch(Exception e)
		{
			// Any parse failure resets the style to 0, its default.
			showStyle= 0;
		}
	}
}

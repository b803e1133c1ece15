/*
 * Models an AV-input region (rect type 22) whose play time and scale style travel in the detail
 * string. _getDetail appends an avin element to the parent's detail, and _setDetail reads that
 * element back after the parent has parsed the same string.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AvInRect extends RectImp implements MainRect
{	
	public AvInRect()
	{
	}
	
	protected int playTime = 5;
	public int getPlayTime() {
		return playTime;
	}
	public void setPlayTime(int newPlayTime) {
		playTime = newPlayTime;
	}
	
	// AvIn Scale Style
	protected int scaleStyle = 0;    
	public int getScaleStyle() {
		return scaleStyle;
	}
	public void setScaleStyle(int newScaleStyle) {
		scaleStyle = newScaleStyle;
	}
	
	@Override
	public int getRecType() {
		return 22;
	}
	
	/**
	 * Stores nothing and only rejects any type other than 22.
	 */
	@Override
	public void setRecType(int newRecType) {
		if(newRecType!=22)
			throw new IllegalArgumentException("rect type missmatch[avin]!");
		
	}
	@Override
	public String _getDetail()
	{
		String xml="<avin ";
		xml+=" playTime=\"" + playTime + "\" ";
		xml+=" scaleStyle=\"" + scaleStyle + "\" ";
		xml+=" />";
		return super._getDetail()+xml;
	}
	
	@Override
	public void _setDetail(String newDetail)
	{
		super._setDetail(newDetail);
		
		//media infomation
		String xml="<root>"+newDetail+"</root>";
		try
		{
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			Element elem=(Element)DomUtils.selectSingleNode(doc, "/root/avin");
			playTime= DomUtils.getAttributeInt(elem, "playTime", 0);
			scaleStyle = DomUtils.getAttributeInt(elem, "scaleStyle", 0);
		}catch(Exception e)
		{
			// Any parse failure sets both values to 0, not to the field default of 5.
			playTime=0;
			scaleStyle=0;
		}
	}
}

/*
 * Models a camera region (rect type 23) whose play time and scale style travel in the detail
 * string. _getDetail appends a camera element to the parent's detail, and _setDetail reads that
 * element back after the parent has parsed the same string.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CameraRect extends RectImp implements MainRect
{	
	public CameraRect()
	{
	}
	
	protected int playTime = 5;
	public int getPlayTime() {
		return playTime;
	}
	public void setPlayTime(int newPlayTime) {
		playTime = newPlayTime;
	}
	
	// Camera Scale Style
	protected int scaleStyle = 0;    
	public int getScaleStyle() {
		return scaleStyle;
	}
	public void setScaleStyle(int newScaleStyle) {
		scaleStyle = newScaleStyle;
	}
	
	@Override
	public int getRecType() {
		return 23;
	}
	
	/**
	 * Stores nothing and only rejects any type other than 23.
	 */
	@Override
	public void setRecType(int newRecType) {
		if(newRecType!=23)
			throw new IllegalArgumentException("rect type missmatch[avin]!");
		
	}
	@Override
	public String _getDetail()
	{
		String xml="<camera ";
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
			Element elem=(Element)DomUtils.selectSingleNode(doc, "/root/camera");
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

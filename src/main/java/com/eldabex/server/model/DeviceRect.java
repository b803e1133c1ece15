/*
 * Models a region (rect type 18) that plays content from a device path, with play time, transition
 * and scale settings. The settings pass through the detail string: _getDetail appends an escaped
 * device element to the parent's detail. _setDetail passes the string to the parent, then reads
 * that element and falls back to the field defaults on any failure.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeviceRect extends RectImp  implements MainRect
{
	/**
	 * Path constants delimited by backslashes; UsbDisk is both the starting path and the fallback
	 * path.
	 */
	public static final String UsbDisk="\\HDD\\";
	public static final String HardDisk="\\Hard Disk\\";
	public static final String SDCard="\\Storage Card\\";
	
	public DeviceRect()
	{
	};
	
	//device path, starts and ends with a backslash
	protected String devicePath="\\HDD\\";
	public String getDevicePath(){
		return devicePath;
	}
	/**
	 * Trims the value, with null becoming empty. It then rejects an empty value or one not
	 * starting with a backslash, and adds a missing trailing backslash, so \HDD becomes \HDD\.
	 */
	public void setDevicePath(String value){
		value=StringUtils.trimToEmpty(value);
		if(value.length()<=0||value.charAt(0)!='\\')
		{
			throw new IllegalArgumentException("invalid device path!");
		}
		if(!value.endsWith("\\"))
			value=value+"\\";
		this.devicePath=value;
	}
	
	// play time
	protected int playTime = 5;
	public int getPlayTime() {
		return playTime;
	}
	public void setPlayTime(int newPlayTime) {
		playTime = newPlayTime;
	}
	
	// transition style if play multi-content
	protected int swapStyle = 0;    
	public int getSwapStyle() {
		return swapStyle;
	}
	public void setSwapStyle(int newSwapStyle) {
		swapStyle = newSwapStyle;
	}
	
	// transition time if play multi-content
	protected int swapTime = 2;
	public int getSwapTime() {
		return swapTime;
	}
	public void setSwapTime(int newSwapTime) {
		swapTime = newSwapTime;
	}
	
	// scale style if play multi-content
	protected int scaleStyle = 0;    
	public int getScaleStyle() {
		return scaleStyle;
	}
	public void setScaleStyle(int newScaleStyle) {
		scaleStyle = newScaleStyle;
	}
	
	@Override
	public int getRecType() {
		return 18;
	}
	
	@Override
	public void setRecType(int newRecType) {
		if(newRecType!=18)
			throw new IllegalArgumentException("rect type missmatch!");
		
	}
	@Override
	public String _getDetail()
	{
		String xml="<device ";
		// escapeXml stops quotes or ampersands in the path from breaking the attribute.
		xml+=" path=\"" + StringEscapeUtils.escapeXml(devicePath) + "\" ";
		xml+=" playTime=\"" + playTime + "\" ";
		xml+=" swapStyle=\"" + swapStyle + "\" ";
		xml+=" swapTime=\"" + swapTime + "\" ";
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
			Element elem=(Element)DomUtils.selectSingleNode(doc, "/root/device");		
			// The attribute is stored as read, without the setter's trimming, start check or
			// trailing-backslash step.
			this.devicePath = DomUtils.getAttributeString(elem, "path", UsbDisk);
			playTime= DomUtils.getAttributeInt(elem, "playTime", 5);
			swapStyle= DomUtils.getAttributeInt(elem, "swapStyle", 0);
			swapTime = DomUtils.getAttributeInt(elem, "swapTime", 2);
			scaleStyle = DomUtils.getAttributeInt(elem, "scaleStyle", 0);
		}catch(Exception e)
		{
			// A failure restores the same values the fields start with.
			devicePath = UsbDisk;
			playTime= 5;
			swapStyle= 0;
			swapTime = 2;
			scaleStyle = 0;			
		}
	}
}

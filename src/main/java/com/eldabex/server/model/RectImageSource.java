/*
 * Holds the playback settings for an image source (play time, swap style, swap time, scale style)
 * and converts them to and from a single self-closing image element. _getDetail writes all four
 * values as attributes, _setDetail reads them back into the fields, and the static detailMatch
 * tests a detail string without changing any instance. The image id is kept in the inherited
 * content id.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RectImageSource extends RectSource{
	
	protected int playTime = 5;
	protected int swapStyle = 0;
	protected int swapTime = 2;
	protected int scaleStyle = 0;
	
	public RectImageSource(){
		super();
	}
	
	public int getImageId(){
		return super.getContentId();
	}
	
	public void setImageId(int newImageId){
		super.setContentId(newImageId);
	}
	
	public int getPlayTime(){
		return playTime;
	}
	
	public void setPlayTime(int newPlayTime){
		this.playTime = newPlayTime;
	}
	
	public int getSwapStyle(){
		return swapStyle;
	}
	
	public void setSwapStyle(int newSwapStyle){
		this.swapStyle = newSwapStyle;
	}
	
	public int getSwapTime(){
		return swapTime;
	}
	
	public void setSwapTime(int newSwapTime){
		this.swapTime = newSwapTime;
	}
	
	public int getScaleStyle(){
		return scaleStyle;
	}
	
	public void setScaleStyle(int newScaleStyle){
		this.scaleStyle = newScaleStyle;
	}
	
	/**
	 * Example: the initial field values produce <image playTime="5" swapStyle="0" swapTime="2"
	 * scaleStyle="0" />.
	 */
	@Override
	public String _getDetail(){
		//返回Detail标签对，包含playTime,swapStyle,swapTime,scaleStyle属性值
		String xml = "<image ";
		xml += "playTime=\"" + playTime + "\"";
		xml += " swapStyle=\"" + swapStyle + "\"";
		xml += " swapTime=\"" + swapTime + "\"";
		xml += " scaleStyle=\"" + scaleStyle + "\"";
		xml += " />";
		return xml;
	}
	
	@Override
	public void _setDetail(String newDetail){
		// Wrapping in root lets a fragment with several sibling elements parse as one document;
		// any failure resets all four fields.
		String xml = "<root>"+newDetail+"</root>";
		try{
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/image");
			this.playTime = DomUtils.getAttributeInt(elem, "playTime", 5);
			this.swapStyle = DomUtils.getAttributeInt(elem, "swapStyle", 0);
			// A missing swapTime attribute reads as 0 here, not the field's initial 2.
			this.swapTime = DomUtils.getAttributeInt(elem, "swapTime", 0);
			this.scaleStyle = DomUtils.getAttributeInt(elem, "scaleStyle", 0);
		}
		catch(Exception ex){
			this.playTime = 5;
			this.swapStyle = 0;
			this.swapTime = 0;
			this.scaleStyle = 0;
		}
	}
	
	/**
	 * Returns true only when the trimmed detail parses and its image element carries all four
	 * attributes; null or blank input returns false at once.
	 */
	public static boolean detailMatch(String detail){
		if(null == detail){
			return false;
		}
		
		detail = detail.trim();
		if(detail.length() == 0){
			return false;
		}
		
		String xml = "<root>"+detail+"</root>";
		try{
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/image");
			
			// Any exception while parsing or reading the element, including one from a missing
			// element, lands in the catch and gives false.
			if(!elem.hasAttribute("playTime") || !elem.hasAttribute("swapStyle") || !elem.hasAttribute("swapTime") || !elem.hasAttribute("scaleStyle") ){
				return false;
			}
			
		}
		catch(Exception ex){
			return false;
		}
		
		return true;
	}

}

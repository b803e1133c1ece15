/*
 * Weather rect of type 8 that records which forecast day it shows, written as the show attribute
 * of a weather_logo element. Its detail carries only that element. _getDetail adds nothing from
 * the parent, and _setDetail never passes the detail up to the parent.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 <weather_logo show="today/tomorrow/aftertomorrow/loop"/>
 */
public class WeatherLogoRect extends FontRectImp implements WeatherRect {
	// ////////////////////////////////////////
	// properties
	// ////////////////////////////////////////
	protected String weatherDay = WeatherDayUtils.TODAY;
	
	@Override
	public String getWeatherDay() {
		return weatherDay;
	}
	
	@Override
	public void setWeatherDay(String value) {
		// The check ignores case, so "LOOP" is accepted and stored with the case given; null or
		// any other text throws and keeps the old value.
		if (!WeatherDayUtils.validDay(value))
			throw new IllegalArgumentException("invalid weather day!");
		weatherDay = value;
	}
	
	// ////////////////////////////////////////
	// Rect Methods
	// ////////////////////////////////////////
	@Override
	public int getRecType() {
		return 8;
	}
	
	@Override
	public void setRecType(int newRecType) {
		if (newRecType != 8)
			throw new IllegalArgumentException("rect type missmatch!");
	}
	
	@Override
	public String _getDetail() {
		// Produces, for example, <weather_logo show="tomorrow"/>, with no other elements.
		return new StringBuilder().append("<weather_logo show=\"").append(weatherDay).append("\"/>").toString();
	}
	
	@Override
	public void _setDetail(String newDetail) {
		// Wrapping gives the fragment a single root so it parses as a document.
		String xml = new StringBuilder("<root>").append(newDetail).append("</root>").toString();
		try {
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			Element elem = (Element) DomUtils.selectSingleNode(doc, "/root/weather_logo");
			// A missing show attribute falls back to today.
			weatherDay = DomUtils.getAttributeString(elem, "show", WeatherDayUtils.TODAY);
		} catch (Exception e) {
			// Any parse failure also falls back to today.
			weatherDay = WeatherDayUtils.TODAY;
		}
	}
}

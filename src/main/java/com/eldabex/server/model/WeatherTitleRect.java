/*
 * Weather rect of type 9 that shows a title for each forecast day. Its weatherDay decides which
 * titles count: a single day uses one title, and loop uses all three. _getDetail writes a
 * weather_title element holding show plus one attribute per relevant day. _setDetail reads back
 * only those attributes into a fresh map keyed by day names, so titles for days outside the mode
 * are dropped on a round trip.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 <weather_title show="loop" today="..." tomorrow="..." aftertomorrow="..."/>
 */
public class WeatherTitleRect extends FontRectImp implements WeatherRect {
	// ////////////////////////////////////////
	// constructors
	// ////////////////////////////////////////
	public WeatherTitleRect() {
		// Starts as blue text on black with transparency on, in inherited fields.
		fontColor = Color.BLUE;
		backColor = Color.BLACK;
		transparent = true;
	}
	
	// ////////////////////////////////////////
	// properties
	// ////////////////////////////////////////
	protected String weatherDay = WeatherDayUtils.TODAY;
	/**
	 * Keyed by the WeatherDayUtils day names. It stays null until set or parsed, and null is
	 * treated as having no titles.
	 */
	protected Map<String, String> titles = null;
	
	@Override
	public String getWeatherDay() {
		return weatherDay;
	}
	
	@Override
	public void setWeatherDay(String value) {
		// Case is ignored; null or unknown text throws and the old day stays.
		if (!WeatherDayUtils.validDay(value))
			throw new IllegalArgumentException("invalid weather day!");
		weatherDay = value;
	}
	
	public Map<String, String> getTitles() {
		return titles;
	}
	
	public void setTitles(Map<String, String> value) {
		// Stores the caller's map itself, not a copy.
		titles = value;
	}
	
	// ////////////////////////////////////////
	// Rect Methods
	// ////////////////////////////////////////
	@Override
	public int getRecType() {
		return 9;
	}
	
	@Override
	public void setRecType(int newRecType) {
		if (newRecType != 9)
			throw new IllegalArgumentException("rect type missmatch!");
	}
	
	@Override
	public String _getDetail() {
		String title = "";
		String titleAttr = "";
		// Day names match ignoring case; a weatherDay matching none writes no title attributes.
		if (weatherDay.equalsIgnoreCase(WeatherDayUtils.TODAY)) {
			// A null map or missing key gives an empty attribute. Text is XML-escaped, so a title
			// A&B is written as today="A&amp;B".
			title = titles == null ? null : titles.get(WeatherDayUtils.TODAY);
			titleAttr = new StringBuilder(titleAttr).append(" today=\"")
					.append((title == null) ? "" : StringEscapeUtils.escapeXml(title)).append("\" ").toString();
		} else if (weatherDay.equalsIgnoreCase(WeatherDayUtils.TOMORROW)) {
			title = titles == null ? null : titles.get(WeatherDayUtils.TOMORROW);
			titleAttr = new StringBuilder(titleAttr).append(" tomorrow=\"")
					.append((title == null) ? "" : StringEscapeUtils.escapeXml(title)).append("\" ").toString();
		} else if (weatherDay.equalsIgnoreCase(WeatherDayUtils.AFTERTOMORROW)) {
			title = titles == null ? null : titles.get(WeatherDayUtils.AFTERTOMORROW);
			titleAttr = new StringBuilder(titleAttr).append(" aftertomorrow=\"")
					.append((title == null) ? "" : StringEscapeUtils.escapeXml(title)).append("\" ").toString();
		} else if (weatherDay.equalsIgnoreCase(WeatherDayUtils.LOOP)) {
			// Loop writes all three titles in the order today, tomorrow, aftertomorrow, reusing
			// title for each lookup.
			title = titles == null ? null : titles.get(WeatherDayUtils.TODAY);
			titleAttr = new StringBuilder(titleAttr).append(" today=\"")
					.append((title == null) ? "" : StringEscapeUtils.escapeXml(title)).append("\" ").toString();
			title = titles == null ? null : titles.get(WeatherDayUtils.TOMORROW);
			titleAttr = new StringBuilder(titleAttr).append(" tomorrow=\"")
					.append((title == null) ? "" : StringEscapeUtils.escapeXml(title)).append("\" ").toString();
			title = titles == null ? null : titles.get(WeatherDayUtils.AFTERTOMORROW);
			titleAttr = new StringBuilder(titleAttr).append(" aftertomorrow=\"")
					.append((title == null) ? "" : StringEscapeUtils.escapeXml(title)).append("\" ").toString();
		}
		
		// The element follows the parent's font detail. For loop it holds show="loop" followed by
		// the today, tomorrow and aftertomorrow attributes.
		return new StringBuilder(String.valueOf(super._getDetail())).append("<weather_title show=\"")
				.append(weatherDay).append("\" ").append(" ").append(titleAttr).append(" />").toString();
	}
	
	@Override
	public void _setDetail(String newDetail) {
		// The parent parses first, and the wrapper gives the sibling elements one root so they
		// parse as one document.
		super._setDetail(newDetail);
		
		String xml = new StringBuilder("<root>").append(newDetail).append("</root>").toString();
		try {
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			Element elem = (Element) DomUtils.selectSingleNode(doc, "/root/weather_title");
			// A missing show attribute selects today.
			weatherDay = DomUtils.getAttributeString(elem, "show", WeatherDayUtils.TODAY);
			
			// Only the attributes for the parsed mode are read, and absent ones become empty
			// strings. So show="today" without a today attribute gives {today=""}; an unknown show
			// value leaves titles null.
			Map<String, String> textMap = new HashMap<String, String>();
			if (weatherDay.equalsIgnoreCase(WeatherDayUtils.TODAY)) {
				textMap.put(WeatherDayUtils.TODAY, DomUtils.getAttributeString(elem, WeatherDayUtils.TODAY, ""));
			} else if (weatherDay.equalsIgnoreCase(WeatherDayUtils.TOMORROW)) {
				textMap.put(WeatherDayUtils.TOMORROW, DomUtils.getAttributeString(elem, WeatherDayUtils.TOMORROW, ""));
			} else if (weatherDay.equalsIgnoreCase(WeatherDayUtils.AFTERTOMORROW)) {
				textMap.put(WeatherDayUtils.AFTERTOMORROW,
						DomUtils.getAttributeString(elem, WeatherDayUtils.AFTERTOMORROW, ""));
			} else if (weatherDay.equalsIgnoreCase(WeatherDayUtils.LOOP)) {
				textMap.put(WeatherDayUtils.TODAY, DomUtils.getAttributeString(elem, WeatherDayUtils.TODAY, ""));
				textMap.put(WeatherDayUtils.TOMORROW, DomUtils.getAttributeString(elem, WeatherDayUtils.TOMORROW, ""));
				textMap.put(WeatherDayUtils.AFTERTOMORROW,
						DomUtils.getAttributeString(elem, WeatherDayUtils.AFTERTOMORROW, ""));
			} else
				textMap = null;
			// 赋值给titles
			titles = textMap;
		} catch (Exception e) {
			// Any failure resets to today with no titles.
			weatherDay = WeatherDayUtils.TODAY;
			titles = null;
		}
	}
}

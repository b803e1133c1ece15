/*
 * Weather rect of type 6 for temperatures. It stores which forecast day to show and writes it as a
 * weather_temperature element after the parent's font detail. Parsing reverses this, so
 * show="tomorrow" read back sets weatherDay to "tomorrow".
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 <weather_temperature show="today/tomorrow/aftertomorrow/loop"/>
 */
public class WeatherTemperatureRect extends FontRectImp implements WeatherRect {
	// ////////////////////////////////////////
	// constructors
	// ////////////////////////////////////////
	public WeatherTemperatureRect() {
		// Starts as blue text on black with transparency on, in inherited fields.
		fontColor = Color.BLUE;
		backColor = Color.BLACK;
		transparent = true;
	}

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
		// Day names match ignoring case; null or any other text throws and leaves the previous
		// value.
		if (!WeatherDayUtils.validDay(value))
			throw new IllegalArgumentException("invalid weather day!");
		weatherDay = value;
	}

	// ////////////////////////////////////////
	// Rect Methods
	// ////////////////////////////////////////
	@Override
	public int getRecType() {
		return 6;
	}

	@Override
	public void setRecType(int newRecType) {
		// The type is fixed, so any value but 6 is rejected.
		if (newRecType != 6)
			throw new IllegalArgumentException("rect type missmatch!");
	}

	@Override
	public String _getDetail() {
		return new StringBuilder(String.valueOf(super._getDetail())).append("<weather_temperature show=\"")
				.append(weatherDay).append("\"/>").toString();
	}

	@Override
	public void _setDetail(String newDetail) {
		// The parent parses its own elements first, and the wrapper below gives them and this
		// element a common root.
		super._setDetail(newDetail);

		String xml = new StringBuilder("<root>").append(newDetail).append("</root>")
				.toString();
		try {
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			Element elem = (Element) DomUtils.selectSingleNode(doc,
					"/root/weather_temperature");
			// An absent show attribute yields today.
			weatherDay = DomUtils.getAttributeString(elem, "show", WeatherDayUtils.TODAY);
		} catch (Exception e) {
			// If parsing throws, the day resets to today.
			weatherDay = WeatherDayUtils.TODAY;
		}
	}
}

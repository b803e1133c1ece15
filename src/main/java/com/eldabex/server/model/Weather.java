/*
 * Holds one city's forecast for one date: a type code, high and low temperatures and a description
 * text. Numbers default to 0, strings to empty and the date to null, so getWeatherDate returns
 * null until a date is set. Setters take any value, so nothing checks that high is not below low.
 */
package com.eldabex.server.model;

import java.util.Date;

// 天气预报
public class Weather {
	// ////////////////////////////////////////
	// 所有的字段
	// ////////////////////////////////////////
	// 城市Id
	protected int cityId = 0;
	// 城市名称
	protected String cityName = "";
	// 天气日期
	protected Date weatherDate = null;
	// 天气类型
	protected int weatherType = 0;
	// 最高温度
	protected int high = 0;
	// 最低温度
	protected int low = 0;
	// 天气描述文本
	protected String weatherText = "";
	
	public String getCityName() {
		return cityName;
	}
	
	public void setCityName(String newCityName) {
		cityName = newCityName;
	}
	
	public int getCityId() {
		return cityId;
	}
	
	public void setCityId(int newCityId) {
		cityId = newCityId;
	}
	
	public Date getWeatherDate() {
		return weatherDate;
	}
	
	/**
	 * The Date passed in is stored itself, so later changes the caller makes to it show through
	 * getWeatherDate.
	 */
	public void setWeatherDate(Date newWeatherDate) {
		weatherDate = newWeatherDate;
	}
	
	public int getWeatherType() {
		return weatherType;
	}
	
	public void setWeatherType(int newWeatherType) {
		weatherType = newWeatherType;
	}
	
	public int getHigh() {
		return high;
	}
	
	public void setHigh(int newHigh) {
		high = newHigh;
	}
	
	public int getLow() {
		return low;
	}
	
	public void setLow(int newLow) {
		low = newLow;
	}
	
	public String getWeatherText() {
		return weatherText;
	}
	
	public void setWeatherText(String newWeatherText) {
		weatherText = newWeatherText;
	}
	
}

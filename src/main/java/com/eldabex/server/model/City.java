/*
 * Holds a city's id, name and province as plain fields that default to 0 and empty strings.
 * Setters store their values unchanged.
 */
package com.eldabex.server.model;

public class City
{
	//city id
	protected int cityId=0;
	public int getCityId(){
		return cityId;
	}
	public void setCityId(int newCityId){
		cityId=newCityId;
	}
	//city name
	protected String cityName="";
	public String getCityName(){
		return cityName;
	}
	public void setCityName(String newCityName){
		cityName=newCityName;
	}
	//province
	protected String province="";
	public String getProvince(){
		return province;
	}
	public void setProvince(String newProvince){
		province=newProvince;
	}
}

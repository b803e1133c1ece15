/*
 * Pairs a device's id and name with a description text. Fields default to 0 and empty strings, and
 * setters store values as given.
 */
package com.eldabex.server.model;

public class DeviceTodo
{
	//device id
	protected long deviceId=0;
	public long getDeviceId(){
		return deviceId;
	}
	public void setDeviceId(long newDeviceId){
		deviceId=newDeviceId;
	}
	//device name
	protected String deviceName="";
	public String getDeviceName(){
		return deviceName;
	}
	public void setDeviceName(String newDeviceName){
		deviceName=newDeviceName;
	}
	//todo items	
	protected String description="";
	public String getDescription(){
		return description;
	}
	public void setDescription(String newDescription){
		description=newDescription;
	}

	
}

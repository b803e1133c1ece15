package com.eldabex.server.model;

/**
 * One terminal exception row (a record, not a Throwable): an event with the device's name.
 */
public class TerminalException extends TerminalEvent
{
	//device name
	protected String deviceName="";
	public String getDeviceName(){
		return deviceName;
	}
	public void setDeviceName(String newDeviceName){
		deviceName=newDeviceName;
	}
}

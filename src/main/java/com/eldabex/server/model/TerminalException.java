package com.eldabex.server.model;

import java.util.Date;

/**
 * One terminal exception row (a record, not a Throwable).
 */
public class TerminalException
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
	//exception code
	protected int event=0;
	public int getEvent(){
		return event;
	}
	public void setEvent(int newEvent){
		event=newEvent;
	}
	//event time
	protected Date eventTime=null;
	public Date getEventTime(){
		return eventTime;
	}
	public void setEventTime(Date newEventTime){
		eventTime=newEventTime;
	}
}

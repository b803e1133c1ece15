/*
 * Holds one event as a mutable bean: a long device id, an int code and a time that is null until
 * set. TerminalException extends it with a device name.
 */
package com.eldabex.server.model;

import java.util.Date;

/**
 * One terminal event row.
 */
public class TerminalEvent
{
	//device id
	protected long deviceId=0;
	public long getDeviceId(){
		return deviceId;
	}
	public void setDeviceId(long newDeviceId){
		deviceId=newDeviceId;
	}
	//event code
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

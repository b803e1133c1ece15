package com.eldabex.server.model;

import java.util.Date;

/**
 * One key log row: how many key presses a terminal reported at a time.
 */
public class KeyLog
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
	//log time
	protected Date dateTime=null;
	public Date getDateTime(){
		return dateTime;
	}
	public void setDateTime(Date newDateTime){
		dateTime=newDateTime;
	}
	//key press count
	protected int keycount=0;
	public int getKeycount(){
		return keycount;
	}
	public void setKeycount(int newKeycount){
		keycount=newKeycount;
	}
}

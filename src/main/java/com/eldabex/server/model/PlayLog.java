package com.eldabex.server.model;

import java.util.Date;

/**
 * One play log row: a file a terminal played. deviceDescription and cityName are only filled
 * by the monthly read.
 */
public class PlayLog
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
	//device description
	protected String deviceDescription="";
	public String getDeviceDescription(){
		return deviceDescription;
	}
	public void setDeviceDescription(String newDeviceDescription){
		deviceDescription=newDeviceDescription;
	}
	//city name of the device
	protected String cityName="";
	public String getCityName(){
		return cityName;
	}
	public void setCityName(String newCityName){
		cityName=newCityName;
	}
	//file id
	protected long fileId=0;
	public long getFileId(){
		return fileId;
	}
	public void setFileId(long newFileId){
		fileId=newFileId;
	}
	//file name
	protected String fileName="";
	public String getFileName(){
		return fileName;
	}
	public void setFileName(String newFileName){
		fileName=newFileName;
	}
	//file size
	protected int size=0;
	public int getSize(){
		return size;
	}
	public void setSize(int newSize){
		size=newSize;
	}
	//log time
	protected Date dateTime=null;
	public Date getDateTime(){
		return dateTime;
	}
	public void setDateTime(Date newDateTime){
		dateTime=newDateTime;
	}
	//play count
	protected int playCount=0;
	public int getPlayCount(){
		return playCount;
	}
	public void setPlayCount(int newPlayCount){
		playCount=newPlayCount;
	}
	//play mode
	protected int playMode=0;
	public int getPlayMode(){
		return playMode;
	}
	public void setPlayMode(int newPlayMode){
		playMode=newPlayMode;
	}
	//play times
	protected int playTimes=0;
	public int getPlayTimes(){
		return playTimes;
	}
	public void setPlayTimes(int newPlayTimes){
		playTimes=newPlayTimes;
	}
}

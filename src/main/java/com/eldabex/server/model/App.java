/*
 * Holds descriptive data for an application package: version, name, description, size, checksum,
 * and who imported it and when. Fields start as empty strings, zero or null. Each setter stores
 * its argument unchanged, with no checks.
 */
package com.eldabex.server.model;

import java.util.Date;

public class App
{
	//app version
	protected String appVersion="";
	public String getAppVersion(){
		return appVersion;
	}
	public void setAppVersion(String newAppVersion){
		appVersion=newAppVersion;
	}
    //app name
	protected String appName="";
	public String getAppName(){
		return appName;
	}
	public void setAppName(String newAppName){
		appName=newAppName;
	}
	//app description
	protected String description="";
	public String getDescription(){
		return description;
	}
	public void setDescription(String newDescription){
		description=newDescription;
	}
	//app size
	protected int size=0;
	public int getSize(){
		return size;
	}
	public void setSize(int newSize){
		size=newSize;
	}
	//app check sum
	protected long checkSum=0;
	public long getCheckSum(){
		return checkSum;
	}
	public void setCheckSum(long newCheckSum){
		checkSum=newCheckSum;
	}
	//app import time
	protected Date importTime=null;
	/**
	 * Stays null until set, and returns the stored Date itself rather than a copy, so a caller
	 * that changes it changes this record.
	 */
	public Date getImportTime(){
		return importTime;
	}
	public void setImportTime(Date newImportTime){
		importTime=newImportTime;
	}
	//app import user
	protected String importUser="";
	public String getImportUser(){
		return importUser;
	}
	public void setImportUser(String newImportUser){
		importUser=newImportUser;
	}
	
}

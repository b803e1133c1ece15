/*
 * Holds a customer record: numeric id, short and full names, description, creation time and user,
 * and a device count. Setters store values unchanged; the setter for the device count is named
 * setDeviceCountr.
 */
package com.eldabex.server.model;

import java.util.Date;

public class Customer
{
	//customer id
	protected int cstmId=0;
	public int getCstmId(){
		return cstmId;
	}
	public void setCstmId(int newCstmId){
		cstmId=newCstmId;
	}
	//short name
	protected String shortName="";
	public String getShortName(){
		return shortName;
	}
	public void setShortName(String newShortName){
		shortName=newShortName;
	}
	//customer name
	protected String cstmName="";
	public String getCstmName(){
		return cstmName;
	}
	public void setCstmName(String newCstmName){
		cstmName=newCstmName;
	}
	//description
	protected String description="";
	public String getDescription(){
		return description;
	}
	public void setDescription(String newDescription){
		description=newDescription;
	}
	//create time
	protected Date createTime=null;
	/**
	 * Returns the stored Date itself, which is null until set.
	 */
	public Date getCreateTime(){
		return createTime;
	}
	public void setCreateTime(Date newCreateTime){
		createTime=newCreateTime;
	}
	//create user
	protected String createUser="";
	public String getCreateUser(){
		return createUser;
	}
	public void setCreateUser(String newCreateUser){
		createUser=newCreateUser;
	}
	
	// terminal count in this customer
	protected int deviceCount=0;
	/**
	 * Holds whatever count was last set; nothing in this class counts devices.
	 */
	public int getDeviceCount(){
		return deviceCount;
	}
	public void setDeviceCountr(int newDeviceCount){
		deviceCount=newDeviceCount;
	}
	
}

/*
 * Keeps one source as a mutable bean. Each field has a plain getter and setter, and no method
 * checks, converts or copies what it is given. Fields start as empty strings, zero ints and null
 * dates, so a new object reads as blank until it is filled.
 */
package com.eldabex.server.model;

import java.util.Date;

/**
 * A customer's source (tag) record. taskVersion is the VERSION column.
 */
public class Source
{
	//customer id
	protected int cstmId=0;
	public int getCstmId(){
		return cstmId;
	}
	public void setCstmId(int newCstmId){
		cstmId=newCstmId;
	}
	//source id
	protected int sourceId=0;
	public int getSourceId(){
		return sourceId;
	}
	public void setSourceId(int newSourceId){
		sourceId=newSourceId;
	}
	//source name
	protected String name="";
	public String getName(){
		return name;
	}
	public void setName(String newName){
		name=newName;
	}
	//description
	protected String description="";
	public String getDescription(){
		return description;
	}
	public void setDescription(String newDescription){
		description=newDescription;
	}
	//version
	protected Date taskVersion=null;
	/**
	 * Returns null until setTaskVersion is called, so a caller comparing versions must handle a
	 * missing date.
	 */
	public Date getTaskVersion(){
		return taskVersion;
	}
	public void setTaskVersion(Date newTaskVersion){
		taskVersion=newTaskVersion;
	}
	//category id, 0 for none
	protected int catId=0;
	public int getCatId(){
		return catId;
	}
	public void setCatId(int newCatId){
		catId=newCatId;
	}
	//source type
	protected int type=0;
	public int getType(){
		return type;
	}
	public void setType(int newType){
		type=newType;
	}
	//state
	protected int state=0;
	public int getState(){
		return state;
	}
	public void setState(int newState){
		state=newState;
	}
	//create time
	protected Date createTime=null;
	public Date getCreateTime(){
		return createTime;
	}
	/**
	 * Stores the reference passed, so later changes to that Date object show through
	 * getCreateTime.
	 */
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
}

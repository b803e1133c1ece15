/*
 * Holds one built-in source as a mutable bean. Unlike Source, it has no customer id, creator or
 * create time, and its description and version fields are named descp and version. Fields start as
 * empty strings, zero ints and a null date.
 */
package com.eldabex.server.model;

import java.util.Date;

/**
 * A built-in (system) source record.
 */
public class SystemSource
{
	public SystemSource(){
	}
	/**
	 * Sets only sourceId; every other field keeps its default of empty names, zero ids and a null
	 * version.
	 */
	public SystemSource(int newSourceId){
		sourceId=newSourceId;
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
	protected String descp="";
	public String getDescp(){
		return descp;
	}
	public void setDescp(String newDescp){
		descp=newDescp;
	}
	//version
	protected Date version=null;
	public Date getVersion(){
		return version;
	}
	public void setVersion(Date newVersion){
		version=newVersion;
	}
	//category id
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
}

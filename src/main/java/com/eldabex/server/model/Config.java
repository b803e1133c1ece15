package com.eldabex.server.model;

import java.util.Date;

/**
 * Configuration record with its XML, pending XML and modify state.
 */
public class Config
{
	//config id
	protected int configId=0;
	public int getConfigId(){
		return configId;
	}
	public void setConfigId(int newConfigId){
		configId=newConfigId;
	}
	//config name
	protected String configName="";
	public String getConfigName(){
		return configName;
	}
	public void setConfigName(String newConfigName){
		configName=newConfigName;
	}
	//description
	protected String description="";
	public String getDescription(){
		return description;
	}
	public void setDescription(String newDescription){
		description=newDescription;
	}
	//config code
	protected String configXml="";
	public String getConfigXml(){
		return configXml;
	}
	public void setConfigXml(String newConfigXml){
		configXml=newConfigXml;
	}
	//todo code
	protected String todoXml="";
	public String getTodoXml(){
		return todoXml;
	}
	public void setTodoXml(String newTodoXml){
		todoXml=newTodoXml;
	}
	//modify state
	protected int modifyState=0;
	public int getModifyState(){
		return modifyState;
	}
	public void setModifyState(int newModifyState){
		modifyState=newModifyState;
	}
	//version
	protected Date version=null;
	public Date getVersion(){
		return version;
	}
	public void setVersion(Date newVersion){
		version=newVersion;
	}
	//create time
	protected Date createTime=null;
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
	//STATE
	public static final int STATE_INIT=0;
	public static final int CONFIG_CHANGE=1;
}

package com.eldabex.server.model;

import com.eldabex.server.ISystemUserInfo;
import java.util.Date;

/**
 * A system administrator record. password holds the stored hash.
 */
public class SystemUser implements ISystemUserInfo
{
	//user id
	protected int userId=0;
	public int getUserId(){
		return userId;
	}
	public void setUserId(int newUserId){
		userId=newUserId;
	}
	//user name
	protected String userName="";
	public String getUserName(){
		return userName;
	}
	public void setUserName(String newUserName){
		userName=newUserName;
	}
	//password hash
	protected String password="";
	public String getPassword(){
		return password;
	}
	public void setPassword(String newPassword){
		password=newPassword;
	}
	//description
	protected String description="";
	public String getDescription(){
		return description;
	}
	public void setDescription(String newDescription){
		description=newDescription;
	}
	//state
	protected int state=0;
	public int getState(){
		return state;
	}
	public void setState(int newState){
		state=newState;
	}
	//level
	protected int level=0;
	public int getLevel(){
		return level;
	}
	public void setLevel(int newLevel){
		level=newLevel;
	}
	//create time
	protected Date createTime=null;
	public Date getCreateTime(){
		return createTime;
	}
	public void setCreateTime(Date newCreateTime){
		createTime=newCreateTime;
	}
}

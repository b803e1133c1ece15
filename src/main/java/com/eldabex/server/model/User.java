/*
 * Holds one user as a mutable bean. SystemUser extends it and adds state and level, so the fields
 * here are shared by both. Strings start empty and createTime starts as null.
 */
package com.eldabex.server.model;

import java.util.Date;

/**
 * A customer's user record. password holds the stored hash.
 */
public class User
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
	/**
	 * Stores the string as given and hashes nothing, so callers must pass the hash itself.
	 */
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
	//create time
	protected Date createTime=null;
	public Date getCreateTime(){
		return createTime;
	}
	public void setCreateTime(Date newCreateTime){
		createTime=newCreateTime;
	}
}

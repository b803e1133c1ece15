/*
 * Holds one template as a mutable bean with a getter and setter for each field. No setter checks
 * its argument, so width, height and mainRect may be any int, negatives included. Strings start
 * empty, ints start at zero and createTime starts as null. SystemTemplate inherits these fields
 * unchanged, so a change here changes it too. category is text here, not an int id as in Source.
 */
package com.eldabex.server.model;

import java.util.Date;

/**
 * A customer's screen template: its size, main rect and category.
 */
public class Template
{
	//template id
	protected int tempId=0;
	public int getTempId(){
		return tempId;
	}
	public void setTempId(int newTempId){
		tempId=newTempId;
	}
	//template name
	protected String tempName="";
	public String getTempName(){
		return tempName;
	}
	public void setTempName(String newTempName){
		tempName=newTempName;
	}
	//description
	protected String tempDesc="";
	public String getTempDesc(){
		return tempDesc;
	}
	public void setTempDesc(String newTempDesc){
		tempDesc=newTempDesc;
	}
	//category
	protected String category="";
	public String getCategory(){
		return category;
	}
	public void setCategory(String newCategory){
		category=newCategory;
	}
	//width
	protected int width=0;
	/**
	 * Zero until set, as is height, so a template read back with no size has a 0 by 0 area.
	 */
	public int getWidth(){
		return width;
	}
	public void setWidth(int newWidth){
		width=newWidth;
	}
	//height
	protected int height=0;
	public int getHeight(){
		return height;
	}
	public void setHeight(int newHeight){
		height=newHeight;
	}
	//main rect id
	protected int mainRect=0;
	public int getMainRect(){
		return mainRect;
	}
	public void setMainRect(int newMainRect){
		mainRect=newMainRect;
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

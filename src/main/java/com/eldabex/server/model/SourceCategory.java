package com.eldabex.server.model;

import java.util.Date;

/**
 * Node in the source category tree. parentName, depth and childNum are plain values set by
 * callers.
 */
public class SourceCategory
{
	//category id
	protected int categoryId=0;
	public int getCategoryId(){
		return categoryId;
	}
	public void setCategoryId(int newCategoryId){
		categoryId=newCategoryId;
	}
	//category name
	protected String categoryName="";
	public String getCategoryName(){
		return categoryName;
	}
	public void setCategoryName(String newCategoryName){
		categoryName=newCategoryName;
	}
	//parent id, 0 for a top-level category
	protected int parentId=0;
	public int getParentId(){
		return parentId;
	}
	public void setParentId(int newParentId){
		parentId=newParentId;
	}
	//parent name
	protected String parentName="";
	public String getParentName(){
		return parentName;
	}
	public void setParentName(String newParentName){
		parentName=newParentName;
	}
	//description
	protected String description="";
	public String getDescription(){
		return description;
	}
	public void setDescription(String newDescription){
		description=newDescription;
	}
	//depth
	protected int depth=0;
	public int getDepth(){
		return depth;
	}
	public void setDepth(int newDepth){
		depth=newDepth;
	}
	//child number
	protected int childNum=0;
	public int getChildNum(){
		return childNum;
	}
	public void setChildNum(int newChildNum){
		childNum=newChildNum;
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

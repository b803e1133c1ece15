package com.eldabex.server.model;

import com.eldabex.server.ISystemUserInfo;

/**
 * A system administrator record: a user with a state and a level. password holds the stored hash.
 */
public class SystemUser extends User implements ISystemUserInfo
{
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
}

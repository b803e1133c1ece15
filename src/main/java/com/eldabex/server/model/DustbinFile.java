/*
 * A File record extended with a customer id and name, which default to 0 and an empty string.
 */
package com.eldabex.server.model;

public class DustbinFile extends File
{
	//customer id
	protected int cstmId=0;
	public int getCstmId(){
		return cstmId;
	}
	public void setCstmId(int newCstmId){
		cstmId=newCstmId;
	}
	//customer name
	protected String cstmName="";
	public String getCstmName(){
		return cstmName;
	}
	public void setCstmName(String newCstmName){
		cstmName=newCstmName;
	}
	
}

/*
 * A Program with a play style and a single playCount value that holds either a count or a time.
 */
package com.eldabex.server.model;

public class DemandProgram extends Program
{
	//play style
	protected int playStyle=0;    
	public int getPlayStyle(){
		return playStyle;
	}
	public void setPlayStyle(int value){
		playStyle=value;
	}
	//time | count
	protected int playCount=0;
	public int getPlayCount() {return playCount;}
	public void setPlayCount(int value) {playCount=value;}
	/**
	 * These read and write playCount, so they share its value.
	 */
	public int getPlayTime() {return playCount;} 
	public void setPlayTime(int value) {playCount=value;}
	public static final int STYLE_COUNT=0;
	public static final int STYLE_TIME=1;
	
}

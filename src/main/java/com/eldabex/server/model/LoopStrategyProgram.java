package com.eldabex.server.model;

/**
 * One program entry of a loop strategy, keyed by task, strategy and serial id; sequenceNum
 * gives the play order.
 */
public class LoopStrategyProgram
{
	//task id
	protected int taskId=0;
	public int getTaskId(){
		return taskId;
	}
	public void setTaskId(int newTaskId){
		taskId=newTaskId;
	}
	//strategy id
	protected int strategyId=0;
	public int getStrategyId(){
		return strategyId;
	}
	public void setStrategyId(int newStrategyId){
		strategyId=newStrategyId;
	}
	//serial id
	protected int serialId=0;
	public int getSerialId(){
		return serialId;
	}
	public void setSerialId(int newSerialId){
		serialId=newSerialId;
	}
	//sequence number
	protected int sequenceNum=0;
	public int getSequenceNum(){
		return sequenceNum;
	}
	public void setSequenceNum(int newSequenceNum){
		sequenceNum=newSequenceNum;
	}
	//program id
	protected int programId=0;
	public int getProgramId(){
		return programId;
	}
	public void setProgramId(int newProgramId){
		programId=newProgramId;
	}
	//program name
	protected String programName="";
	public String getProgramName(){
		return programName;
	}
	public void setProgramName(String newProgramName){
		programName=newProgramName;
	}
	//play count
	protected int playCount=0;
	public int getPlayCount(){
		return playCount;
	}
	public void setPlayCount(int newPlayCount){
		playCount=newPlayCount;
	}
}

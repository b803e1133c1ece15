package com.eldabex.server.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A loop task's play strategy: a date range, the weekdays it plays on (bit mask, Monday = 1)
 * and one time window, in seconds of the day (28800 is 08:00).
 */
public class LoopStrategy
{
	// a time window ends at 24:00 at the latest
	public static final int SECONDS_OF_DAY=24*3600;
	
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
	//strategy name
	protected String strategyName="";
	public String getStrategyName(){
		return strategyName;
	}
	public void setStrategyName(String newStrategyName){
		strategyName=newStrategyName;
	}
	//description
	protected String description="";
	public String getDescription(){
		return description;
	}
	public void setDescription(String newDescription){
		description=newDescription;
	}
	//start date
	protected Date startDate=null;
	public Date getStartDate(){
		return startDate;
	}
	public void setStartDate(Date newStartDate){
		startDate=newStartDate;
	}
	//stop date
	protected Date stopDate=null;
	public Date getStopDate(){
		return stopDate;
	}
	public void setStopDate(Date newStopDate){
		stopDate=newStopDate;
	}
	//weekdays bit mask
	protected int weekDays=0;
	public int getWeekDays(){
		return weekDays;
	}
	public void setWeekDays(int newWeekDays){
		weekDays=newWeekDays;
	}
	//start time, seconds of the day
	protected int startTime=0;
	public int getStartTime(){
		return startTime;
	}
	public void setStartTime(int newStartTime){
		startTime=newStartTime;
	}
	//stop time, seconds of the day
	protected int stopTime=0;
	public int getStopTime(){
		return stopTime;
	}
	public void setStopTime(int newStopTime){
		stopTime=newStopTime;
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
	
	// programs of this strategy, filled by the readers
	protected List<LoopStrategyProgram> programs=new ArrayList<LoopStrategyProgram>();
	public List<LoopStrategyProgram> getPrograms(){
		return programs;
	}
	
	/**
	 * True when both dates are set, the stop day is not before the start day (time of day is
	 * ignored), and 0 <= startTime < stopTime <= SECONDS_OF_DAY.
	 */
	public boolean validDateTime(){
		if(startDate==null || stopDate==null)
			return false;
		if(dayOf(stopDate).before(dayOf(startDate)))
			return false;
		return startTime>=0 && startTime<stopTime && stopTime<=SECONDS_OF_DAY;
	}
	
	// local midnight of the date's day
	private static Date dayOf(Date date){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}

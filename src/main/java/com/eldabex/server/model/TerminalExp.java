/*
 * Holds a per-event record for one terminal: the device id and name, the event time, and four int
 * values (playExp, timeExp, resetExp, offExp). Each field has a plain getter and setter. No field
 * depends on another, eventTime starts null and is held by reference, and setDeviceName stores
 * null as given.
 */
package com.eldabex.server.model;

import java.util.Date;

public class TerminalExp
{
	protected long deviceId = 0;
	
	protected String deviceName = "";

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    protected Date eventTime = null;

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public Date getEventTime() {
		return eventTime;
	}

	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}

	/**
	 * The four values start at 0 and accept any int without checks.
	 */
	protected int playExp = 0;
	
	protected int timeExp = 0;
	
	protected int resetExp = 0;
	
	protected int offExp = 0;
	
	public int getPlayExp()
	{
		return playExp;
	}
	
	public void setPlayExp(final int newPlayExp)
	{
		playExp = newPlayExp;
	}
	
	public int getTimeExp()
	{
		return timeExp;
	}
	
	public void setTimeExp(final int newTimeExp)
	{
		timeExp = newTimeExp;
	}
	
	public int getResetExp()
	{
		return resetExp;
	}
	
	public void setResetExp(final int newResetExp)
	{
		resetExp = newResetExp;
	}
	
	public int getOffExp()
	{
		return offExp;
	}
	
	public void setOffExp(final int newOffExp)
	{
		offExp = newOffExp;
	}
}

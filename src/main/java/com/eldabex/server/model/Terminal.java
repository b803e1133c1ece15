/*
 * Holds one terminal's state as a plain mutable bean. It covers identity and grouping, kernel, app
 * and config versions, and the loop, demand and plugin task groups. It also covers schedules,
 * subtitles, online and download status, update flags and reported hardware figures. Each accessor
 * reads or writes only its own field, except getResolution, which combines screen width and
 * height. Most setters store the argument as given, including null; only setStorage and
 * setLicenseType trim their input and replace null with an empty string. The class holds no locks,
 * so instances shared between threads need outside synchronisation.
 */
package com.eldabex.server.model;

import java.util.Date;

/**
 * Defaults differ by kind of field. Most text fields start as empty strings, but the task names
 * start as null. Dates start as null, ids, counters and flags start at 0, and the disk, screen and
 * volume figures start at -1. A reader of a fresh instance must therefore handle empty, null and
 * -1 values.
 */
public class Terminal
{
	/**
	 * deviceId is a long while the group, city, config and task ids are int, so code copying ids
	 * between these fields must respect that width difference.
	 */
	protected long deviceId = 0;
	
	protected String deviceName = "";
	
	protected String description = "";
	
	/**
	 * groupId and groupName are independent fields, as are cityId and cityName; setting an id
	 * never updates the matching name, so both must be set together to stay consistent.
	 */
	protected int groupId = 0;
	
	protected String groupName = "";
	
	protected int cityId = 0;
	
	protected String cityName = "";
	
	/**
	 * Stays null until setCreateTime is called; nothing here fills it in automatically.
	 */
	protected Date createTime = null;
	
	protected String createUser = "";
	
	/**
	 * Kernel and app versions are free-form strings, unlike the Date-typed config, task, schedule
	 * and subtitle versions; this class neither parses nor compares them.
	 */
	protected String assignKernelVersion = "";
	
	protected String assignAppVersion = "";
	
	/**
	 * Each assign field has a cur counterpart of the same type. The class never compares the two
	 * groups, and setting one never changes the other.
	 */
	protected String curKernelVersion = "";
	
	protected String curAppVersion = "";
	
	protected int assignConfigId = 0;
	
	protected String assignConfigName = "";
	
	/**
	 * Both config version dates start as null, so any comparison of assignConfigVersion with
	 * curConfigVersion has to handle null on either side.
	 */
	protected Date assignConfigVersion = null;
	
	protected int curConfigId = 0;
	
	protected String curConfigName = "";
	
	protected Date curConfigVersion = null;
	
	/**
	 * The loop task group carries four version dates (task, file, play and strategy), one more
	 * than the demand and plugin groups, which have no strategy version.
	 */
	protected int assignLoopTaskId = 0;
	
	/**
	 * Unlike most String fields here, the task-name fields start as null rather than an empty
	 * string, so callers concatenating or comparing them must check for null.
	 */
	protected String assignLoopTaskName = null;
	
	protected Date assignLoopTaskVersion = null;
	
	protected Date assignLoopFileVersion = null;
	
	protected Date assignLoopPlayVersion = null;

	protected Date assignLoopStrategyVersion = null;
	
	protected int curLoopTaskId = 0;
	
	protected String curLoopTaskName = null;
	
	protected Date curLoopTaskVersion = null;
	
	protected Date curLoopFileVersion = null;
	
	protected Date curLoopPlayVersion = null;

	protected Date curLoopStrategyVersion = null;
	
	/**
	 * The demand group mirrors the loop group field for field, apart from the strategy version,
	 * and its ids default to 0 and its names to null.
	 */
	protected int assignDemandTaskId = 0;
	
	protected String assignDemandTaskName = null;
	
	protected Date assignDemandTaskVersion = null;
	
	protected Date assignDemandFileVersion = null;
	
	protected Date assignDemandPlayVersion = null;
	
	protected int curDemandTaskId = 0;
	
	protected String curDemandTaskName = null;
	
	protected Date curDemandTaskVersion = null;
	
	protected Date curDemandFileVersion = null;
	
	protected Date curDemandPlayVersion = null;

    /**
     * The plugin group follows the same layout and defaults as the demand group.
     */
    protected int assignPluginTaskId = 0;

    protected String assignPluginTaskName = null;

    protected Date assignPluginTaskVersion = null;

    protected Date assignPluginFileVersion = null;

    protected Date assignPluginPlayVersion = null;

    protected int curPluginTaskId = 0;

    protected String curPluginTaskName = null;

    protected Date curPluginTaskVersion = null;

    protected Date curPluginFileVersion = null;

    protected Date curPluginPlayVersion = null;
	
	/**
	 * The four schedules are raw strings that the class never parses, and they share one
	 * scheduleVersion. Changing a schedule does not touch scheduleVersion, so it must be set
	 * separately.
	 */
	protected String restSchedule = "";

	protected String standBySchedule = "";

	protected String captureSchedule = "";
	
	protected String demandSchedule = "";
	
	protected Date scheduleVersion = null;
	
	/**
	 * The subtitle text has a single field, while its version date is split into subtitleVersion
	 * and curSubtitleVersion, following the assign and cur pairing used elsewhere.
	 */
	protected String subtitle = "";
	
	protected Date subtitleVersion = null;
	
	protected Date curSubtitleVersion = null;

	/**
	 * Accepts any int; no range or state checks are made here, and logon or logoff times are not
	 * derived from it.
	 */
	protected int onlineState = 0;
	
	protected Date logonTime = null;
	
	protected Date logoffTime = null;
	
	/**
	 * downloadTotal and downloadFinished are independent longs, and nothing here keeps
	 * downloadFinished within 0 to downloadTotal. A progress ratio computed from them must guard
	 * against the default total of 0.
	 */
	protected long downloadTotal = 0;
	
	protected long downloadFinished  = 0;
	
	protected int  downloadType  = 0;
	
    /**
     * powerOn and powerOff are plain ints with no range checks and no link to onlineState.
     */
    protected int powerOn = 0;
	
	protected int powerOff = 0;
	
	/**
	 * aliveInterval and lastAlive are stored separately; the class never uses one to judge the
	 * other.
	 */
	protected int aliveInterval = 0;
	
	protected Date lastAlive = null;
	
	protected Date lastPatrol = null;

	protected Date lastDownload = null;
	
	/**
	 * The Updated values are plain ints with no range checks, and this class never sets or clears
	 * them on its own.
	 */
	protected int kernelUpdated = 0;

	protected int appUpdated = 0;
	
	protected int configUpdated = 0;
	
	protected int loopTaskUpdated = 0;
	
	protected int demandTaskUpdated = 0;

    protected int pluginTaskUpdated = 0;

	protected int subtitleUpdated = 0;
	
	/**
	 * -1 is the starting value for these figures, and getResolution treats any non-positive width
	 * or height as absent. A real reading of 0 is therefore indistinguishable from no reading in
	 * that method.
	 */
	protected long totalSpace = -1;
	
	protected long freeSpace = -1;
	
	protected int screenWidth = -1;
	
	protected int screenHeigth = -1;
	
	/**
	 * Starts as an empty string, but setNetworkType stores null as given, unlike setStorage and
	 * setLicenseType.
	 */
	protected String networkType = "";			

	/**
	 * Starts at -1 like the space and screen figures; setVolume accepts any int.
	 */
	protected int volume = -1;

	/**
	 * storage and licenseType are the two fields whose setters normalise input, so after any
	 * setter call they are never null and carry no surrounding whitespace.
	 */
	protected String storage = "";

	protected String licenseType = "";

	public void setCityName(final String newCityName)
	{
		// Stores the name without touching cityId, so the two can disagree if only one is updated.
		cityName = newCityName;
	}
	
	public String getCityName()
	{
		return cityName;
	}
	
	public void setCityId(final int newCityId)
	{
		cityId = newCityId;
	}
	
	public int getCityId()
	{
		return cityId;
	}
	
	public void setGroupName(final String newGroupName)
	{
		groupName = newGroupName;
	}
	
	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupId(final int newGroupId)
	{
		groupId = newGroupId;
	}
	
	public int getGroupId()
	{
		return groupId;
	}

	public long getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(final long newDeviceId)
	{
		// Accepts any long, including 0, which is also the default.
		deviceId = newDeviceId;
	}
	
	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(final String newDeviceName)
	{
		deviceName = newDeviceName;
	}
	
	public String getDescription()
	{
		return description;
	}

	public void setDescription(final String newDescription)
	{
		description = newDescription;
	}
	
	public Date getCreateTime()
	{
		return createTime;
	}
	
	/**
	 * Stores the caller's Date object itself, so later changes to that object show through
	 * getCreateTime. The same holds for every Date getter and setter in this class.
	 */
	public void setCreateTime(final Date newCreateTime)
	{
		createTime = newCreateTime;
	}
	
	public String getCreateUser()
	{
		return createUser;
	}
	
	public void setCreateUser(final String newCreateUser)
	{
		createUser = newCreateUser;
	}
	
	public String getAssignKernelVersion()
	{
		return assignKernelVersion;
	}

	public void setAssignKernelVersion(final String newAssignKernelVersion)
	{
		// Stores the string as given, so null replaces the default empty string.
		assignKernelVersion = newAssignKernelVersion;
	}
	
	public String getAssignAppVersion()
	{
		return assignAppVersion;
	}

	public void setAssignAppVersion(final String newAssignAppVersion)
	{
		assignAppVersion = newAssignAppVersion;
	}
	
	public String getCurKernelVersion()
	{
		return curKernelVersion;
	}

	public void setCurKernelVersion(final String newCurKernelVersion)
	{
		curKernelVersion = newCurKernelVersion;
	}
	
	public String getCurAppVersion()
	{
		return curAppVersion;
	}

	public void setCurAppVersion(final String newCurAppVersion)
	{
		curAppVersion = newCurAppVersion;
	}
	
	public int getAssignConfigId()
	{
		return assignConfigId;
	}
	
	public void setAssignConfigId(final int newAssignConfigId)
	{
		assignConfigId = newAssignConfigId;
	}
	
	public String getAssignConfigName()
	{
		return assignConfigName;
	}
	
	public void setAssignConfigName(final String newAssignConfigName)
	{
		assignConfigName = newAssignConfigName;
	}
	
	public Date getAssignConfigVersion()
	{
		return assignConfigVersion;
	}

	public void setAssignConfigVersion(final Date newAssignConfigVersion)
	{
		assignConfigVersion = newAssignConfigVersion;
	}
	
	public int getCurConfigId()
	{
		return curConfigId;
	}
	
	public void setCurConfigId(final int newCurConfigId)
	{
		curConfigId = newCurConfigId;
	}
	
	public String getCurConfigName()
	{
		return curConfigName;
	}

	public void setCurConfigName(final String newCurConfigName)
	{
		curConfigName = newCurConfigName;
	}
	
	public Date getCurConfigVersion()
	{
		return curConfigVersion;
	}

	public void setCurConfigVersion(final Date newCurConfigVersion)
	{
		curConfigVersion = newCurConfigVersion;
	}
	
	public int getAssignLoopTaskId()
	{
		return assignLoopTaskId;
	}
	
	public void setAssignLoopTaskId(final int newAssignLoopTaskId)
	{
		assignLoopTaskId = newAssignLoopTaskId;
	}
	
	public String getAssignLoopTaskName()
	{
		return assignLoopTaskName;
	}
	
	public void setAssignLoopTaskName(final String newAssignLoopTaskName)
	{
		assignLoopTaskName = newAssignLoopTaskName;
	}

	public Date getAssignLoopTaskVersion()
	{
		return assignLoopTaskVersion;
	}

	/**
	 * Each loop version date is set independently, so updating the task version leaves the file,
	 * play and strategy versions unchanged.
	 */
	public void setAssignLoopTaskVersion(final Date newAssignLoopTaskVersion)
	{
		assignLoopTaskVersion = newAssignLoopTaskVersion;
	}
	
	public Date getAssignLoopFileVersion()
	{
		return assignLoopFileVersion;
	}

	public void setAssignLoopFileVersion(final Date newAssignLoopFileVersion)
	{
		assignLoopFileVersion = newAssignLoopFileVersion;
	}

	public Date getAssignLoopPlayVersion()
	{
		return assignLoopPlayVersion;
	}

    public void setAssignLoopPlayVersion(final Date newAssignLoopPlayVersion)
	{
		assignLoopPlayVersion = newAssignLoopPlayVersion;
	}

	public Date getAssignLoopStrategyVersion()
	{
		return assignLoopStrategyVersion;
	}

	/**
	 * The strategy version exists only in the loop group; the demand and plugin groups have no
	 * matching accessor.
	 */
	public void setAssignLoopStrategyVersion(final Date newAssignLoopStrategyVersion)
	{
		assignLoopStrategyVersion = newAssignLoopStrategyVersion;
	}

	public int getCurLoopTaskId()
	{
		return curLoopTaskId;
	}
	
	public void setCurLoopTaskId(final int newCurLoopTaskId)
	{
		curLoopTaskId = newCurLoopTaskId;
	}
	
	public String getCurLoopTaskName()
	{
		return curLoopTaskName;
	}
	
	public void setCurLoopTaskName(final String newCurLoopTaskName)
	{
		curLoopTaskName = newCurLoopTaskName;
	}

	public Date getCurLoopTaskVersion()
	{
		return curLoopTaskVersion;
	}

	public void setCurLoopTaskVersion(final Date newCurLoopTaskVersion)
	{
		curLoopTaskVersion = newCurLoopTaskVersion;
	}
	
	public Date getCurLoopFileVersion()
	{
		return curLoopFileVersion;
	}

	public void setCurLoopFileVersion(final Date newCurLoopFileVersion)
	{
		curLoopFileVersion = newCurLoopFileVersion;
	}

	public Date getCurLoopPlayVersion()
	{
		return curLoopPlayVersion;
	}

	public void setCurLoopPlayVersion(final Date newCurLoopPlayVersion)
	{
		curLoopPlayVersion = newCurLoopPlayVersion;
	}

	public Date getCurLoopStrategyVersion()
	{
		return curLoopStrategyVersion;
	}

	public void setCurLoopStrategyVersion(final Date newCurLoopStrategyVersion)
	{
		curLoopStrategyVersion = newCurLoopStrategyVersion;
	}

 
	public int getAssignDemandTaskId()
	{
		return assignDemandTaskId;
	}
	
	public void setAssignDemandTaskId(final int newAssignDemandTaskId)
	{
		// Stores the id without changing the demand task name or versions, which must be set
		// separately.
		assignDemandTaskId =  newAssignDemandTaskId;
	}
	
	public String getAssignDemandTaskName()
	{
		return assignDemandTaskName;
	}
	
	public void setAssignDemandTaskName(final String newAssignDemandTaskName)
	{
		assignDemandTaskName = newAssignDemandTaskName;
	}

	public Date getAssignDemandTaskVersion()
	{
		return assignDemandTaskVersion;
	}

	public void setAssignDemandTaskVersion(final Date newAssignDemandTaskVersion)
	{
		assignDemandTaskVersion = newAssignDemandTaskVersion;
	}
	
	public Date getAssignDemandFileVersion()
	{
		return assignDemandFileVersion;
	}

	public void setAssignDemandFileVersion(final Date newAssignDemandFileVersion)
	{
		assignDemandFileVersion = newAssignDemandFileVersion;
	}
	
	public Date getAssignDemandPlayVersion()
	{
		return assignDemandPlayVersion;
	}

	public void setAssignDemandPlayVersion(final Date newAssignDemandPlayVersion)
	{
		assignDemandPlayVersion = newAssignDemandPlayVersion;
	}

	public int getCurDemandTaskId()
	{
		return curDemandTaskId;
	}
	
	public void setCurDemandTaskId(final int newCurDemandTaskId)
	{
		curDemandTaskId = newCurDemandTaskId;
	}
	
	public String getCurDemandTaskName()
	{
		return curDemandTaskName;
	}
	
	public void setCurDemandTaskName(final String newCurDemandTaskName)
	{
		curDemandTaskName = newCurDemandTaskName;
	}

	public Date getCurDemandTaskVersion()
	{
		return curDemandTaskVersion;
	}

	public void setCurDemandTaskVersion(final Date newCurDemandTaskVersion)
	{
		curDemandTaskVersion = newCurDemandTaskVersion;
	}

	public Date getCurDemandFileVersion()
	{
		return curDemandFileVersion;
	}

	public void setCurDemandFileVersion(final Date newCurDemandFileVersion)
	{
		curDemandFileVersion = newCurDemandFileVersion;
	}

	public Date getCurDemandPlayVersion()
	{
		return curDemandPlayVersion;
	}

	public void setCurDemandPlayVersion(final Date newCurDemandPlayVersion)
	{
		curDemandPlayVersion = newCurDemandPlayVersion;
	}

    public int getAssignPluginTaskId()
    {
        return assignPluginTaskId;
    }

    public void setAssignPluginTaskId(final int newAssignPluginTaskId)
    {
        // Stores the id alone; the plugin name and version dates keep their earlier values.
        assignPluginTaskId =  newAssignPluginTaskId;
    }

    public String getAssignPluginTaskName()
    {
        return assignPluginTaskName;
    }

    public void setAssignPluginTaskName(final String newAssignPluginTaskName)
    {
        assignPluginTaskName = newAssignPluginTaskName;
    }

    public Date getAssignPluginTaskVersion()
    {
        return assignPluginTaskVersion;
    }

    public void setAssignPluginTaskVersion(final Date newAssignPluginTaskVersion)
    {
        assignPluginTaskVersion = newAssignPluginTaskVersion;
    }

    public Date getAssignPluginFileVersion()
    {
        return assignPluginFileVersion;
    }

    public void setAssignPluginFileVersion(final Date newAssignPluginFileVersion)
    {
        assignPluginFileVersion = newAssignPluginFileVersion;
    }

    public Date getAssignPluginPlayVersion()
    {
        return assignPluginPlayVersion;
    }

    public void setAssignPluginPlayVersion(final Date newAssignPluginPlayVersion)
    {
        assignPluginPlayVersion = newAssignPluginPlayVersion;
    }

    public int getCurPluginTaskId()
    {
        return curPluginTaskId;
    }

    public void setCurPluginTaskId(final int newCurPluginTaskId)
    {
        curPluginTaskId = newCurPluginTaskId;
    }

    public String getCurPluginTaskName()
    {
        return curPluginTaskName;
    }

    public void setCurPluginTaskName(final String newCurPluginTaskName)
    {
        curPluginTaskName = newCurPluginTaskName;
    }

    public Date getCurPluginTaskVersion()
    {
        return curPluginTaskVersion;
    }

    public void setCurPluginTaskVersion(final Date newCurPluginTaskVersion)
    {
        curPluginTaskVersion = newCurPluginTaskVersion;
    }

    public Date getCurPluginFileVersion()
    {
        return curPluginFileVersion;
    }

    public void setCurPluginFileVersion(final Date newCurPluginFileVersion)
    {
        curPluginFileVersion = newCurPluginFileVersion;
    }

    public Date getCurPluginPlayVersion()
    {
        return curPluginPlayVersion;
    }

    public void setCurPluginPlayVersion(final Date newCurPluginPlayVersion)
    {
        curPluginPlayVersion = newCurPluginPlayVersion;
    }

	public String getRestSchedule()
	{
		return restSchedule;
	}

	public void setRestSchedule(final String newRestSchedule)
	{
		restSchedule = newRestSchedule;
	}

	public String getStandBySchedule()
	{
		return standBySchedule;
	}

	public void setStandBySchedule(final String newStandBySchedule)
	{
		standBySchedule = newStandBySchedule;
	}

	public String getCaptureSchedule()
	{
		return captureSchedule;
	}

	public void setCaptureSchedule(final String newCaptureSchedule)
	{
		captureSchedule = newCaptureSchedule;
	}
	
	public String getDemandSchedule()
	{
		return demandSchedule;
	}

	public void setDemandSchedule(final String newDemandSchedule)
	{
		demandSchedule = newDemandSchedule;
	}
	
	public Date getScheduleVersion()
	{
		return scheduleVersion;
	}
	
	public void setScheduleVersion(final Date newScheduleVersion)
	{
		// Has to be called alongside any schedule setter for the shared version to reflect the
		// change.
		scheduleVersion = newScheduleVersion;
	}
	
	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(final String newSubtitle)
	{
		subtitle = newSubtitle;
	}

	public Date getSubtitleVersion()
	{
		return subtitleVersion;
	}
	
	public void setSubtitleVersion(final Date newSubtitleVersion)
	{
		subtitleVersion = newSubtitleVersion;
	}
	
	public Date getCurSubtitleVersion()
	{
		return curSubtitleVersion;
	}

	public void setCurSubtitleVersion(final Date newCurSubtitleVersion)
	{
		curSubtitleVersion = newCurSubtitleVersion;
	}
	
	public int getOnlineState()
	{
		return onlineState;
	}
	
	public void setOnlineState(final int newOnlineState)
	{
		onlineState = newOnlineState;
	}
	
	public Date getLogonTime()
	{
		return logonTime;
	}
	
	public void setLogonTime(final Date newlogonTime)
	{
		// logonTime and logoffTime are independent, and the class keeps no ordering between them
		// and does not update onlineState.
		logonTime = newlogonTime;
	}
	
	public Date getLogoffTime()
	{
		return logoffTime;
	}
	
	public void setLogoffTime(final Date newlogoffTime)
	{
		logoffTime = newlogoffTime;
	}
	
	public long getDownloadTotal()
	{
		return downloadTotal;
	}
	
	public void setDownloadTotal(final long newDownloadTotal)
	{
		downloadTotal = newDownloadTotal;
	}
	
	public long getDownloadFinished()
	{
		return downloadFinished;
	}
	
	public void setDownloadFinished(final long newDownloadFinished)
	{
		// No check against downloadTotal, so a finished count larger than the total is stored as
		// is.
		downloadFinished = newDownloadFinished;
	}
	
	public int getDownloadType()
	{
		return downloadType;
	}
	
	public void setDownloadType(final int newDownloadType)
	{
		downloadType = newDownloadType;
	}
	
	public int getPowerOn()
	{
		return powerOn;
	}
	
	public void setPowerOn(final int newPowerOn)
	{
		powerOn = newPowerOn;
	}
	
	public int getPowerOff()
	{
		return powerOff;
	}
	
	public void setPowerOff(final int newPowerOff)
	{
		powerOff = newPowerOff;
	}
	
	public int getAliveInterval()
	{
		return aliveInterval;
	}
	
	public void setAliveInterval(final int newAliveInterval)
	{
		aliveInterval = newAliveInterval;
	}
	
	public Date getLastAlive()
	{
		return lastAlive;
	}

	public void setLastAlive(final Date newLastAlive)
	{
		// Does not consult aliveInterval.
		lastAlive = newLastAlive;
	}

	public Date getLastPatrol()
	{
		return lastPatrol;
	}

	public void setLastPatrol(final Date newLastPatrol)
	{
		lastPatrol = newLastPatrol;
	}
	
	public Date getLastDownload()
	{
		return lastDownload;
	}
	
	public void setLastDownload(final Date newLastDownload)
	{
		lastDownload = newLastDownload;
	}

	public void setKernelUpdated(final int newKernelUpdated)
	{
		kernelUpdated = newKernelUpdated;
	}

	public int getKernelUpdated()
	{
		return kernelUpdated;
	}

	public void setAppUpdated(final int newAppUpdated)
	{
		appUpdated = newAppUpdated;
	}

	public int getAppUpdated()
	{
		return appUpdated;
	}
	
	public void setConfigUpdated(final int newConfigUpdated)
	{
		configUpdated = newConfigUpdated;
	}

	public int getConfigUpdated()
	{
		return configUpdated;
	}
	
	public void setLoopTaskUpdated(final int newLoopTaskUpdated)
	{
		loopTaskUpdated = newLoopTaskUpdated;
	}

	public int getLoopTaskUpdated()
	{
		return loopTaskUpdated;
	}
	
	public void setDemandTaskUpdated(final int newDemandTaskUpdated)
	{
		demandTaskUpdated = newDemandTaskUpdated;
	}

	public int getDemandTaskUpdated()
	{
		return demandTaskUpdated;
	}

    public void setPluginTaskUpdated(final int newPluginUpdated) {
        // Stores any int, like the other Updated setters.
        pluginTaskUpdated = newPluginUpdated;
    }

	public int getPluginTaskUpdated()
	{
		return pluginTaskUpdated;
	}
	
	public void setSubtitleUpdated(final int newSubtitleUpdated)
	{
		subtitleUpdated = newSubtitleUpdated;
	}

	public int getSubtitleUpdated()
	{
		return subtitleUpdated;
	}

	/**
	 * @return the totalSpace
	 */
	public long getTotalSpace()
	{
		return totalSpace;
	}

	/**
	 * @param totalSpace the totalSpace to set
	 */
	public void setTotalSpace(final long totalSpace)
	{
		this.totalSpace = totalSpace;
	}

	/**
	 * @return the freeSpace
	 */
	public long getFreeSpace()
	{
		return freeSpace;
	}

	/**
	 * @param freeSpace the freeSpace to set
	 */
	public void setFreeSpace(final long freeSpace)
	{
		this.freeSpace = freeSpace;
	}

	/**
	 * @return the screenWidth
	 */
	public int getScreenWidth()
	{
		return screenWidth;
	}

	/**
	 * @param screenWidth the screenWidth to set
	 */
	public void setScreenWidth(final int screenWidth)
	{
		this.screenWidth = screenWidth;
	}

	/**
	 * @return the screenHeigth
	 */
	public int getScreenHeigth()
	{
		return screenHeigth;
	}

	/**
	 * @param screenHeigth the screenHeigth to set
	 */
	public void setScreenHeigth(final int screenHeigth)
	{
		this.screenHeigth = screenHeigth;
	}
	
	public String getResolution() {
		// Builds "WIDTHxHEIGHT" only when both sides are positive. For example, 1920 and 1080 give
		// "1920x1080", while the default -1 or a 0 on either side gives an empty string rather
		// than a partial value.
		if((screenWidth>0) && (screenHeigth>0)) {
			return screenWidth + "x" + screenHeigth;
		} else {
			return "";
		}
	}

	/**
	 * @return the networkType
	 */
	public String getNetworkType()
	{
		return networkType;
	}

	/**
	 * @param networkType the networkType to set
	 */
	public void setNetworkType(final String networkType) {
		this.networkType = networkType;
	}

	public int getVolume()
	{
		return volume; }

	public void setVolume(final int volume) {
		this.volume = volume;
	}

	public String getStorage()
	{
		return this.storage;
	}

	public void setStorage(final String storage)
	{
		// Null becomes an empty string and other input is trimmed. For example, "  SD card " is
		// stored as "SD card", and "   " is stored as "".
		this.storage = storage == null ? "" : storage.trim();
	}
	
	public String getLicenseType()
	{
		return this.licenseType;
	}



	public void setLicenseType(final String type)
	{
		// Applies the same null-to-empty and trimming rule as setStorage; for example, " PRO " is
		// stored as "PRO".
		this.licenseType = type == null ? "" : type.trim();
	}
}

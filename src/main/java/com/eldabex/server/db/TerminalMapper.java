/*
 * Copies one result row into a full Terminal: device identity, city and group, assigned and
 * current kernel and app versions, config, loop, demand and plugin task ids and timestamps,
 * schedules, subtitle, online and download state, and per-area updated flags. Every column read
 * here must be in the query's result, or the JDBC getter throws SQLException, which mapRow passes
 * on. Integer and long columns read as 0 when NULL, while string and timestamp columns read as
 * null, so callers cannot tell a NULL id from 0.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Terminal;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Final and package-private, so only code in this package can create it.
 */
final class TerminalMapper implements RowMapper<Terminal> {

	@Override
	public Terminal mapRow(ResultSet rs, int rowNum) throws SQLException {

		Terminal terminal = new Terminal();

		// DEV_ID via getLong: a NULL id becomes 0, the same value TerminalExceptionTable.remove
		// rejects.
		terminal.setDeviceId(rs.getLong("DEV_ID"));
		terminal.setDeviceName(rs.getString("NAME"));
		terminal.setDescription(rs.getString("DESCP"));
		terminal.setCreateTime(rs.getTimestamp("CREATE_TIME"));
		terminal.setCreateUser(rs.getString("CREATE_USER"));
		terminal.setCityId(rs.getInt("CITY_ID"));
		terminal.setCityName(rs.getString("CITY_NAME"));
		terminal.setGroupId(rs.getInt("GROUP_ID"));
		terminal.setGroupName(rs.getString("GROUP_NAME"));

		// Each assigned value is paired with a current one read from its own column, so both can
		// be compared on the returned Terminal.
		terminal.setAssignKernelVersion(rs.getString("ASSIGN_KERNEL"));
		terminal.setAssignAppVersion(rs.getString("ASSIGN_APP"));
		terminal.setCurKernelVersion(rs.getString("CUR_KERNEL"));
		terminal.setCurAppVersion(rs.getString("CUR_APP"));

		// Config ids use getInt, so a NULL id becomes 0 while its name and version stay null.
		terminal.setAssignConfigId(rs.getInt("ASSIGN_CONFIG_ID"));
		terminal.setAssignConfigName(rs.getString("ASSIGN_CONFIG_NAME"));
		terminal.setAssignConfigVersion(rs.getTimestamp("ASSIGN_CONFIG_VERSION"));
		terminal.setCurConfigId(rs.getInt("CUR_CONFIG_ID"));
		terminal.setCurConfigName(rs.getString("CUR_CONFIG_NAME"));
		terminal.setCurConfigVersion(rs.getTimestamp("CUR_CONFIG_VERSION"));

		// Loop tasks carry four timestamps on each side, task, file, play and strategy; the demand
		// and plugin tasks below have no strategy timestamp.
		terminal.setAssignLoopTaskId(rs.getInt("ASSIGN_LOOPTASK_ID"));
		terminal.setAssignLoopTaskName(rs.getString("ASSIGN_LOOPTASK_NAME"));
		terminal.setAssignLoopTaskVersion(rs.getTimestamp("ASSIGN_LOOPTASK_VERSION"));
		terminal.setAssignLoopFileVersion(rs.getTimestamp("ASSIGN_LOOPFILE_VERSION"));
		terminal.setAssignLoopPlayVersion(rs.getTimestamp("ASSIGN_LOOPPLAY_VERSION"));
		terminal.setAssignLoopStrategyVersion(rs.getTimestamp("ASSIGN_LOOPSTRATEGY_VERSION"));
		terminal.setCurLoopTaskId(rs.getInt("CUR_LOOPTASK_ID"));
		terminal.setCurLoopTaskName(rs.getString("CUR_LOOPTASK_NAME"));
		terminal.setCurLoopTaskVersion(rs.getTimestamp("CUR_LOOPTASK_VERSION"));
		terminal.setCurLoopFileVersion(rs.getTimestamp("CUR_LOOPFILE_VERSION"));
		terminal.setCurLoopPlayVersion(rs.getTimestamp("CUR_LOOPPLAY_VERSION"));
		terminal.setCurLoopStrategyVersion(rs.getTimestamp("CUR_LOOPSTRATEGY_VERSION"));

		terminal.setAssignDemandTaskId(rs.getInt("ASSIGN_DEMANDTASK_ID"));
		terminal.setAssignDemandTaskName(rs.getString("ASSIGN_DEMANDTASK_NAME"));
		terminal.setAssignDemandTaskVersion(rs.getTimestamp("ASSIGN_DEMANDTASK_VERSION"));
		terminal.setAssignDemandFileVersion(rs.getTimestamp("ASSIGN_DEMANDFILE_VERSION"));
		terminal.setAssignDemandPlayVersion(rs.getTimestamp("ASSIGN_DEMANDPLAY_VERSION"));
		terminal.setCurDemandTaskId(rs.getInt("CUR_DEMANDTASK_ID"));
		terminal.setCurDemandTaskName(rs.getString("CUR_DEMANDTASK_NAME"));
		terminal.setCurDemandTaskVersion(rs.getTimestamp("CUR_DEMANDTASK_VERSION"));
		terminal.setCurDemandFileVersion(rs.getTimestamp("CUR_DEMANDFILE_VERSION"));
		terminal.setCurDemandPlayVersion(rs.getTimestamp("CUR_DEMANDPLAY_VERSION"));

		terminal.setAssignPluginTaskId(rs.getInt("ASSIGN_PLUGINTASK_ID"));
		terminal.setAssignPluginTaskName(rs.getString("ASSIGN_PLUGINTASK_NAME"));
		terminal.setAssignPluginTaskVersion(rs.getTimestamp("ASSIGN_PLUGINTASK_VERSION"));
		terminal.setAssignPluginFileVersion(rs.getTimestamp("ASSIGN_PLUGINFILE_VERSION"));
		terminal.setAssignPluginPlayVersion(rs.getTimestamp("ASSIGN_PLUGINPLAY_VERSION"));
		terminal.setCurPluginTaskId(rs.getInt("CUR_PLUGINTASK_ID"));
		terminal.setCurPluginTaskName(rs.getString("CUR_PLUGINTASK_NAME"));
		terminal.setCurPluginTaskVersion(rs.getTimestamp("CUR_PLUGINTASK_VERSION"));
		terminal.setCurPluginFileVersion(rs.getTimestamp("CUR_PLUGINFILE_VERSION"));
		terminal.setCurPluginPlayVersion(rs.getTimestamp("CUR_PLUGINPLAY_VERSION"));

		// Schedules are copied as raw strings with no parsing here; only one timestamp,
		// SCHEDULE_VERSION, is read for all four of them.
		terminal.setRestSchedule(rs.getString("REST_SCHEDULE"));
		terminal.setStandBySchedule(rs.getString("STANDBY_SCHEDULE"));
		terminal.setCaptureSchedule(rs.getString("CAPTURE_SCHEDULE"));
		terminal.setDemandSchedule(rs.getString("DEMAND_SCHEDULE"));
		terminal.setScheduleVersion(rs.getTimestamp("SCHEDULE_VERSION"));

		// Subtitle has an assigned and a current version but no column for the current subtitle
		// text.
		terminal.setSubtitle(rs.getString("SUBTITLE"));
		terminal.setSubtitleVersion(rs.getTimestamp("SUBTITLE_VERSION"));
		terminal.setCurSubtitleVersion(rs.getTimestamp("CUR_SUBTITLE_VERSION"));

		// Download totals use getLong, the other counters and states getInt; NULL in either
		// becomes 0.
		terminal.setOnlineState(rs.getInt("ONLINE_STATE"));
		terminal.setLogonTime(rs.getTimestamp("LOGON_TIME"));
		terminal.setLogoffTime(rs.getTimestamp("LOGOFF_TIME"));
		terminal.setDownloadTotal(rs.getLong("DOWNLOAD_TOTAL"));
		terminal.setDownloadFinished(rs.getLong("DOWNLOAD_FINISHED"));
		terminal.setDownloadType(rs.getInt("DOWNLOAD_TYPE"));
		terminal.setPowerOn(rs.getInt("POWERON"));
		terminal.setPowerOff(rs.getInt("POWEROFF"));
		terminal.setAliveInterval(rs.getInt("ALIVE_INTERVAL"));
		// LAST_ALIVE, LAST_PATROL and LAST_DOWNLOAD read as null when NULL, unlike the numeric
		// columns above.
		terminal.setLastAlive(rs.getTimestamp("LAST_ALIVE"));
		terminal.setLastPatrol(rs.getTimestamp("LAST_PATROL"));
		terminal.setLastDownload(rs.getTimestamp("LAST_DOWNLOAD"));

		// Seven flags cover kernel, app, config, loop, demand, plugin and subtitle, but not
		// schedules; each is read as int, so NULL becomes 0.
		terminal.setKernelUpdated(rs.getInt("KERNEL_UPDATED"));
		terminal.setAppUpdated(rs.getInt("APP_UPDATED"));
		terminal.setConfigUpdated(rs.getInt("CONFIG_UPDATED"));
		terminal.setLoopTaskUpdated(rs.getInt("LOOPTASK_UPDATED"));
		terminal.setDemandTaskUpdated(rs.getInt("DEMANDTASK_UPDATED"));
		terminal.setPluginTaskUpdated(rs.getInt("PLUGINTASK_UPDATED"));
		terminal.setSubtitleUpdated(rs.getInt("SUBTITLE_UPDATED"));

        return terminal;

	}

}

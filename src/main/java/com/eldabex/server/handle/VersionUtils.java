package com.eldabex.server.handle;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Versions are time stamps (Date) kept in DATETIME columns, so they are whole seconds. A terminal
 * is told to fetch again when the version it holds differs from the assigned one.
 */
public class VersionUtils {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	/** The version of something never published: the epoch, as DbUtils.NullTo1970 reads a null. */
	public static Date defaultVersion() {
		return new Date(0);
	}

	/**
	 * A version newer than old: now in whole seconds, or one second past old when old is not
	 * older than now (e.g. bumped twice in the same second). A null old counts as the epoch.
	 */
	public static Date UpgradeVersion(Date old) {
		long previous = (old == null) ? 0 : seconds(old.getTime());
		long now = seconds(System.currentTimeMillis());
		return new Date(Math.max(now, previous + 1000));
	}

	/** The version as written in the XML "ver" attributes: yyyyMMddHHmmss in local time. */
	public static String toString(Date version) {
		long time = (version == null) ? 0 : version.getTime();
		return FORMAT.format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()));
	}

	private static long seconds(long millis) {
		return Math.floorDiv(millis, 1000) * 1000;
	}
}

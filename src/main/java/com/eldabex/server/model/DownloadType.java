/*
 * Integer download kinds. validType accepts only 1 to 3, so DOWNLOAD_NULL (0) and any other value
 * count as invalid.
 */
package com.eldabex.server.model;

public final class DownloadType
{
	public static final int DOWNLOAD_NULL=0;
	public static final int DOWNLOAD_CONTENTS=1;
	public static final int DOWNLOAD_APP=2;
	public static final int DOWNLOAD_KERNEL=3;
	public static boolean validType(int type)
	{
		if(DOWNLOAD_CONTENTS!=type&&DOWNLOAD_APP!=type&&DOWNLOAD_KERNEL!=type)
			return false;
		return true;
	}
}

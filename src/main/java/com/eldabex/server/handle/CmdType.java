/*
 * Package-private integer command codes; the values are fixed and not contiguous, jumping from 4
 * to 58.
 */
package com.eldabex.server.handle;

class CmdType {
	public static final int CMD_REBOOT = 1;
	public static final int CMD_CAPTURE = 2;
	public static final int CMD_DEMAND = 3;
	public static final int CMD_CLEARCONTENTS = 4;
	public static final int CMD_SETTING_CHANGED = 58;
}

/*
 * Single-byte notification codes: change notices use printable ASCII characters and immediate
 * notices use small values from 0x10 upward, so the two groups never collide.
 */
package com.eldabex.server.handle;

class MsgType {
	//修改通知
	public static final byte MSG_LOOPTASK_CHANGED		= ( byte ) '1';	///<循环任务修改
	public static final byte MSG_DEMANDTASK_CHANGED		= ( byte ) '2';	///<即时任务修改
	public static final byte MSG_PLUGINTASK_CHANGED		= ( byte ) '3';	///<临时任务修改
	public static final byte MSG_CONFIG_CHANGED			= ( byte ) ':';	///<终端配置参数修改
	//即时通知
	public static final byte MSG_REBOOT_NOTIFY			= ( byte ) 0x10;	//请求重启
	public static final byte MSG_COMMAND_NOTIFY			= ( byte ) 0x12;	//上下行指令
	public static final byte MSG_CLIENTASSIGN_NOTIFY	= ( byte ) 0x13;	//运营商的企业下发通知
}

package com.eldabex.server.model;

/**
 * Playback settings for a flash content, including how several contents are swapped.
 */
public interface ContentFlash extends RectContent
{
	public int getPlayTime();
	public void setPlayTime(int playTime);
	//in flash, swap between multi-content
	public int getSwapStyle();
	public void setSwapStyle(int swapStyle);
	public int getSwapTime();
	public void setSwapTime(int swapTime);
	//image/video/avin scale style
	public int getScaleStyle();
	public void setScaleStyle(int scaleStyle);
}

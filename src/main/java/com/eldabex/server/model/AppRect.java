/*
 * Declares settings for an app region: package and class names, system bar visibility, button,
 * size and position, and an idle timeout. It also holds the integer codes for those settings and
 * range checks for them.
 */
package com.eldabex.server.model;

public interface AppRect
{
	public String getAppPackageName();
	public void setAppPackageName(String packageName);
	
	public String getAppClassName();
	public void setAppClassName(String className);

	public boolean getShowSystemBar();
	public void setShowSystemBar(boolean show);
	
	public int getSystemBarButton();
	public void setSystemBarButton(int button);
	
	public int getSystemBarSize();
	public void setSystemBarSize(int size);

	public int getSystemBarPosition();
	public void setSystemBarPosition(int position);

	public long getAppIdleTimeout();
	public void setAppIdleTimeout(long timeout);

	/**
	 * Positions run from 0 to 7, which is the range validPosition accepts.
	 */
	public static final int BOTTOM_MIDDLE=0;
	public static final int RIGHT_BOTTOM=1;
	public static final int RIGHT_MIDDLE=2;
	public static final int RIGHT_TOP=3;
	public static final int TOP_MIDDLE=4;
	public static final int LEFT_TOP=5;
	public static final int LEFT_MIDDLE=6;
	public static final int LEFT_BOTTOM=7;
	
	public static final int ICON_NONE=0;
	public static final int ICON_SMALL=1;
	public static final int ICON_MIDDLE=2;
	public static final int ICON_LARGE=3;
	
	/**
	 * Button values are bit flags that can be combined, such as 3 for back plus close.
	 */
	public static final int BTN_NONE=0;
	public static final int BTN_BACK=1;
	public static final int BTN_CLOSE=(1<<1);
	
	public static class Util
	{
		public static boolean validPosition(int pos)
		{
			if(pos<BOTTOM_MIDDLE||pos>LEFT_BOTTOM)
				return false;
			return true;
		}
		
		public static boolean validButton(int button)
		{
			// Only the close bit counts: 2 or 3 pass, while 1 or 0 fail.
			if((button&BTN_CLOSE)==0)
				return false;
			return true;
		}
	}
	
}

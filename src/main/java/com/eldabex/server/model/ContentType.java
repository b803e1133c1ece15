/*
 * Integer codes for content types, from IMAGE=1 to WEB_URL=7. It provides checks for which types
 * need a file and a factory that maps a type to its RectContent class.
 */
package com.eldabex.server.model;

public final class ContentType
{
	protected ContentType()
	{
	}
	
	public static final int IMAGE=1;
	public static final int VIDEO=2;
	public static final int TEXT=3;
	public static final int CUSTOM_SOURCE=4;
	public static final int SYSTEM_SOURCE=5;
	public static final int FLASH = 6;
	public static final int WEB_URL = 7;

	public static boolean validType(int type)
	{
		if(type<IMAGE||type>WEB_URL)
			return false;
		return true;
	}
	
	//must use a file to create content
	public static boolean useFileId(int type)
	{
		// True for IMAGE, VIDEO, CUSTOM_SOURCE, SYSTEM_SOURCE and FLASH; TEXT and WEB_URL give
		// false.
		if(IMAGE!=type&&VIDEO!=type&&CUSTOM_SOURCE!=type&& SYSTEM_SOURCE!=type&& FLASH!=type)
			return false;
		return true;
	}
	
	//real file
	public static boolean useRealFileId(int type)
	{
		if(IMAGE!=type&&VIDEO!=type&& FLASH!=type)
			return false;
		return true;
	}
	
	//get rect by (type,detail)
	public static RectContent getRect(int type,String detail)
	{
		if(type==IMAGE)
			return new RectImage();
		else if(type==VIDEO)
			return new RectVideo();
		else if(type==TEXT)
			return new RectText();
		else if(type==CUSTOM_SOURCE)
		{
			// Only custom sources look at the detail string. The matchers are tried in order, the
			// first match wins, and RectSource is the fallback.
			if(RectImageSource.detailMatch(detail))
				return new RectImageSource();
			else if(RectVideoSource.detailMatch(detail))
				return new RectVideoSource();
			else if(RectFlashSource.detailMatch(detail))
				return new RectFlashSource();
			return new RectSource();
		}
		else if(type==SYSTEM_SOURCE)
			return new RectSystemSource();
		else if (type==FLASH)
			return new RectFlash();
		else if (type==WEB_URL)
			return new RectWebUrl();
		// Any type outside 1 to 7 yields null.
		return null;
	}
}

/*
 * Maps integer rect type codes to constants, checks a code's range and creates an empty rect
 * object for a given code. Codes run from 1 to 23 with no constant for 10, and getRect returns a
 * new instance of the class matching each constant.
 */
package com.eldabex.server.model;

public final class RectType{
	
	public static final int IMAGE = 1;
	public static final int VIDEO = 2;
	public static final int DATE = 3;
	public static final int TIME = 4;
	public static final int WEEK = 5;
	public static final int WEATHER_TMPR = 6;
	public static final int WEATHER_TEXT = 7;
	public static final int WEATHER_LOGO = 8;
	public static final int WEATHER_TITLE = 9;
	public static final int SLSTATIC_TEXT = 11;
	public static final int SLFLIP_TEXT = 12;
	public static final int SLSCROLL_TEXT = 13;
	public static final int MLSTATIC_TEXT = 14;
	public static final int MLFLIP_TEXT = 15;
	public static final int MLSCROLL_TEXT = 16;
	public static final int HYBRID = 17;
	public static final int DEVICE = 18;
	public static final int LOGO = 19;
	public static final int WEB = 20;
	public static final int FLASH = 21;
	public static final int AVIN = 22;
	public static final int CAMERA = 23;
	
	/**
	 * No instances are needed; all members are static.
	 */
	protected RectType(){
		
	}
	
	/**
	 * Accepts every code from IMAGE to CAMERA inclusive, so 10 passes here even though it has no
	 * constant.
	 */
	public static boolean validType(int type){
		if( (IMAGE<=type&&type<=CAMERA) )
			return true;
		else
			return false;
	}
	
	/**
	 * Returns a fresh rect for each defined code and null for any other, including 10, so callers
	 * must check the result before use.
	 */
	public static Rect getRect(int type){
		if(type == IMAGE)
			return new ImageRect();
		else if(type == VIDEO)
			return new VideoRect();
		else if(type == DATE)
			return new DateRect();
		else if(type == TIME)
			return new TimeRect();
		else if(type == WEEK)
			return new WeekRect();
		else if(type == WEATHER_TMPR)
			return new WeatherTemperatureRect();
		else if(type == WEATHER_TEXT)
			return new WeatherTextRect();
		else if(type == WEATHER_LOGO)
			return new WeatherLogoRect();
		else if(type == WEATHER_TITLE)
			return new WeatherTitleRect();
		else if(type == SLSTATIC_TEXT)
			return new SLStaticTRect();
		else if(type == SLFLIP_TEXT)
			return new SLFlipTRect();
		else if(type == SLSCROLL_TEXT)
			return new SLScrollTRect();
		else if(type == MLSTATIC_TEXT)
			return new MLStaticTRect();
		else if(type == MLFLIP_TEXT)
			return new MLFlipTRect();
		else if(type == MLSCROLL_TEXT)
			return new MLScrollTRect();
		else if(type == HYBRID)
			return new HybridRect();
		else if(type == DEVICE)
			return new DeviceRect();
		else if(type == LOGO)
			return new LogoRect();
		else if(type == WEB)
			return new WebRect();
		else if(type == FLASH)
			return new FlashRect();
		else if(type == AVIN)
			return new AvInRect();
		else if(type == CAMERA)
			return new CameraRect();
		else
			return null;
	}
	
}

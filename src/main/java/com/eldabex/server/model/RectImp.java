/*
 * Shared base for rectangles placed on a template: position and size, ids linking the rect to
 * task, program and template, an interaction setting and an optional app launch setting.
 * Subclasses supply the rect type. _getDetail serializes the interaction and app settings as two
 * XML fragments joined into one string, and _setDetail parses the same string back, resetting each
 * group to its defaults before reading it so that an absent or broken fragment leaves that group
 * at default. The setters for interaction, jump target and system bar fields coerce invalid values
 * to defaults through the utility classes of the implemented interfaces.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Only getRecType and setRecType are left abstract.
 */
abstract class RectImp implements Rect,InteractiveRect,AppRect
{
	protected int taskId = 0;
	protected int programId = 0;
	protected int templateId = 0;
	protected int rectId = 0;

	protected String rectName = "";
	protected String description = "";
	protected int layer = 0;
	protected int posX=0;
	protected int posY=0;
	protected int width=0;
	protected int height=0;
	protected String rectSrc = "";

	protected int interactiveType = 0;//0 = none, 1 to 9 = interactive kinds
	protected int jumpProgram = 0;//target program of a "jump" interaction
	
	///////////////////////for app interaction/////////////////////////////
	/*<app package="package_name" class="class_name" show_systembar="true|false" systembar_button="back|close" app_timeout="0|10|999999" systembar_iconsize="small|middle|large"  systembar_position="bottom_middle|bottom|right_bottom|right_middle|top_middle|left_bottom|left_middle|top_left" />   */
	protected String mAppPackageName = "";
	protected String mAppClassName = "";
	protected boolean mShowSystemBar = false;
	protected int mSystemBarButton = 1;//bit 1 = back, bit 2 = close
	protected int mSystemBarSize = 1;//1 = small, 2 = middle, 3 = large
	protected int mSystemBarPosition = 0;//0 = bottom middle
	/**
	 * Written as the app_timeout attribute; stored without any range check.
	 */
	protected long mAppIdleTimeout = 0;
	
	
	public RectImp(){
		super();
	}

	@Override
	public void setTaskId(int newTaskId){
		this.taskId = newTaskId;
	}
	
	@Override
	public int getTaskId(){
		return this.taskId;
	}

	@Override
	public void setProgramId(int newProgId){
		this.programId = newProgId;
	}
	
	@Override
	public int getProgramId(){
		return this.programId;
	}

	@Override
	public void setTemplateId(int newTemplId){
		this.templateId = newTemplId;
	}
	
	@Override
	public int getTemplateId(){
		return this.templateId;
	}
	
	@Override
	public int getRectId(){
		return rectId;
	}
	
	@Override
	public void setRectId(int newRectId){
		this.rectId = newRectId;
	}
	
	@Override
	public String getRectName(){
		return rectName;
	}
	
	@Override
	public void setRectName(String newRectName){
		this.rectName = newRectName;
	}
	
	@Override
	public String getDescription(){
		return description;
	}
	
	@Override
	public void setDescription(String newDescription){
		this.description = newDescription;
	}
	
	@Override
	public int getLayer(){
		return layer;
	}
	
	@Override
	public void setLayer(int newLayer){
		this.layer = newLayer;
	}
	
	@Override
	public int getPosX(){
		return posX;
	}
	
	@Override
	public void setPosX(int newPosX){
		this.posX = newPosX;
	}
	
	@Override
	public int getPosY(){
		return posY;
	}
	
	@Override
	public void setPosY(int newPosY){
		this.posY = newPosY;
	}
	
	@Override
	public int getWidth(){
		return width;
	}
	
	@Override
	public void setWidth(int newWidth){
		this.width = newWidth;
	}
	
	@Override
	public int getHeight(){
		return height;
	}
	
	@Override
	public void setHeight(int newHeight){
		this.height = newHeight;
	}
	
	/**
	 * Right and bottom edges are origin plus size, e.g. posX 10 and width 100 give 110.
	 */
	@Override
	public int getRight(){
		return posX + width;
	}
	
	@Override
	public int getBottom(){
		return posY + height;
	}
	
	@Override
	public abstract int getRecType();
	
	@Override
	public abstract void setRecType(int newRecType);
	
	/**
	 * The interactive fragment comes first and the app fragment second; either can be empty, so a
	 * rect with neither yields an empty string.
	 */
	@Override
	public String _getDetail(){
		String xml = "";
		
		
		xml = _getInteractiveDetail();
		
		xml += _getAppDetail();
		
		return xml;
	}
	
	/**
	 * Codes 1 to 9 map to type names; 0 and any other code give an empty string, and only the jump
	 * code 5 carries a target, e.g. jumpProgram 12 gives <interactive type="jump" jump="12"/>.
	 */
	public String _getInteractiveDetail(){
		String xml = "";
		if(interactiveType == 0){
			xml = "";
		}
		else if(interactiveType == 1){
			xml = "<interactive type=\"enter\"/>";
		}
		else if(interactiveType == 2){
			xml = "<interactive type=\"exit\"/>";
		}
		else if(interactiveType == 3){
			xml = "<interactive type=\"browse\"/>";
		}
		else if( interactiveType == 4){
			xml = "<interactive type=\"guide_browse\"/>";
		}
		else if( interactiveType == 5){
			xml = "<interactive type=\"jump\" jump=\""+jumpProgram+"\"/>";
		}
		else if(interactiveType == 6){
			xml = "<interactive type=\"back\"/>";
		}
		else if(interactiveType == 7){
			xml = "<interactive type=\"open_app\"/>";
		}else if (interactiveType == 8){
			xml = "<interactive type=\"full_view\"/>";
		}else if (interactiveType == 9){
			xml = "<interactive type=\"map_demand\"/>";
		}else{
			xml = "";
		}
		return xml;
	}
	
	private String _getAppDetail(){
		// The app element is written only when the package name is non-blank after trimming.
		if( null != mAppPackageName && mAppPackageName.trim().length() > 0 ){
			String xml = "<app ";
			
			// Package and class are XML-escaped since they come from free text; the numeric and
			// boolean attributes need no escaping.
			xml += " package=\""+StringEscapeUtils.escapeXml(mAppPackageName)+"\" ";
			
			xml += " class=\""+StringEscapeUtils.escapeXml(mAppClassName)+"\" ";
			xml += " app_timeout=\""+mAppIdleTimeout+"\" ";
			
			xml += " show_systembar=\""+mShowSystemBar+"\" ";
			
			// Bit 1 adds back and bit 2 adds close, joined by a pipe: 3 gives back|close, 2 gives
			// close, and 0 gives an empty attribute.
			String button = "";
			if(( mSystemBarButton & 1 ) != 0 ){
				button += (button.length()>0? "|":"") + "back";
			}
			if(( mSystemBarButton & 2 ) != 0 ){
				button += (button.length()>0? "|":"") + "close";
			}
			
			xml += " systembar_button=\""+button+"\" ";
			
			// Size codes outside 1 to 3 are written as middle.
			String icon_size = "middle";
			if(  1 == mSystemBarSize ){
				icon_size = "small";
			}else if( 2 == mSystemBarSize ){
				icon_size = "middle";
			}else if( 3 == mSystemBarSize ){
				icon_size = "large";
			}else{
				icon_size = "middle";
			}
			xml += " systembar_iconsize=\""+icon_size+"\" ";
			
			// Position codes 0 to 7 map to one name each; any other code is written as
			// bottom_middle.
			String pos = "bottom_middle";
			if(  mSystemBarPosition == 0 ){
				pos = "bottom_middle";
			}else if( 1 == mSystemBarPosition ){
				pos = "right_bottom";
			}else if( 2 == mSystemBarPosition ){
				pos = "right_middle";
			}else if( 3 == mSystemBarPosition ){
				pos = "right_top";
			}else if( 4 == mSystemBarPosition ){
				pos = "top_middle";
			}else if( 5 == mSystemBarPosition ){
				pos = "left_top";
			}else if( 6 == mSystemBarPosition ){
				pos = "left_middle";
			}else if( 7 == mSystemBarPosition ){
				pos = "left_bottom";
			}else{
				pos = "bottom_middle";
			}
			xml += " systembar_position=\""+pos+"\" ";
			
			xml += " />";
			return xml;
		}else{
			return "";
		}	
	}	

	@Override
	public void _setDetail(String newDetail){
		try{
			// Reset first so a missing element, a blank or unknown type name, or a rejected jump
			// target all leave the rect with no interaction.
			interactiveType = 0;
			jumpProgram = 0;
			// The same detail string is parsed again below for the app fragment; the two try
			// blocks are independent, so a failure in one resets only its own fields.
			String xml = "<root>"+newDetail+"</root>";
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/interactive");
			
			// Type names match case-insensitively after trimming; an unknown name matches no
			// branch and keeps type 0.
			String interactive = (null==elem)?null:DomUtils.getAttributeString( elem, "type", "");
			if(null == interactive || (interactive=interactive.trim()).length() == 0){
				//no interaction given, keep none
			}else if(interactive.equalsIgnoreCase("off")){//for compability to interactive type is "off"
				interactiveType = 0;
			}else if(interactive.equalsIgnoreCase("enter")){
				interactiveType = 1;
			}else if(interactive.equalsIgnoreCase("exit")){
				interactiveType = 2;
			}else if(interactive.equalsIgnoreCase("browse")){
				interactiveType = 3;
			}else if(interactive.equalsIgnoreCase("guide_browse")){
				interactiveType = 4;
			}
			else if(interactive.equalsIgnoreCase("jump")){
				// The jump type is taken only when the target passes vailidJumpProgram; otherwise
				// both type and target stay 0.
				int program = DomUtils.getAttributeInt(elem, "jump", 0);
				if( InteractiveRect.Util.vailidJumpProgram( program ) ){
					interactiveType = 5;
					jumpProgram = program;
				}
			}
			else if(interactive.equalsIgnoreCase("back")){
				interactiveType = 6;
			}
			else if(interactive.equalsIgnoreCase("open_app")){
				interactiveType = 7;
			}
			else if(interactive.equalsIgnoreCase("full_view")){
				interactiveType = 8;
			}
			else if(interactive.equalsIgnoreCase("map_demand")){
				interactiveType = 9;
			}
			
			
		}
		catch(Exception ex){
			interactiveType = 0;
			jumpProgram = 0;
		}
		
		//app
		try{
			//<app package="package_name" class="class_name" show_systembar="true|false" systembar_button="back|close" app_timeout="0|10|999999" systembar_iconsize="small|middle|large"  systembar_position="bottom_middle|bottom|right_bottom|right_middle|top_middle|left_bottom|left_middle|top_left" /> 
			
			mAppPackageName = "";
			// The catch restores these same defaults, so a failure anywhere in this block leaves
			// the app fields exactly as set here.
			mAppClassName = "";
			mShowSystemBar = false;
			mSystemBarButton = 1;
			mSystemBarSize = 1;
			mSystemBarPosition = 0;
			mAppIdleTimeout = 0;
			
			String xml = "<root>"+newDetail+"</root>";
			Document doc = DomUtils.parseXmlString(xml, "UTF-8");
			Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/app");
			
			String packageName = DomUtils.getAttributeString( elem, "package", "");
			String className = DomUtils.getAttributeString( elem, "class", "");
			String systemBar = DomUtils.getAttributeString( elem, "show_systembar", "");
			String btnString = DomUtils.getAttributeString( elem, "systembar_button", "");
			String size = DomUtils.getAttributeString( elem, "systembar_iconsize", "");
			String postion = DomUtils.getAttributeString( elem, "systembar_position", "");
			long timeout = DomUtils.getAttributeLong( elem, "app_timeout", 0);
			
			mAppPackageName = packageName;
			mAppClassName = className;
			// Both true and show, in any case, turn the bar on; any other value turns it off.
			mShowSystemBar = systemBar.equalsIgnoreCase("true") || systemBar.equalsIgnoreCase("show")?true:false;
			mAppIdleTimeout = timeout;
			
			int button = 0;
			// Tokens are split on a literal pipe and trimmed: "back | quit" gives 1|2 = 3, exit
			// and quit are aliases for close, and unknown tokens add nothing; the result still
			// passes through setSystemBarButton, which falls back to 1 if validButton rejects it.
			String[] array = btnString.split("\\|");
			if(null != array){
				for(String s : array){
					s = (null == s)? "" :s.trim();
					if(s.equalsIgnoreCase("back")){
						button |= 1;
					}else if(s.equalsIgnoreCase("close") || s.equalsIgnoreCase("exit") || s.equalsIgnoreCase("quit")){
						button |= 2;
					}
				}
			}
			setSystemBarButton(button);
			
			// An empty or unknown size reads as 2 (middle), unlike the reset value 1 used when the
			// whole block fails.
			int icon_size = 2; 
			if(size.equalsIgnoreCase("icon_small")||size.equalsIgnoreCase("small")){
				icon_size = 1; 
			}else if(size.equalsIgnoreCase("icon_middle")||size.equalsIgnoreCase("middle")){
				icon_size = 2; 
			}else if(size.equalsIgnoreCase("icon_large")||size.equalsIgnoreCase("large")){
				icon_size = 3; 
			}else{
				icon_size = 2; 
			}
			setSystemBarSize( icon_size );
			
			// Each position accepts its written name and an alias, e.g. top_right and right_top
			// both give 3; anything else gives 0.
			int pos = 0;
			if(postion.equalsIgnoreCase("bottom_middle")||postion.equalsIgnoreCase("bottom")){
				pos = 0; 
			}else if(postion.equalsIgnoreCase("right_bottom")||postion.equalsIgnoreCase("bottom_right")){
				pos = 1; 
			}else if(postion.equalsIgnoreCase("right_middle")||postion.equalsIgnoreCase("right")){
				pos = 2; 
			}else if(postion.equalsIgnoreCase("right_top")||postion.equalsIgnoreCase("top_right")){
				pos = 3; 
			}else if(postion.equalsIgnoreCase("top_middle")||postion.equalsIgnoreCase("top")){
				pos = 4; 
			}else if(postion.equalsIgnoreCase("left_top")||postion.equalsIgnoreCase("top_left")){
				pos = 5; 
			}else if(postion.equalsIgnoreCase("left_middle")||postion.equalsIgnoreCase("left")){
				pos = 6; 
			}else if(postion.equalsIgnoreCase("left_bottom")||postion.equalsIgnoreCase("bottom_left")){
				pos = 7; 
			}else{
				pos = 0; 
			}
			setSystemBarPosition( pos);
			
		}catch(Exception ex){
			mAppPackageName = "";
			mAppClassName = "";
			mAppIdleTimeout = 0;
			mShowSystemBar = false;
			mSystemBarButton = 1;
			mSystemBarSize = 1;
			mSystemBarPosition = 0;
		}
		return ;
	}
	
	@Override
	public String getRectSrc()
	{
		return rectSrc;
	}
	
	@Override
	public void setRectSrc(String newRectSrc)
	{
		this.rectSrc = newRectSrc;
	}
	
	@Override
	public int getInteractiveType() {
		return interactiveType;
	}
	
	@Override
	public void setInteractiveType(int newInteractiveType){
		// Codes rejected by vailidType become 0, meaning no interaction.
		this.interactiveType = InteractiveRect.Util.vailidType(newInteractiveType) ? newInteractiveType : 0;
	}
	
	@Override
	public int getJumpProgram(){
		return this.jumpProgram;
	}
	
	@Override
	public void setJumpProgram(int newJumpProgram){
		// A target rejected by vailidJumpProgram is stored as 0.
		this.jumpProgram = InteractiveRect.Util.vailidJumpProgram(newJumpProgram)?newJumpProgram:0;
	}
	
	
	//////////////////////app rect/////////////////////
	@Override
	public String getAppPackageName(){
		return mAppPackageName;
	}
	@Override
	public void setAppPackageName(String packageName){
		// Null becomes empty and other values are trimmed, so the non-blank test in _getAppDetail
		// sees the stored value.
		this.mAppPackageName = packageName!=null?packageName.trim():"";
	}
	@Override
	public String getAppClassName(){
		return mAppClassName;
	}
	@Override
	public void setAppClassName(String className){
		this.mAppClassName = className!=null?className.trim():"";
	}
	@Override
	public boolean getShowSystemBar(){
		return mShowSystemBar;
	}
	@Override
	public void setShowSystemBar(boolean show){
		this.mShowSystemBar = show;
	}
	@Override
	public int getSystemBarButton(){
		return this.mSystemBarButton;
	}
	@Override
	public void setSystemBarButton(int button){
		// A button mask rejected by validButton falls back to 1 (back only).
		this.mSystemBarButton = AppRect.Util.validButton(button)?button:1;
	}
	@Override
	public int getSystemBarSize(){
		return this.mSystemBarSize;
	}
	@Override
	public void setSystemBarSize(int size){
		// Only 1, 2 and 3 are kept; any other value, e.g. 0, becomes 1.
		this.mSystemBarSize = (1!=size && 2!=size && 3!=size)?1:size;
	}
	@Override
	public int getSystemBarPosition(){
		return this.mSystemBarPosition;
	}
	@Override
	public void setSystemBarPosition(int position){
		// A position rejected by validPosition falls back to 0.
		this.mSystemBarPosition = AppRect.Util.validPosition(position)?position:0;
	}
	@Override
	public long getAppIdleTimeout(){
		return mAppIdleTimeout;
	}
	@Override
	public void setAppIdleTimeout(long timeout){
		mAppIdleTimeout = timeout;
	}
	
}

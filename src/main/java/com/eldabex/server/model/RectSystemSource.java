/*
 * System source content with a fixed content type of 5 and no detail; reading the detail gives an
 * empty string and setting one is ignored.
 */
package com.eldabex.server.model;

public class RectSystemSource extends RectContentImpl{

	public RectSystemSource(){
		super();
	}
	
	@Override
	public int getContentType(){
		return 5;//system source content
	}
	
	@Override
	public void setContentType(int newContentType){
		// Any value other than 5 throws instead of changing the type.
		if( newContentType != 5){
			throw new IllegalArgumentException("content type missmatch!");
		}
	}
	
	@Override
	public String _getDetail(){
		return "";
	}
	
	@Override
	public void _setDetail(String newDetail){
		
	}
	
}

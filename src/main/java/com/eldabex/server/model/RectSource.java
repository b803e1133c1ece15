/*
 * Base for source content: the content type is fixed at 4, sourceType is stored unchecked, and the
 * detail is empty unless a subclass such as RectImageSource overrides it.
 */
package com.eldabex.server.model;

public class RectSource extends RectContentImpl{

	protected int sourceType = 0;
	
	public RectSource(){
		super();
	}
	
	public int getSourceType(){
		return sourceType;
	}
	
	public void setSourceType(int sourceType){
		this.sourceType = sourceType;
	}
	
	@Override
	public int getContentType(){
		return 4;//source content
	}
	
	@Override
	public void setContentType(int newContentType){
		// The type is constant, so the setter only guards it: any value but 4 throws.
		if( newContentType != 4){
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

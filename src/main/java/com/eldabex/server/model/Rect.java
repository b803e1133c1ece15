/*
 * Contract for a rectangle placed in a program or template. It covers ids, name, description,
 * layer, position, size, a numeric rectangle type, a source string and a detail string.
 */
package com.eldabex.server.model;

public interface Rect {
	
	public void setTaskId(int taskId);
	
	public int getTaskId();
	
	public void setProgramId(int programId);
	
	public int getProgramId();
	
	public void setTemplateId(int templateId);
	
	public int getTemplateId();
	
	public void setRectId(int rectId);
	
	public int getRectId();
	
	public void setRectName(String rectName);
	
	public String getRectName();
	
	public void setDescription(String description);
	
	public String getDescription();
	
	public void setLayer(int layer);
	
	public int getLayer();
	
	public void setPosX(int posX);
	
	public int getPosX();
	
	public void setPosY(int posY);
	
	public int getPosY();
	
	public void setWidth(int width);
	
	public int getWidth();
	
	public void setHeight(int height);
	
	public int getHeight();
	
	/**
	 * Right and bottom edges have getters but no setters.
	 */
	public int getRight();
	
	public int getBottom();
	
	public void setRecType(int recType);
	
	public int getRecType();
	
	/**
	 * The detail pair moves type-specific settings in and out as one string.
	 */
	public String _getDetail();
	
	public void _setDetail(String detail);

	public void setRectSrc(String rectSrc);
	
	public String getRectSrc();
	
}

/*
 * Holds a file's id, bare name, description, type, size, checksum and segment id. It also defines
 * type codes 0 to 2 and a range check for them.
 */
package com.eldabex.server.model;

public class CombinFile
{
	//file id
	protected long fileId=0;
	public long getFileId(){
		return fileId;
	}
	public void setFileId(long newFileId){
		fileId=newFileId;
	}
	//file name(no path)
	protected String fileName="";
	public String getFileName(){
		return fileName;
	}
	public void setFileName(String newFileName){
		fileName=newFileName;
	}
	//file description
	protected String description="";
	public String getDescription(){
		return description;
	}
	public void setDescription(String newDescription){
		description=newDescription;
	}
	//file type
	protected int type=0;
	public int getType(){
		return type;
	}
	public void setType(int newType){
		type=newType;
	}
	//file size
	protected long size=0;
	public long getSize(){
		return size;
	}
	public void setSize(long newSize){
		size=newSize;
	}
	//check sum
	protected long checkSum=0;
	public long getCheckSum(){
		return checkSum;
	}
	public void setCheckSum(long newCheckSum){
		checkSum=newCheckSum;
	}
	/**
	 * Unlike the other fields, segmentId is private, so subclasses can reach it only through its
	 * accessors.
	 */
	private long segmentId = 0;
	public long getSegmentId() {
		return segmentId;
	}
	public void setSegmentId(long segmentId) {
		this.segmentId = segmentId;
	}	
	//Constants	
	public static final int IMAGE=0;
	public static final int VIDEO=1;
	public static final int AUDIO=2;
	/**
	 * Accepts only 0, 1 or 2; for example, 3 gives false.
	 */
	public static boolean validType(int type)
	{
		if(type<IMAGE||type>AUDIO)
			return false;
		return true;
	}
	/**
	 * UNCHECK and CHECKED are constants that no field or method in this class uses.
	 */
	public static final int UNCHECK=0;
	public static final int CHECKED=1;
	
}

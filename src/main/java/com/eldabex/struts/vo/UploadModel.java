package com.eldabex.struts.vo;

/**
 * Files uploaded together: names and contents, paired by index.
 */
public class UploadModel {

	private String[] fileNames;
	private byte[][] fileContents;

	public UploadModel() {
	}

	public UploadModel(String[] fileNames, byte[][] fileContents) {
		this.fileNames = fileNames;
		this.fileContents = fileContents;
	}

	public String[] getFileNames() {
		return fileNames;
	}

	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}

	public byte[][] getFileContents() {
		return fileContents;
	}

	public void setFileContents(byte[][] fileContents) {
		this.fileContents = fileContents;
	}
}

package com.eldabex.struts.vo;

/**
 * Files uploaded together: names and contents, paired by index.
 */
public class UploadModel {

	private final String[] fileNames;
	private final byte[][] fileContents;

	public UploadModel(String[] fileNames, byte[][] fileContents) {
		this.fileNames = fileNames;
		this.fileContents = fileContents;
	}

	public String[] getFileNames() {
		return fileNames;
	}

	public byte[][] getFileContents() {
		return fileContents;
	}
}

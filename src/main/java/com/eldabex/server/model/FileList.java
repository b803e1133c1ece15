/*
 * Pairs a list of FileTagData entries with a version string; both start null and are stored and
 * returned as given.
 */
package com.eldabex.server.model;

import java.util.List;

public class FileList {

	List<FileTagData> fileList;
	String version;

	public List<FileTagData> getFileList() {
		return fileList;
	}

	public String getVersion() {
		return version;
	}

	public void setFileList(List<FileTagData> fileList) {
		this.fileList = fileList;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}

package com.eldabex.server.model;

/**
 * One image (or video) entry of a file tag: its name and its path in the source's folder.
 */
public class ImageModel {

	private String name;
	private String path;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

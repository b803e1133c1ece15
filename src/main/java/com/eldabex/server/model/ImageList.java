package com.eldabex.server.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The image (or video) entries of a file tag, in the order of its file list. Never null.
 */
public class ImageList {

	private List<ImageModel> images = new ArrayList<ImageModel>();

	public List<ImageModel> getImages() {
		return images;
	}

	public void setImages(List<ImageModel> images) {
		this.images = images;
	}
}

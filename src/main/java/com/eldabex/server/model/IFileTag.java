/*
 * A tag that also exposes a FileList and an ImageList; FileTag implements it.
 */
package com.eldabex.server.model;

public interface IFileTag extends ITag {
	public FileList getFileList();

	public ImageList getImageList();

}

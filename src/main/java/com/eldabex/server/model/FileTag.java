/*
 * A file tag of custom origin that carries a FileList and an ImageList. It takes its id, version
 * and type from a Source. The full constructor copies the source id and task version, then maps
 * the source type code through SourceTypeProxy, which throws IllegalArgumentException for codes it
 * does not map. The one-argument form leaves both lists null.
 */
package com.eldabex.server.model;

import java.util.Date;

public class FileTag implements IFileTag {

	private FileList fileList;
	private ImageList imageList;
	private int id;
	private Date version;
	private TagType type;

	/**
	 * Leaves id at 0 and every other field null, for filling through the setters.
	 */
	public FileTag() {
	}

	public FileTag(Source source) {
		this(source, null, null);
	}

	public FileTag(Source source, FileList fileList, ImageList imageList) {
		super();
		this.setImageList(imageList);
		this.setFileList(fileList);
		this.setId(source.getSourceId());
		this.setVersion(source.getTaskVersion());
		this.setType(SourceTypeProxy.convertTagType(source));
	}

	public FileList getFileList() {
		return fileList;
	}

	public void setFileList(FileList fileList) {
		this.fileList = fileList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getVersion() {
		return version;
	}

	public void setVersion(Date version) {
		this.version = version;
	}

	public ImageList getImageList() {
		return imageList;
	}

	public void setImageList(ImageList imageList) {
		this.imageList = imageList;
	}

	/**
	 * Origin is fixed to CUSTOM; there is no field or setter for it.
	 */
	public TagOrigin getOrigin() {
		return TagOrigin.CUSTOM;
	}

	public void setType(TagType type) {
		this.type = type;
	}

	public TagType getType() {
		return this.type;
	}

}

package com.eldabex.server.model;

/**
 * One file of an image or video tag: checksum, stored file name, the name it was uploaded with
 * (desc) and size. Entries are equal when their stored names are equal; the stored name is unique
 * within a source's folder.
 */
public class FileTagData {

	private Long crc;
	private String name;
	private String desc;
	private Long size;

	public FileTagData() {
	}

	public FileTagData(Long crc, String name, String desc, long size) {
		this.crc = crc;
		this.name = name;
		this.desc = desc;
		this.size = size;
	}

	public Long getCrc() {
		return crc;
	}

	public void setCrc(Long crc) {
		this.crc = crc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FileTagData))
			return false;
		String other = ((FileTagData) obj).name;
		return name != null && name.equals(other);
	}

	@Override
	public int hashCode() {
		return name == null ? System.identityHashCode(this) : name.hashCode();
	}
}

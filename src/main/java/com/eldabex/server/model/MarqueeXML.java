package com.eldabex.server.model;

/**
 * One marquee entry of a text tag: id, checksum ("sum") and text, as kept in the tag file.
 * Entries are equal when their ids are equal, so a list finds an entry by the id sent back by the
 * web page whatever its text.
 */
public class MarqueeXML {

	private Integer id;
	private Long sum = 0L;
	private String text;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getSum() {
		return sum;
	}

	public void setSum(Long sum) {
		this.sum = sum;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Same id, or the same object when the id is not set yet.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MarqueeXML))
			return false;
		Integer other = ((MarqueeXML) obj).id;
		return id != null && id.equals(other);
	}

	@Override
	public int hashCode() {
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}
}

package com.eldabex.struts.vo;

/**
 * The attributes of a built-in tag element in InternalTag.xml.
 */
public enum SystemSourceField {
	SOURCEID("id"),
	CATID("categoryid"),
	NAME("name"),
	DESCP("descp"),
	STATE("state"),
	TYPE("type"),
	VERSION("version");

	private final String attribute;

	private SystemSourceField(String attribute) {
		this.attribute = attribute;
	}

	/**
	 * The XML attribute name.
	 */
	public String valueToString() {
		return attribute;
	}
}

package com.eldabex.struts.vo;

/**
 * A category of the built-in tag catalogue (InternalTag.xml): its id, the id of the category it
 * is in (0 at the top) and its name.
 */
public class SystemSourceCategoryVo {

	private int id;
	private int categoryid;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

package com.eldabex.webservice;

/**
 * One news item as the data web service gives it.
 */
public class Rss {

	private String title;

	public Rss() {
	}

	public Rss(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

package com.eldabex.webservice;

/**
 * One news item as the data web service gives it.
 */
public class Rss {

	private final String title;

	public Rss(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}

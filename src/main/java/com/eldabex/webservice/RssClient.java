package com.eldabex.webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the data web service for the news of a category: GET {base}/rss?catid={catid}, answered by
 * one title a line, newest first.
 */
public class RssClient {

	/**
	 * The news of the category (empty when it has none), or null when the fetch failed.
	 */
	public List<Rss> getResult(String catid) {
		List<String> lines = WebServiceRequest.get("rss", "catid", catid);
		if (lines == null)
			return null;
		List<Rss> rsses = new ArrayList<Rss>();
		for (String line : lines) {
			rsses.add(new Rss(line));
		}
		return rsses;
	}
}

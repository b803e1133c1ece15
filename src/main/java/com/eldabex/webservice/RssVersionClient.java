package com.eldabex.webservice;

import java.util.List;

/**
 * Asks the data web service when the news of a category last changed: GET
 * {base}/rssversion?catid={catid}, answered by one line "yyyy-MM-dd HH:mm:ss".
 */
public class RssVersionClient {

	/**
	 * The version stamp as the service wrote it, or null when the fetch failed.
	 */
	public String getResult(String catid) {
		List<String> lines = WebServiceRequest.get("rssversion", "catid", catid);
		return lines == null || lines.isEmpty() ? null : lines.get(0);
	}
}

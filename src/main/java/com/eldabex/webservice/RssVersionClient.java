package com.eldabex.webservice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Asks the data web service when the news of a category last changed: GET
 * {base}/rssversion?catid={catid}, answered by one line "yyyy-MM-dd HH:mm:ss".
 */
public class RssVersionClient {

	/**
	 * The version stamp, or null when the fetch failed or the answer is not such a stamp.
	 */
	public String getResult(String catid) {
		List<String> lines = WebServiceRequest.get("rssversion", "catid", catid);
		if (lines == null || lines.isEmpty())
			return null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setLenient(false);
		try {
			format.parse(lines.get(0));
		} catch (ParseException e) {
			return null;
		}
		return lines.get(0);
	}
}

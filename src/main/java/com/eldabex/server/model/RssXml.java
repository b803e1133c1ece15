package com.eldabex.server.model;

/**
 * One RSS entry of an RSS tag: a marquee whose text is filled from the feed at its url.
 * Equality is MarqueeXML's, by id, so the url or text may differ from the stored entry.
 */
public class RssXml extends MarqueeXML {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

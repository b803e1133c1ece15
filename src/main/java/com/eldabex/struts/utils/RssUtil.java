package com.eldabex.struts.utils;

import com.eldabex.server.handle.SystemSourceHandle;
import com.eldabex.server.model.RssXml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Reads RSS 2.0 feeds over HTTP.
 */
public class RssUtil {

	/**
	 * Fetches the feed at the entry's url and fills the entry's text with the feed's item titles,
	 * each put after SystemSourceHandle.SYMBOL ("  *A  *B"). The text is plain (not in stored
	 * form); the sum is left to the caller (editRssXmlText rebuilds it). The entry itself is
	 * filled and returned; on any failure an IOException is thrown and the entry is left as it was.
	 */
	public static RssXml getContextByURL(RssXml rss) throws IOException {
		if (rss == null || StringUtils.isBlank(rss.getUrl()))
			throw new IllegalArgumentException("rss url cannot null");
		List<String> titles = readTitles(rss.getUrl().trim());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < titles.size(); i++) {
			text.append(SystemSourceHandle.SYMBOL).append(titles.get(i));
		}
		rss.setText(text.toString());
		return rss;
	}

	/**
	 * Titles of the channel's items in feed order; blank titles are left out.
	 */
	private static List<String> readTitles(String url) throws IOException {
		Element channel;
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		try (InputStream in = conn.getInputStream()) {
			channel = reader.read(in).getRootElement().element("channel");
		} catch (DocumentException e) {
			throw new IOException("rss " + url + " is not readable xml", e);
		}
		if (channel == null)
			throw new IOException("no rss channel");
		List<String> titles = new ArrayList<String>();
		for (Object item : channel.elements("item")) {
			String title = ((Element) item).elementTextTrim("title");
			if (StringUtils.isNotBlank(title))
				titles.add(title);
		}
		return titles;
	}
}

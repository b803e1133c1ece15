package com.eldabex.struts.utils;

import com.eldabex.server.model.RssXml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads RSS 2.0 feeds over HTTP.
 */
public class RssUtil {

	/** Put before each title, as for the built-in news tags (SystemSourceHandle.SYMBOL). */
	public static final String SYMBOL = "  *";
	/** At most this many titles are kept, as for the built-in news tags. */
	public static final int MAX_TITLES = 50;

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	/**
	 * Fetches the feed at the entry's url and fills the entry's text with the feed's item titles,
	 * each put after SYMBOL ("  *A  *B"), and its sum with that text's checksum. The text is plain
	 * (not in stored form). The entry itself is filled and returned; on any failure an IOException
	 * is thrown and the entry is left as it was.
	 */
	public static RssXml getContextByURL(RssXml rss) throws IOException {
		if (rss == null || StringUtils.isBlank(rss.getUrl()))
			throw new IllegalArgumentException("rss url cannot null");
		List<String> titles = readTitles(rss.getUrl().trim());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < titles.size() && i < MAX_TITLES; i++) {
			text.append(SYMBOL).append(titles.get(i));
		}
		rss.setText(text.toString());
		rss.setSum(CrcUtil.buildText(rss.getText()));
		return rss;
	}

	/**
	 * Titles of the feed's items in feed order, whitespace collapsed; blank titles are left out.
	 */
	private static List<String> readTitles(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		if (!(connection instanceof HttpURLConnection))
			throw new IOException("not an http url: " + url);
		HttpURLConnection http = (HttpURLConnection) connection;
		http.setConnectTimeout(CONNECT_TIMEOUT);
		http.setReadTimeout(READ_TIMEOUT);
		http.setRequestProperty("Accept", "application/rss+xml, application/xml, text/xml, */*;q=0.1");
		try {
			int code = http.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("rss " + url + " answered " + code);
			InputStream in = http.getInputStream();
			try {
				return titles(read(in, url));
			} finally {
				in.close();
			}
		} finally {
			http.disconnect();
		}
	}

	private static Document read(InputStream in, String url) throws IOException {
		SAXReader reader = new SAXReader();
		// no external entities or DTDs are fetched
		reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the resolver above still keeps them out
		}
		try {
			return reader.read(in);
		} catch (DocumentException e) {
			throw new IOException("rss " + url + " is not readable xml", e);
		}
	}

	/**
	 * Items are read from the channel (RSS 2.0), or from the root as in RSS 1.0.
	 */
	private static List<String> titles(Document document) throws IOException {
		Element root = document.getRootElement();
		Element channel = child(root, "channel");
		if (channel == null)
			throw new IOException("no rss channel");
		List<String> titles = new ArrayList<String>();
		addTitles(channel, titles);
		addTitles(root, titles);
		return titles;
	}

	private static void addTitles(Element parent, List<String> titles) {
		for (Object o : parent.elements()) {
			Element item = (Element) o;
			if (!"item".equals(item.getName()))
				continue;
			Element title = child(item, "title");
			if (title != null && StringUtils.isNotBlank(title.getTextTrim()))
				titles.add(title.getTextTrim());
		}
	}

	/**
	 * First child with this local name, whatever its namespace.
	 */
	private static Element child(Element parent, String name) {
		for (Object o : parent.elements()) {
			Element e = (Element) o;
			if (name.equals(e.getName()))
				return e;
		}
		return null;
	}
}

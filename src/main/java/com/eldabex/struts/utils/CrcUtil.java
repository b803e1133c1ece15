package com.eldabex.struts.utils;

import com.eldabex.server.model.MarqueeXML;
import com.eldabex.server.model.RssXml;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Builds marquee and RSS entries as they are kept in a tag file: the text and its CRC32 checksum
 * ("sum", over the UTF-8 bytes of the plain text).
 * In the file, '%' and the characters an XML file does not carry unchanged (control characters,
 * U+FFFE, U+FFFF) are written as %XX escapes of their UTF-8 bytes; every other character is kept
 * as it is. rebuildCrc32 turns a stored text back into the plain text.
 */
public class CrcUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * A marquee entry holding text (null is taken as empty), with id 0 until the caller sets one
	 * (the built-in tags keep 0, so their files read back).
	 */
	public static MarqueeXML build(String text) {
		MarqueeXML marquee = new MarqueeXML();
		marquee.setId(0);
		fill(marquee, text);
		return marquee;
	}

	/**
	 * An RSS entry for the feed at url, with no text yet; its sum is the url's checksum.
	 */
	public static RssXml buildRss(String url) {
		RssXml rss = new RssXml();
		rss.setUrl(url.trim());
		rss.setSum(buildText(rss.getUrl()));
		return rss;
	}

	/**
	 * An RSS entry with the given id holding text (null is taken as empty); the url is not set.
	 */
	public static RssXml buildRssText(String text, Integer id) {
		RssXml rss = new RssXml();
		rss.setId(id);
		fill(rss, text);
		return rss;
	}

	/**
	 * CRC32 of the UTF-8 bytes of text (null is taken as empty).
	 */
	public static Long buildText(String text) {
		CRC32 crc = new CRC32();
		crc.update((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
		return crc.getValue();
	}

	/**
	 * The plain text of a stored text: %XX escapes are turned back into their characters. A '%'
	 * not followed by two hex digits is kept as it is, so plain text passes unchanged; null stays
	 * null.
	 */
	public static String rebuildCrc32(String text) {
		if (text == null || text.indexOf('%') < 0)
			return text;
		StringBuilder builder = new StringBuilder(text.length());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;
		while (i < text.length()) {
			if (isEscape(text, i)) {
				bytes.write(hex(text.charAt(i + 1)) << 4 | hex(text.charAt(i + 2)));
				i += 3;
				continue;
			}
			if (bytes.size() > 0) {
				builder.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				bytes.reset();
			}
			builder.append(text.charAt(i));
			i++;
		}
		if (bytes.size() > 0)
			builder.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		return builder.toString();
	}

	private static void fill(MarqueeXML marquee, String text) {
		String plain = text == null ? "" : text;
		marquee.setText(encode(plain));
		marquee.setSum(buildText(plain));
	}

	private static String encode(String text) {
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' || c < 0x20 || c == 0x7F || c == 0xFFFE || c == 0xFFFF) {
				for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
					builder.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
				}
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	private static boolean isEscape(String text, int i) {
		return text.charAt(i) == '%' && i + 2 < text.length() && hex(text.charAt(i + 1)) >= 0 && hex(text.charAt(i + 2)) >= 0;
	}

	/**
	 * Value of an ASCII hex digit, or -1.
	 */
	private static int hex(char c) {
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'A' && c <= 'F')
			return c - 'A' + 10;
		if (c >= 'a' && c <= 'f')
			return c - 'a' + 10;
		return -1;
	}
}

package com.eldabex.server.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Small helpers over org.w3c.dom: parse, save, XPath lookups and typed attribute reads.
 */
public final class DomUtils {

	private static final Logger log = Logger.getLogger(DomUtils.class);

	private DomUtils() {
	}

	private static DocumentBuilder newBuilder() {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// errors reach the caller as exceptions, not as lines on stderr
			builder.setErrorHandler(null);
			return builder;
		} catch (ParserConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Reads an XML file; null if it is missing or cannot be parsed. */
	public static Document load(String path) {
		if (path == null)
			return null;
		File file = new File(path);
		if (!file.isFile())
			return null;
		try {
			return newBuilder().parse(file);
		} catch (Exception ex) {
			log.error("[XML] cannot read " + path + ": " + ex.getMessage());
			return null;
		}
	}

	public static Document parseXmlString(String xml) {
		if (xml == null)
			throw new IllegalArgumentException("xml cannot null!");
		try {
			return newBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception ex) {
			throw new IllegalArgumentException("invalid xml: " + ex.getMessage(), ex);
		}
	}

	/** The same as parseXmlString(xml): the text is characters already, so no encoding applies. */
	public static Document parseXmlString(String xml, String encoding) {
		return parseXmlString(xml);
	}

	/** Writes the document to path in the encoding, creating the folder; false if that fails. */
	public static boolean save(String path, Document doc, String encoding) {
		if (path == null || doc == null)
			return false;
		File file = new File(path).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding == null ? "UTF-8" : encoding);
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return true;
		} catch (Exception ex) {
			log.error("[XML] cannot write " + path, ex);
			return false;
		}
	}

	public static NodeList selectNodes(Element elem, String xpath) {
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, elem, XPathConstants.NODESET);
		} catch (XPathExpressionException ex) {
			throw new IllegalArgumentException("invalid xpath: " + xpath, ex);
		}
	}

	/** The first node the path selects, or null. */
	public static Node selectSingleNode(Document doc, String xpath) {
		try {
			return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODE);
		} catch (XPathExpressionException ex) {
			throw new IllegalArgumentException("invalid xpath: " + xpath, ex);
		}
	}

	/** The attribute's value, or null when the element has no such attribute. */
	public static String getAttributeString(Element elem, String name) {
		return getAttributeString(elem, name, null);
	}

	/** The attribute's value as written, or def when the element has no such attribute. */
	public static String getAttributeString(Element elem, String name, String def) {
		return elem.hasAttribute(name) ? elem.getAttribute(name) : def;
	}

	/** The attribute as an int; def when missing or not a number. */
	public static int getAttributeInt(Element elem, String name, int def) {
		String value = getAttributeString(elem, name, null);
		try {
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/** The attribute as a long; def when missing or not a number. */
	public static long getAttributeLong(Element elem, String name, long def) {
		String value = getAttributeString(elem, name, null);
		try {
			return value == null ? def : Long.parseLong(value.trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/** true in any case gives true, any other value false; def when missing. */
	public static boolean getAttributeBoolean(Element elem, String name, boolean def) {
		String value = getAttributeString(elem, name, null);
		return value == null ? def : "true".equalsIgnoreCase(value.trim());
	}
}

/*
 * Parses a text tag XML file into a TextTag. It reads the root's id and version attributes, then
 * builds one MarqueeXML per child element from its sum, id and text, and optionally calls
 * rebuildSourceXML. Parse failures become IllegalStateException. A file that does not exist, or a
 * failing rebuild, only prints the stack trace and returns the tag as filled so far.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.MarqueeXML;
import com.eldabex.server.model.TextTag;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class TextTagReader implements ITagReader<TextTag> {

	public TextTagReader(String filePath, boolean autoDecoding) {
		this(new File(filePath), autoDecoding);
	}

	public TextTagReader(File file, boolean autoDecoding) {
		this.file = file;
		this.autoDecoding = autoDecoding;
	}

	File file = null;
	/**
	 * When true, reader() calls rebuildSourceXML on the tag after its marquees are set.
	 */
	boolean autoDecoding = false;

	/**
	 * SimpleDateFormat is not thread-safe, so every use of this shared instance is wrapped in
	 * synchronized(format).
	 */
	private final static DateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	public TextTag reader() {
		TextTag sourceXml = new TextTag();
		try {
			SAXReader reader = new SAXReader();
			// do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = reader.read(file);
			Element element = document.getRootElement();

			sourceXml.setId(Integer.valueOf(element.attribute(
					new org.dom4j.QName("id")).getValue()));

			synchronized (format) {
				sourceXml.setVersion(format.parse(element.attribute(
						new org.dom4j.QName("version")).getValue()));
			}

			List<MarqueeXML> marquees = new ArrayList<MarqueeXML>();

			List<Element> list = element.elements();

			// Every child element is taken as a marquee whatever its tag name. Each needs sum and
			// id attributes: sum="42" id="7" gives sum 42L and id 7, and a missing attribute
			// throws NullPointerException.
			for (Element e : list) {
				MarqueeXML xml = new MarqueeXML();
				xml.setSum(Long.valueOf(e.attribute(new org.dom4j.QName("sum"))
						.getValue()));
				xml.setId(Integer
						.valueOf(e.attribute(new org.dom4j.QName("id"))
								.getValue()));
				xml.setText(e.getText());
				marquees.add(xml);
			}

			sourceXml.setMarquees(marquees);

			if (autoDecoding) {
				sourceXml.rebuildSourceXML();
			}

		} catch (SAXException e) {
			throw new IllegalStateException(e);
		} catch (DocumentException e) {
			if (file.exists()) {
				throw new IllegalStateException(e);
			}
			// When the file is missing, the caller gets back a TextTag with no id, version or
			// marquees instead of an exception.
			e.printStackTrace();
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sourceXml;
	}
}

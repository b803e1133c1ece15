/*
 * Parses one source's XML file with dom4j into an RssCustom. The root supplies the id and a
 * version parsed with a fixed date pattern. Each child element becomes an RssXml built from its
 * sum, id and url attributes plus its text. With autoDecoding set, rebuildSourceXML runs on the
 * result before it is returned.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.RssCustom;
import com.eldabex.server.model.RssXml;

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
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class RssTagReader implements ITagReader<RssCustom> {

	File file = null;
	boolean autoDecoding = false;

	public RssTagReader(String filePath, boolean autoDecoding) {
		this(new File(filePath), autoDecoding);
	}

	public RssTagReader(File file, boolean autoDecoding) {
		this.file = file;
		this.autoDecoding = autoDecoding;
	}

	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is used only inside a block
	 * synchronized on it.
	 */
	private static final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public RssCustom reader() {
		RssCustom sourceXml = new RssCustom();
		try {

			SAXReader reader = new SAXReader();
			// 禁止DOCTYPE，防止外部实体注入
			try {
				reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (SAXException e) {
				// A parser without this feature only prints the error, and reading continues.
				e.printStackTrace();
			}
			Document document = reader.read(file);
			Element element = document.getRootElement();
			// 读取source属性
			sourceXml.setId(Integer.valueOf(element.attribute(new QName("id")).getValue()));
			synchronized (format) {
				sourceXml.setVersion(format.parse(element.attribute(new QName("version")).getValue()));
			}
			List<RssXml> marquees = new ArrayList<RssXml>();
			List<Element> list = element.elements();
			// Every child is taken, whatever its element name, in document order; move and the
			// writer keep that order.
			for (Element e : list) {
				RssXml xml = new RssXml();
				xml.setSum(Long.valueOf(e.attribute(new QName("sum")).getValue()));
				xml.setId(Integer.valueOf(e.attribute(new QName("id")).getValue()));
				if (e.getText() != null)
					xml.setText(e.getText());
				
				xml.setUrl(e.attribute(new QName("url")).getValue());
				marquees.add(xml);
			}

			sourceXml.setRsses(marquees);

			if (autoDecoding) {
				sourceXml.rebuildSourceXML();
			}
		} catch (DocumentException e) {
			// A DocumentException for an existing file is rethrown; for a missing file the empty
			// RssCustom is returned.
			if (file.exists()) {
				throw new IllegalStateException(e);
			}
			e.printStackTrace();
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A missing file or an encoding error is printed and the object filled so far is returned,
		// never null.
		return sourceXml;
	}

}

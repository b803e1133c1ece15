/*
 * Writes an RssCustom's entries under the root element it is given, one marquee element per entry
 * in list order. Each carries id, sum and url attributes and the text as its body, which are the
 * values RssTagReader reads back.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.RssCustom;
import com.eldabex.server.model.RssXml;

import java.io.File;

import org.dom4j.Element;
import org.dom4j.QName;

public class RssTagWriter extends SourceTagWriter implements ITagWriter {

	public RssTagWriter(File file, RssCustom rssCustom) {
		super(file, rssCustom);
		rssTag=rssCustom;
	}

	RssCustom rssTag;

	@Override
	protected void writeContext(Element rootElement) {

		// A null or empty list adds no child elements.
		if (rssTag.getRsses() == null || rssTag.getRsses().size() <= 0) {
			return;
		}
		for (RssXml marquee : rssTag.getRsses()) {
			Element marqueeElement = rootElement.addElement("marquee");

			marqueeElement.addAttribute(new QName("id"), String.valueOf(marquee.getId()));

			marqueeElement.addAttribute(new QName("sum"), String.valueOf(marquee.getSum()));
			marqueeElement.addAttribute(new QName("url"), marquee.getUrl());
			if (marquee.getText() != null)
				marqueeElement.addText(marquee.getText());
		}
	}

}

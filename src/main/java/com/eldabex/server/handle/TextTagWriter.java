/*
 * Writes a text tag's marquees as marquee child elements of the root element handed in, using the
 * same id and sum attributes and element text that TextTagReader reads back.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.ITextTag;
import com.eldabex.server.model.MarqueeXML;

import java.io.File;

import org.dom4j.Element;

public class TextTagWriter extends SourceTagWriter implements ITagWriter {

	ITextTag textTag;

	public TextTagWriter(File file, ITextTag textTag) {
		super(file, textTag);
		this.textTag = textTag;
	}

	@Override
	protected void writeContext(Element rootElement) {
		// A null or empty marquee list leaves the root with no children.
		if (textTag.getMarquees() == null || textTag.getMarquees().size() <= 0) {
			return;
		}

		for (MarqueeXML marquee : textTag.getMarquees()) {
			Element marqueeElement = rootElement.addElement("marquee");
			marqueeElement.addAttribute(new org.dom4j.QName("id"), String
					.valueOf(marquee.getId()));
			marqueeElement.addAttribute(new org.dom4j.QName("sum"), String
					.valueOf(marquee.getSum()));
			marqueeElement.addText(marquee.getText());
		}
	}
}

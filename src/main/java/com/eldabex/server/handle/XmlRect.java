/*
 * Pairs one Rect with its content list; the wildcard type accepts a list of any RectContent
 * subtype, which callers can read but not add to.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.Rect;
import com.eldabex.server.model.RectContent;

import java.util.List;

class XmlRect {
	protected Rect rect;
	protected List<? extends RectContent> contents;

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect value) {
		rect = value;
	}

	public List<? extends RectContent> getContents() {
		return contents;
	}

	public void setContents(List<? extends RectContent> value) {
		contents = value;
	}
}

/*
 * Models a scrolling text rect, rect type 13. Its detail string is the inherited font detail
 * followed by an sl_scroll element with texttype and speed attributes. Reading runs the parent's
 * parser on the full string first and then picks out sl_scroll, so the parent and this class share
 * one detail string.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SLScrollTRect extends FontRectImp implements TextRect, MainRect {
    protected int scrollSpeed;
    protected String textType;

    public SLScrollTRect() {
        transparent = false;
    }

    public int getScrollSpeed() {
        return scrollSpeed;
    }

    public void setScrollSpeed(int value) {
        this.scrollSpeed = value;
    }
    @Override
    public String getTextType()
    {
        return this.textType;
    }

    @Override
    public void setTextType( String textType) {
        this.textType = textType;
    }

    @Override
    public int getRecType() {
        return 13;
    }

    @Override
    public void setRecType(int newRecType) {
        // Only 13 passes, and nothing is stored.
        if( newRecType != 13 ) {
            throw new IllegalArgumentException("rect type missmatch!");
        }
    }

    @Override
    public String _getDetail() {
        return  super._getDetail() +
                "<sl_scroll" +
                " texttype=\"" + this.textType + "\" " +
                " speed=\"" + this.scrollSpeed + "\"" +
                "/>";

    }

    @Override
    public void _setDetail(String newDetail) {
        super._setDetail(newDetail);
        // Wrapping under root turns the parent's elements and sl_scroll into one well-formed
        // document.
        String xml = "<root>" + newDetail + "</root>";
        try {
            Document doc = DomUtils.parseXmlString(xml, "UTF-8");
            Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/sl_scroll");
            scrollSpeed = DomUtils.getAttributeInt(elem, "speed", 5);
            textType = DomUtils.getAttributeString(elem, "texttype", "tag");
        }catch(Exception e) {
            // A missing speed attribute gives 5, but any exception sets scrollSpeed to 0 and
            // textType back to tag.
            scrollSpeed = 0;
            textType = "tag";
        }
    }
}

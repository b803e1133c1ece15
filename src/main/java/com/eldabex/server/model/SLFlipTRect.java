/*
 * Models a flipping text rect, rect type 12. Its detail is the inherited font detail followed by
 * an sl_flip element with texttype and show_time attributes. _setDetail lets the parent parse its
 * part of the same string first, then reads the sl_flip element from it.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SLFlipTRect extends FontRectImp implements  TextRect, MainRect {

    protected int showTime;
    protected String textType;


    public SLFlipTRect() {
        transparent = false;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int value) {
        this.showTime = value;
    }

    @Override
    public void setTextType(String newTextType) {
        this.textType = newTextType;
    }

    @Override
    public String getTextType()
    {
        return this.textType;
    }


    @Override
    public int getRecType() {
        return  12;
    }

    @Override
    public void setRecType(int newRecType) {
        // This only checks that the value is 12; nothing is stored.
        if( newRecType != 12 ) {
            throw  new IllegalArgumentException("rect type missmatch!");
        }
    }

    @Override
    public String _getDetail() {
        return super._getDetail()
                + "<sl_flip texttype=\"" + this.textType + "\""
                + " show_time=\"" + showTime + "\""
                + "/>";
    }

    @Override
    public void _setDetail(String newDetail) {
        super._setDetail(newDetail);
        // The root wrapper is needed because the detail holds sibling elements from both the
        // parent and this class.
        String xml = "<root>" + newDetail +"</root>";
        try {
            Document doc = DomUtils.parseXmlString(xml, "UTF-8");
            Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/sl_flip");

            showTime = DomUtils.getAttributeInt(elem, "show_time", 5);
            textType = DomUtils.getAttributeString(elem, "texttype", "tag");
        }catch (Exception e) {
            // A missing show_time attribute gives 5, but any exception sets showTime to 0 and
            // textType back to tag.
            showTime = 0;
            textType = "tag";
        }
    }

}

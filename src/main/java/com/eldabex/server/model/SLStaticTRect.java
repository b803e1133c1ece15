/*
 * Models a static text rect, rect type 11, which starts transparent and, unlike the flip and
 * scroll rects, does not implement MainRect. Its detail is the inherited font detail plus an
 * sl_static element that holds only texttype.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SLStaticTRect extends FontRectImp implements TextRect {

    protected String textType;

    public SLStaticTRect() {
        transparent = true;
    }

    @Override
    public int getRecType() {
        return 11;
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
    public void setRecType(int newRecType) {
        // Only 11 passes, and nothing is stored.
        if( newRecType != 11 ) {
            throw new IllegalArgumentException("rect type missmatch!");
        }
    }

    @Override
    public String _getDetail() {
        return super._getDetail()
                + "<sl_static "
                + " texttype=\"" + this.textType + "\""
                + " />";
    }

    @Override
    public void _setDetail(String newDetail) {
        // The parent parses its part first. Then sl_static is read from the same string, and
        // textType becomes tag on any failure.
        super._setDetail(newDetail);
        String xml = "<root>" + newDetail + "</root>";
        try {
            Document doc = DomUtils.parseXmlString(xml, "UTF-8");
            Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/sl_static");
            textType = DomUtils.getAttributeString(elem, "texttype", "tag");
        }catch( Exception e ) {
            textType = "tag";
        }
    }
}

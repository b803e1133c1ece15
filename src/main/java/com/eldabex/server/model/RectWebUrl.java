/*
 * Models a web page content item, content type 7, as a url with a play time and a refresh time.
 * They are stored as an XML detail string: the two times are attributes of a url element, and the
 * url is its text. _setDetail parses that string back, so both methods must keep the same element
 * and attribute names.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RectWebUrl extends RectContentImpl {

    protected String url = "";
    /**
     * The defaults 30 and 15 are also passed as the missing-attribute defaults in _setDetail, and
     * they are restored when parsing fails.
     */
    protected int playTime = 30;
    protected int refreshTime = 15;

    public String getUrl() {
        return url;
    }

    public void setUrl(String newUrl) {
        url = newUrl;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    @Override
    public int getContentType() {
        return 7;
    }

    @Override
    public void setContentType(int newContentType) {
        // Only 7 is accepted, and nothing is stored.
        if( newContentType != 7 ) {
            throw new IllegalArgumentException("content type missmatch!");
        }
    }

    @Override
    public String _getDetail() {
        String xml = "<url"
                + " playTime=\"" + playTime + "\" "
                + "refreshTime" + "=\"" + refreshTime + "\" ";

        xml += ">";
        // The url is trimmed and XML-escaped as element text, and null writes an empty body. For
        // example "a?x=1&y=2" is stored as "a?x=1&amp;y=2", and getTextContent reads it back
        // unescaped.
        xml += (url == null ? "" : StringEscapeUtils.escapeXml(url.trim()));
        xml += "</url>";

        return xml;
    }

    @Override
    public void _setDetail(String newDetail) {
        String xml = "<root>" + newDetail + "</root>";

        try {
            Document doc = DomUtils.parseXmlString(xml, "UTF-8");
            Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/url");
            playTime = DomUtils.getAttributeInt(elem, "playTime", 30);
            refreshTime = DomUtils.getAttributeInt(elem, "refreshTime", 15);
            // getTextContent returns the unescaped text, so the url comes back as it was before
            // escaping, and already trimmed when the detail came from _getDetail.
            url = elem.getTextContent();
        }catch( Exception e ) {
            url = "";
            playTime = 30;
            refreshTime = 15;
        }
    }
}

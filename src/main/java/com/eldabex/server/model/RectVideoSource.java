/*
 * Holds a video source's id and its playTime, scaleStyle and rotation, and converts them to and
 * from an XML detail string with one video element. detailMatch checks the shape of a detail
 * string without changing any object, so callers can test a string before handing it to
 * _setDetail.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RectVideoSource extends RectSource {

    protected int playTime = 0;
    protected int scaleStyle = 0;
    protected int rotation = 0;

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getVideoId() {
        return this.getContentId();
    }

    public void setVideoId(int newVideoId) {
        setContentId(newVideoId);
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int newPlayTime) {
        playTime = newPlayTime;
    }

    public int getScaleStyle() {
        return scaleStyle;
    }

    public void setScaleStyle(int newScaleStyle) {
        scaleStyle = newScaleStyle;
    }

    @Override
    public String _getDetail() {
        // This is the same layout as RectVideo's detail but without av. For example, playTime 0,
        // scaleStyle 1 and rotation 0 give a video element with playTime="0" scaleStyle="1"
        // rotation="0".
        String xml = "<video ";
        xml += "playTime=\"" +playTime + "\"";
        xml += " scaleStyle=\"" +scaleStyle + "\"";
        xml += " rotation=\"" +rotation + "\"";
        xml += " />";

        return xml;
    }

    @Override
    public void _setDetail(String newDetail) {
        String xml = "<root>" + newDetail + "</root>";
        try {
            Document doc = DomUtils.parseXmlString(xml, "UTF-8");
            Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/video");
            playTime = DomUtils.getAttributeInt(elem, "playTime", 0);
            rotation = DomUtils.getAttributeInt(elem, "rotation", 0);
            scaleStyle = DomUtils.getAttributeInt(elem, "scaleStyle", 1);
        }catch( Exception e) {

            // Any parse or read failure resets the three fields, with scaleStyle set to
            // ScaleStyle.SCALE.
            this.playTime = 0;
            this.rotation = 0;
            this.scaleStyle = ScaleStyle.SCALE;
        }
    }
    /**
     * Returns true only when the text parses and its video element carries all three attributes.
     * Null, blank or malformed text, and any exception, give false. Extra attributes are allowed,
     * so a RectVideo detail that also has av still matches.
     */
    public static boolean detailMatch(String detail) {
        if( detail == null ) return false;

        // Trimming first makes input that is only whitespace count as empty.
        detail = detail.trim();
        if( detail.length() == 0 ) return false;

        String xml = "<root>" + detail + "</root>";
        try {
            Document doc = DomUtils.parseXmlString(xml, "UTF-8");
            Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/video");

            if( elem.hasAttribute("playTime") &&
                    elem.hasAttribute("rotation") &&
                    elem.hasAttribute("scaleStyle") ) return true;
        }catch( Exception e ) {}

        return false;
    }
}

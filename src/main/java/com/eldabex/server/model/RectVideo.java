/*
 * Models a video content item, content type 2, as a content id plus playback settings, and
 * converts those settings to and from an XML detail string. _getDetail writes playTime,
 * scaleStyle, rotation and av as attributes of one video element, and _setDetail reads the same
 * four names back, so the two methods must keep the same attribute names. The video id is stored
 * through the inherited content id.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RectVideo extends RectContentImpl {

    public int getVideoId() {
        return getContentId();
    }

    protected int playTime = 0;         // 视频播放 时间
    protected int scaleStyle = 0;       // 缩放模式
    protected int rotation = 0;         // 旋转角度
    protected int av = 0;
    public int getAv() {
        return av;
    }

    public void setAv(int av) {
        this.av = av;
    }

    public int getScaleStyle() {
        return scaleStyle;
    }

    public void setScaleStyle(int scaleStyle) {
        this.scaleStyle = scaleStyle;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int newPlayTime) {
        playTime = newPlayTime;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setVideoId(int newVideoId) {
        setContentId(newVideoId);
    }

    /**
     * The type is fixed at 2, and setContentType accepts only 2 and stores nothing.
     */
    @Override
    public int getContentType() {
        return 2;
    }

    @Override
    public void setContentType(int newContentType) {
        if( newContentType != 2 ) {
            throw new IllegalArgumentException("content type missmatch!");
        }
    }

    @Override
    public String _getDetail() {
        // With playTime 10, scaleStyle 1, rotation 90 and av 0, this builds a self-closing video
        // element: playTime="10" scaleStyle="1" rotation="90" av="0".
        String xml = "<video ";
        xml += "playTime=\"" +playTime + "\"";
        xml += " scaleStyle=\"" +scaleStyle + "\"";
        xml += " rotation=\"" +rotation + "\"";
        xml += " av=\"" +av + "\"";
        xml += " />";

        return xml;
    }

    @Override
    public void _setDetail(String newDetail) {
        // Wrapping the fragment in a root element lets it parse as one document and gives the
        // fixed /root/video path.
        String xml = "<root>" + newDetail + "</root>";

        try {
            Document doc = DomUtils.parseXmlString(xml, "UTF-8");
            Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/video");
            playTime = DomUtils.getAttributeInt(elem, "playTime", 0);
            av = DomUtils.getAttributeInt(elem, "av", 0);
            rotation = DomUtils.getAttributeInt(elem, "rotation", 0);
            scaleStyle = DomUtils.getAttributeInt(elem, "scaleStyle", 1);

        }catch( Exception e ) {
            // Any exception while parsing or reading resets all four fields. scaleStyle is set to
            // ScaleStyle.SCALE (1), the same value that is passed as the default for a missing
            // scaleStyle attribute.
            av = 0;
            rotation = 0;
            playTime = 0;
            scaleStyle = ScaleStyle.SCALE;
        }
    }
}

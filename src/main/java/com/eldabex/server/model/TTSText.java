/*
 * Holds one text-to-speech entry: the spoken text, the ids that link it to a task and program, its
 * audio file, and three playback settings. Those three settings (voiceName, speed, playCount) are
 * the only fields that _getDetail writes into a single XML tts element and _setDetail reads back
 * from one. The setters for text and voiceName trim their input and turn null into "", while the
 * other setters store values as given.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TTSText {
    protected int taskId = 0;
    protected int programId = 0;
    protected int textId = 0;
    protected int sequenceNum = 0;
    protected String text = "";
    protected long fileId = 0;
    protected String fileName = "";
    protected String voiceName = "";
    /**
     * This default of 50 is the same value _setDetail falls back to when it has no usable speed
     * attribute.
     */
    protected int speed = 50;
    /**
     * _setDetail falls back to this same Integer.MAX_VALUE default when it has no usable playCount
     * attribute.
     */
    protected int playCount = Integer.MAX_VALUE;

    public void setProgramId(int newProgramId) {
        programId = newProgramId;
    }

    public int getProgramId() {
        return programId;
    }
    public void setTaskId(int newTaskId) {
        taskId = newTaskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getTextId() {
        return textId;
    }

    public void setTextId(int newTextId) {
        textId = newTextId;
    }

    public int getSequenceNum() {
        return sequenceNum;
    }

    public void setSequenceNum(int newSequenceNum) {
        sequenceNum = newSequenceNum;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long newFileId) {
        fileId = newFileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String newFileName) {
        fileName = newFileName;
    }

    public String getText() {
        return text;
    }

    public void setText(String newText) {
        // A null argument becomes "", so a value stored through this setter is never null and has
        // no surrounding whitespace.
        text = (newText != null) ? newText.trim() : "";
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String newVoiceName) {
        voiceName = (newVoiceName != null) ? newVoiceName.trim() : "";
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int newSpeed) {
        speed = newSpeed;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int newPlayCount) {
        playCount = newPlayCount;
    }

    public String _getDetail() {
        String xml = "<tts ";
        // "&" must be replaced first: for the value a"b the result is a&quot;b, but if "&" were
        // replaced last the inserted "&quot;" would turn into "&amp;quot;".
        xml += "voiceName=\"" + voiceName.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
        xml += " speed=\"" + speed + "\"";
        xml += " playCount=\"" + playCount + "\"";
        xml += " />";
        return xml;
    }

    public void _setDetail(String newDetail) {
        // The detail string is wrapped in a root element so that the fragment parses as a document
        // and its tts element can be selected at /root/tts.
        String xml = "<root>" + newDetail + "</root>";
        try {
            Document doc = DomUtils.parseXmlString(xml, "UTF-8");
            Element elem = (Element)DomUtils.selectSingleNode(doc, "/root/tts");
            voiceName = DomUtils.getAttributeString(elem, "voiceName", "");
            speed = DomUtils.getAttributeInt(elem, "speed", 50);
            playCount = DomUtils.getAttributeInt(elem, "playCount", Integer.MAX_VALUE);
        }
        catch (Exception e) {
            voiceName = "";
            speed = 50;
            playCount = Integer.MAX_VALUE;
        }
    }
}

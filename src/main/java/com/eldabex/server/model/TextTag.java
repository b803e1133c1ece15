/*
 * Carries a text tag built from a Source: its id, its task version and an optional list of
 * MarqueeXML entries. It always reports type TEXT and origin CUSTOM. rebuildSourceXML rewrites
 * each entry's text in place through CrcUtil.rebuildCrc32 and returns this same instance.
 */
package com.eldabex.server.model;

import com.eldabex.struts.utils.CrcUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

public class TextTag implements ITextTag {

    List<MarqueeXML> marquees;
    int id;
    Date version;

    public TextTag() {
    }

    public TextTag(Source s) {
        // Passes a null list, so rebuildSourceXML later returns without doing anything.
        this(s, null);
    }

    public TextTag(Source s, List<MarqueeXML> xmls) {
        // s must not be null; its id and task version are read once here, and the version Date is
        // kept by reference.
        this.setId(s.getSourceId());
        this.setVersion(s.getTaskVersion());
        this.setMarquees(xmls);
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public Date getVersion() {
        return version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    @Override
    public List<MarqueeXML> getMarquees() {
        return this.marquees;
    }

    public void setMarquees(List<MarqueeXML> marquees) {
        this.marquees = marquees;
    }

    /**
     * 用CrcUtil.rebuildCrc32重建每条字幕的文本
     */
    public TextTag rebuildSourceXML() throws UnsupportedEncodingException {
        if (this.getMarquees() == null) {
            return this;
        }
        // Changes the caller's list and its MarqueeXML objects directly. The set call writes back
        // the same object, an empty list changes nothing, and an encoding failure can stop the
        // loop partway through.
        for (int i = 0; i < this.getMarquees().size(); i++) {
            MarqueeXML m = this.getMarquees().get(i);
            m.setText(CrcUtil.rebuildCrc32(m.getText()));
            this.getMarquees().set(i, m);
        }
        return this;
    }

    @Override
    public ITag.TagType getType() {
        return ITag.TagType.TEXT;
    }

    @Override
    public ITag.TagOrigin getOrigin() {
        return ITag.TagOrigin.CUSTOM;
    }
}

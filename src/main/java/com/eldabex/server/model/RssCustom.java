/*
 * Groups a list of RssXml items under a Source's id and task version, and exposes them through
 * ITag as a tag of type RSS with origin CUSTOM. The list is held by reference, so rebuildSourceXML
 * rewrites the text of items the caller also holds.
 */
package com.eldabex.server.model;

import com.eldabex.struts.utils.CrcUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

public class RssCustom implements ITag {

    List<RssXml> rsses;
    int id;

    Date version;

    String url;

    public RssCustom() {

    }

    public RssCustom( Source source ) {
        this(source, null);
    }


    /**
     * Reads the source id and task version once, so later changes to the Source are not reflected.
     * A null source throws NullPointerException. The one-argument constructor leaves the list
     * null, and no constructor sets url.
     */
    public RssCustom(Source source, List<RssXml> rsses) {
        setId( source.getSourceId() );
        setVersion( source.getTaskVersion() );
        setRsses( rsses );
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl( String url ) {
        this.url = url;
    }

    public List<RssXml> getRsses() {
        return rsses;
    }

    /**
     * A linear scan that returns the first item with a matching id. It returns null when the list
     * is null or no id matches.
     */
    public RssXml getRssById(int id){
        if(rsses == null){
            return null;
        }
        for(RssXml rss : rsses){
            if(rss.getId()==id){
                return rss;
            }
        }
        return null;
    }

    public void setRsses(List<RssXml> rsses)
    {
        this.rsses = rsses;
    }

    @Override
    public Date getVersion() {
        return version;
    }

    public void setVersion(Date version){ this.version = version; }

    @Override
    public ITag.TagType getType(){
        return ITag.TagType.RSS;
    }

    @Override
    public ITag.TagOrigin getOrigin(){
        return ITag.TagOrigin.CUSTOM;
    }

    /**
     * Replaces each item's text with the result of CrcUtil.rebuildCrc32, in list order, and
     * returns this for chaining. A null list returns at once. The list must support set, and an
     * exception from CrcUtil stops the loop with the earlier items already rewritten.
     */
    public RssCustom rebuildSourceXML() throws UnsupportedEncodingException {
        if(this.getRsses()==null){
            return this;
        }
        for (int i=0;i<this.getRsses().size();i++) {
            RssXml m = this.getRsses().get(i);
            String text = CrcUtil.rebuildCrc32(m.getText());
            m.setText(text);
            this.getRsses().set(i, m);
        }
        return this;
    }
}

/*
 * Extends Rect with a text type string, read and written through one getter and one setter.
 */
package com.eldabex.server.model;

public interface TextRect extends Rect {

    /**
     * <p>取得文字类型</p>
     */
    public String getTextType();

    /**
     * <p>设置文字类型</p>
     */
    public void setTextType(final String textType);
}

package com.eldabex.server.model;

import java.awt.Color;

/**
 * Rectangle with text styling. In FontRectImp the alignment codes are 0 for centre, 1 for left or
 * top and 2 for right or bottom. Any other stored code makes writing the detail XML throw.
 */
public interface FontRect extends Rect {
    /**
     * 取得字体名称
     * 
     * @return 字体名称
     */
    public String getFontName();

    /**
     * 修改字体名称
     * 
     * @param value
     *            字体名称
     */
    public void setFontName(String value);

    /**
     * 取得字体大小
     * 
     * @return 字体大小
     */
    public int getFontSize();

    /**
     * 修改字体大小
     * 
     * @param value
     *            字体大小
     */
    public void setFontSize(int value);

    /**
     * 取得字体颜色
     * 
     * @return 字体颜色
     */
    public Color getFontColor();

    /**
     * 修改字体颜色
     * 
     * @param value
     *            字体颜色
     */
    public void setFontColor(Color value);

    /**
     * 取得背景颜色
     * 
     * @return 背景颜色
     */
    public Color getBackColor();

    /**
     * 修改背景颜色
     * 
     * @param value
     *            背景颜色
     */
    public void setBackColor(Color value);

    /**
     * 是否透明显示
     * 
     * @return true:透明;false:不透明
     */
    public boolean getTransparent();

    /**
     * 修改透明属性
     * 
     * @param value
     *            透明属性
     */
    public void setTransparent(boolean value);

    /**
     * 取得水平对齐方式
     * 
     * @return 水平对齐方式码
     */
    public int getAlignH();

    /**
     * 修改水平对齐方式
     * 
     * @param value
     *            水平对齐方式码
     */
    public void setAlignH(int value);

    /**
     * 取得垂直对齐方式
     * 
     * @return 垂直对齐方式码
     */
    public int getAlignV();

    /**
     * 修改垂直对齐方式
     * 
     * @param value
     *            垂直对齐方式码
     */
    public void setAlignV(int value);
}

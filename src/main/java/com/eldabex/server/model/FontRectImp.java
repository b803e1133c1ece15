/*
 * Abstract base for rects that show styled text. It adds font name, size, font and back colours,
 * transparency, and horizontal and vertical alignment to RectImp. These settings round-trip
 * through the rect's XML detail string. _getDetail appends a font element after the superclass's
 * own detail. _setDetail first lets the superclass read the string, then reads the font element
 * back with defaults for missing attributes. Alignment codes 0 to 2 convert to and from words
 * through the four static helpers.
 */
package com.eldabex.server.model;

import com.eldabex.server.utils.ColorHelper;
import com.eldabex.server.utils.DomUtils;

import java.awt.Color;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

abstract class FontRectImp extends RectImp implements FontRect {

    // 基本属性
    /** 字体名称 */
    public String fontName = null;

    /** 字体大小(磅) */
    public int fontSize = 20;

    /** 字体颜色 */
    public Color fontColor = Color.WHITE;

    /** 背景色 */
    public Color backColor = Color.BLACK;

    /** 是否透明显示 */
    public boolean transparent = false;

    /** 水平对齐方式(0:居中) */
    public int alignH = 0;

    /** 垂直对齐方式(0:居中) */
    public int alignV = 0;

    // 基本属性访问函数
    /**
     * 取得字体名称
     * 
     * @return 字体名称
     */
    public String getFontName() {
        return this.fontName;
    }

    /**
     * 修改字体名称
     * 
     * @param value
     *            字体名称
     */
    public void setFontName(String value) {
        this.fontName = value;
    }

    /**
     * 取得字体大小
     * 
     * @return 字体大小
     */
    public int getFontSize() {
        return this.fontSize;
    }

    /**
     * 修改字体大小
     * 
     * @param value
     *            字体大小
     */
    public void setFontSize(int value) {
        this.fontSize = value;
    }

    /**
     * 取得字体颜色
     * 
     * @return 字体颜色
     */
    public Color getFontColor() {
        return this.fontColor;
    }

    /**
     * 修改字体颜色
     * 
     * @param value
     *            字体颜色
     */
    public void setFontColor(Color value) {
        this.fontColor = value;
    }

    /**
     * 取得背景颜色
     * 
     * @return 背景颜色
     */
    public Color getBackColor() {
        return this.backColor;
    }

    /**
     * 修改背景颜色
     * 
     * @param value
     *            背景颜色
     */
    public void setBackColor(Color value) {
        this.backColor = value;
    }

    /**
     * 是否透明显示
     * 
     * @return true:透明;false:不透明
     */
    public boolean getTransparent() {
        return this.transparent;
    }

    /**
     * 修改透明属性
     * 
     * @param value
     *            透明属性
     */
    public void setTransparent(boolean value) {
        this.transparent = value;
    }

    /**
     * 取得水平对齐方式
     * 
     * @return 水平对齐方式码
     */
    public int getAlignH() {
        return this.alignH;
    }

    /**
     * 修改水平对齐方式
     * 
     * @param value
     *            水平对齐方式码
     */
    public void setAlignH(int value) {
        this.alignH = value;
    }

    /**
     * 取得垂直对齐方式
     * 
     * @return 垂直对齐方式码
     */
    public int getAlignV() {
        return this.alignV;
    }

    /**
     * 修改垂直对齐方式
     * 
     * @param value
     *            垂直对齐方式码
     */
    public void setAlignV(int value) {
        this.alignV = value;
    }

    // 实现Rect接口
    /**
     * 取得窗口附加参数(XML描述)
     * 
     * @return xml参数描述
     */
    public String _getDetail() {
        // The font name is XML-escaped because it is free text placed inside an attribute value.
        String xml = "<font ";
        xml += "fontname=\"" + StringEscapeUtils.escapeXml(fontName) + "\"";
        xml += " fontsize=\"" + fontSize + "\"";
        xml += " fontcolor=\"" + ColorHelper.rgbToHtml(fontColor) + "\"";
        xml += " backcolor=\"" + ColorHelper.rgbToHtml(backColor) + "\"";
        xml += " transparent=\"" + transparent + "\"";
        // alignHtoString throws for codes outside 0 to 2, so an out-of-range value stored through
        // setAlignH makes this whole method fail; align_v behaves the same.
        xml += "  align_h=\"" + alignHtoString(alignH) + "\"";
        xml += "  align_v=\"" + alignVtoString(alignV) + "\"";
        xml += " />";
        // The font element follows the superclass detail as a sibling, so the result has no single
        // root element.
        return super._getDetail() + xml;
    }

    /**
     * 从XML描述中装载窗口附加参数
     * 
     * @param newDetail
     *            xml参数描述
     */
    public void _setDetail(String newDetail) {
        // The superclass reads its part before the try block, so its exceptions are not caught by
        // the fallback below.
        super._setDetail(newDetail);
        // The wrapper is needed because the detail is a run of sibling elements, and only a
        // single-root document can be parsed and queried by the /root/font path.
        String xml = "<root>" + newDetail + "</root>";
        try {
            String colorString = null;
            Document doc = DomUtils.parseXmlString(xml, "UTF-8");
            Element elem = (Element) (DomUtils.selectSingleNode(doc, "/root/font"));
            this.fontName = DomUtils.getAttributeString(elem, "fontname", "");
            // A missing fontsize attribute reads as 20.
            this.fontSize = DomUtils.getAttributeInt(elem, "fontsize", 20);

            colorString = DomUtils.getAttributeString(elem, "fontcolor", null);
            // A missing colour attribute gives yellow text here and a blue background on the next
            // line, not the white-on-black field defaults.
            this.fontColor = (colorString == null) ? Color.YELLOW : ColorHelper.rgbFromHtml(colorString);

            colorString = DomUtils.getAttributeString(elem, "backcolor", null);
            this.backColor = (colorString == null) ? Color.BLUE : ColorHelper.rgbFromHtml(colorString);

            // A missing transparent attribute reads as true, whereas the field default and the
            // catch branch both use false.
            this.transparent = DomUtils.getAttributeBoolean(elem, "transparent", true);
            // A missing or unknown alignment word becomes 0 (centre) through stringtoAlignH, and
            // likewise for vertical alignment.
            this.alignH = stringtoAlignH(DomUtils.getAttributeString(elem, "align_h"));
            this.alignV = stringtoAlignV(DomUtils.getAttributeString(elem, "align_v"));
        } catch (Exception ex) {
            this.fontName = null;
            this.fontSize = 20;
            this.fontColor = Color.YELLOW;
            this.backColor = Color.BLUE;
            this.transparent = false;
            this.alignH = 0;
            this.alignV = 0;
        }
    }

    // 内操作方法
    protected static String alignHtoString(int align) {
        // Maps 0 to centre, 1 to left and 2 to right. Unknown codes throw here, while the reverse
        // helper quietly maps unknown words to 0.
        if (0 == align) {
            return "center";
        } else if (1 == align) {
            return "left";
        } else if (2 == align) {
            return "right";
        } else {
            throw new java.lang.IllegalArgumentException("invalid align style!");
        }
    }

    protected static int stringtoAlignH(String align) {
        // trimToEmpty turns null into an empty string, so a missing attribute maps to 0.
        // Lower-casing makes the match case-insensitive; for example, " Right " becomes "right"
        // and returns 2.
        align = StringUtils.trimToEmpty(align).toLowerCase();

        if (StringUtils.isBlank(align)) {
            return 0;
        } else if ("left".equals(align)) {
            return 1;
        } else if ("right".equals(align)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * The vertical counterpart: 0 is centre, 1 is top and 2 is bottom, and any other code throws
     * IllegalArgumentException.
     */
    protected static String alignVtoString(int align) {
        if (0 == align) {
            return "center";
        } else if (1 == align) {
            return "top";
        } else if (2 == align) {
            return "bottom";
        } else {
            throw new java.lang.IllegalArgumentException("invalid align style!");
        }
    }

    protected static int stringtoAlignV(String align) {
        // The same normalisation as stringtoAlignH; for example, "Bottom" gives 2, while "middle"
        // or null gives 0.
        align = StringUtils.trimToEmpty(align).toLowerCase();

        if (StringUtils.isBlank(align)) {
            return 0;
        } else if ("top".equals(align)) {
            return 1;
        } else if ("bottom".equals(align)) {
            return 2;
        } else {
            return 0;
        }
    }
}

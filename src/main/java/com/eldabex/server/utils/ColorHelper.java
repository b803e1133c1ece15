package com.eldabex.server.utils;

import java.awt.Color;

import org.apache.commons.lang.StringUtils;

public final class ColorHelper {
    /**
     * Converts html color code to {@link Color}. 
     * @param html html color code. The format can be following:
     * <ul>
     * 	<li>#FFFFFF</li>
     * 	<li>FFFFFF</li>
     * </ul>
     * @return rgb color
     */
    public static Color rgbFromHtml(String html) {
    	// sanitize color code
    	html = StringUtils.trimToEmpty(html);
    	// remove "#" prefix
    	if (html.startsWith("#")) {
    		html = html.substring(1);
    	}
        // "FF8000" becomes 0xFF8000, an opaque color; text that is not hex throws
        // NumberFormatException.
        return new Color(Integer.parseInt(html, 16));
    }
    /**
     * Converts rgb color to html color code. 
     * The returned format is <strong>#FFFFFF</strong>.
     * @param color rgb color
     * @return html color code 
     * 
     */
    public static String rgbToHtml(Color color) {
    	// Masking drops alpha, so the result is always # plus six uppercase hex digits.
    	return String.format("#%06X", 0xFFFFFF & color.getRGB());
    }
}

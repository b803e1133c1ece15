package com.eldabex.server.utils;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public final class FontUtils {
	/**
	 * Retrieve a font size suitable to fit a specific height.
	 */
	public static int getSuitableFontSize(final int height, String fontName) {

		if (height <= 0) {
			throw new IllegalArgumentException("invalid heitht");
		}

		// The graphics object is created once and reused for every later measurement.
		if (bufferGraphics == null) {
			// small off-screen image whose graphics are used to obtain
			// FontMetrics objects.
			BufferedImage bufImage = new BufferedImage(5, 5,
					BufferedImage.TYPE_INT_RGB);
			bufferGraphics = bufImage.getGraphics();
		}

		// set up some variables
		int fontSize = (height * 85 / 100); //temp font size

		// small fix for really small "heights"
		if (fontSize <= 0) {
			fontSize = 1;
		}

		// Height 20 starts the search at size 17, then steps one point at a time.
		Font font = new Font(fontName, Font.PLAIN, fontSize);

		int temph = bufferGraphics.getFontMetrics(font).getHeight();
		//if temp font's height is bigger than our specified height -> scale down
		if (temph > height) {
			// The fontSize check stops shrinking at 0 if no size is short enough.
			while ((temph > height) && fontSize > 0) {
				font = new Font(fontName, Font.PLAIN, --fontSize);
				temph = bufferGraphics.getFontMetrics(font).getHeight();
			}
			//if temp font's height is smaller than our specified height -> scale up
		} else if (temph < height) {
			while (temph < height) {
				font = new Font(fontName, Font.PLAIN, ++fontSize);
				temph = bufferGraphics.getFontMetrics(font).getHeight();

				if (temph > height) {
					// Past the target: back off to the previous size, which also ends the loop.
					--fontSize;
				}
			}
			return fontSize;
		}

		return fontSize;
	}

	/**
	 * Create a plain font suitable to fit a specific height.
	 */
	public static Font getSuitableFont(final int height, String fontName) {
		
		Font font = new Font(fontName, Font.PLAIN, getSuitableFontSize(height, fontName));
		
		return font;
	}

	private static Graphics bufferGraphics;
}

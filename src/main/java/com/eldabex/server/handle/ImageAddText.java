/*
 * Renders text into fixed-size images with AWT and writes them as PNG files. drawWord paints the
 * string on a black canvas and saves it under the path prefix plus an id. It then appends a child
 * element to the given DOM element and returns a model File with the size and a checksum from
 * Storage; getEndID then gives the next id. The font and its metrics are static, so the most
 * recently constructed instance sets them for all instances and for TotalLength.
 */
package com.eldabex.server.handle;

import com.eldabex.server.Storage;
import com.eldabex.server.model.File;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.w3c.dom.Element;

public class ImageAddText {

	Random random = new Random(System.currentTimeMillis());
	BufferedImage buffImage = null;
	Graphics2D g = null;
	private static Font f = null;
	private static JComponent t = null;
	private static FontMetrics fm = null;
	Color color = null;
	int fsize = 12;
	int w = 0;
	int h = 0;
	String fname = "微软雅黑";
	String path = "";
	private Element elem = null;
	Storage stor = null;
	int EndID = 0;
	
	String wstyle = "";

	// path存放路径(文件夹)，fontname显示字样,width 宽,height 高
	public ImageAddText(Storage storage, String path, String fontname, int width, int height,
			String fontfont, int fontsize, Color color, Element elementRectText,
			String wStyle) {
		this.fsize = fontsize;
		this.w = width;
		this.h = height;
		this.fname = fontfont;
		// These lines assign static fields through this, so each new instance replaces the font
		// and metrics that every other instance uses.
		this.f = new Font(fontfont, Font.PLAIN, fontsize);
		this.t = new JLabel();
		this.fm = t.getFontMetrics(this.f);
		this.color = color;
		this.path = path;
		this.elem = elementRectText;
		this.stor = storage;
		this.wstyle = wStyle;

		this.buffImage = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);

	}

	public ImageAddText() {
		// The defaults leave storage and the element null, so drawWord needs the full constructor.
		this(null, "", "hello world", 32, 32, "微软雅黑", 30, Color.RED, null, "today");
	}

	public List<File> drawWord(int id, int x, StringBuffer str, String iamgeType, int totalWidth) {
		List<File> list = new ArrayList<File>();
		g = buffImage.createGraphics();
		int buffImageWidth = buffImage.getWidth();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, buffImageWidth, buffImage.getHeight());
		g.setColor(this.color);
		g.setFont(f);

		File model = new File();
		int pos = 0;
		// x picks the alignment: 0 centres, 1 aligns left, 2 aligns right, and any other value
		// stays at 0. For example, w 200 and totalWidth 80 centre the text at (200-80)/2 = 60.
		if (x == 0) { 
			pos = Integer.parseInt(new DecimalFormat("0").format(((w - totalWidth) / 2)));
		} else if (x == 1) {
			pos = 0;
		} else if (x == 2) {
			pos = (w - totalWidth);
		}
		
		// The baseline sits at 85% of the height, rounded half-even by DecimalFormat: h 32 gives
		// 27.2, so the text is drawn at 27.
		g.drawString(str.toString(), pos, Integer.parseInt(new DecimalFormat(
				"0").format(h * 0.85)));
		String filepath = this.path + String.valueOf(id);

		java.io.File file = new java.io.File(filepath);
		file.getParentFile().mkdirs();
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		Element elemTextFile = null;
		// The element is appended before the image is written, so it remains even when writing
		// fails and the returned list is empty.
		elemTextFile = elem.getOwnerDocument().createElement(wstyle);
		elemTextFile.setAttribute("file", String.valueOf(id));
		elem.appendChild(elemTextFile);
		try {
			// On IOException the model is not added to the list.
			ImageIO.write(buffImage, "png", new java.io.File(filepath));
			java.io.File f = new java.io.File(filepath);
			model.setFileName(f.getName());
			model.setFileId(id);
			model.setCheckSum(stor.getFileCode(filepath, id));
			model.setSize(f.length());
			list.add(model);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		id = id + 1;
		// EndID holds the id after the one just used.
		EndID = id;
		return list;
	}

	public void drawFont(StringBuffer str, String iamgeType) {
		String filepath = this.path;
		java.io.File file = new java.io.File(filepath);
		// Draws only when nothing exists at path yet, in white at a fixed baseline of 200.
		if (!file.exists()) {
			g = buffImage.createGraphics();
			int buffImageWidth = buffImage.getWidth();
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, buffImageWidth, buffImage.getHeight());
			g.setColor(Color.WHITE);
			g.setFont(f);
			g.drawString(str.toString(), 0, 200);
			file.getParentFile().mkdirs();
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
				}
			}
			try {
				ImageIO.write(buffImage, "png", new java.io.File(filepath));
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public int getEndID() {
		return EndID;
	}

	/**
	 * Acts on the graphics from the last drawWord or drawFont call, so one of those must run
	 * first.
	 */
	public void setFont(Font font) {
		g.setFont(font);
	}
	
	/**
	 * Sums each character's width from the static metrics and returns 0 for null; an instance must
	 * have been constructed first so that the metrics exist.
	 */
	public static int TotalLength(String strValue) {
		String tmpChar = "";
		int totalWidth = 0;
		int chr_width = 0;
		if (strValue != null) {
			for (int i = 0; i < strValue.length(); i++) {
				tmpChar = strValue.substring(i, i + 1);
				chr_width = fm.stringWidth(tmpChar);
				totalWidth += chr_width;
			}
			return totalWidth;
		} else {
			return totalWidth;
		}
		
	}
	

	/**
	 * Crops a rectangle from a fixed source image and saves it through savePic; if the source
	 * cannot be read, it returns without saving.
	 */
	public void cutImage(int start_X, int start_Y, int width, int height) {

		BufferedImage img = null;
		try {
			img = ImageIO.read(new java.io.File("c:\\cmdzip.jpg").toURL());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (img == null) {
			return;
		}
		ImageFilter cropFilter = new CropImageFilter(start_X, start_Y, width, height);
		Image imgs = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(img.getSource(), cropFilter));
		savePic(imgs);
	}

	public void savePic(java.awt.Image iamge) {
		int w = iamge.getWidth(null);
		int h = iamge.getHeight(null);
		// Copies the image into a 3-byte BGR buffer before writing it as a JPEG to a fixed file.
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = bi.getGraphics();
		try {
			g.drawImage(iamge, 0, 0, null);
			ImageIO.write(bi, "jpg", new java.io.File("c:/gray11.jpg"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

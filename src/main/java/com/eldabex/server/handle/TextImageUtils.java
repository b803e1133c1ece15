/*
 * Renders subtitle text from a FontRect and RectText pair into PNG images. drawText picks a layout
 * by recType: a single line fitted to the rect height, a single line cut into pieces no wider than
 * MAX_WIDTH, or wrapped rows packed into pages no taller than MAX_HEIGHT. Each image a draw method
 * saves goes through saveBufferedImage and then appendTextImage. appendTextImage adds an image
 * element under the parsed rect element, records a File entry in the caller's list and uses up one
 * file id. The shared bufferGraphics is used only to measure fonts, and each draw method creates
 * its own canvas.
 */
package com.eldabex.server.handle;

import com.eldabex.server.Storage;
import com.eldabex.server.model.File;
import com.eldabex.server.model.FontRect;
import com.eldabex.server.model.RectText;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

/** TextTag字幕转图片工具类
 */
public final class TextImageUtils {
	/**
	 * Widest piece the scrolling layout cuts a line into; a longer line is spread over several
	 * images.
	 */
	public static final int MAX_WIDTH = 1920;
	/**
	 * Page height for the multi-line layout; every page canvas is this tall, and only the last
	 * page is cropped.
	 */
	public static final int MAX_HEIGHT = 1920;
	/**
	 * A 5x5 graphics object, created on first use by getSuitableFontSize or drawMultiLine and then
	 * kept for later calls; it is used only for getFontMetrics.
	 */
	private static Graphics2D bufferGraphics = null;

	/** 将字幕框中的字幕转为图片
	 * @param fontRect  字幕rect
	 * @param rectText	字幕rect拥有的text
	 * @param elemRectText  解析的字幕rect元素
	 * @param storage  fca文件所在路径
	 * @param terminalFileId fca中fileid
	 * @param tempFileList  辅助用fileList
	 */
	public static long drawText(FontRect fontRect, RectText rectText, Element elemRectText, Storage storage,
			long terminalFileId, List<File> tempFileList) {
		int recType = fontRect.getRecType();
		// Codes 11, 12 to 13 and 14 to 16 select the three layouts; any other code draws nothing
		// and returns the id unchanged.
		if (recType == 11) {
			terminalFileId = drawSingleStatic(fontRect, rectText, elemRectText, storage, terminalFileId, tempFileList);
		} else if (recType == 12 || recType == 13) {
			terminalFileId = drawSingleAnimations(fontRect, rectText, elemRectText, storage, terminalFileId,
					tempFileList);
		} else if (recType == 14 || recType == 16 || recType == 15) {
			terminalFileId = drawMultiLine(fontRect, rectText, elemRectText, storage, terminalFileId, tempFileList);
		}
		// The result is the next unused id: each saved image adds one, so starting at 100 with
		// three images returns 103.
		return terminalFileId;
	}

	/** 绘制单行字幕(静止字幕)
	 * @param fontRect	字幕rect
	 * @param rectText	字幕rect拥有的text
	 * @param elemRectText  解析的字幕rect元素
	 * @param storage 文件所在路径
	 * @param fileId fca中fileid
	 * @param fileList 辅助用fileList
	 * @return long id数
	 */
	private static long drawSingleStatic(FontRect fontRect, RectText rectText, Element elemRectText, Storage storage,
			long fileId, List<File> fileList) {
		// 变量初始化，图片长宽，背景色，字体颜色，字体名，文本内容
		int width = fontRect.getWidth();
		int height = fontRect.getHeight();
		int align = fontRect.getAlignH();
		Color backClore = fontRect.getTransparent() ? new Color(0, 0, 0, 0) : fontRect.getBackColor();
		Color fontClore = fontRect.getFontColor();
		String fontName = fontRect.getFontName();
		String text = rectText.getText();
		// Line breaks are dropped, so the whole text is drawn as one line.
		text = text.replace("\n", "");
		text = text.replace("\r", "");
		String fieDir = storage.getProgramTextFileDic(rectText.getTaskId());

		// 判断颜色是否需要更改
		int clr565 = ((fontClore.getRed() >> 3) << 11) | ((fontClore.getGreen() >> 2) << 5)
				| ((fontClore.getBlue() >> 3));
		// clr565 packs the colour into 5-6-5 bits; red and blue below 8 with green below 4 pack to
		// 0, so such a colour is raised to (8,4,8), the smallest that packs to a non-zero 0x0821
		// (8>>3=1, 4>>2=1, 8>>3=1).
		if (clr565 == 0) {
			fontClore = new Color(8, 4, 8);
		}
		// 创建能够放下字幕的最大的字体
		Font font = getSuitableFont(height, fontName);

		// 生成画布,获取Graphics2D
		BufferedImage bufferImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) bufferImage.getGraphics();
		// 设置字体，背景色，填充背景色。
		g.setFont(font);
		g.setColor(backClore);
		Composite oldComposite = g.getComposite();
		// Clear sets every pixel under the fill to zero whatever the current colour; the saved
		// composite is restored so the text is drawn normally.
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(0, 0, bufferImage.getWidth(), height);
		g.setComposite(oldComposite);
		// 设置字体颜色
		g.setColor(fontClore);
		// 建立字体规则类
		FontMetrics metrics = g.getFontMetrics(font);
		// 得到字幕长度
		int stringWidth = metrics.stringWidth(text);
		// 通过对齐方式，得到合适的x坐标
		int x = 0, y = 0;
		// 0 centres and 2 right-aligns; any other value keeps x at 0. With width 200 and text 120
		// wide, x is 40 centred and 80 right-aligned; text wider than the box gets a negative x
		// and is clipped.
		if (align == 0) {
			x = (width - stringWidth) / 2;
		} else if (align == 2) {
			x = width - stringWidth - x;
		}
		// 推测出baseLine位置
		y = metrics.getAscent();
		// 将字符写入buffer
		g.drawString(text, x, y);
		// 保存图片
		String filepath = fieDir + fileId;
		// The file name is the task's text directory plus the id, with no extension; a failed save
		// leaves the id unused.
		java.io.File file = saveBufferedImage(bufferImage, filepath);
		if (file != null) {
			fileId = appendTextImage(file, storage, fileId, elemRectText, fileList);
		}
		return fileId;
	}

	/** 绘制文字滚动专用（将横排的文本拆分，保证滚动的效果）
	 * @param fontRect  字幕rect
	 * @param rectText	字幕rect拥有的text
	 * @param elemRectText  解析的字幕rect元素
	 * @param storage  fca文件所在路径
	 * @param fileId fca中fileid
	 * @param fileList  辅助用fileList
	 * @return long 
	 */
	private static long drawSingleAnimations(FontRect fontRect, RectText rectText, Element elemRectText,
			Storage storage, long fileId, List<File> fileList) {
		// 变量初始化，图片高度，背景色，字体颜色，字体名，文本内容
		int height = fontRect.getHeight();
		Color backClore = fontRect.getTransparent() ? new Color(0, 0, 0, 0) : fontRect.getBackColor();
		Color fontClore = fontRect.getFontColor();
		String fontName = fontRect.getFontName();
		String text = rectText.getText();
		text = text.replace("\n", "");
		text = text.replace("\r", "");
		String fieDir = storage.getProgramTextFileDic(rectText.getTaskId());
		// 判断颜色是否需要更改
		int clr565 = ((fontClore.getRed() >> 3) << 11) | ((fontClore.getGreen() >> 2) << 5)
				| ((fontClore.getBlue() >> 3));
		// Same 5-6-5 check as in drawSingleStatic.
		if (clr565 == 0) {
			fontClore = new Color(8, 4, 8);
		}
		Font font = getSuitableFont(height, fontName);
		// bufferGraphics is never null here, because getSuitableFont above creates it.
		FontMetrics metrics = bufferGraphics.getFontMetrics(font);
		// 宽度最多给MAX_WIDTH，但是图片绘制之后就不一定需要了
		// 生成画布,获取Graphics2D
		BufferedImage bufferImage = null;
		int maxwidth = MAX_WIDTH;
		// 画布对应的Graphics2D
		Graphics2D g = null;
		// 起始绘制坐标
		int xpos = 0, ypos = 0, baseLine = metrics.getAscent(), lineWidth = 0, index = 0, strLength = text.length();
		int fontHeight = height, charWidth = 0;
		String lineString = null;
		for (int start = 0; start < strLength; start = index) {
			// 顺序提取顶的长度的字符串(此循环的目的在于找到从index位置开始，能放下的最大字符串)
			lineWidth = xpos;
			// Whole characters are added until lineWidth reaches maxwidth, so the last one may
			// cross the edge; lineWidth starts at xpos, which is negative for a carried-over
			// character.
			while (index < strLength && lineWidth < maxwidth) {
				charWidth = metrics.charWidth(text.charAt(index));
				lineWidth += charWidth;
				index++;
			}
			lineString = null;
			if (index > start) {
				lineString = text.substring(start, index);
				// The canvas is sized once from the first piece; that piece is narrower than
				// MAX_WIDTH only when the whole text fits, so later pieces always get the full
				// width.
				if (bufferImage == null) {
					// 生成画布,获取Graphics2D,绘制字符
					bufferImage = new BufferedImage(lineWidth < maxwidth ? lineWidth : maxwidth, fontHeight,
							BufferedImage.TYPE_INT_RGB);
					g = (Graphics2D) bufferImage.getGraphics();
				}
				// 绘制图片的方式给我背景
				g.setFont(font);
				g.setColor(backClore);
				Composite oldComposite = g.getComposite();
				g.setComposite(AlphaComposite.Clear);
				// The reused canvas is cleared before each piece is drawn.
				g.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
				g.setComposite(oldComposite);
				g.setColor(fontClore);
				// 绘制
				g.drawString(lineString, xpos, ypos + baseLine);
				// 重新计算画布大小
				BufferedImage sbufferImage = null;
				// A shorter piece is saved as a getSubimage view cropped to lineWidth, which
				// shares pixels with the canvas.
				if (lineWidth < bufferImage.getWidth()) {
					sbufferImage = bufferImage.getSubimage(0, 0, lineWidth, bufferImage.getHeight());
				} else {
					sbufferImage = bufferImage;
				}
				// 保存图片
				String filepath = fieDir + fileId;
				java.io.File file = saveBufferedImage(sbufferImage, filepath);
				if (file != null) {
					fileId = appendTextImage(file, storage, fileId, elemRectText, fileList);
				}
				// If lineWidth reaches 1930 after a 30 px character, that character started at
				// 1900 and showed only 20 px. xpos becomes -(30-10) = -20 and index steps back, so
				// the next image redraws it at -20 and shows its last 10 px.
				if (lineWidth <= maxwidth) {
					xpos = 0;
				} else {
					// 被截断的字符在下一张图片中从负偏移处继续绘制
					xpos = -(charWidth - (lineWidth - maxwidth));
					index--;
				}
			} else {
				index++;
			}

		}
		return fileId;
	}

	/** 保存绘制好的图片
	 * @param bufferImage
	 * @param filepath
	 * @return java.io.File
	 */
	private static java.io.File saveBufferedImage(BufferedImage bufferImage, String filepath) {
		// Missing parent directories are created. Any IOException is printed and becomes null,
		// which the callers treat as no image saved.
		java.io.File file = new java.io.File(filepath);
		try {
			file.getParentFile().mkdirs();
			if (!file.exists()) {
				file.createNewFile();
			}
			ImageIO.write(bufferImage, "png", file); // 将文件以PNG格式保存
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return file;
	}

	/** 向fca文件添加字幕图片
	 * @param file
	 * @param storage
	 * @param fileId
	 * @param elemRectText
	 * @param fileList
	 * @return long
	 */
	private static long appendTextImage(java.io.File file, Storage storage, long fileId, Element elemRectText,
			List<File> fileList) {
		File model = new File();
		model.setFileName(file.getName());
		model.setFileId(fileId);
		// The checksum comes from storage.getFileCode on the saved file's absolute path under the
		// same id.
		model.setCheckSum(storage.getFileCode(file.getAbsolutePath(), fileId));
		model.setSize(file.length());
		// 保存imageId产生的image节点
		Element elemTextImage = null;
		// The image element is made in elemRectText's own document and appended last, so images
		// stay in the order they were saved.
		elemTextImage = elemRectText.getOwnerDocument().createElement("image");
		elemTextImage.setAttribute("file", String.valueOf(fileId));
		elemRectText.appendChild(elemTextImage);
		fileList.add(model);
		// Returns the next free id.
		return ++fileId;
	}

	/** 保存字幕图片到指定的位置并保存file表信息
	 * @param bufferImage
	 * @param taskId
	 * @param fileId
	 * @param storage
	 * @param elemRectText
	 * @return File
	 */
	@SuppressWarnings("unused")
	private static File appendTextImage2(BufferedImage bufferImage, int taskId, long fileId, Storage storage,
			Element elemRectText) {
		String filepath = storage.getProgramTextFileDic(taskId) + fileId;
		java.io.File file = new java.io.File(filepath);
		try {
			file.getParentFile().mkdirs();
			if (!file.exists()) {
				file.createNewFile();
			}
			ImageIO.write(bufferImage, "png", file); // 将文件以PNG格式保存
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		File model = new File();
		model.setFileName(file.getName());
		model.setFileId(fileId);
		model.setCheckSum(storage.getFileCode(filepath, fileId));
		model.setSize(file.length());
		// 保存imageId产生的image节点
		Element elemTextImage = null;
		elemTextImage = elemRectText.getOwnerDocument().createElement("image");
		elemTextImage.setAttribute("file", String.valueOf(fileId));
		elemRectText.appendChild(elemTextImage);
		return model;
	}

	/** 获取给定高度和字体的最合适的字体大小(以后需要对各种字体做一个校验，统一各种字体间的差异)
	 * @param height	字体高度
	 * @param fontName	字体名称
	 * @return int 适合的字体大小
	 */
	public static int getSuitableFontSize(int height, String fontName) {
		if (height <= 0) {
			throw new IllegalArgumentException("invalid heitht");
		}
		if (bufferGraphics == null) {
			// 生成画布,获取Graphics2D
			BufferedImage bufImage = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
			bufferGraphics = (Graphics2D) bufImage.getGraphics();
		}
		// Starting size: height 40 gives 34, and height 1 gives 0, which is raised to 1.
		int fontSize = height * 85 / 100;// 字号为0时是默认字号，用户输入的字号是0
		// 所以如果（height * 85 / 100）只有为0时改为1,大于0时原值
		if (fontSize <= 0) {
			fontSize = 1;
		}
		Font font = new Font(fontName, Font.PLAIN, fontSize);
		int temph = bufferGraphics.getFontMetrics(font).getHeight();
		// The size then moves one point at a time toward the largest whose FontMetrics height is
		// at most height. Shrinking stops at the first fit, or at size 0. Growing stops one below
		// the first size that overflows, or at once on an exact match.
		if (temph > height) {
			while (temph > height && fontSize > 0) {
				font = new Font(fontName, Font.PLAIN, --fontSize);
				temph = bufferGraphics.getFontMetrics(font).getHeight();
			}
		} else if (temph < height) {
			while (temph < height) {
				font = new Font(fontName, Font.PLAIN, ++fontSize);
				temph = bufferGraphics.getFontMetrics(font).getHeight();
				if (temph > height) {
					--fontSize;
					break;
				}
			}
		}
		return fontSize;
	}

	/** 获取给定高度和字体的最合适的字体(以后需要对各种字体做一个校验，统一各种字体间的差异)
	 * @param height	字体高度
	 * @param fontName	字体名称
	 * @return Font 适合的字体
	 */
	public static Font getSuitableFont(int height, String fontName) {
		return new Font(fontName, Font.PLAIN, getSuitableFontSize(height, fontName));

	}

	/** 多行、多列字幕
	 * @param fontRect	字幕rect
	 * @param rectText	字幕Rect的文本
	 * @param elemRectText 解析的字幕Rect元素
	 * @param storage  fca文件所在路径
	 * @param fileId	fca中fileid
	 * @param fileList	辅助用fileList
	 * @return long id数
	 */
	private static long drawMultiLine(FontRect fontRect, RectText rectText, Element elemRectText, Storage storage,
			long fileId, List<File> fileList) {
		// 变量初始化
		int width = fontRect.getWidth();
		Color backClore = fontRect.getTransparent() ? new Color(0, 0, 0, 0) : fontRect.getBackColor();
		Color fontClore = fontRect.getFontColor();
		String fontName = fontRect.getFontName();
		// Unlike the single-line layouts, the size comes from the rect's font size, not from its
		// height.
		int fontSize = fontRect.getFontSize();
		String text = rectText.getText();
		String fieDir = storage.getProgramTextFileDic(rectText.getTaskId());
		// 判断颜色是否需要更改
		int clr565 = ((fontClore.getRed() >> 3) << 11) | ((fontClore.getGreen() >> 2) << 5)
				| ((fontClore.getBlue() >> 3));
		if (clr565 == 0) {
			fontClore = new Color(8, 4, 8);
		}
		// 创建目标字体
		Font font = new Font(fontName, Font.PLAIN, fontSize);
		// 防止没有初始化Graphics2D导致空指针异常
		if (bufferGraphics == null) {
			// 生成画布,获取Graphics2D
			BufferedImage bufImage = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
			bufferGraphics = (Graphics2D) bufImage.getGraphics();
		}
		FontMetrics metrics = bufferGraphics.getFontMetrics(font);
		// 生成画布,获取Graphics2D
		BufferedImage bufferImage = null;
		Graphics2D g = null;
		// 当前字符
		char c = (char) 0;
		// 起始绘制坐标
		int xpos = 0, ypos = 0, baseLine = metrics.getAscent(), fontHeight = metrics.getHeight(), lineWidth = 0,
				index = 0, strLength = text.length(), charWidth = 0;
		String lineString = null;
		boolean fitWidth = false;
		// 主要思想就是判断一行放满了几个字符，将字符串分频繁切段，绘制到画布上
		for (int start = 0; start < strLength; start = index) {
			c = (char) 0;
			lineWidth = xpos;// 对每行用到的lineWidth赋值
			// A row ends before a \r or \n, or before the first character that would push it past
			// width; the break character itself is never drawn.
			while (index < strLength) {
				c = text.charAt(index);
				if (c == '\r' || c == '\n') {
					break;
				}
				charWidth = metrics.charWidth(c);
				if (lineWidth + charWidth > width) {
					break;
				}
				lineWidth += charWidth;
				index++;
			}
			lineString = null;// 对每行用到的lineString赋值（lineString:独立的一行文本）
			fitWidth = false;// 对每行用到的fitWidth赋值
			// One canvas of width x MAX_HEIGHT is created here and reused for every page.
			if (bufferImage == null) {
				// 生成画布,获取Graphics2D,绘制字符
				bufferImage = new BufferedImage(width, MAX_HEIGHT, BufferedImage.TYPE_INT_RGB);
				g = (Graphics2D) bufferImage.getGraphics();
				// 绘制图片的方式给我背景
				g.setFont(font);
				g.setColor(backClore);
				Composite oldComposite = g.getComposite();
				g.setComposite(AlphaComposite.Clear);
				g.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
				g.setComposite(oldComposite);
				g.setColor(fontClore);
			}
			if (index > start) {
				lineString = text.substring(start, index);// 给lineString赋值
				// Only rows cut by width are justified; rows ending at a break or at the end of
				// the text are drawn from x 0, since xpos stays 0 in this method.
				fitWidth = !(c == '\r' || c == '\n' || (index >= strLength));
				if (fitWidth) {
					drawFitWidth(g, lineString, ypos + baseLine, width, lineWidth, metrics);
				} else {
					// 绘制
					g.drawString(lineString, xpos, ypos + baseLine);
				}
				ypos += fontHeight;
				// Skips the break character.
				if (c == '\r' || c == '\n') {
					index++;
				}
			} else {
				// index equals start when the row begins with a break, or when its first character
				// alone is wider than width; either way that character is passed over and an empty
				// row's height is added.
				index++;
				ypos += fontHeight;
			}
			// A \r\n pair counts as one line break.
			if (c == '\r' && index < strLength && text.charAt(index) == '\n') {
				index++;
			}
			if (ypos >= MAX_HEIGHT || index >= strLength) {// 一个文件可显示的rowCount到了或绘制到文本末尾
				// 重新计算画布大小
				BufferedImage sbufferImage = null;
				// The last page is cropped to the rows used; a full page, or one whose last row
				// ran past the bottom, saves the whole canvas.
				if (index >= strLength && ypos < MAX_HEIGHT) {
					sbufferImage = bufferImage.getSubimage(0, 0, bufferImage.getWidth(), ypos);
				} else {
					sbufferImage = bufferImage;
				}
				// 保存图片
				String filepath = fieDir + fileId;
				java.io.File file = saveBufferedImage(sbufferImage, filepath);
				if (file != null) {
					fileId = appendTextImage(file, storage, fileId, elemRectText, fileList);
				} else {
					// A failed save ends the layout; the images already added stay in fileList.
					break;
				}
				if (index >= strLength && ypos <= MAX_HEIGHT) {
					break;
				}
				// ypos now holds how far the last row ran past the page. With fontHeight 30 and a
				// row starting at 1900, ypos goes 1930 to 10, and the row is redrawn with its top
				// at -20. Its lower 10 px then open the next page, and the next row starts at 10.
				ypos -= MAX_HEIGHT;
				// 删除图像
				g.setColor(backClore);
				Composite oldComposite = g.getComposite();
				g.setComposite(AlphaComposite.Clear);
				g.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
				g.setComposite(oldComposite);
				g.setColor(fontClore);
				if (ypos > 0 && lineString != null) {
					// 重新绘制原来遗漏的字符串
					if (fitWidth) {
						drawFitWidth(g, lineString, -(fontHeight - ypos) + baseLine, width, lineWidth, metrics);
					} else {
						// 绘制
						g.drawString(lineString, xpos, -(fontHeight - ypos) + baseLine);
					}
				}
				// The final row ran past the page, so its lower part is saved on one more image.
				if (index >= strLength) {
					file = saveBufferedImage(bufferImage.getSubimage(0, 0, bufferImage.getWidth(), ypos), fieDir + fileId);
					if (file != null) {
						fileId = appendTextImage(file, storage, fileId, elemRectText, fileList);
					}
				}
			}
		}
		return fileId;
	}

	/** 将一行文字两端对齐绘制，多余宽度平均分配到字符间隔中
	 */
	private static void drawFitWidth(Graphics2D g, String lineString, int ypos, int width, int lineWidth,
			FontMetrics metrics) {
		int xpos = 0, len = lineString.length();
		if (len > 1) {
			// The spare width - lineWidth is shared among len-1 gaps, and the remainder adds a
			// pixel to the first gaps. Width 100, lineWidth 90 and four characters give space 3,
			// odd 1, so the gaps are 4, 3, 3.
			int space = (width - lineWidth) / (len - 1);
			int odd = (width - lineWidth) % (len - 1);
			char tempchar = 0;
			int i = 0;
			for (i = 0; i < len - 1; i++) {
				tempchar = lineString.charAt(i);
				g.drawString(tempchar + "", xpos, ypos);
				xpos += metrics.charWidth(tempchar);
				xpos += space;
				if (odd > 0) {
					xpos++;
					odd--;
				}
			}
			tempchar = lineString.charAt(i);
			// The last character is pinned to the right edge rather than placed at xpos, so
			// rounding never leaves the line short.
			xpos = width - metrics.charWidth(tempchar);
			g.drawString(tempchar + "", xpos, ypos);
			xpos = 0;
		} else {
			// A single character is centred.
			g.drawString(lineString, (width - lineWidth) / 2, ypos);
		}
	}
}

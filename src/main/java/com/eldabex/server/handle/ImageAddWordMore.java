/*
 * Lays text out as stacked lines on pages `pictureWidth` wide and 1920 px tall, saving each page
 * as a PNG. Lines break at newlines or where the measured width passes `pictureWidth`. A full page
 * is saved as soon as the next baseline passes the page. The final page is cropped to the used
 * height. Font, width and target element are static and set by the latest constructor or
 * `setFont`; `TotalLength` measures with them.
 */
package com.eldabex.server.handle;

import com.eldabex.server.Storage;
import com.eldabex.server.model.File;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.w3c.dom.Element;

public class ImageAddWordMore {

    Random random = new Random(System.currentTimeMillis());
    BufferedImage buffImage = null;
    Graphics2D g = null;

    private static Font f = null;
    Color color = null;

    private static int w = 0;
    int h = 0;
    String fname = "微软雅黑";

    String path = "";

    private static Element elem = null;
    Storage stor = null;

    int EndID = 0;

    Color bcolor = null;

    int rectType = 14;

    /**
     * @param storage 存储对象
     * @param savepath 图片保存路径
     * @param text 字符串（未使用）
     * @param width 图片宽度
     * @param height 图片的高度
     * @param fontname 字体名称
     * @param fontsize 字号
     * @param fontcolor 字体颜色
     * @param backcolor 背景颜色
     * @param rtype 图片类别：14 为黑色背景
     * @param elementRectText 文档子节点
     */
    public ImageAddWordMore(Storage storage, String savepath, String text, int width, int height,
            String fontname, int fontsize, Color fontcolor, Color backcolor, int rtype, Element elementRectText) {
        w = width;
        h = height;
        fname = fontname;
        // Unlike the height-based sizing elsewhere, the point size here is `fontsize` as given.
        f = new Font(fontname, Font.PLAIN, fontsize);
        color = fontcolor;
        path = savepath;
        elem = elementRectText;
        stor = storage;

        bcolor = backcolor;
        rectType = rtype;
    }

    public ImageAddWordMore() {
        this(null, "", "hello world", 32, 32, "微软雅黑", 30, Color.RED, Color.BLACK, 14, null);
    }

    /**
     * Images get consecutive ids from `id`; `getEndID` afterwards returns the next unused one.
     */
    public List<File> stringToPic(String text, int pictureWidth, int id) {
        List<File> list = new ArrayList<File>();
        int start = 0;
        int ypos = 0;

        int linewidth = 0;
        int index = start;
        int strLength = text.length();

        int fontHeight = 0;

        BufferedImage newbuffImage = null;
        Graphics newg = null;

        newbuffImage = new BufferedImage(pictureWidth, 1920, BufferedImage.TYPE_INT_RGB);
        newg = newbuffImage.getGraphics();

        if (rectType == 14) {
            newg.setColor(Color.BLACK);
        } else {
            newg.setColor(bcolor);
        }

        newg.fillRect(0, 0, pictureWidth, newbuffImage.getHeight());

        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        int wClr = (((red >> 3) << 11) | ((green >> 2) << 5) | (blue >> 3));

        // pure black in RGB565 is replaced by a near-black colour
        if(wClr==0) {
            color = new Color(8, 4, 8);
        }

        newg.setColor(color);

        newg.setFont(f);

        fontHeight = newg.getFontMetrics(f).getHeight();

        // The first baseline sits one font height down, so the first line's ascent fits on the
        // page.
        ypos = fontHeight;

        while (start < strLength) {

            linewidth = 0;
            for (index = start; index < strLength; index++) {

                char singlchar = text.charAt(index);
                if (text.charAt(index) == '\n') {
                    index += 1;
                    break;

                }

                linewidth += newg.getFontMetrics(f).charWidth(singlchar);
                // The character that overflows is excluded from the line, because the break leaves
                // `index` on it.
                if (linewidth > pictureWidth) {
                    break;
                }
            }

            if (index > start) {
                String newString = text.substring(start, index);
                // Lines are always drawn at x = 0.
                newg.drawString(newString, 0, ypos);
            } else {
                // A character wider than `pictureWidth` is skipped, but `ypos` still advances,
                // leaving a blank line.
                index += 1;
            }

            ypos += fontHeight;

            // With fontHeight 50, baselines run 50…1900, and the 39th line is drawn at 1950
            // straddling the edge. `ypos` then reaches 2000 ≥ 1970, so the page is saved and
            // `ypos` becomes 80. The straddling line is redrawn at baseline 30, and the next line
            // goes at 80. With fontHeight 40, the 48th line sits at 1920 and is redrawn at
            // baseline 0, showing only its descent.
            if (ypos >= 1920 + fontHeight) {
                list.add(saveImg(newbuffImage, id++));
                newbuffImage = new BufferedImage(pictureWidth, 1920, BufferedImage.TYPE_INT_RGB);
                newg = newbuffImage.getGraphics();

                if (rectType == 14) {
                    newg.setColor(Color.BLACK);
                } else {
                    newg.setColor(bcolor);
                }

                newg.fillRect(0, 0, pictureWidth, newbuffImage.getHeight());

                red = color.getRed();
                green = color.getGreen();
                blue = color.getBlue();
                wClr = (((red >> 3) << 11) | ((green >> 2) << 5) | (blue >> 3));

                if(wClr==0) {
                    color = new Color(8, 4, 8);
                }

                newg.setColor(color);

                newg.setFont(f);

                ypos -= 1920;
                // redraw the line that was cut at the bottom of the previous page
                if (ypos >= fontHeight && index > start) {
                    String newString = text.substring(start, index);
                    newg.drawString(newString, 0, ypos - fontHeight);

                }

            }

            start = index;
        }
        // ypos is one line below the last baseline, so the crop keeps the last line's descent.
        // Empty text still saves one blank page, fontHeight tall. If the final page ends with ypos
        // at 1920 or more, it is saved at the full height of 1920.
        if (ypos > 0) {
            newbuffImage = newbuffImage.getSubimage(0, 0, pictureWidth, Math.min(ypos, 1920));
            list.add(saveImg(newbuffImage, id++));
        }


        // Next unused id after the pages saved by this call.
        EndID = id;
        return list;
    }

    /**
     * The `image` element is appended only after a successful write. An `IOException` is rethrown
     * unchecked, so nothing is recorded for the failed page.
     */
    public File saveImg(BufferedImage bfimg, int id) {
        String filepath = path + String.valueOf(id);
        File model = new File();
        java.io.File file = new java.io.File(filepath);
        file.getParentFile().mkdirs();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        Element elemTextFile = null;


        try {
            ImageIO.write(bfimg, "png", new java.io.File(filepath));

            java.io.File f = new java.io.File(filepath);
            model.setFileName(f.getName());
            model.setFileId((id));
            model.setCheckSum(stor.getFileCode(filepath, id));
            model.setSize(f.length());

            elemTextFile =  elem.getOwnerDocument().createElement("image");
            elemTextFile.setAttribute("file", String.valueOf(id));
            elem.appendChild(elemTextFile);
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new UncheckedIOException(ex);
        }



        return model;
    }

    public  int getEndID() {
        return EndID;
    }

    public void setFont(Font font) {
        f = font;
    }

    /**
     * Sums character widths measured with the static font via a `JLabel`'s metrics. Each newline
     * counts as the whole static width: with w=320, "ab\n" gives width(a) + width(b) + 320.
     */
    public static int TotalLength(String strValue) {
        int totalWidth = 0;
        FontMetrics fm = new JLabel().getFontMetrics(f);
        char[] arrays = strValue.toCharArray();
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i] == '\n') {
                totalWidth += w;
            } else {
                totalWidth += fm.charWidth(arrays[i]);
            }
        }
        return totalWidth;
    }

}

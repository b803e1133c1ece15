/*
 * Renders text as one PNG image per line segment and records each image under a DOM element. The
 * constructor sets the font, colours, output path prefix and target element; `NextPic` splits the
 * text at newlines or where measured width passes 1920 px, draws each segment on its own canvas
 * and hands it to `saveImg`. `saveImg` writes the file, appends an `image` element and builds the
 * `File` model. The font, the width and the target element are static, so the most recent
 * constructor or `setFont` call sets them for every instance.
 */
package com.eldabex.server.handle;

import com.eldabex.server.Storage;
import com.eldabex.server.model.File;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

public class ImageAddWord {

    Random random = new Random(System.currentTimeMillis());
    BufferedImage buffImage = null;
    Graphics2D g = null;

    /**
     * Static font shared by every instance; the constructor builds it from the image height, not
     * from `fontsize`.
     */
    private static Font f = null;
    Color color = null;

    int fsize = 12;

    /**
     * Static width shared by all instances, so a later constructor changes it for earlier objects
     * too.
     */
    private static int w = 0;
    int h = 0;
    String fname = "微软雅黑";

    String path = "";

    private static Element elem = null;
    Storage stor = null;

    int EndID = 0;
    Color bcolor = null;

    /**
     * Value 11 selects a canvas `w` wide with a black background; any other value uses a 1920 px
     * canvas filled with `bcolor`.
     */
    int rectType = 11;

    private static int lastId = 0;

    /**
     * Collects results across every `NextPic` call on this object, and `NextPic` returns this same
     * list.
     */
    List<File> list = new ArrayList<File>();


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
     * @param rType 图片类别：11 为固定宽度、黑色背景
     * @param elementRectText 文档子节点
     */
    public ImageAddWord(
            Storage storage, String savepath, String text, int width, int height,
            String fontname, int fontsize, Color fontcolor, Color backcolor, int rType, Element elementRectText) {


        fsize = fontsize;

        w = width;
        h = height;

        fname = fontname;
        // Point size is 85% of the height, rounded by `DecimalFormat` (half-even): height 32 gives
        // 27.2, formatted "27", parsed to 27.
        f = new Font(fontname, Font.PLAIN, Integer.parseInt(
                            new DecimalFormat("0").format(h*0.85)));

        color = fontcolor;
        bcolor = backcolor;

        path = savepath;

        elem = elementRectText;

        stor = storage;
        rectType = rType;
    }

    public ImageAddWord() {
        this(null, "", "hello world", 32, 32, "微软雅黑", 30, Color.RED, Color.black, 11, null);
    }

    /**
     * The parameter `h` shadows the field, so canvas height and baseline come from this argument,
     * while the font size came from the constructor's height. `align` 0 centres, 1 left-aligns, 2
     * right-aligns; other values leave x at 0. Images get consecutive ids starting at `id`.
     */
    public  List<File>  NextPic( String text, int h, int id, int align) {
        // This first canvas is never saved; its graphics only supply font metrics until the first
        // segment gets its own canvas.
        BufferedImage newbuffImage = null;
        if (rectType == 11) {
                newbuffImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        } else {
                newbuffImage = new BufferedImage(1920, h, BufferedImage.TYPE_INT_RGB);
        }
        Graphics newg = newbuffImage.getGraphics();
        if (rectType == 11) {
            newg.setColor(Color.BLACK);
        } else {
            newg.setColor(bcolor);
        }

        newg.fillRect(0, 0, newbuffImage.getWidth(), h);

        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        // Packs the colour as RGB565: the top 5 bits of red go to bits 11–15, the top 6 bits of
        // green to bits 5–10, and the top 5 bits of blue to bits 0–4. For example, (255,0,0) gives
        // 31<<11 = 63488.
        int wClr = (((red >> 3) << 11) | ((green >> 2) << 5) | (blue >> 3));

        // pure black in RGB565 is replaced by a near-black colour
        if(wClr==0) {
            // (8,4,8) are the smallest channel values that survive the shifts, packing to
            // 2048|32|1 = 2081. The field is overwritten, so the change persists for later calls.
            color = new Color(8, 4, 8);
        }

        newg.setColor(color);

        newg.setFont(f);

        int linewidth = 0;
        int start = 0;
        int index = start;
        int strLength = text.length();
        int singlcharWidth = 0;
        while (start < strLength) {

            linewidth = 0;
            // A newline ends the segment and is included in it, because `index` steps past it
            // before the break. An overflowing character ends the segment but is excluded, because
            // the break leaves `index` on it. The 1920 limit applies even when rectType is 11.
            for (index = start; index < strLength; index++) {

                char singlchar = text.charAt(index);
                if (text.charAt(index) == '\n') {
                    index += 1;
                    break;

                }

                // Holds the width of the last measured character, which the crop below subtracts
                // when that character overflowed.
                singlcharWidth = newg.getFontMetrics(f).charWidth(singlchar);

                linewidth += singlcharWidth;
                if (linewidth > 1920) {
                    break;
                }
            }

            // If one character alone is wider than 1920 px, `index` stays at `start`; the else
            // branch steps past that character without drawing it.
            if (index > start) {
                String newString = "";
                newString = text.substring(start, index);

                if (rectType == 11) {
                    newbuffImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                } else {
                    newbuffImage = new BufferedImage(1920, h, BufferedImage.TYPE_INT_RGB);
                }
                newg = newbuffImage.getGraphics();
                if (rectType == 11) {
                    newg.setColor(Color.BLACK);
                } else {
                    newg.setColor(bcolor);
                }

                newg.fillRect(0, 0, newbuffImage.getWidth(), h);

                red = color.getRed();
                green = color.getGreen();
                blue = color.getBlue();
                wClr = (((red >> 3) << 11) | ((green >> 2) << 5) | (blue >> 3));

                if(wClr==0) {
                    color = new Color(8, 4, 8);
                }
                newg.setColor(color);

                newg.setFont(f);

                int strWidth = newg.getFontMetrics(f).charsWidth(newString.toCharArray(), 0, newString.length());

                int pos = 0;
                if (rectType == 11) {
                    //居中

                    if (align == 0) {
                        // Integer division happens before formatting: w=320 and strWidth=201 give
                        // 59. A string wider than `w` gives a negative x.
                        pos = Integer.parseInt(new DecimalFormat("0").format((w - strWidth) / 2));
                    } else if (align == 1) {
                        pos = 0;
                    } else if (align == 2) {
                        pos = w - strWidth;
                    }

                } else {
                    //居中

                    if (align == 0) {
                        pos = Integer.parseInt(new DecimalFormat("0").format((1920 - strWidth) / 2));
                    } else if (align == 1) {
                        pos = 0;
                    } else if (align == 2) {
                        pos = 1920 - strWidth;
                    }

                }


                if (rectType == 11) {
                    newg.drawString(newString, pos, Integer.parseInt(new DecimalFormat("0").format(h*0.85)));
                    if (strWidth < 1920) {
                        newbuffImage = newbuffImage.getSubimage(0, 0, w, h);
                    }
                } else {
                    newg.drawString(newString, 0, Integer.parseInt(new DecimalFormat("0").format(h*0.85)));
                    // On overflow, `linewidth` still counts the excluded character, so its width
                    // is removed. For example, 1900 plus a 30 px character gives 1930, and the
                    // crop is 1900. A newline-only segment measures 0 and keeps the full 1920
                    // width.
                    if (linewidth>1920) {
                        newbuffImage = newbuffImage.getSubimage(0, 0, linewidth - singlcharWidth, h);
                    } else if (linewidth > 0) {
                        newbuffImage = newbuffImage.getSubimage(0, 0, linewidth, h);
                    }
                }

                // Post-increment: the first segment uses the caller's `id`.
                list.add(saveImg(newbuffImage, id++));
            } else {
                index += 1;
            }

            start = index;
        }

        // Holds the next unused id; starting at 5 and saving three images leaves 8.
        EndID = id;
        return list;

    }

    public  int getEndID() {
        return EndID;
    }

    /**
     * The path is used as a plain prefix, so "out/" with id 7 gives "out/7". The `image` element
     * is appended before writing, so it exists even if writing fails. In that case the error is
     * printed, and model fields after the failing call stay unset.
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

        elemTextFile =  elem.getOwnerDocument().createElement("image");
        elemTextFile.setAttribute("file", String.valueOf(id));
        elem.appendChild(elemTextFile);


        try {
            // Written in PNG format even though the file name has no extension.
            ImageIO.write(bfimg, "png", new java.io.File(filepath));

            java.io.File f = new java.io.File(filepath);
            model.setFileName(f.getName());
            model.setFileId((id));
            model.setCheckSum(stor.getFileCode(filepath, id));
            model.setSize(f.length());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return model;
    }

    /**
     * Replaces the static font for every instance.
     */
    public void setFont(Font font) {
        f = font;
    }

}

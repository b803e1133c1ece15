/*
 * Builds the XML play list for one task and writes it to disk: a config root holding a programlist
 * header, one program element per non-null program, and a trailing meta section. savePlayXml
 * drives the walk, programToXml serializes each program's music, TTS entries and regions, and
 * rectToXml adds the attributes each region type supports plus one child element per content item.
 * Small mappers turn integer style codes into the keyword strings the XML uses. While walking, the
 * instance collects shared state (font names, rendered text image files, TTS file names and a
 * running image id), and only after all programs are written does savePlayXml turn those
 * collections into the meta section, so that section must come last.
 */
package com.eldabex.server.handle;

import com.eldabex.server.Storage;
import com.eldabex.server.handle.font.FontTool;
import com.eldabex.server.model.AppRect;
import com.eldabex.server.model.AvInRect;
import com.eldabex.server.model.CameraRect;
import com.eldabex.server.model.ClockRect;
import com.eldabex.server.model.DateRect;
import com.eldabex.server.model.DemandProgram;
import com.eldabex.server.model.DeviceRect;
import com.eldabex.server.model.File;
import com.eldabex.server.model.FlashRect;
import com.eldabex.server.model.FontRect;
import com.eldabex.server.model.HybridRect;
import com.eldabex.server.model.ImageRect;
import com.eldabex.server.model.InteractiveRect;
import com.eldabex.server.model.LogoRect;
import com.eldabex.server.model.MLFlipTRect;
import com.eldabex.server.model.MLScrollTRect;
import com.eldabex.server.model.MLStaticTRect;
import com.eldabex.server.model.MainRect;
import com.eldabex.server.model.Program;
import com.eldabex.server.model.ProgramMusic;
import com.eldabex.server.model.Rect;
import com.eldabex.server.model.RectContent;
import com.eldabex.server.model.RectFlash;
import com.eldabex.server.model.RectFlashSource;
import com.eldabex.server.model.RectImage;
import com.eldabex.server.model.RectImageSource;
import com.eldabex.server.model.RectSource;
import com.eldabex.server.model.RectSystemSource;
import com.eldabex.server.model.RectText;
import com.eldabex.server.model.RectVideo;
import com.eldabex.server.model.RectWebUrl;
import com.eldabex.server.model.SLFlipTRect;
import com.eldabex.server.model.SLScrollTRect;
import com.eldabex.server.model.SLStaticTRect;
import com.eldabex.server.model.TTSText;
import com.eldabex.server.model.Task;
import com.eldabex.server.model.TextRect;
import com.eldabex.server.model.TimeRect;
import com.eldabex.server.model.VideoRect;
import com.eldabex.server.model.WeatherDayUtils;
import com.eldabex.server.model.WeatherLogoRect;
import com.eldabex.server.model.WeatherRect;
import com.eldabex.server.model.WeatherTemperatureRect;
import com.eldabex.server.model.WeatherTextRect;
import com.eldabex.server.model.WeatherTitleRect;
import com.eldabex.server.model.WebRect;
import com.eldabex.server.model.WeekRect;
import com.eldabex.server.utils.ColorHelper;
import com.eldabex.server.utils.DomUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds per-save state in instance fields that the serializers add to as they go; no method here
 * resets fontlist, textFileList, ttsFileSet or startId, so a fresh instance starts with empty
 * collections and startId at 100.
 */
class PlayXml {
    public PlayXml() {
    }

    /**
     * Skeleton parsed by DomUtils to obtain a Document whose root is an empty config element;
     * savePlayXml appends the programlist, every program element and the meta element directly
     * under that root.
     */
    private static String playXmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<config></config>";

    /**
     * Next id handed to the image renderers. Each drawWord or TextImageUtils.drawText call
     * receives the current value and the id it reports back is stored here, so ids keep rising
     * across every weather title and text region of one save instead of restarting per region.
     */
    private int startId = 100;

    /**
     * Image files produced while rendering weather titles and text regions; savePlayXml lists each
     * one as a file element under meta with its name, size and checksum.
     */
    private List<File> textFileList = new ArrayList<>();

    /**
     * Font names met in font regions, in first-use order and without repeats because fontRectToXml
     * checks contains before adding; fontToXml later writes one font element per name and renders
     * glyph images for it.
     */
    private List<String> fontlist = new ArrayList<>();
    /**
     * TTS file names gathered by programTTSTextToXml. Being a HashSet it drops repeats but keeps
     * no order, so the file elements under meta/tts may not follow program or sequence order.
     */
    private Set<String> ttsFileSet = new HashSet<>();
    protected SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Writes the play XML for task to path and returns DomUtils.save's result. Programs are
     * serialized before the meta section because serializing them is what fills fontlist,
     * textFileList and ttsFileSet. There is no catch: an exception from a program, a font or a TTS
     * file leaves the method before save is reached, after the text file directory has already
     * been deleted.
     */
    boolean savePlayXml(Storage storage, String path, Task task, List<XmlProgram> xmlProgramList) {
        // Clears the task's text file directory first, because weather title images are written
        // under getProgramTextFileDic during this same save; deleting it any later would remove
        // freshly drawn images.
        Storage.deleteDirectory(storage.getProgramTextFileDic(task.getTaskId()));

        Document doc = null;
        Element rootElem = null;
        Element listInfoElem = null;

        try {
            // DomUtils turns the fixed header into a Document; the document is then marked
            // standalone before any element is added.
            doc = DomUtils.parseXmlString(playXmlHeader);
            doc.setXmlStandalone(true);
            rootElem = doc.getDocumentElement();

            // 1. 设置节目列表属性：任务ID、任务名称、版本
            listInfoElem = doc.createElement("programlist");
            // The programlist element carries only the task id, task name and play version
            // formatted by VersionUtils; program elements are appended to the config root as its
            // siblings, not nested inside it.
            listInfoElem.setAttribute("taskid", Integer.toString(task.getTaskId()));
            listInfoElem.setAttribute("taskname", task.getTaskName());
            listInfoElem.setAttribute("ver", VersionUtils.toString(task.getPlayVersion()));
            rootElem.appendChild(listInfoElem);

            // 2. 设置各个节目内容
            //向节目列表节点中添加节目
            if (xmlProgramList != null) {
                int length = xmlProgramList.size();
                Element programElem;
                // Entries that are null or have no Program are skipped without any output, so the
                // number of program elements can be smaller than the list size.
                for (int i = 0; i < length; ++i) {
                    XmlProgram xmlProgram = xmlProgramList.get(i);
                    if (xmlProgram == null || xmlProgram.getProgram() == null)
                        continue;

                    programElem = null;
                    try {
                        programElem = doc.createElement("program");
                        // programToXml fills the element before it is attached, and as a side
                        // effect adds to fontlist, textFileList, ttsFileSet and startId, which the
                        // meta block below depends on.
                        programToXml(storage, programElem, xmlProgram);
                        rootElem.appendChild(programElem);
                        programElem = null;
                    } finally {
                        programElem = null;
                    }
                }
            }

            //3.设置文件、字体、TTS元数据区
            if (textFileList != null) {
                // textFileList is initialized at its declaration and only added to in this code,
                // so this block runs on each save and writes files, fonts and tts elements even
                // when they end up empty.
                Element elemMeta = null;
                try {
                    elemMeta = doc.createElement("meta");
                    Element elemFiles = elemMeta.getOwnerDocument()
                            .createElement("files");
                    Element elemFonts = elemMeta.getOwnerDocument()
                            .createElement("fonts");
                    Element elemTTSs = elemMeta.getOwnerDocument()
                            .createElement("tts");
                    // Order inside meta is fixed as files, fonts, tts. fontToXml also renders
                    // glyph images to disk for every collected font, so this step touches the file
                    // system and depends on fonts installed on the host.
                    textFileToXml(elemFiles, textFileList);
                    fontToXml(task.getTaskId(), storage, elemFonts, fontlist);
                    ttsFileToXml(task.getTaskId(), storage, elemTTSs, ttsFileSet);
                    elemMeta.appendChild(elemFiles);
                    elemMeta.appendChild(elemFonts);
                    elemMeta.appendChild(elemTTSs);
                    rootElem.appendChild(elemMeta);
                    elemMeta = null;
                } finally {
                    elemMeta = null;
                }
            }

            // Serializes with UTF-8 encoding; the boolean from DomUtils.save becomes the method's
            // result unchanged.
            return DomUtils.save(path, doc, "UTF-8");
        } finally {
            listInfoElem = null;
            rootElem = null;
            doc = null;
        }
    }

    /**
     * Maps a region to its XML tag name. The checks run top to bottom and the first match wins, so
     * if one listed model class extends another, the earlier test decides. Several types share a
     * tag: the three clock types give clockrect, the four weather types weatherrect, HybridRect
     * and DeviceRect hybridrect, and VideoRect, AvInRect and CameraRect videorect. Text regions
     * split on getTextType: exactly "tag" gives marqueerect, any other value extenttextrect, and a
     * null text type throws NullPointerException. An unlisted type throws
     * IllegalArgumentException, which aborts the whole save.
     */
    protected String rectNodeName(Rect rect) {
        if (rect instanceof ImageRect)
            return "imagerect";
        else if (rect instanceof VideoRect)
            return "videorect";
        else if (rect instanceof DateRect)
            return "clockrect";
        else if (rect instanceof TimeRect)
            return "clockrect";
        else if (rect instanceof WeekRect)
            return "clockrect";
        else if (rect instanceof WeatherTemperatureRect)
            return "weatherrect";
        else if (rect instanceof WeatherTextRect)
            return "weatherrect";
        else if (rect instanceof WeatherLogoRect)
            return "weatherrect";
        else if (rect instanceof WeatherTitleRect)
            return "weatherrect";
        else if (rect instanceof SLStaticTRect)
            return (((SLStaticTRect) rect).getTextType().equals("tag")) ? "marqueerect"
                    : "extenttextrect";
        else if (rect instanceof SLFlipTRect)
            return (((SLFlipTRect) rect).getTextType().equals("tag")) ? "marqueerect"
                    : "extenttextrect";
        else if (rect instanceof SLScrollTRect)
            return (((SLScrollTRect) rect).getTextType().equals("tag")) ? "marqueerect"
                    : "extenttextrect";
        else if (rect instanceof MLStaticTRect)
            return (((MLStaticTRect) rect).getTextType().equals("tag")) ? "marqueerect"
                    : "extenttextrect";
        else if (rect instanceof MLFlipTRect)
            return (((MLFlipTRect) rect).getTextType().equals("tag")) ? "marqueerect"
                    : "extenttextrect";
        else if (rect instanceof MLScrollTRect)
            return (((MLScrollTRect) rect).getTextType().equals("tag")) ? "marqueerect"
                    : "extenttextrect";
        else if (rect instanceof HybridRect)
            return "hybridrect";
        else if (rect instanceof DeviceRect)
            return "hybridrect";
        else if (rect instanceof LogoRect)
            return "logorect";
        else if (rect instanceof WebRect)
            return "webrect";
        else if (rect instanceof FlashRect)
            return "flashrect";
        else if (rect instanceof AvInRect)
            return "videorect";
        else if (rect instanceof CameraRect)
            return "videorect";
        else
            throw new IllegalArgumentException("invalid rect!");
    }

    /**
     * Maps a content item to its child tag; RectSource and RectSystemSource both become source. A
     * type added here also needs a branch in rectToXml's content loop, otherwise its element is
     * appended with no attributes.
     */
    protected String rectContentNodeName(RectContent rectContent) {
        if (rectContent instanceof RectImage)
            return "img";
        if (rectContent instanceof RectVideo)
            return "video";
        if (rectContent instanceof RectText)
            return "marquee";
        if (rectContent instanceof RectSource)
            return "source";
        if (rectContent instanceof RectSystemSource)
            return "source";
        if (rectContent instanceof RectWebUrl)
            return "web";
        if (rectContent instanceof RectFlash)
            return "flash";
        throw new IllegalArgumentException("invalid rect content!");
    }

    /**
     * Writes one file element per collected image, skipping null entries; name, size and checksum
     * are copied from the File model without recomputing anything.
     */
    protected void textFileToXml(Element elemMeta, List<File> list) {
        int length = list.size();
        Element elemFile = null;
        for (int i = 0; i < length; ++i) {
            File file = list.get(i);
            if (file == null)
                continue;
            elemFile = null;
            try {
                elemFile = elemMeta.getOwnerDocument().createElement("file");
                elemFile.setAttribute("name", file.getFileName());
                elemFile.setAttribute("size", String.valueOf(file.getSize()));
                elemFile.setAttribute("crc", String.valueOf(file.getCheckSum()));
                elemMeta.appendChild(elemFile);
                elemFile = null;
            } finally {
                elemFile = null;
            }
        }
    }

    /**
     * For each collected font name, writes a font element describing the file FontTool resolves
     * for it, then renders a fixed set of glyph images for that font. When no path is found the
     * element is still written, with an empty file name, size 0 and crc 0, and the glyph images
     * are still drawn.
     */
    protected void fontToXml(int task_id, Storage storage, Element elemMeta, List<String> list) {
        // Paired by index with fvalue: entry k is used as the image file name for the character
        // fvalue[k], so both arrays must keep the same length and order, and a new character must
        // be added to both at the same position.
        String[] fkey = {
                "0x0020",
                "0x0030",
                "0x0031", "0x0032", "0x0033", "0x0034", "0x0035", "0x0036",
                "0x0037", "0x0038", "0x0039", "0x0061", "0x0062", "0x0064",
                "0x0065", "0x0067", "0x0068", "0x0069", "0x006C", "0x006E",
                "0x006F", "0x0070", "0x0072", "0x0074", "0x0075", "0x0076",
                "0x0041", "0x0044", "0x0046", "0x004A", "0x004D", "0x004E",
                "0x004F", "0x0050", "0x0053", "0x0054", "0x0057", "0x002D",
                "0x002F", "0x003A", "0x4E00", "0x4E8C", "0x4E09", "0x56DB",
                "0x4E94", "0x516D", "0x65E5", "0x5E74", "0x6708", "0x65F6",
                "0x5206", "0x79D2", "0x4E0A", "0x4E0B", "0x5348", "0x661F",
                "0x671F", "0x6642"
        };
        // Characters to render; only the first char of each string is measured and the whole
        // string is drawn, so each entry is expected to be a single character.
        String[] fvalue = {
                " ",
                "0",
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "d",
                "e", "g", "h", "i", "l", "n", "o", "p", "r", "t", "u", "v",
                "A", "D", "F", "J", "M", "N", "O", "P", "S", "T", "W", "-",
                "/", ":",
                "一", "二", "三", "四", "五", "六", "日", "年", "月", "时", "分",
                "秒", "上", "下", "午", "星", "期", "時"
        };
        int length = list.size();
        for (int i = 0; i < length; ++i) {
            String fontname = list.get(i);
            if (fontname == null)
                continue;
            Element elemFont = null;
            try {
                // The path is trimmed so a value made only of spaces counts as missing. A
                // non-empty path becomes a File whether or not it exists; for a missing file,
                // File.length returns 0.
                String fontPath = StringUtils.trim(FontTool.getFontFilePath(fontname));
                java.io.File file = (fontPath.length() > 0) ? new java.io.File(fontPath) : null;

                long size = (file == null) ? 0 : file.length();
                // getFileCode gets the absolute path and the size. The result is masked to its low
                // 32 bits below so the crc attribute is never negative; a code of -1, for example,
                // is written as 4294967295.
                long code = (file == null) ? 0 : storage.getFileCode(file.getAbsolutePath(), size);

                // 将字体文件记录到XML文件中
                elemFont = elemMeta.getOwnerDocument().createElement("font");
                elemFont.setAttribute("name", fontname);
                elemFont.setAttribute("file", (file == null) ? "" : file.getName());
                elemFont.setAttribute("size", Long.toString(size));
                elemFont.setAttribute("crc", Long.toString(code & 0xffffffffl));
                elemMeta.appendChild(elemFont);

                // 为每个常用字符生成字形图片
                for (int k = 0; k < fkey.length; k++) {
                    // Each glyph image goes to the work root path followed by font, the font name
                    // and the key, joined with the platform separator; the key from fkey, not the
                    // character itself, becomes the file name.
                    String path = Storage.getWorkRootPath() + "font" + java.io.File.separatorChar + fontname
                            + java.io.File.separatorChar + fkey[k];
                    // Size 200 is used both for measuring here and, passed to ImageAddText, for
                    // drawing, so the measured width and height match the drawn glyph.
                    Font ft = new Font(fontname, Font.PLAIN, 200);

                    JComponent jt = new JLabel();
                    FontMetrics fm = jt.getFontMetrics(ft);
                    // FontMetrics.getHeight is ascent plus descent plus leading, shared by all
                    // glyphs of the font, while charWidth is the advance of this one character, so
                    // glyph images share a height but differ in width.
                    int h = fm.getHeight();
                    int w = fm.charWidth(fvalue[k].toCharArray()[0]);
                    // Draws the character in white with no owning element (null) and png as the
                    // format, to the path built above.
                    ImageAddText imageAddText = new ImageAddText(storage, path, fvalue[k], w, h, fontname, (int) 200, Color.WHITE, null, " ");
                    imageAddText.drawFont(new StringBuffer(fvalue[k]), "png");
                }
            } finally {
                elemFont = null;
            }
        }
    }

    // 将TTS文件记录到XML文件中
    private void ttsFileToXml(int task_id, Storage storage, Element elemTTS, Set<String> fileNameSet) {
        // A null set writes no file elements; null names inside the set are skipped individually.
        if (fileNameSet == null)
            return;

        for (String fileName : fileNameSet) {
            if (fileName == null)
                continue;

            Element elemFile = null;
            try {
                elemFile = elemTTS.getOwnerDocument().createElement("file");
                // TTSUtil.mp3File resolves the mp3 for this name within the task; size and code
                // are read from that file, and the code is masked to an unsigned 32-bit value just
                // as the font crc is.
                java.io.File mp3File = TTSUtil.mp3File(storage, task_id, fileName);
                long size = mp3File.length();
                long code = storage.getFileCode(mp3File.getAbsolutePath(), size);
                elemFile.setAttribute("name", fileName);
                elemFile.setAttribute("size", Long.toString(size));
                elemFile.setAttribute("crc", Long.toString(code & 0xffffffffl));
                elemTTS.appendChild(elemFile);
                elemFile = null;
            } finally {
                elemFile = null;
            }
        }
    }

    /**
     * Fills one program element: its attributes first, then an optional musiclist, an optional
     * ttslist, then one element per region in list order. Null or empty music and TTS lists
     * produce no wrapper element, and a null or empty region list ends the method after them.
     * Serializing regions also adds to the shared font, text file and TTS collections and advances
     * startId.
     */
    protected void programToXml(Storage storage,
                                Element elemProgram, XmlProgram xmlProgram) {
        Program program = xmlProgram.getProgram();
        int main_rect_id = program.getMainRectId();
        elemProgram.setAttribute("id",
                Integer.toString(program.getProgramId()));
        elemProgram.setAttribute("name", program.getProgramName());
        elemProgram.setAttribute("width", Integer.toString(program.getWidth()));
        elemProgram
                .setAttribute("height", Integer.toString(program.getHeight()));
        // Any non-zero state is written as pause and only 0 as play; a state of 2, for example,
        // gives pause.
        elemProgram.setAttribute("state",
                program.getState() != 0 ? "pause" : "play");
        // Only demand programs get count and time. Style 0 plays a number of times (count from
        // getPlayCount, time 0), style 1 plays for a duration (count 0, time from getPlayTime),
        // and every other style writes count 1 and time 0, so a style of 5 plays once.
        if (program instanceof DemandProgram) {
            DemandProgram demandProgram = (DemandProgram) program;
            int style = demandProgram.getPlayStyle();
            if (style == 0) { // 按次播放
                elemProgram.setAttribute("count",
                        Integer.toString(demandProgram.getPlayCount()));
                elemProgram.setAttribute("time", "0");
            } else if (style == 1) { // 按时播放
                elemProgram.setAttribute("count", "0");
                elemProgram.setAttribute("time",
                        Integer.toString(demandProgram.getPlayTime()));
            } else {
                elemProgram.setAttribute("count", "1");
                elemProgram.setAttribute("time", "0");
            }
        }

        // 添加节目音频列表
        List<ProgramMusic> programMusicList = xmlProgram.getMusic();
        // The musiclist wrapper is created only for a non-empty list; null entries inside it are
        // skipped, and the wrapper is appended even if every entry was null.
        if (programMusicList != null && programMusicList.size() > 0) {
            int length = programMusicList.size();
            Element elemMusicList = null;
            try {
                elemMusicList = elemProgram.getOwnerDocument()
                        .createElement("musiclist");
                for (int i = 0; i < length; ++i) {
                    ProgramMusic programMusic = programMusicList.get(i);
                    if (programMusic == null)
                        continue;
                    Element elemMusic = null;
                    try {
                        elemMusic = elemMusicList.getOwnerDocument()
                                .createElement("music");
                        // seq comes from the model's sequence number, not the list index, so
                        // skipping a null entry leaves no renumbering.
                        programMusicToXml(elemMusic, programMusic);
                        elemMusicList.appendChild(elemMusic);
                        elemMusic = null;
                    } finally {
                        elemMusic = null;
                    }
                }
                elemProgram.appendChild(elemMusicList);
                elemMusicList = null;
            } finally {
                elemMusicList = null;
            }
        }

        // 添加节目TTS列表
        List<TTSText> ttsList = xmlProgram.getTTSText();
        if (ttsList != null && ttsList.size() > 0) {
            int length = ttsList.size();
            Element elemTTSList = null;
            try {
                elemTTSList = elemProgram.getOwnerDocument()
                        .createElement("ttslist");
                for (int i = 0; i < length; ++i) {
                    TTSText ttsTexts = ttsList.get(i);
                    if (ttsTexts == null)
                        continue;
                    Element elemTTS = null;
                    try {
                        elemTTS = elemTTSList.getOwnerDocument()
                                .createElement("tts");
                        // programTTSTextToXml also records the file name in ttsFileSet, which is
                        // how the meta tts section learns which mp3 files to describe.
                        programTTSTextToXml(elemTTS, ttsTexts);
                        elemTTSList.appendChild(elemTTS);
                        elemTTS = null;
                    } finally {
                        elemTTS = null;
                    }
                }
                elemProgram.appendChild(elemTTSList);
                elemTTSList = null;
            } finally {
                elemTTSList = null;
            }
        }

        // 添加节目区列表
        List<XmlRect> xmlRectList = xmlProgram.getRects();
        // With no regions the program ends here, keeping its attributes and any music and TTS
        // lists already appended.
        if (xmlRectList == null || xmlRectList.size() <= 0)
            return;
        int length = xmlRectList.size();
        Element elemRect = null;
        for (int i = 0; i < length; ++i) {
            XmlRect xmlRect = xmlRectList.get(i);
            if (xmlRect == null || xmlRect.getRect() == null)
                continue;
            elemRect = null;
            try {
                Rect rect = xmlRect.getRect();
                String tag = rectNodeName(rect); // 标签名
                elemRect = elemProgram.getOwnerDocument().createElement(tag);
                // texttype follows the tag: marqueerect gives tag, extenttextrect gives regular,
                // and any other region an empty string. In rectTextToXml only tag suppresses image
                // rendering, so regular and empty both allow it.
                String texttype = "";
                if (tag.equals("marqueerect")) {
                    texttype = "tag";
                }
                if (tag.equals("extenttextrect")) {
                    texttype = "regular";
                }
                rectToXml(storage, elemRect, xmlRect, texttype);
                // mainrect=true is written only when the program names a non-zero main rect id,
                // the region is a MainRect and its id matches; with a main rect id of 0 no region
                // is marked.
                if (main_rect_id != 0 && rect instanceof MainRect) {
                    if (main_rect_id == rect.getRectId()) {
                        elemRect.setAttribute("mainrect", "true");
                    }
                }
                elemProgram.appendChild(elemRect);
                elemRect = null;
            } finally {
                elemRect = null;
            }
        }
    }

    /**
     * path holds the numeric file id as text rather than a file system path; seq and name are
     * copied from the model.
     */
    protected void programMusicToXml(Element elemMusic, ProgramMusic music) {
        elemMusic.setAttribute("path", Long.toString(music.getFileId()));
        elemMusic.setAttribute("seq",
                Integer.toString(music.getSequenceNum()));
        elemMusic.setAttribute("name", music.getFileName());
    }

    /**
     * Unlike music, path and name both hold the TTS file name, and playCount is copied from the
     * model.
     */
    private void programTTSTextToXml(Element elemTTS, TTSText ttsTexts) {
        elemTTS.setAttribute("path", ttsTexts.getFileName());
        elemTTS.setAttribute("seq",
                Integer.toString(ttsTexts.getSequenceNum()));
        elemTTS.setAttribute("name", ttsTexts.getFileName());
        elemTTS.setAttribute("playCount",
                Integer.toString(ttsTexts.getPlayCount()));
        // Adding a name already in the set would leave it unchanged, so each file appears once
        // under meta however many programs use it.
        if (!ttsFileSet.contains(ttsTexts.getFileName())) {
            ttsFileSet.add(ttsTexts.getFileName());
        }
    }

    /**
     * Writes the common id, name, position, size and layer attributes, then type-specific ones,
     * then one child per content item. The type checks are separate ifs, not else-if, so a region
     * implementing several of these types receives every matching set. A clock region, for
     * instance, is also a FontRect, since clockRectToXml passes it as one, so it gets font
     * attributes on itself and again on its inner date, time or week element.
     */
    protected void rectToXml(Storage storage, Element elemRect,
                             XmlRect xmlRect, String textType) {
        if (xmlRect == null || xmlRect.getRect() == null)
            return;

        Rect rect = xmlRect.getRect();

        elemRect.setAttribute("rectid",
                Integer.toString(rect.getRectId()));
        elemRect.setAttribute("rectname", rect.getRectName());
        elemRect.setAttribute("nX", Integer.toString(rect.getPosX()));
        elemRect.setAttribute("nY", Integer.toString(rect.getPosY()));
        elemRect.setAttribute("nW", Integer.toString(rect.getWidth()));
        elemRect.setAttribute("nH", Integer.toString(rect.getHeight()));
        elemRect.setAttribute("layer",
                Integer.toString(rect.getLayer()));

        // Interactive and app attributes are added before the display-type checks below and can
        // combine with any region tag.
        if (rect instanceof InteractiveRect) {
            interactiveRectToXml(elemRect, (InteractiveRect) rect);
        }
        if (rect instanceof AppRect) {
            appRectToXml(elemRect, (AppRect) rect);
        }
        if (rect instanceof FontRect) {
            fontRectToXml(elemRect, (FontRect) rect);
        }
        if (rect instanceof TextRect) {
            textRectToXml(elemRect, (TextRect) rect);
        }
        if (rect instanceof ClockRect) {
            clockRectToXml(elemRect, (ClockRect) rect);
        }
        if (rect instanceof WeatherRect) {
            weatherRectToXml("test", storage, elemRect,
                    (WeatherRect) rect);
        }
        if (rect instanceof HybridRect) {
            hybridRectToXml(elemRect, (HybridRect) rect);
        }
        if (rect instanceof DeviceRect) {
            deviceRectToXml(elemRect, (DeviceRect) rect);
        }
        if (rect instanceof WebRect) {
            webRectToXml(elemRect, (WebRect) rect);
        }
        if (rect instanceof FlashRect) {
            flashRectToXml(elemRect, (FlashRect) rect);
        }
        if (rect instanceof AvInRect) {
            avinRectToXml(elemRect, (AvInRect) rect);
        }
        if (rect instanceof CameraRect) {
            cameraRectToXml(elemRect, (CameraRect) rect);
        }

        // 区域内容
        List<? extends RectContent> rectContentList = xmlRect.getContents();
        // Child elements made by the type-specific methods, such as the inner clock or weather
        // element or the video of AV and camera regions, are already appended, so they come before
        // the content items among the region's children.
        if (rectContentList == null)
            return;

        Element elemRectContents = null;
        int length = rectContentList.size();
        for (int i = 0; i < length; ++i) {
            RectContent rectContent = rectContentList.get(i);
            if (rectContent == null)
                continue;
            elemRectContents = null;
            try {
                // The tag lookup throws IllegalArgumentException for an unknown content type
                // before anything is appended for it.
                String tag = rectContentNodeName(rectContent);
                elemRectContents = elemRect.getOwnerDocument().createElement(
                        tag);
                // 图片内容
                if (rectContent instanceof RectImage) {
                    rectImageToXml(elemRectContents, (RectImage) rectContent);
                }
                // 视频内容
                else if (rectContent instanceof RectVideo) {
                    rectVideoToXml(elemRectContents, (RectVideo) rectContent);
                }
                // 文字内容
                else if (rectContent instanceof RectText) {
                    // Text content needs the region to be a FontRect; the cast throws
                    // ClassCastException otherwise. textType, derived from the region tag, decides
                    // whether text images are rendered.
                    rectTextToXml(storage, elemRectContents,
                            (RectText) rectContent, (FontRect) rect, textType);
                }
                // 资源内容
                else if (rectContent instanceof RectSource) {
                    rectSourceToXml(elemRectContents, (RectSource) rectContent);
                }
                // 系统资源内容
                else if (rectContent instanceof RectSystemSource) {
                    rectSystemSourceToXml(elemRectContents,
                            (RectSystemSource) rectContent);
                }
                // WEB网页内容
                else if (rectContent instanceof RectWebUrl) {
                    rectWebUrlToXml(elemRectContents, (RectWebUrl) rectContent);
                }
                // Flash动画内容
                else if (rectContent instanceof RectFlash) {
                    rectFlashToXml(elemRectContents, (RectFlash) rectContent);
                }

                elemRect.appendChild(elemRectContents);
                elemRectContents = null;
            } finally {
                elemRectContents = null;
            }
        }
    }

    /**
     * Writes font name, size, font and back colors as HTML color strings via ColorHelper,
     * transparency and alignment. Alignment codes map 1 to left or top, 2 to right or bottom, and
     * anything else, 0 included, to center; alignH 2 with alignV 5 gives align_h=right and
     * align_v=center. The font name is also queued in fontlist, once per distinct name, so the
     * meta section describes that font and renders its glyphs.
     */
    protected void fontRectToXml(Element elemRect, FontRect fontRect) {
        elemRect.setAttribute("fontname", fontRect.getFontName());
        elemRect.setAttribute("fontsize",
                Integer.toString(fontRect.getFontSize()));
        elemRect.setAttribute("fontcolor",
                ColorHelper.rgbToHtml(fontRect.getFontColor()));
        elemRect.setAttribute("backcolor",
                ColorHelper.rgbToHtml(fontRect.getBackColor()));
        elemRect.setAttribute("transparent",
                Boolean.toString(fontRect.getTransparent()));

        String szH = "center";
        String szV = "center";
        int nH = fontRect.getAlignH();
        int nV = fontRect.getAlignV();

        if (1 == nH) {
            szH = "left";
        } else if (2 == nH) {
            szH = "right";
        }

        if (1 == nV) {
            szV = "top";
        } else if (2 == nV) {
            szV = "bottom";
        }

        elemRect.setAttribute("align_h", szH);
        elemRect.setAttribute("align_v", szV);

        // 记录用到的字体名称，稍后写入meta区
        if (!fontlist.contains(fontRect.getFontName())) {
            fontlist.add(fontRect.getFontName());
        }
    }

    /**
     * Adds a single inner element, date, time or week, placed at 0,0 with the region's own width
     * and height so it covers the whole region, plus the show style code and the font attributes.
     * A ClockRect that is none of the three throws IllegalArgumentException and aborts the save.
     */
    protected void clockRectToXml(Element elemRect, ClockRect clockRect) {
        String tag = "";
        if (clockRect instanceof DateRect)
            tag = "date";
        else if (clockRect instanceof TimeRect)
            tag = "time";
        else if (clockRect instanceof WeekRect)
            tag = "week";
        else
            throw new IllegalArgumentException("invalid clock rect!");
        Element elemInner = null;

        try {
            elemInner = elemRect.getOwnerDocument().createElement(tag);
            elemInner.setAttribute("nX", "0");
            elemInner.setAttribute("nY", "0");
            elemInner.setAttribute("nW",
                    Integer.toString(clockRect.getWidth()));
            elemInner.setAttribute("nH",
                    Integer.toString(clockRect.getHeight()));
            elemInner.setAttribute("style",
                    Integer.toString(clockRect.getShowStyle()));
            fontRectToXml(elemInner, clockRect);
            elemRect.appendChild(elemInner);
        } finally {
            elemInner = null;
        }
    }

    /**
     * Sets marqueetype from the concrete text type: 1 SL flip, 2 SL scroll, 3 SL static, 4 ML
     * flip, 5 ML scroll, 6 ML static. Flip types write their show time and scroll types their
     * scroll speed into the same speed attribute; static types write no speed. A TextRect matching
     * none of the six gets neither attribute.
     */
    protected void textRectToXml(Element elemRect, TextRect textRect) {

        final int SL_FLIP = 1;

        final int SL_SCROLL = 2;

        final int SL_STATIC = 3;

        final int ML_FLIP = 4;

        final int ML_SCROLL = 5;

        final int ML_STATIC = 6;

        if (textRect instanceof SLStaticTRect) {
            elemRect.setAttribute("marqueetype",
                    Integer.toString(SL_STATIC));
        } else if (textRect instanceof SLFlipTRect) {
            elemRect.setAttribute("speed", Integer
                    .toString(((SLFlipTRect) textRect).getShowTime()));
            elemRect.setAttribute("marqueetype",
                    Integer.toString(SL_FLIP));
        } else if (textRect instanceof SLScrollTRect) {
            elemRect.setAttribute("speed", Integer
                    .toString(((SLScrollTRect) textRect).getScrollSpeed()));
            elemRect.setAttribute("marqueetype",
                    Integer.toString(SL_SCROLL));
        } else if (textRect instanceof MLStaticTRect) {
            elemRect.setAttribute("marqueetype",
                    Integer.toString(ML_STATIC));
        } else if (textRect instanceof MLFlipTRect) {
            elemRect.setAttribute("speed", Integer
                    .toString(((MLFlipTRect) textRect).getShowTime()));
            elemRect.setAttribute("marqueetype",
                    Integer.toString(ML_FLIP));
        } else if (textRect instanceof MLScrollTRect) {
            elemRect.setAttribute("speed", Integer
                    .toString(((MLScrollTRect) textRect).getScrollSpeed()));
            elemRect.setAttribute("marqueetype",
                    Integer.toString(ML_SCROLL));
        }
    }

    /**
     * Writes the day style on the region and an inner element named for the weather type, sized to
     * the region. Title regions also have their title text rendered to png images, one set per
     * requested day, with the files joining textFileList and startId advanced after each render.
     * Other weather types get only the inner element, font attributes when they are FontRects, and
     * an imagetype. An unlisted WeatherRect throws IllegalArgumentException.
     */
    protected void weatherRectToXml(String imagetype, Storage storage,
                                    Element elemRect, WeatherRect weatherRect) {
        String tag = "";
        if (weatherRect instanceof WeatherLogoRect)
            tag = "weatherlogo";
        else if (weatherRect instanceof WeatherTemperatureRect)
            tag = "weathertemp";
        else if (weatherRect instanceof WeatherTextRect)
            tag = "weathertext";
        else if (weatherRect instanceof WeatherTitleRect)
            tag = "weatherdescription";
        else
            throw new IllegalArgumentException("invalid weather rect!");
        // A null or blank day becomes empty via trimToEmpty, and any value WeatherDayUtils rejects
        // falls back to today.
        String day = StringUtils.trimToEmpty(weatherRect.getWeatherDay());
        if (!WeatherDayUtils.validDay(day)) {
            day = "today";
        }
        // Matching ignores case and style is written in lower case. A day accepted by validDay but
        // not one of these four names keeps style today, and then no title image is drawn below.
        String style = "today";
        if ("today".equalsIgnoreCase(day)) {
            style = "today";
        } else if ("tomorrow".equalsIgnoreCase(day)) {
            style = "tomorrow";
        } else if ("aftertomorrow".equalsIgnoreCase(day)) {
            style = "aftertomorrow";
        } else if ("loop".equalsIgnoreCase(day)) {
            style = "loop";
        }
        elemRect.setAttribute("style", style);
        Element elemInner = null;
        String path;
        String fontname = "";
        Color fontcolor = null;
        // Width and height start from the weather region; font name, color and alignment stay
        // empty, null and 0 unless the region is also a FontRect.
        int width = weatherRect.getWidth();
        int height = weatherRect.getHeight();
        int align = 0;

        try {
            elemInner = elemRect.getOwnerDocument().createElement(tag);
            elemInner.setAttribute("nX", "0");
            elemInner.setAttribute("nY", "0");
            elemInner.setAttribute("nW",
                    Integer.toString(weatherRect.getWidth()));
            elemInner.setAttribute("nH",
                    Integer.toString(weatherRect.getHeight()));

            // For a FontRect the font attributes go on the inner element and its name joins
            // fontlist; the same font settings then drive the title rendering.
            FontRect fontRect = null;
            if (weatherRect instanceof FontRect) {
                fontRectToXml(elemInner, (FontRect) weatherRect);
                fontRect = (FontRect) weatherRect;
                fontname = fontRect.getFontName();
                fontcolor = fontRect.getFontColor();
                width = fontRect.getWidth();
                height = fontRect.getHeight();
                align = fontRect.getAlignH();
            }
            // Title images are written under the task's text file directory, the one savePlayXml
            // clears at the start of each save.
            path = storage
                    .getProgramTextFileDic(weatherRect.getTaskId());

            boolean isLogo = (weatherRect instanceof WeatherLogoRect) ? true
                    : false;

            // imagetype is set on both the region and its inner element; logo regions receive
            // none.
            if (weatherRect instanceof WeatherTemperatureRect) {
                elemRect.setAttribute("imagetype", "tmpt");
                elemInner.setAttribute("imagetype", "tmpt");
            }
            if (weatherRect instanceof WeatherTextRect) {
                elemRect.setAttribute("imagetype", "content");
                elemInner.setAttribute("imagetype", "content");
            }
            if (weatherRect instanceof WeatherTitleRect) {
                elemRect.setAttribute("imagetype", "title");
                elemInner.setAttribute("imagetype", "title");
                // A missing map or a missing key yields an empty title, which is still written as
                // an attribute and passed to the renderer.
                Map<String, String> titles = ((WeatherTitleRect) weatherRect).getTitles();

                String text = "";
                List<File> list = new ArrayList<>();
                if ("today".equalsIgnoreCase(day)) {
                    text = titles == null ? "" : StringUtils.defaultString(titles.get("today"));
                    elemInner.setAttribute("today", text);
                    // The full title width is measured with a plain font whose size equals the
                    // region height, the same size given to ImageAddText, so drawWord receives the
                    // text's pixel width for aligning it within the region.
                    int w = new JLabel().getFontMetrics(new Font(fontname, Font.PLAIN, height))
                            .charsWidth(text.toCharArray(), 0, text.length());
                    ImageAddText imageAddText = new ImageAddText(storage, path, text.toString(), (int) width, (int) height, fontname, (int) height, fontcolor, elemInner, "today");
                    // drawWord numbers its images from startId and returns the files it wrote;
                    // getEndID must be stored back into startId before the next render so later
                    // images do not reuse ids.
                    list = imageAddText.drawWord(startId, align, new StringBuffer(text), "png", w);
                    startId = imageAddText.getEndID();
                    textFileList.addAll(list);
                } else if ("tomorrow".equalsIgnoreCase(day)) {
                    text = titles == null ? "" : StringUtils.defaultString(titles.get("tomorrow"));
                    elemInner.setAttribute("tomorrow", text);
                    int w = new JLabel().getFontMetrics(new Font(fontname, Font.PLAIN, height))
                            .charsWidth(text.toCharArray(), 0, text.length());
                    ImageAddText imageAddText = new ImageAddText(storage, path, text.toString(), (int) width, (int) height, fontname, (int) height, fontcolor, elemInner, "tomorrow");
                    list = imageAddText.drawWord(startId, align, new StringBuffer(text), "png", w);
                    startId = imageAddText.getEndID();
                    textFileList.addAll(list);
                } else if ("aftertomorrow".equalsIgnoreCase(day)) {
                    text = titles == null ? "" : StringUtils.defaultString(titles.get("aftertomorrow"));
                    elemInner.setAttribute("aftertomorrow", text);
                    int w = new JLabel().getFontMetrics(new Font(fontname, Font.PLAIN, height))
                            .charsWidth(text.toCharArray(), 0, text.length());
                    ImageAddText imageAddText = new ImageAddText(storage, path, text.toString(), (int) width, (int) height, fontname, (int) height, fontcolor, elemInner, "aftertomorrow");
                    list = imageAddText.drawWord(startId, align, new StringBuffer(text), "png", w);
                    startId = imageAddText.getEndID();
                    textFileList.addAll(list);
                } else if ("loop".equalsIgnoreCase(day)) {
                    // loop renders all three days in order today, tomorrow, aftertomorrow, each
                    // with its own attribute and images, so the id reported after today becomes
                    // the startId for tomorrow and so on.
                    text = titles == null ? "" : StringUtils.defaultString(titles.get("today"));
                    elemInner.setAttribute("today", text);
                    int w = new JLabel().getFontMetrics(new Font(fontname, Font.PLAIN, height))
                            .charsWidth(text.toCharArray(), 0, text.length());
                    ImageAddText imageAddText = new ImageAddText(storage, path, text.toString(), (int) width, (int) height, fontname, (int) height, fontcolor, elemInner, "today");
                    list = imageAddText.drawWord(startId, align, new StringBuffer(text), "png", w);
                    startId = imageAddText.getEndID();
                    textFileList.addAll(list);

                    text = titles == null ? "" : StringUtils.defaultString(titles.get("tomorrow"));
                    elemInner.setAttribute("tomorrow", text);
                    w = new JLabel().getFontMetrics(new Font(fontname, Font.PLAIN, height))
                            .charsWidth(text.toCharArray(), 0, text.length());
                    imageAddText = new ImageAddText(storage, path, text.toString(), (int) width, (int) height, fontname, (int) height, fontcolor, elemInner, "tomorrow");
                    list = imageAddText.drawWord(startId, align, new StringBuffer(text), "png", w);
                    startId = imageAddText.getEndID();
                    textFileList.addAll(list);

                    text = titles == null ? "" : StringUtils.defaultString(titles.get("aftertomorrow"));
                    elemInner.setAttribute("aftertomorrow", text);
                    w = new JLabel().getFontMetrics(new Font(fontname, Font.PLAIN, height))
                            .charsWidth(text.toCharArray(), 0, text.length());
                    imageAddText = new ImageAddText(storage, path, text.toString(), (int) width, (int) height, fontname, (int) height, fontcolor, elemInner, "aftertomorrow");
                    list = imageAddText.drawWord(startId, align, new StringBuffer(text), "png", w);
                    startId = imageAddText.getEndID();
                    textFileList.addAll(list);
                }

            }
            // The inner element is attached only after any rendering, so an exception while
            // drawing leaves the region without it.
            elemRect.appendChild(elemInner);
        } finally {
            elemInner = null;
        }
    }

    /**
     * Hybrid regions receive only the common attributes written by rectToXml.
     */
    protected void hybridRectToXml(Element elemRect, HybridRect hybridRect) {
    }

    /**
     * Maps the trimmed device path, compared ignoring case, to a storage type: \HDD\ gives
     * usbdisk, \Hard Disk\ hddisk and \Storage Card\ sdcard. Any other value, an empty one
     * included, gives custom plus a root attribute holding the trimmed path.
     */
    protected void deviceRectToXml(Element elemRect, DeviceRect deviceRect) {
        String diskPath = StringUtils.trimToEmpty(deviceRect.getDevicePath());
        if ("\\HDD\\".equalsIgnoreCase(diskPath)) { // U盘
            elemRect.setAttribute("type", "usbdisk");
        } else if ("\\Hard Disk\\"
                .equalsIgnoreCase(diskPath)) { // 硬盘
            elemRect.setAttribute("type", "hddisk");
        } else if ("\\Storage Card\\"
                .equalsIgnoreCase(diskPath)) { // SD卡
            elemRect.setAttribute("type", "sdcard");
        } else { // 自定义
            elemRect.setAttribute("type", "custom");
            elemRect.setAttribute("root", diskPath);
        }

        // showtime is the device region's play time written as a plain integer.
        elemRect.setAttribute("showtime",
                Integer.toString(deviceRect.getPlayTime()));

        // Scale codes map 0 to normal, 1 to scale, 2 to center and 3 to full; any other value
        // falls back to normal. The same table is repeated for AV, camera, image, video,
        // image-source and flash items, so a new code has to be added to each copy.
        int scaleStyle = deviceRect.getScaleStyle();
        String szScale = "normal";
        if (scaleStyle == 0) {
            szScale = "normal";
        } else if (scaleStyle == 1) {
            szScale = "scale";
        } else if (scaleStyle == 2) {
            szScale = "center";
        } else if (scaleStyle == 3) {
            szScale = "full";
        }
        elemRect.setAttribute("position", szScale);

        // Each swap code sets three attributes together. Codes 1 to 8 change cutin and keep scroll
        // normal, codes 9 to 12 change scroll and keep cutin normal, and swap names the
        // combination; 4 gives left2right, normal, left_first and 11 gives normal, left,
        // scroll_left. Codes outside 0 to 12 give normal for all three. The table is repeated for
        // images, image sources and flash.
        int swapStyle = deviceRect.getSwapStyle();
        String cutin = "normal";
        String scroll = "normal";
        String szSwap = "normal";

        if (swapStyle == 0) {
            cutin = "normal";
            scroll = "normal";
            szSwap = "normal";
        } else if (swapStyle == 1) {
            cutin = "random";
            scroll = "normal";
            szSwap = "random";
        } else if (swapStyle == 2) {
            cutin = "up2down";
            scroll = "normal";
            szSwap = "top_first";
        } else if (swapStyle == 3) {
            cutin = "down2up";
            scroll = "normal";
            szSwap = "bottom_first";
        } else if (swapStyle == 4) {
            cutin = "left2right";
            scroll = "normal";
            szSwap = "left_first";
        } else if (swapStyle == 5) {
            cutin = "right2left";
            scroll = "normal";
            szSwap = "right_first";
        } else if (swapStyle == 6) {
            cutin = "jalousie";
            scroll = "normal";
            szSwap = "jalousie_h";
        } else if (swapStyle == 7) {
            cutin = "jalousie_v";
            scroll = "normal";
            szSwap = "jalousie_v";
        } else if (swapStyle == 8) {
            cutin = "grid";
            scroll = "normal";
            szSwap = "grid";
        } else if (swapStyle == 9) {
            cutin = "normal";
            scroll = "up";
            szSwap = "scroll_up";
        } else if (swapStyle == 10) {
            cutin = "normal";
            scroll = "down";
            szSwap = "scroll_down";
        } else if (swapStyle == 11) {
            cutin = "normal";
            scroll = "left";
            szSwap = "scroll_left";
        } else if (swapStyle == 12) {
            cutin = "normal";
            scroll = "right";
            szSwap = "scroll_right";
        } else {
            cutin = "normal";
            scroll = "normal";
            szSwap = "normal";
        }
        elemRect.setAttribute("cutin", cutin);
        elemRect.setAttribute("scroll", scroll);
        elemRect.setAttribute("swap", szSwap);
        // effecttime is the swap time written as a plain integer, independent of which swap style
        // was chosen.
        elemRect.setAttribute("effecttime",
                Integer.toString(deviceRect.getSwapTime()));
    }

    /**
     * Toolbar attributes exist only when the toolbar is shown; a hidden toolbar leaves the region
     * with no show_toolbar attribute at all rather than false.
     */
    protected void webRectToXml(Element elemRect, WebRect webRect) {
        if (!webRect.getShowToolbar())
            return;

        // 是否显示工具条
        elemRect.setAttribute("show_toolbar", "true");

        // 工具条按钮大小
        int barSize = webRect.getToolbarSize();
        // Size codes 1, 2 and 3 map to small, middle and large; any other value, 0 included, gives
        // middle.
        String icon_size = "middle";
        if (1 == barSize) {
            icon_size = "small";
        } else if (2 == barSize) {
            icon_size = "middle";
        } else if (3 == barSize) {
            icon_size = "large";
        } else {
            icon_size = "middle";
        }
        elemRect.setAttribute("toolbar_iconsize", icon_size);

        // 工具条位置
        int position = webRect.getToolbarPosition();
        // Only position 1 gives right_top; 0 and every other value give left_top.
        String pos = "left_top";
        if (position == 0) {
            pos = "left_top";
        } else if (1 == position) {
            pos = "right_top";
        } else {
            pos = "left_top";
        }
        elemRect.setAttribute("toolbar_position", pos);
    }

    /**
     * Flash regions receive only the common attributes; their files are described by RectFlash
     * content items through rectFlashToXml.
     */
    protected void flashRectToXml(Element elemRect, FlashRect flashRect) {
    }

    /**
     * Marks the region as an AV input and gives it one video child of its own, so it plays the
     * input without needing a content item. Values here are upper-case TRUE and FALSE, unlike the
     * lower-case booleans written by other methods.
     */
    protected void avinRectToXml(Element elemRect, AvInRect avinRect) {
        elemRect.setAttribute("avin", "TRUE");
        elemRect.setAttribute("input", "av");
        elemRect.setAttribute("showtime",
                Integer.toString(avinRect.getPlayTime()));

        int scaleStyle = avinRect.getScaleStyle();
        String szScale = "normal";
        if (scaleStyle == 0) {
            szScale = "normal";
        } else if (scaleStyle == 1) {
            szScale = "scale";
        } else if (scaleStyle == 2) {
            szScale = "center";
        } else if (scaleStyle == 3) {
            szScale = "full";
        }
        elemRect.setAttribute("position", szScale);
        // The synthetic video child copies the region's play time and scale, uses seq 1 and an
        // empty name, carries no path, and sets unrotate FALSE.
        Element elemRectVideo = elemRect.getOwnerDocument().createElement(
                "video");
        elemRectVideo.setAttribute("av",
                "TRUE");
        elemRectVideo.setAttribute("input",
                "av");
        elemRectVideo.setAttribute("seq",
                "1");
        elemRectVideo.setAttribute("name",
                "");
        elemRectVideo.setAttribute("showtime", Integer.toString(
                avinRect.getPlayTime()));
        elemRectVideo.setAttribute("position", szScale);
        elemRectVideo.setAttribute("unrotate", "FALSE");
        elemRect.appendChild(elemRectVideo);
    }

    /**
     * Same shape as the AV case: input is camera on both the region and a synthetic video child
     * with seq 1, empty name and unrotate FALSE, but no av flag is written on either element.
     */
    protected void cameraRectToXml(Element elemRect, CameraRect cameraRect) {
        elemRect.setAttribute("input", "camera");
        elemRect.setAttribute("showtime",
                Integer.toString(cameraRect.getPlayTime()));

        int scaleStyle = cameraRect.getScaleStyle();
        String szScale = "normal";
        if (scaleStyle == 0) {
            szScale = "normal";
        } else if (scaleStyle == 1) {
            szScale = "scale";
        } else if (scaleStyle == 2) {
            szScale = "center";
        } else if (scaleStyle == 3) {
            szScale = "full";
        }
        elemRect.setAttribute("position", szScale);

        // The child is appended before rectToXml adds any content items, so it is the region's
        // first child.
        Element elemRectVideo = elemRect.getOwnerDocument().createElement(
                "video");
        elemRectVideo.setAttribute("input", "camera");
        elemRectVideo.setAttribute("seq", "1");
        elemRectVideo.setAttribute("name", "");
        elemRectVideo.setAttribute("showtime", Integer.toString(cameraRect.getPlayTime()));
        elemRectVideo.setAttribute("position", szScale);
        elemRectVideo.setAttribute("unrotate", "FALSE");

        elemRect.appendChild(elemRectVideo);
    }

    /**
     * path is the numeric file id as text. Display time comes from getPlayTime, and scale and swap
     * codes use the same tables as the other media serializers.
     */
    protected void rectImageToXml(Element elemRectImage, RectImage rectImage) {
        elemRectImage
                .setAttribute("path", Long.toString(rectImage.getFileId()));
        elemRectImage.setAttribute("seq",
                Integer.toString(rectImage.getSequenceNum()));
        elemRectImage.setAttribute("name", rectImage.getFileName());
        elemRectImage.setAttribute("showtime",
                Integer.toString(rectImage.getPlayTime()));

        int scaleStyle = rectImage.getScaleStyle();
        String szScale = "normal";
        if (scaleStyle == 0) {
            szScale = "normal";
        } else if (scaleStyle == 1) {
            szScale = "scale";
        } else if (scaleStyle == 2) {
            szScale = "center";
        } else if (scaleStyle == 3) {
            szScale = "full";
        }
        elemRectImage.setAttribute("position", szScale);

        // Swap mapping identical to the device region's: 1 to 8 set cutin, 9 to 12 set scroll,
        // anything outside 0 to 12 is all normal.
        int swapStyle = rectImage.getSwapStyle();
        String cutin = "normal";
        String scroll = "normal";
        String szSwap = "normal";

        if (swapStyle == 0) {
            cutin = "normal";
            scroll = "normal";
            szSwap = "normal";
        } else if (swapStyle == 1) {
            cutin = "random";
            scroll = "normal";
            szSwap = "random";
        } else if (swapStyle == 2) {
            cutin = "up2down";
            scroll = "normal";
            szSwap = "top_first";
        } else if (swapStyle == 3) {
            cutin = "down2up";
            scroll = "normal";
            szSwap = "bottom_first";
        } else if (swapStyle == 4) {
            cutin = "left2right";
            scroll = "normal";
            szSwap = "left_first";
        } else if (swapStyle == 5) {
            cutin = "right2left";
            scroll = "normal";
            szSwap = "right_first";
        } else if (swapStyle == 6) {
            cutin = "jalousie";
            scroll = "normal";
            szSwap = "jalousie_h";
        } else if (swapStyle == 7) {
            cutin = "jalousie_v";
            scroll = "normal";
            szSwap = "jalousie_v";
        } else if (swapStyle == 8) {
            cutin = "grid";
            scroll = "normal";
            szSwap = "grid";
        } else if (swapStyle == 9) {
            cutin = "normal";
            scroll = "up";
            szSwap = "scroll_up";
        } else if (swapStyle == 10) {
            cutin = "normal";
            scroll = "down";
            szSwap = "scroll_down";
        } else if (swapStyle == 11) {
            cutin = "normal";
            scroll = "left";
            szSwap = "scroll_left";
        } else if (swapStyle == 12) {
            cutin = "normal";
            scroll = "right";
            szSwap = "scroll_right";
        } else {
            cutin = "normal";
            scroll = "normal";
            szSwap = "normal";
        }

        elemRectImage.setAttribute("cutin", cutin);
        elemRectImage.setAttribute("scroll", scroll);
        elemRectImage.setAttribute("swap", szSwap);
        elemRectImage.setAttribute("effecttime", Integer.toString(rectImage.getSwapTime()));
    }

    /**
     * An av value above 0 marks the item as AV input: no path is written and av=TRUE is added; 0
     * or less writes the file id as path and no av attribute.
     */
    protected void rectVideoToXml(Element elemRectVideo, RectVideo rectVideo) {
        if (rectVideo.getAv() <= 0) {
            elemRectVideo.setAttribute("path",
                    Long.toString(rectVideo.getFileId()));
        }
        elemRectVideo.setAttribute("seq",
                Integer.toString(rectVideo.getSequenceNum()));
        elemRectVideo.setAttribute("name", rectVideo.getFileName());
        elemRectVideo.setAttribute("showtime",
                Integer.toString(rectVideo.getPlayTime()));

        int scaleStyle = rectVideo.getScaleStyle();
        String szScale = "normal";
        if (scaleStyle == 0) {
            szScale = "normal";
        } else if (scaleStyle == 1) {
            szScale = "scale";
        } else if (scaleStyle == 2) {
            szScale = "center";
        } else if (scaleStyle == 3) {
            szScale = "full";
        }
        elemRectVideo.setAttribute("position", szScale);
        // unrotate is TRUE only for a positive rotation, so 0 and negative rotations both give
        // FALSE.
        elemRectVideo.setAttribute("unrotate", (rectVideo.getRotation() > 0) ? "TRUE"
                : "FALSE");
        if (rectVideo.getAv() > 0) {
            elemRectVideo.setAttribute("av", "TRUE");
        }
    }

    /**
     * Stores the text as uppercase hex of its UTF-8 bytes inside a CDATA section, with a CRC32 of
     * those same bytes in sum; "AB" becomes 4142. Null or empty text gives an empty CDATA and sum
     * 0, since a CRC32 that has seen no bytes reports 0. Unless textType is tag, region types 11
     * to 16 also render the text to images through TextImageUtils, which advances startId.
     */
    protected void rectTextToXml(Storage storage,
                                 Element elemRectText, RectText rectText, FontRect fontRect,
                                 String textType) {
        String text = rectText.getText();

        byte[] byteArray = null;
        try {
            byteArray = (text == null || text.length() == 0) ? new byte[0]
                    : text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a charset every Java platform must support, so this default-charset
            // fallback is not expected to run.
            byteArray = text.getBytes();
        }
        CRC32 crc32 = new CRC32();
        if (byteArray.length > 0)
            crc32.update(byteArray);
        // Masking keeps the checksum in the unsigned 32-bit range before it is formatted as
        // decimal text.
        long crcValue = crc32.getValue() & 0xffffffffl;
        StringBuilder builder = new StringBuilder();
        // Two hex digits per byte; for a negative byte Formatter prints its unsigned value, so
        // (byte) 0xE4 becomes E4 and multi-byte UTF-8 characters encode correctly.
        for (int i = 0; i < byteArray.length; ++i) {
            builder.append(String.format("%02X", byteArray[i]));
        }

        elemRectText.setAttribute("id",
                String.valueOf(rectText.getTextId()));
        elemRectText.setAttribute("seq",
                String.valueOf(rectText.getSequenceNum()));
        // id and seq come from the text model; sum lets the hex payload be matched against its
        // checksum.
        elemRectText.setAttribute("sum", Long.toString(crcValue));

        elemRectText.appendChild(elemRectText.getOwnerDocument()
                .createCDATASection(builder.toString()));

        // Marquee text (tag) is sent only as hex; extent text goes on to image rendering as well.
        if (!textType.equals("tag")) {

            // Types 11, 12, 13 and 14, 15, 16 both call drawText with the same arguments, and any
            // other type renders no images. textFileList is handed to drawText, and the id it
            // returns, cast to int, becomes the next startId.
            int contentType = fontRect.getRecType();
            List<com.eldabex.server.model.File> list = new ArrayList<>();
            if (contentType == 11 || contentType == 12
                    || contentType == 13) {
                startId = (int) TextImageUtils.drawText(fontRect, rectText,
                        elemRectText, storage, startId, textFileList);
            } else if (contentType == 14 || contentType == 15
                    || contentType == 16) {
                startId = (int) TextImageUtils.drawText(fontRect, rectText,
                        elemRectText, storage, startId, textFileList);
            }
            textFileList.addAll(list);
        }
    }

    /**
     * fileId is narrowed to int before formatting, so an id beyond the int range wraps. Every
     * source gets id and seq; only image sources also carry play time, scale and swap attributes,
     * and flash sources stop at id and seq.
     */
    protected void rectSourceToXml(Element elemRectSource,
                                   RectSource rectSource) {
        elemRectSource.setAttribute("id",
                Integer.toString((int) rectSource.getFileId()));
        elemRectSource.setAttribute("seq",
                Integer.toString(rectSource.getSequenceNum()));
        // The image-source scale and swap mappings match those used for images and flash items.
        if (rectSource instanceof RectImageSource) {
            RectImageSource rectImageSource = (RectImageSource) rectSource;

            elemRectSource.setAttribute("showtime", Integer.toString(rectImageSource.getPlayTime()));

            int scaleStyle = rectImageSource.getScaleStyle();
            String szScale = "normal";
            if (scaleStyle == 0) {
                szScale = "normal";
            } else if (scaleStyle == 1) {
                szScale = "scale";
            } else if (scaleStyle == 2) {
                szScale = "center";
            } else if (scaleStyle == 3) {
                szScale = "full";
            }
            elemRectSource.setAttribute("position", szScale);

            int swapStyle = rectImageSource.getSwapStyle();
            String cutin = "normal";
            String scroll = "normal";
            String szSwap = "normal";

            if (swapStyle == 0) {
                cutin = "normal";
                scroll = "normal";
                szSwap = "normal";
            } else if (swapStyle == 1) {
                cutin = "random";
                scroll = "normal";
                szSwap = "random";
            } else if (swapStyle == 2) {
                cutin = "up2down";
                scroll = "normal";
                szSwap = "top_first";
            } else if (swapStyle == 3) {
                cutin = "down2up";
                scroll = "normal";
                szSwap = "bottom_first";
            } else if (swapStyle == 4) {
                cutin = "left2right";
                scroll = "normal";
                szSwap = "left_first";
            } else if (swapStyle == 5) {
                cutin = "right2left";
                scroll = "normal";
                szSwap = "right_first";
            } else if (swapStyle == 6) {
                cutin = "jalousie";
                scroll = "normal";
                szSwap = "jalousie_h";
            } else if (swapStyle == 7) {
                cutin = "jalousie_v";
                scroll = "normal";
                szSwap = "jalousie_v";
            } else if (swapStyle == 8) {
                cutin = "grid";
                scroll = "normal";
                szSwap = "grid";
            } else if (swapStyle == 9) {
                cutin = "normal";
                scroll = "up";
                szSwap = "scroll_up";
            } else if (swapStyle == 10) {
                cutin = "normal";
                scroll = "down";
                szSwap = "scroll_down";
            } else if (swapStyle == 11) {
                cutin = "normal";
                scroll = "left";
                szSwap = "scroll_left";
            } else if (swapStyle == 12) {
                cutin = "normal";
                scroll = "right";
                szSwap = "scroll_right";
            } else {
                cutin = "normal";
                scroll = "normal";
                szSwap = "normal";
            }

            elemRectSource.setAttribute("cutin", cutin);
            elemRectSource.setAttribute("scroll", scroll);
            elemRectSource.setAttribute("swap", szSwap);
            elemRectSource.setAttribute("effecttime", Integer.toString(rectImageSource.getSwapTime()));
        } else if (rectSource instanceof RectFlashSource) {
        }
    }

    /**
     * System sources carry only id and seq, with the same int narrowing of the file id as regular
     * sources.
     */
    protected void rectSystemSourceToXml(Element elemRectSource,
                                         RectSystemSource rectSystemSource) {
        elemRectSource.setAttribute("id",
                Integer.toString((int) rectSystemSource.getFileId()));
        elemRectSource.setAttribute("seq",
                Integer.toString(rectSystemSource.getSequenceNum()));
    }

    /**
     * Codes 0 to 9 map to off, enter, exit, browse, guide_browse, jump, back, open_app, full_view
     * and map_demand; any other value gives off.
     */
    protected void interactiveRectToXml(Element elemRect,
                                        InteractiveRect interactiveRect) {
        int interactiveType = interactiveRect.getInteractiveType();
        // 互动类型，int 到字符串的映射
        String interactive = "off";
        if (interactiveType == 0) {
            interactive = "off";
        } else if (interactiveType == 1) {
            interactive = "enter";
        } else if (interactiveType == 2) {
            interactive = "exit";
        } else if (interactiveType == 3) {
            interactive = "browse";
        } else if (interactiveType == 4) {
            interactive = "guide_browse";
        } else if (interactiveType == 5) {
            interactive = "jump";
        } else if (interactiveType == 6) {
            interactive = "back";
        } else if (interactiveType == 7) {
            interactive = "open_app";
        } else if (interactiveType == 8) {
            interactive = "full_view";
        } else if (interactiveType == 9) {
            interactive = "map_demand";
        }
        elemRect.setAttribute("interactive", interactive);
        // jump is written for every interactive code, holding the jump program as text, even when
        // interactive is off.
        elemRect.setAttribute("jump",
                String.valueOf(interactiveRect.getJumpProgram()));
    }

    /**
     * A null or blank package name returns before any app attribute is written; otherwise the
     * package is written trimmed, while the class name is written as given.
     */
    protected void appRectToXml(Element elemRect, AppRect appRect) {
        String packageName = appRect.getAppPackageName();
        if (packageName == null
                || (packageName = packageName.trim()).length() <= 0)
            return;

        // app_timeout is the idle timeout written as a long in decimal; show_systembar uses
        // lower-case true and false.
        elemRect.setAttribute("package", packageName);
        elemRect.setAttribute("class", appRect.getAppClassName());
        elemRect.setAttribute("app_timeout",
                Long.toString(appRect.getAppIdleTimeout()));

        elemRect.setAttribute("show_systembar",
                appRect.getShowSystemBar() ? "true" : "false");

        // 按钮位标志：1 返回，2 关闭
        int btnType = appRect.getSystemBarButton();
        // Bit 1 adds back and bit 2 adds close, joined with a bar; 3 gives back|close, 2 gives
        // close, and 0 gives an empty attribute. Higher bits are ignored.
        String button = "";
        if ((btnType & 1) != 0)
            button += ((button.length() > 0) ? "|" : "") + "back";
        if ((btnType & 2) != 0)
            button += ((button.length() > 0) ? "|" : "") + "close";
        elemRect.setAttribute("systembar_button", button);

        // 系统工具条按钮大小
        int barSize = appRect.getSystemBarSize();
        // Size codes 1, 2 and 3 give small, middle and large; any other value gives middle.
        String icon_size = "middle";
        if (1 == barSize) {
            icon_size = "small";
        } else if (2 == barSize) {
            icon_size = "middle";
        } else if (3 == barSize) {
            icon_size = "large";
        } else {
            icon_size = "middle";
        }
        elemRect.setAttribute("systembar_iconsize", icon_size);

        // 系统工具条位置
        int position = appRect.getSystemBarPosition();
        // Position codes 0 to 7 map to bottom_middle, right_bottom, right_middle, right_top,
        // top_middle, left_top, left_middle and left_bottom; any other value gives bottom_middle.
        String pos = "bottom_middle";
        if (position == 0) {
            pos = "bottom_middle";
        } else if (1 == position) {
            pos = "right_bottom";
        } else if (2 == position) {
            pos = "right_middle";
        } else if (3 == position) {
            pos = "right_top";
        } else if (4 == position) {
            pos = "top_middle";
        } else if (5 == position) {
            pos = "left_top";
        } else if (6 == position) {
            pos = "left_middle";
        } else if (7 == position) {
            pos = "left_bottom";
        } else {
            pos = "bottom_middle";
        }
        elemRect.setAttribute("systembar_position", pos);
    }

    /**
     * Writes the URL as given plus seq, play time and refresh time; web content has no file id, so
     * it adds nothing to the meta section.
     */
    protected void rectWebUrlToXml(Element elemRectWebUrl,
                                   RectWebUrl rectWebUrl) {
        elemRectWebUrl.setAttribute("url", rectWebUrl.getUrl());
        elemRectWebUrl.setAttribute("seq",
                Integer.toString(rectWebUrl.getSequenceNum()));
        elemRectWebUrl.setAttribute("showtime",
                Integer.toString(rectWebUrl.getPlayTime()));
        elemRectWebUrl.setAttribute("refreshtime",
                Integer.toString(rectWebUrl.getRefreshTime()));
    }

    /**
     * Same attribute set as an image item: path holds the numeric file id, then seq, name and
     * showtime, followed by the shared scale and swap mappings.
     */
    protected void rectFlashToXml(Element elemRectFlash, RectFlash rectFlash) {
        elemRectFlash.setAttribute("path",
                Long.toString(rectFlash.getFileId()));
        elemRectFlash.setAttribute("seq",
                Integer.toString(rectFlash.getSequenceNum()));
        elemRectFlash.setAttribute("name", rectFlash.getFileName());
        elemRectFlash.setAttribute("showtime",
                Integer.toString(rectFlash.getPlayTime()));

        int scaleStyle = rectFlash.getScaleStyle();
        String szScale = "normal";
        if (scaleStyle == 0) {
            szScale = "normal";
        } else if (scaleStyle == 1) {
            szScale = "scale";
        } else if (scaleStyle == 2) {
            szScale = "center";
        } else if (scaleStyle == 3) {
            szScale = "full";
        }
        elemRectFlash.setAttribute("position", szScale);

        // Swap mapping identical to the image and device copies; codes outside 0 to 12 give normal
        // for cutin, scroll and swap.
        int swapStyle = rectFlash.getSwapStyle();
        String cutin = "normal";
        String scroll = "normal";
        String szSwap = "normal";

        if (swapStyle == 0) {
            cutin = "normal";
            scroll = "normal";
            szSwap = "normal";
        } else if (swapStyle == 1) {
            cutin = "random";
            scroll = "normal";
            szSwap = "random";
        } else if (swapStyle == 2) {
            cutin = "up2down";
            scroll = "normal";
            szSwap = "top_first";
        } else if (swapStyle == 3) {
            cutin = "down2up";
            scroll = "normal";
            szSwap = "bottom_first";
        } else if (swapStyle == 4) {
            cutin = "left2right";
            scroll = "normal";
            szSwap = "left_first";
        } else if (swapStyle == 5) {
            cutin = "right2left";
            scroll = "normal";
            szSwap = "right_first";
        } else if (swapStyle == 6) {
            cutin = "jalousie";
            scroll = "normal";
            szSwap = "jalousie_h";
        } else if (swapStyle == 7) {
            cutin = "jalousie_v";
            scroll = "normal";
            szSwap = "jalousie_v";
        } else if (swapStyle == 8) {
            cutin = "grid";
            scroll = "normal";
            szSwap = "grid";
        } else if (swapStyle == 9) {
            cutin = "normal";
            scroll = "up";
            szSwap = "scroll_up";
        } else if (swapStyle == 10) {
            cutin = "normal";
            scroll = "down";
            szSwap = "scroll_down";
        } else if (swapStyle == 11) {
            cutin = "normal";
            scroll = "left";
            szSwap = "scroll_left";
        } else if (swapStyle == 12) {
            cutin = "normal";
            scroll = "right";
            szSwap = "scroll_right";
        } else {
            cutin = "normal";
            scroll = "normal";
            szSwap = "normal";
        }

        elemRectFlash.setAttribute("cutin", cutin);
        elemRectFlash.setAttribute("scroll", scroll);
        elemRectFlash.setAttribute("swap", szSwap);
        elemRectFlash.setAttribute("effecttime", Integer.toString(rectFlash.getSwapTime()));
    }

}

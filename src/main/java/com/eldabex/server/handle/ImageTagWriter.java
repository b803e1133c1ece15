/*
 * Adds the image-specific body to the tag XML: `writeContext` receives the root element and
 * appends `filelist` first, then `images`, filled from the `IFileTag` given at construction.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.FileTagData;
import com.eldabex.server.model.IFileTag;
import com.eldabex.server.model.ImageModel;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.dom4j.Element;
import org.dom4j.QName;

public class ImageTagWriter extends SourceTagWriter implements ITagWriter {
    IFileTag fileTag;
    public ImageTagWriter(File file, IFileTag fileTag) {
        super(file, fileTag);
        this.fileTag = fileTag;
    }

    /**
     * Shared static format, so its use is synchronized; `SimpleDateFormat` is not thread-safe.
     */
    private static DateFormat versionFormat = new SimpleDateFormat("yyyyMMdd HHmmss");

    @Override
    protected void writeContext(Element rootElement) {
        addFilelistNodeContent(rootElement.addElement("filelist"));
        addImagesNodeContent(rootElement.addElement("images"));
    }


    /**
     * A null or empty image list still leaves an empty `images` element, since the caller adds it
     * first. Each image becomes an `img` element, and a null name or path is written as the text
     * "null".
     */
    private void addImagesNodeContent(Element images) {
        if (fileTag.getImageList() == null || fileTag.getImageList().getImages().size() <= 0) {
            return;
        } else {
            Element marqueeElement;
            for (ImageModel imageModel : fileTag.getImageList().getImages()) {
                marqueeElement = images.addElement("img");
                marqueeElement.addAttribute(new QName("name"), String.valueOf(imageModel.getName()));
                marqueeElement.addAttribute(new QName("path"), String.valueOf(imageModel.getPath()));
            }
        }
    }

    /**
     * With no entries, `ver` is the tag's version date formatted as yyyyMMdd HHmmss. With entries,
     * `ver` is the list's own version string, followed by one `file` element per entry carrying
     * crc, name, desc and size.
     */
    private void addFilelistNodeContent(Element fileList) {
        if (fileTag.getFileList() == null || fileTag.getFileList().getFileList().size() <= 0) {
            String ver;
            synchronized (versionFormat) {
                ver = versionFormat.format(fileTag.getVersion());
            }
            fileList.addAttribute(new QName("ver"), ver);
        } else{
            Element marqueeElement;
            fileList.addAttribute(new QName("ver"), fileTag.getFileList().getVersion());
            for (FileTagData fileTagData : fileTag.getFileList().getFileList()) {
                marqueeElement = fileList.addElement("file");
                marqueeElement.addAttribute(new QName("crc"), String.valueOf(fileTagData.getCrc()));
                marqueeElement.addAttribute(new QName("name"), String.valueOf(fileTagData.getName()));
                marqueeElement.addAttribute(new QName("desc"), String.valueOf(fileTagData.getDesc()));
                marqueeElement.addAttribute(new QName("size"), String.valueOf(fileTagData.getSize()));
            }
        }
    }
}

/*
 * Parses an image tag XML file with dom4j into a `FileTag` of type IMAGE. The root's `id` and
 * `version` attributes become the tag id and date. The `filelist` children become `FileTagData`
 * entries, and the `images` children become `ImageModel` entries. Either section may be absent,
 * giving an empty list.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.FileList;
import com.eldabex.server.model.FileTag;
import com.eldabex.server.model.FileTagData;
import com.eldabex.server.model.IFileTag;
import com.eldabex.server.model.ITag;
import com.eldabex.server.model.ImageList;
import com.eldabex.server.model.ImageModel;

import java.io.File;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ImageTagReader implements ITagReader<IFileTag> {
    /**
     * Static and shared; `SimpleDateFormat` is not thread-safe, hence the `synchronized` block
     * around `parse`.
     */
    private final static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public ImageTagReader(String filePath) {
        this(new File(filePath));
    }
    public ImageTagReader(File file) {
        this.file = file;
    }
    File file = null;
    boolean autoDecoding = false;
    @Override
    public IFileTag reader() {
        FileTag fileTag = new FileTag();
        try {
            SAXReader reader = new SAXReader();
            // external entities and DTDs resolve to empty content
            reader.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document document = reader.read(file);
            Element element = document.getRootElement();
            // A missing id or version attribute, or a non-numeric id, throws an exception that is
            // not caught here. A missing file is only printed, and the empty tag is returned.
            fileTag.setId(Integer.valueOf(element.attribute(new QName("id")).getValue()));
            synchronized (format) {
                fileTag.setVersion(format.parse(element.attribute(new QName("version")).getValue()));
            }
            fileTag.setType(ITag.TagType.IMAGE);
            fileTag.setFileList(readFileList(element.element("filelist")));
            fileTag.setImageList(readImageList(element.element("images")));
        } catch (DocumentException e) {
            if (file.exists()) {
                throw new IllegalStateException(e);
            }
            e.printStackTrace();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        return fileTag;
    }
    /**
     * Every child element, whatever its name, must carry `name` and `path`; a missing one makes
     * `getValue` fail with a `NullPointerException`.
     */
    private ImageList readImageList(Element element) {
        ImageList imageListObj = new ImageList();
        if(element==null) {
            imageListObj.setImages(Collections.<ImageModel>emptyList());
        } else {
            List<ImageModel> imageModels = new ArrayList<ImageModel>();
            List<Element> list = element.elements();
            for (Element e : list) {
                ImageModel model = new ImageModel();
                model.setName(e.attribute(new QName("name")).getValue());
                model.setPath(e.attribute(new QName("path")).getValue());

                imageModels.add(model);
            }
            imageListObj.setImages(imageModels);
        }
        return imageListObj;
    }
    private FileList readFileList(Element fileListElement) {
        FileList fileListObj = new FileList();
        if (fileListElement == null) {
            fileListObj.setFileList(Collections.<FileTagData>emptyList());
        } else {
            // A missing `ver` becomes ""; when the whole `filelist` element is absent, no version
            // is set at all.
            String version = fileListElement.attribute(new QName("ver"))==null?"":fileListElement.attribute(new QName("ver")).getValue();
            fileListObj.setVersion(version);
            List<FileTagData> marquees = new ArrayList<FileTagData>();
            List<Element> list = fileListElement.elements();
            for (Element e : list) {
                FileTagData xml = new FileTagData();
                // `crc` and `size` must be decimal longs: "123" gives 123L, and non-numeric text
                // throws `NumberFormatException`.
                xml.setCrc(Long.valueOf(e.attribute(new QName("crc")).getValue()));
                xml.setName(e.attribute(new QName("name")).getValue());
                xml.setDesc(e.attribute(new QName("desc")).getValue());
                xml.setSize(Long.valueOf(e.attribute(new QName("size")).getValue()));
                marquees.add(xml);
            }
            fileListObj.setFileList(marquees);
        }
        return fileListObj;
    }
}

/*
 * Parses a video tag XML file into a FileTag typed VIDEO. It reads the root's id and version
 * attributes, turns the filelist section into a FileList and turns the videos section into an
 * ImageList. Each section is read by its own helper, which yields an empty list when the section
 * is absent. XML and version-date failures are rethrown as IllegalStateException naming the file.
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class VideoTagReader implements ITagReader<IFileTag> {

	/**
	 * Shared across threads, so parsing happens inside synchronized(format). The version must
	 * match "yyyy-MM-dd HH:mm:ss" or a ParseException is raised.
	 */
	private final static DateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public VideoTagReader(String filePath) {
		this(new File(filePath));
	}

	public VideoTagReader(File file) {
		this.file = file;
	}

	File file = null;
	boolean autoDecoding = false;

	@SuppressWarnings("unchecked")
	@Override
	public IFileTag reader() {
		FileTag fileTag = new FileTag();
		try {
			SAXReader reader = new SAXReader();
			// do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = reader.read(file);
			Element element = document.getRootElement();

			fileTag.setId(Integer.valueOf(element.attribute(
					new org.dom4j.QName("id")).getValue()));

			synchronized (format) {
				fileTag.setVersion(format.parse(element.attribute(
						new org.dom4j.QName("version")).getValue()));
			}

			// The type is fixed here rather than read from the file.
			fileTag.setType(ITag.TagType.VIDEO);
			fileTag.setFileList(readFileList(element.element("filelist")));
			fileTag.setImageList(readImageList(element.element("videos")));
		} catch (SAXException e) {
			throw new IllegalStateException("Cannot read tag file: " + file, e);
		} catch (DocumentException e) {
			throw new IllegalStateException("Cannot read tag file: " + file, e);
		} catch (ParseException e) {
			throw new IllegalStateException("Invalid version in tag file: " + file, e);
		}
		return fileTag;
	}

	@SuppressWarnings("unchecked")
	private ImageList readImageList(Element element) {
		ImageList imageListObj = new ImageList();

		if (element == null) {
			imageListObj.setImages(Collections.<ImageModel> emptyList());
			return imageListObj;
		}

		List<ImageModel> imageModels = new ArrayList<ImageModel>();

		// Every child of the videos element becomes an ImageModel whatever its tag name. The name
		// and path attributes are required, and a missing one throws NullPointerException.
		List<Element> list = element.elements();

		for (Element e : list) {
			ImageModel model = new ImageModel();

			model.setName((e.attribute(new org.dom4j.QName("name")).getValue()));
			model.setPath((e.attribute(new org.dom4j.QName("path")).getValue()));

			imageModels.add(model);
		}

		imageListObj.setImages(imageModels);

		return imageListObj;
	}

	@SuppressWarnings("unchecked")
	private FileList readFileList(Element fileListElement) {
		FileList fileListObj = new FileList();

		if (fileListElement == null) {
			fileListObj.setFileList(Collections.<FileTagData> emptyList());
			return fileListObj;
		}

		// The ver attribute is optional and defaults to the empty string.
		String version = fileListElement.attribute(new org.dom4j.QName("ver")) == null ? ""
				: fileListElement.attribute(new org.dom4j.QName("ver"))
						.getValue();

		fileListObj.setVersion(version);
		
		List<FileTagData> marquees = new ArrayList<FileTagData>();

		List<Element> list = fileListElement.elements();

		// Each child element must carry crc, name, desc and size; crc="305" size="1024" gives crc
		// 305L and size 1024L. A missing attribute throws NullPointerException, and a non-numeric
		// crc or size throws NumberFormatException.
		for (Element e : list) {
			FileTagData xml = new FileTagData();
			xml.setCrc(Long.valueOf(e.attribute(new org.dom4j.QName("crc"))
					.getValue()));
			xml.setName(e.attribute(new org.dom4j.QName("name")).getValue());
			xml.setDesc(e.attribute(new org.dom4j.QName("desc")).getValue());
			xml.setSize(Long.valueOf(e.attribute(new org.dom4j.QName("size"))
					.getValue()));

			marquees.add(xml);
		}

		fileListObj.setFileList(marquees);
		return fileListObj;
	}
}

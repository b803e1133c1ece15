/*
 * Writes a video tag's content under the root element: a filelist element with a ver attribute and
 * one file element per FileTagData, then a videos element with one video element per ImageModel.
 * These are the sections and attributes VideoTagReader reads back.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.FileTagData;
import com.eldabex.server.model.IFileTag;
import com.eldabex.server.model.ImageModel;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.dom4j.Element;

public class VideoTagWriter extends SourceTagWriter implements ITagWriter {

	IFileTag fileTag;

	public VideoTagWriter(File file, IFileTag fileTag) {
		super(file, fileTag);
		this.fileTag = fileTag;
	}

	/**
	 * Pattern used only for the fallback ver value. Access is synchronized because
	 * SimpleDateFormat instances are not thread-safe.
	 */
	private static DateFormat versionFormat = new SimpleDateFormat("yyyyMMdd HHmmss");

	@Override
	protected void writeContext(Element rootElement) {
		addFilelistNodeContent(rootElement.addElement("filelist"));
		addImagesNodeContent(rootElement.addElement("videos"));
	}
	
	private void addImagesNodeContent(Element images) {
		// With no images the videos element is still written, just empty.
		if (fileTag.getImageList() == null || fileTag.getImageList().getImages().size() <= 0) {
			return;
		}
		
		for (ImageModel imageModel : fileTag.getImageList().getImages()) {
			Element marqueeElement = images.addElement("video");
			// String.valueOf turns a null name or path into the text "null".
			marqueeElement.addAttribute(new org.dom4j.QName("name"),
					String.valueOf(imageModel.getName()));
			marqueeElement.addAttribute(new org.dom4j.QName("path"),
					String.valueOf(imageModel.getPath()));
		}
	}
	
	private void addFilelistNodeContent(Element fileList) {
		// With no files, ver comes from the tag's own version formatted as "yyyyMMdd HHmmss"
		// instead of the file list's version string.
		if (fileTag.getFileList() == null || fileTag.getFileList().getFileList().size() <= 0) {
			synchronized (versionFormat) {
				fileList.addAttribute(new org.dom4j.QName("ver"), versionFormat
						.format(fileTag.getVersion()));
			}
			return;
		}

		fileList.addAttribute(new org.dom4j.QName("ver"), fileTag.getFileList()
				.getVersion());
		
		for (FileTagData fileTagData : fileTag.getFileList().getFileList()) {
			Element marqueeElement = fileList.addElement("file");
			marqueeElement.addAttribute(new org.dom4j.QName("crc"),
					String.valueOf(fileTagData.getCrc()));
			marqueeElement.addAttribute(new org.dom4j.QName("name"),
					String.valueOf(fileTagData.getName()));
			marqueeElement.addAttribute(new org.dom4j.QName("desc"),
					String.valueOf(fileTagData.getDesc()));
			marqueeElement.addAttribute(new org.dom4j.QName("size"),
					String.valueOf(fileTagData.getSize()));
		}


	}
}

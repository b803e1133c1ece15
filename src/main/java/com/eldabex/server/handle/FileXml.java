/*
 * Writes a task's file list as XML: a config root holds one filelist element with the task id, the
 * task name and the formatted file version. Each non-null entry adds one file child with its id,
 * size and checksum, and the document is saved through DomUtils in UTF-8.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.File;
import com.eldabex.server.model.Task;
import com.eldabex.server.utils.DomUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class FileXml {

	protected static SimpleDateFormat simpleDateFormat;
	protected static String fileXmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<config></config>";

	static {
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public FileXml() {
	}

	/**
	 * A null list still saves an empty filelist; null entries are skipped, so there can be fewer
	 * children than list entries.
	 */
	boolean saveFileXml(String taskPath, Task task, List<File> fileList) {
		Document doc = null;
		Element elemRoot = null;
		Element elemList = null;

		try {
			doc = DomUtils.parseXmlString(fileXmlHeader);
			doc.setXmlStandalone(true);
			elemRoot = doc.getDocumentElement();
			elemList = doc.createElement("filelist");
			elemList.setAttribute("taskid", Integer.toString(task.getTaskId()));
			elemList.setAttribute("taskname", task.getTaskName());
			elemList.setAttribute("ver", VersionUtils.toString(task.getFileVersion()));

			if (fileList != null) {
				Element elemFile;
				int length = fileList.size();
				for (int i = 0; i < length; i++) {
					File file = fileList.get(i);
					if (file != null) {
						elemFile = null;
						try {
							elemFile = doc.createElement("file");

							fileToXml(elemFile, file);
							elemList.appendChild(elemFile);
						} finally {
							elemFile = null;
						}
					}
				}
			}

			elemRoot.appendChild(elemList);

			return DomUtils.save(taskPath, doc, "UTF-8");

		} finally {
			elemList = null;
			elemRoot = null;
			doc = null;
		}
	}

	/**
	 * The checksum is masked to its low 32 bits as an unsigned long, so a checksum of -1 is
	 * written as 4294967295.
	 */
	protected void fileToXml(Element elem, File file) {
		// 文件ID
		elem.setAttribute("name", Long.toString(file.getFileId()));
		// 文件大小
		elem.setAttribute("size", Long.toString(file.getSize()));
		// 文件校验值
		elem.setAttribute("crc", Long.toString(file.getCheckSum()
				& 0xFFFFFFFFL));
	}

}

/*
 * Builds a dom4j document whose root "source" element carries the tag's id, optional version
 * timestamp, type and origin, lets a subclass add its content through writeContext, then writes
 * the whole document as one UTF-8 XML string to the file. Subclasses supply only writeContext, and
 * write fixes the order: attributes, then content, then saving.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.ITag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public abstract class SourceTagWriter implements ITagWriter{
	
	ITag iTag;
	File file;
	public SourceTagWriter(File file,ITag tag){
		this.file = file;
		this.iTag = tag;
	}
	/**
	 * Shared by all instances, so write formats the version only while holding this object's lock.
	 */
	private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/* (non-Javadoc)
	 * @see com.eldabex.server.handle.ITagWriter#write()
	 */
	@Override
	public void write() throws IOException {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement(new QName("source"));
		root.addAttribute(new QName("id"), String.valueOf(iTag.getId()));
		if(iTag.getVersion()!=null){
			synchronized (format) {
				root.addAttribute(new QName("version"), format.format(iTag.getVersion()));
			}
		}
		root.addAttribute(new QName("type"), iTag.getType().stringValue());
		root.addAttribute(new QName("origin"), iTag.getOrigin().stringValue());
		// Runs after the root attributes are set and before serialising, so anything the subclass
		// adds is in the saved file.
		writeContext(root);
		// Parent directories are created only when the file is absent and its parent is missing
		// too.
		if(!file.exists() && !file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		OutputStreamWriter writer = null;
		try {
			out = new FileOutputStream(file);//这里可考虑流方式写入,减少内存??
			writer = new OutputStreamWriter(out, "utf-8");
			String xml = document.asXML();
			writer.write(xml);
			writer.close();
		}catch(IOException e) {
			throw e;
		}finally {
			if(writer!=null)
				writer.close();

		}
	}
	
	/**
	 * 写入context，由规范子类实现
	 * @param root
	 */
	protected abstract void writeContext(Element root);
}

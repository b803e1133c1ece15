/*
 * Maps font names to font-file paths from two sources: a bundled fonts.xml list and the fonts the
 * running JVM reports. Each source is read lazily, once, and cached in a static field.
 * availableFontMap merges the two, letting bundled entries override system ones, and both
 * getFontNames and getFontFilePath answer from that merged map. The bundled directory is fixed
 * when the class loads, so it depends on where the class path root sits on disk.
 */
package com.eldabex.server.handle.font;

import com.eldabex.server.Storage;
import com.eldabex.server.utils.DomUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * FontTool.java
 * 功能说明: 字体工具类
 */
public final class FontTool {
	/** 记录日志 */
	private static final Logger log = Logger.getLogger(FontTool.class);
	
	/**
	 * In fonts.xml, each font element gives a display name and a file path that is resolved
	 * against the fonts directory.
	 */
	private static final String NODE_FONT = "font";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_FILE = "file";
	
	/**
	 * Gnamp服务器字体配置Xml文件所在目录
	 */
	private static String mEldabexFontsDirectory = eldabexFontsDirectory();
	/**
	 * 取得Gnamp服务器字体配置Xml文件所在目录
	 * @return 返回Gnamp服务器字体配置Xml文件所在目录
	 */
	private static String eldabexFontsDirectory() {
		// Any failure leaves the path empty, so mEldabexFontsXml is then just the separator followed
		// by fonts.xml.
		String path = "";
		try {
			/* 取得class根目录 */
			String classDirectory = Storage.class.getClassLoader().getResource("").getPath();
			/* 允许中文路径 */
			classDirectory = URLDecoder.decode(classDirectory, "UTF-8");
			/* 从class目录往上走五级，在该目录下找fonts目录 */
			File f = new File(classDirectory);
			// If the class path root has fewer than five ancestors, one getParentFile returns null
			// and the next call throws into the catch below.
			f = f.getParentFile();
			f = f.getParentFile();
			f = f.getParentFile();
			f = f.getParentFile();
			f = f.getParentFile();
			path = f.getAbsolutePath() + File. separatorChar + "fonts";
		}catch (Exception ex) {
			path = "";
		}
		return path;
	}
	/**
	 * Must stay after mEldabexFontsDirectory. Static fields initialize in text order, so this reads
	 * the directory already computed.
	 */
	private static String mEldabexFontsXml = mEldabexFontsDirectory + File.separatorChar + "fonts.xml";
	
	/**
	 * 读取Gnamp服务器的字体配置
	 */
	private static Map<String, String> readEldabexFonts() {
		Map<String, String> map = new HashMap<String, String>();
		/* 读取字体配置表 */
		Document doc = DomUtils.load(mEldabexFontsXml);
		// If load returns null, each later step short-circuits to null or zero, so the method
		// returns an empty map.
		Element elemRoot = doc == null ? null : doc.getDocumentElement();
		/* 读取字体配置明细表 */
		NodeList nodeList = (elemRoot == null) ? null : DomUtils.selectNodes(elemRoot, NODE_FONT);
		/* 遍历所有配置 */
		int length = (nodeList == null) ? 0 : nodeList.getLength();
		for (int i = 0; i < length; i++) {
			Element elem = (Element) nodeList.item(i);
			/* 取得该字体配置项：字体名称，字库文件路径 */
			String name = trimToEmpty(DomUtils.getAttributeString(elem, ATTR_NAME, ""));
			String file = trimToEmpty(DomUtils.getAttributeString(elem, ATTR_FILE, ""));
			// Entries with a blank name or file are dropped, and the first usable entry for a name
			// wins. An entry whose file is missing is never recorded, so a later entry with the
			// same name can still supply the path.
			if (name.length() <= 0 || file.length() <= 0 || map.containsKey(name)) {
				continue;
			}

			/* 从Gnamp服务器字体所在目录中取得字库文件 */
			File f = new File(mEldabexFontsDirectory, file);
			if (!f.exists() || !f.isFile()) {
				log.error("[FONT] Font[" + name + "] file[" + file + "] not found");
				continue;
			}
			/* 可以放入到默认字库配置表 */
			map.put(name, f.getAbsolutePath());
		}
		return map;
	}

	/** 从本地JAVA环境中读取字体配置 */
	private static Map<String, String> readSystemFonts() {
		Map<String, String> map = new HashMap<String, String>();
		// Every lookup goes through reflection on the JDK-internal font manager; if any step
		// throws, the outer catch returns whatever names were already collected, possibly none.
		try {
			/* 取得本地的字体文件存放目录 */
			// Java 17: JDK 6's static FontManager calls are instance methods of sun.font.SunFontManager.
			Class<?> fontManagerClass = Class.forName("sun.font.SunFontManager");
			Object fontManager = fontManagerClass.getMethod("getInstance").invoke(null);
			Method getFontPath = fontManagerClass.getDeclaredMethod("getFontPath", boolean.class);
			getFontPath.setAccessible(true);
			String fontDirectory = trimToEmpty((String) getFontPath.invoke(fontManager, true));
			if (fontDirectory.length() <= 0) {
				return map;
			}
			/*
			 * 取得本地JAVA平台的字体 由于windows下有多语言字体名，所以有可能返回多个字体名相同但字库文件路径不同的项
			 */
			String[] nameArray = null;
			Method getFontNames = fontManagerClass.getDeclaredMethod("getFontNamesFromPlatform");
			getFontNames.setAccessible(true);
			nameArray = (String[]) getFontNames.invoke(fontManager);
			if (nameArray == null || nameArray.length == 0) {
				return map;
			}
			Method getFileName = fontManagerClass.getMethod("getFileNameForFontName", String.class);
			/* 字体名相同的项只取第一个 */
			String file = "";
			for (String name : nameArray) {
				if (map.containsKey(name)) {
					continue;
				}
				// Reset for each name so that a failed lookup cannot reuse the previous font's
				// file.
				file = "";
				try {
					file = trimToEmpty((String) getFileName.invoke(fontManager, name));
				}catch (Exception e) {
					file = "";
				}
				if (file.length() <= 0) {
					continue;
				}

				/* 从字体所在目录中取得存放字库文件的文件路径 */
				File f = new File(fontDirectory, file);
				if (!f.exists() || !f.isFile()) {
					continue;
				}

				/* 可以放入到字体配置表 */
				map.put(name, f.getAbsolutePath());
			}
		}catch (Exception e) {}
		return map;
	}

	private static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/** 服务器自带字库配置表 */
	private static Map<String, String> mEldabexFontMap = null;

	/**
	 * The XML is parsed at most once per class load, and an empty result is cached too, so a
	 * fonts.xml added later is not seen.
	 */
	private static synchronized Map<String, String> eldabexFontMap() {
		if (mEldabexFontMap == null) {
			/* 读取Gnamp服务器的字体配置 */
			Map<String, String> map = readEldabexFonts();
			mEldabexFontMap = map;
		}
		return mEldabexFontMap;
	}

	/** 本地JAVA环境字库表 */
	private static Map<String, String> mSystemFontMap = null;

	private static synchronized Map<String, String> systemFontMap() {
		if (mSystemFontMap == null) {
			/* 从本地JAVA环境读取字库表 */
			Map<String, String> map = readSystemFonts();
			mSystemFontMap = map;
		}
		return mSystemFontMap;
	}
	
	private static Map<String, String> mAvailableFontMap = null;
	/**
	 * 取得可用字体配置表
	 * @return 返回可用字体配置表
	 */
	private static synchronized Map<String, String> availableFontMap() {
		// System fonts go in first and bundled fonts second, so a name present in both resolves to
		// the file under the bundled fonts directory.
		if (mAvailableFontMap == null) {
			Map<String, String> map = new HashMap<String, String>();
			map.putAll(systemFontMap());
			map.putAll(eldabexFontMap());
			mAvailableFontMap = map;
		}
		return mAvailableFontMap;
	}

	private static String[] mFontNames = null;
	/**
	 * 取得所有可用的字体名字数组
	 * @return 返回所有可用的字体名字数组
	 */
	public static String[] getFontNames() {
		if (null == mFontNames) {
			// Names are sorted in String natural order, which is case-sensitive, so "Zeta" sorts
			// before "arial". The same cached array is returned on every call, so a write into it
			// is seen by later callers.
			List<String> list = new  ArrayList<String>(availableFontMap().keySet());
			Collections.sort(list);
			mFontNames = list.toArray(new String[list.size()]);
		}
		return mFontNames;
	}

	/**
	 * 按指定的字体名称获取其对应的字库文件路径
	 * @param fontName 字体名称
	 * @return 返回字体名称对应的字库文件路径,不可用时返回空字符串
	 */
	public static String getFontFilePath(String fontName) {
		String result;

		/* 检查字体名称是否为空 */
		fontName = trimToEmpty(fontName);
		// Null or blank names return early, without building the font maps.
		if (fontName.length() == 0) {
			return "";
		}

		/* 在可用字体名称映射列表中查找该字体名称 */
		Map<String, String> map = availableFontMap();
		if (map.containsKey(fontName)) {
			result = map.get(fontName);
		} else {
			result = "";
		}
		return result;
	}
}

/*
 * Reads a per-locale TTS voice configuration from an XML file at the class path root and merges it
 * into two caller-supplied maps. One maps each voice key to its display name, and the other maps
 * each category's display name to its voice map. The directory is resolved once in the static
 * initializer. The public method only builds the file name and delegates to the File overload,
 * which does all the parsing.
 */
package com.eldabex.server.handle.tts;

import com.eldabex.server.utils.DomUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TTSConfig.java
 * 功能说明：TTS配置读取
 */
public class TTSConfig {
	private static String mTTSDirectory;
	/**
	 * 取得TTS配置Xml文件所在目录
	 * @return 返回TTS配置Xml文件所在目录
	 */
	private static String ttsDirectory() {
		String path = "";
		try {
			/* 取得class根目录 */
			String classDirectory = TTSConfig.class.getClassLoader().getResource("").getPath();
			/* 允许中文路径 */
			classDirectory = URLDecoder.decode(classDirectory, "UTF-8");
			File f = new File(classDirectory);
			path = f.getAbsolutePath();
		}catch (Exception ex) {
			path = "";
		}
		return path;
	}
	static {
		mTTSDirectory = ttsDirectory();
	}
	
	private static final String XPATH_VOICENAME = "/config/voices/voice";
	private static final String ATTR_VOICE_KEY = "key";
	private static final String ATTR_VOICE_DISPLAY = "display";
	
	private static final String XPATH_CATEGROY = "/config/categorys/category";
	private static final String NODE_CATEGROY_VOICE = "voice";
	private static final String ATTR_CATEGROY_DISPLAY = "display"; // 语音特色分类显示名称
	private static final String ATTR_CATEGROY_TYPE = "type"; // 语音类型 all-所有语音，其它按具体键值显示
	private static final String ATTR_CATEGROY_VOICE_KEY = "key"; // 语音KEY标识
	private static final String CATEGROY_ALL = "all"; // 所有语音标识
	
	private static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}
	
	private static boolean readTTSVoiceName(
			File xmlFile,
			Map<String, String> allVoiceName,
			Map<String, Map<String, String>> category) {
		/* 读取Xml文档 */
		Document doc = (xmlFile != null && xmlFile.exists()) ?
				DomUtils.load(xmlFile.getAbsolutePath()) :
				null;
		Element elemRoot = doc == null ? null : doc.getDocumentElement();
		/* 检查根节点是否有效 */
		if (elemRoot == null) {
			return false;
		}
		
		/*
		 * 读取TTS支持的所有语音标识
		 */
		NodeList nodeListAllVoice = DomUtils.selectNodes(elemRoot, XPATH_VOICENAME);
		int allVoiceCount = (nodeListAllVoice == null) ? 0 : nodeListAllVoice.getLength();
		String key, display;
		for (int i = 0; i < allVoiceCount; i++) {
			Element elem = (Element) nodeListAllVoice.item(i);
			key = trimToEmpty(DomUtils.getAttributeString(elem, ATTR_VOICE_KEY, ""));
			display = trimToEmpty(DomUtils.getAttributeString(elem, ATTR_VOICE_DISPLAY, ""));
			if (key.length() <= 0 || display.length() <= 0) {
				continue;
			}
			
			// The first display name for a key wins, including one already in the caller's map
			// before the call.
			if (allVoiceName.containsKey(key)) {
				continue;
			}
			allVoiceName.put(key, display);
		}
		
		/*
		 * 读取TTS语音分类 分类分两大类：
		 * all-支持所有语音列表；其它-支持列表中配置的语音标识
		 */
		NodeList nodeListCategory = (elemRoot == null) ?
				null :
				DomUtils.selectNodes(elemRoot, XPATH_CATEGROY);
		int categroyCount = (nodeListCategory == null) ? 0 : nodeListCategory.getLength();
		String type;
		for (int i = 0; i < categroyCount; i++) {
			Element elem = (Element) nodeListCategory.item(i);
			display = trimToEmpty(DomUtils.getAttributeString(elem, ATTR_CATEGROY_DISPLAY, ""));
			type = trimToEmpty(DomUtils.getAttributeString(elem, ATTR_CATEGROY_TYPE, ""));
			// Categories are keyed by display name; a blank name or one already present is
			// skipped, so the first definition wins.
			if (display.length() == 0 || category.containsKey(display)) {
				continue;
			}
			
			// Any type other than all, compared case-insensitively, is treated as a list of
			// specific voices, and so is a missing type.
			if (!type.equalsIgnoreCase(CATEGROY_ALL)) {
				/* 一般分类处理，只支持列表中部分语音，读出支持的语音标识 */
				Map<String, String> map = new LinkedHashMap<String, String>();
				NodeList nodeListVoice = DomUtils.selectNodes(elem, NODE_CATEGROY_VOICE);
				int voiceCount = (nodeListVoice == null) ? 0 : nodeListVoice.getLength();
				String voice;
				for (int j = 0; j < voiceCount; j++) {
					Element elemVoice = (Element) nodeListVoice.item(j);
					voice = trimToEmpty(
							DomUtils.getAttributeString(elemVoice, ATTR_CATEGROY_VOICE_KEY, ""));
					if (voice.length() == 0) {
						// A voice can be named by its key attribute or, if that is blank, by the
						// element's text.
						voice = trimToEmpty(elemVoice.getTextContent());
					}
					if (voice.length() <= 0) {
						continue;
					}
					
					if (map.containsKey(voice)) {
						continue;
					}
					// The display name is taken from the voices list; a key that is not declared
					// there is stored with a null value.
					map.put(voice, allVoiceName.get(voice));
				}
				// A category whose list yields no voices is left out entirely.
				if (map != null && map.size() > 0) {
					category.put(display, map);
				}
			}else {
				/* 支持所有语音的分类处理 */
				category.put(display, allVoiceName);
			}
		}
		return true;
	}
	
	public static boolean readTTSVoiceName(
			Locale locale,
			Map<String, String> allVoiceName,
			Map<String, Map<String, String>> category) {
		return readTTSVoiceName(
				new File(mTTSDirectory, "tts-" + locale + ".xml"), allVoiceName, category);
	}
}

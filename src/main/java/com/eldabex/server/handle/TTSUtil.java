/*
 * Loads Chinese and US voice-name tables once when the class is initialised and answers category
 * and voice lookups by locale; it also runs one background worker that turns queued text into MP3
 * files. notifyConvertMp3 derives a content-based file name, then either returns the existing
 * file's length or queues a TTSItem and returns 0. The worker polls the queue and calls
 * convertToMp3, which synthesises into a ".temp" file and renames it. On failure the worker waits
 * up to a minute and re-queues the item at the tail. check synthesises synchronously, and the
 * instance monitor serialises existence checks, synthesis and deletion of unused files.
 */
package com.eldabex.server.handle;

import com.eldabex.server.Storage;
import com.eldabex.server.handle.tts.TTSConfig;
import com.eldabex.server.handle.tts.XunFei;
import com.eldabex.server.model.TTSText;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class TTSUtil implements Runnable {
	//--------------------------------------------------------
	private static Map<String, String> mVoiceName_ZH = new LinkedHashMap<String, String>();
	/**
	 * Maps each category to its own voice map; filled in the static block below and kept in
	 * insertion order by LinkedHashMap.
	 */
	private static Map<String, Map<String, String>> mCategoryMap_ZH = new LinkedHashMap<String, Map<String, String>>();
	//--------------------------------------------------------
	private static Map<String, String> mVoiceName_EN;
	private static Map<String, Map<String, String>> mCategoryMap_EN;
	//--------------------------------------------------------
	public static final String DEFAULT_VOICENAEME; // 默认语音名称
	static{
		TTSConfig.readTTSVoiceName(Locale.CHINA, mVoiceName_ZH, mCategoryMap_ZH);
		mVoiceName_EN = new LinkedHashMap<String, String>();
		mCategoryMap_EN = new LinkedHashMap<String, Map<String, String>>();
		TTSConfig.readTTSVoiceName(Locale.US, mVoiceName_EN, mCategoryMap_EN);
		
		// The default is the first Chinese voice in insertion order, or "xiaoyan" when the Chinese
		// table came back empty.
		DEFAULT_VOICENAEME = mVoiceName_ZH.size() > 0 ? mVoiceName_ZH.keySet().iterator().next() : "xiaoyan";
	}
	/**
	 * Only the language part of the locale is compared against Locale.US's, so any English locale
	 * selects the US table; null or any other language falls back to Chinese; the key set returned
	 * is a view of the shared static map.
	 */
	public static Collection<String>  category(Locale lang) {
		String loc = lang != null ? lang.getLanguage() : "";
		loc = (loc != null ? loc.trim() : "");
		
		if (loc.equalsIgnoreCase(Locale.US.getLanguage()))
			return mCategoryMap_EN.keySet();
		else
			return mCategoryMap_ZH.keySet();
	}
	
	/**
	 * A null or blank category, or one absent from the selected table, yields a fresh empty
	 * HashMap; otherwise the stored map itself is returned, not a copy.
	 */
	public static Map<String, String> voiceNames(String categrory, Locale lang) {
		Map<String, String>  rMap = null;
		
		categrory = categrory != null ? categrory.trim(): "";
		if (categrory.length() > 0){
			String loc = lang != null ? lang.getLanguage() : "";
			loc = (loc != null ? loc.trim() : "");
			
			if (loc.equalsIgnoreCase(Locale.US.getLanguage()))
				rMap = mCategoryMap_EN.get(categrory);
			else
				rMap = mCategoryMap_ZH.get(categrory);
		}
		
		return (rMap != null ? rMap : new HashMap<String, String>());
	}
	
	public static Map<String, String> allVoiceNames(Locale lang) {
		Map<String, String>  rMap = null;
		
		String loc = lang != null ? lang.getLanguage() : "";
		loc = (loc != null ? loc.trim() : "");
		if (loc.equalsIgnoreCase(Locale.US.getLanguage()))
			rMap = mVoiceName_EN;
		else
			rMap = mVoiceName_ZH;
		
		return (rMap != null ? rMap : new HashMap<String, String>());
	}
	//---------------------------------------------------------------------------------------------------------------------
	
	private static TTSUtil mInstance;
	/**
	 * Synchronized so that concurrent first callers create and start exactly one worker thread.
	 */
	public static synchronized TTSUtil getInstance() {
		if (mInstance == null) {
			mInstance = new TTSUtil();
			mInstance._initialize();
		}
		return mInstance;
	}
	
	/**
	 * Clearing the flag lets the worker leave its loop within roughly one 100 ms poll; a later
	 * getInstance builds a new instance with a new, empty queue.
	 */
	public static void destroy() {
		if (mInstance != null) {
			mInstance._destroy();
			mInstance = null; 
		}
	}
	
	private void _initialize() {
		synchronized (this) {
			mRun = true;
			Thread thread = new Thread(this);
			thread.start();
		}
	}
	
	private void _destroy() {
		synchronized (this) {
			mRun = false;
		}
	}
	//----------------------------------------------------------------------------------------------------------------
	private BlockingDeque<TTSItem> mTTSQueue = new LinkedBlockingDeque<TTSItem>();
	private volatile boolean mRun = false;
	/**
	 * Long waits are cut into 50 ms steps so clearing mRun ends them early, e.g. 60000 ms is up to
	 * 1200 steps; an interrupt ends the wait silently.
	 */
	private void threadSleep(long mills) {
		try {
			final long CLIP = 50;
			if (mills > CLIP) {
				long sleeped = 0;
				while (mRun && sleeped < mills) {
					Thread.sleep(CLIP);
					sleeped += CLIP;
				}
			} else {
				Thread.sleep(mills);
			}
		} catch (InterruptedException e) {
		}
	}
	
	@Override
	public void run() {
		TTSItem item = null;
		while (mRun) {
			try {
				// A timed poll rather than a blocking take makes the loop recheck mRun at least
				// every 100 ms even when the queue stays empty.
				item = mTTSQueue.pollFirst(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				item = null;
			}
			if (item == null) {
				continue;
			}
			
			//------------------------------------------------------
			if (mRun && convertToMp3(item.text, item.filePath, item.voiceName, item.speed) <= 0) {
				threadSleep(60 * 1000); // 转换失败的暂停1 分钟
				// Re-added at the tail, behind newer items pushed at the head, and skipped when an
				// equal item is already queued.
				if (!mTTSQueue.contains(item)) {
					mTTSQueue.offerLast(item);
				}
			}
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------
	private long convertToMp3(String text, String mp3File, String voiceName, int speed) {
		// The monitor keeps a rename from racing with the existence checks in _notifyConvertMp3,
		// _check and file deletion.
		synchronized(this) {
			File file = new File(mp3File); // 目标文件
			if (file.exists() && file.length() > 0) {
				return file.length(); // 已经存在且有数据，直接返回
			}
			
			// 先转换到 temp 文件
			File tempfile = new File(mp3File + ".temp");
			if (XunFei.toMp3(text, tempfile.getAbsolutePath(), voiceName, speed) > 0) {
				if (tempfile.renameTo(file)) {
					return file.length();
				}
			}
			
			// Returns -1 when either synthesis or the rename fails. run() treats any value <= 0 as
			// a failure and queues the item again at the tail.
			return -1;
		}
	}
	//--------------------------------------------------------------------------------------------------------------------
	
	
	private static String fileName(TTSText ttsText) {
		// Returns "" for null input, empty text, blank voice name or speed outside 0..100; callers
		// treat "" as "no file".
		if (ttsText == null) {
			return "";
		}
		String text = ttsText.getText();
		String voiceName = ttsText.getVoiceName();
		int speed = ttsText.getSpeed();
		
		if (text == null || text.length() == 0 || voiceName == null || (voiceName = voiceName.trim()).length() == 0 ||
			speed < 0 || speed > 100) {
			return "";
		}
		
		byte[] byteArray = null;
		try {
			byteArray = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			byteArray = text.getBytes();
		}
		// Head and tail bytes are read before byteArray is overwritten by the digest; a one-byte
		// text gets tail 0.
		byte head = byteArray[0];
		byte tail = byteArray.length > 1 ? byteArray[byteArray.length - 1] : 0;
		
		try{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            byteArray = messageDigest.digest(byteArray);
		} catch (NoSuchAlgorithmException ex) {
			// If MD5 is unavailable, byteArray still holds the raw text bytes and those are
			// hex-encoded in full instead.
			System.out.println("###############: " + ex.toString());
			ex.printStackTrace(System.out);
		}
		
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			buf.append(String.format("%02X", byteArray[i]));
		}
		
		buf.append("-");
		buf.append(String.format("%02X", head));
		buf.append(String.format("%02X", tail));
		buf.append("-");
		buf.append(voiceName.toUpperCase());// toUpperCase			
		buf.append("-");
		buf.append(String.format("%02d", speed));
		// Example: text "ab", voice "xiaoyan", speed 50 gives "<32 hex MD5
		// digits>-6162-XIAOYAN-50"; speed 100 prints three digits.
		return buf.toString();
	}
	
	public static String resetFileName(TTSText ttsText) {
		String fileName = "";
		String text = ttsText.getText();
		if (text != null && text.length() > 0) {
			fileName = TTSUtil.fileName(ttsText);
		}
		// Stores "" when the text is empty, so callers must not assume a usable name afterwards.
		ttsText.setFileName(fileName);
		return fileName;
	}
	
	//---------------------------------------------------------------
	public static File mp3File(Storage storage, TTSText ttsText) {
		return mp3File(storage, ttsText.getTaskId(), ttsText.getFileName());
	}
	
	public static File mp3File(Storage storage, int taskId, String fileName) {
		return new File(storage.getTaskTTSDirectory(taskId), fileName);
	}
	//-------------------------------------------------------------------------------------------------------
	private long _notifyConvertMp3(Storage storage, TTSText ttsText) {
		String text = ttsText.getText();
		if (text == null || text.length() == 0) {
			return -1;
		}
		String voiceName = ttsText.getVoiceName();
		//------------------------------------------------
		String fileName = fileName(ttsText);
		ttsText.setFileName(fileName);
		if (fileName.length() == 0) {
			return -1;
		}
		File file = mp3File(storage, ttsText); // 目标文件
		synchronized(this) {
			// 先检查已经存在且有数据，直接返回
			if (file.exists() && file.length() > 0) {
				return file.length(); 
			}
		}
		//-------------------------------------------------
		String filePath = file.getAbsolutePath();
		TTSItem item = new TTSItem();
		item.filePath = filePath;
		item.text = text;
		item.voiceName = voiceName;
		item.speed = ttsText.getSpeed();
		//--------------------------------------------------------------
		if (!mTTSQueue.contains(item)) { // 判断是否包含
			mTTSQueue.push(item);
		}
		return 0;
	}
	
	public static long notifyConvertMp3(Storage storage, TTSText ttsText) {
		return getInstance()._notifyConvertMp3(storage, ttsText);
	}
	
	private long _check(Storage storage, TTSText ttsText) {
		String text = ttsText.getText();
		if (text == null || text.length() == 0) {
			return -1;
		}
		//------------------------------------------------
		File file = mp3File(storage, ttsText); // 目标文件
		synchronized(this) {
			// 先检查已经存在且有数据，直接返回
			if (file.exists() && file.length() > 0) {
				return file.length(); 
			}
			
			// 若没有，马上转换，会等待
			return convertToMp3(text, file.getAbsolutePath(), ttsText.getVoiceName(), ttsText.getSpeed());
		}
	}
	
	public static long check(Storage storage, TTSText ttsText) {
		return getInstance()._check(storage, ttsText);
	}
	/**
	 * Deletes every entry in the task's TTS directory whose name is not in nameSet; a null set
	 * deletes everything, and a missing directory makes listFiles return null, so nothing happens.
	 */
	private void _removeUnusedFiles(Storage storage, int taskId, Set<String> nameSet) {
		synchronized(this) {
			File dir = new File(storage.getTaskTTSDirectory(taskId));
			File[] allFile = dir.listFiles();
			if (allFile != null) {
				for (File file : allFile) {
					if (nameSet == null || !nameSet.contains(file.getName())) {
						if (file.isDirectory()) {
							Storage.deleteDirectory(file.getAbsolutePath());
						} else {
							file.delete();
						}
					}
				}
			}
		}
	}
	
	public static void removeUnusedFiles(Storage storage, int taskId, Set<String> nameSet) {
		getInstance()._removeUnusedFiles(storage, taskId, nameSet);
	}
}

/*
 * Turns text into an MP3 file through a cloud speech synthesizer that reports its result by
 * callback, and makes that a blocking call with a monitor. toMp3 runs every request on one shared
 * instance, one at a time. _toMp3 records the expected paths, starts synthesis and waits on
 * mMutext for up to 60 seconds; the wait releases the lock. onSynthesizeCompleted then converts
 * the PCM to MP3, deletes the PCM and posts the outcome under that same lock.
 */
package com.eldabex.server.handle.tts;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SpeechUtility;
import com.iflytek.cloud.speech.SynthesizeToUriListener;

import java.io.File;

/**
 * XunFei.java
 * 功能说明：讯飞TTS合成类
 */
public final class XunFei implements SynthesizeToUriListener {
	private Object mMutext = new Object();
	private volatile String mPcmPath; // PCM文件路径
	private volatile String mMp3Path; // MP3文件路径
	/**
	 * On success this holds the length of the PCM file, measured before the file is deleted, not
	 * the MP3 size.
	 */
	private volatile long mMp3FileLength; // 合成结果大小，失败为-1
	private boolean mDone; // 当前请求的回调是否已到达，受mMutext保护
	/////////////////////////////////////////////////////
	// 设置您所应用的APPID
	private static final String APP_ID = "YOUR_APP_ID";
	static {
		SpeechUtility.createUtility("appid=" + APP_ID);
	}
	
	public void onBufferProgress(int progress) {
		/* 转语音进度 */
	}

	public void onSynthesizeCompleted(String uri, SpeechError error) {
		String errorString = null;
		long fileLength = -1;
		if (error != null) {
			/* 有发生TTS错误 */
			errorString = error.getErrorDescription(true);
		}else if (uri != null && mPcmPath.equals(uri)) {
			File filePcm = new File(uri);
			if (!filePcm.exists() || filePcm.length() == 0) {
				/* PCM文件不存在等原因 */
				errorString = "Invalid pcm file!";
			}else if (PcmHelper.toMp3(mPcmPath, mMp3Path) <= 0) {
				errorString = "Pcm convent to mp3 failed!";
			}else {
				fileLength = filePcm.length();
				filePcm.delete();
			}
		}else {
			errorString = "Invalid uri!";
		}
		
		synchronized (mMutext) {
			// The outcome is posted only if it belongs to the current request or carries no uri,
			// so a stale callback cannot wake or overwrite a newer wait.
			if (uri == null || uri.equals(mPcmPath)) {
				mMp3FileLength = fileLength;
				mDone = true;
				mMutext.notify();
			}
		}
		
		if (errorString != null && errorString.length() > 0) {
			System.out.println("[TTS] failed: " + errorString);
		}
	}
	
	private void ttsSetParameter(SpeechSynthesizer tts, String voicer, int speed) {
		/* 设置 TTS 合成参数 */
		tts.setParameter("engine_type", "cloud");
		// 设置背景音乐
		tts.setParameter("background_sound", "0");
		tts.setParameter("pitch", "50");
		tts.setParameter("volume", "100");
		/* 指定朗读速度 */
		if (speed >= 0 && speed <= 100) {
			tts.setParameter("speed", Integer.toString(speed));
		}
		/* 指定朗读音源 */
		if (voicer != null && (voicer = voicer.trim()).length() > 0) {
			tts.setParameter("voice_name", voicer);
		}
	}
	
	private long _toMp3(String text, String mp3File, String voicer, int speed) {
		if (text == null || text.length() == 0) {
			return -1;
		}
		synchronized (mMutext) {
			SpeechSynthesizer tts = null;
			try {
				/* 创建语音合成对象 */
				tts = SpeechSynthesizer.createSynthesizer();
				/* 设置 TTS 合成参数 */
				ttsSetParameter(tts, voicer, speed);
				/* 开始合成：先生成PCM文件，转换成功后删除 */
				mPcmPath = new File(mp3File + ".pcm").getAbsolutePath();
				mMp3Path = new File(mp3File).getAbsolutePath();
				mMp3FileLength = -1;
				mDone = false;
				tts.synthesizeToUri(text, mPcmPath, this);
				try {
					long deadline = System.currentTimeMillis() + 60000;
					long remaining = 60000;
					// Looping on mDone survives spurious wakeups and recomputes the time left; a
					// wakeup after 20 s without a result waits the remaining 40 s. On timeout the
					// -1 set above is returned.
					while (!mDone && remaining > 0) {
						mMutext.wait(remaining);
						remaining = deadline - System.currentTimeMillis();
					}
				}catch (InterruptedException e) {}
				/* 成功返回合成的PCM数据大小，失败或超时返回-1 */
				return mMp3FileLength;
			}catch (Exception e) {
				return -1;
			}finally {
				if (tts != null) {
					tts.destroy();
				}
			}
		}
	}
	
	private static XunFei _Instance = null;
	
	/**
	 * 按指定设置转换文本为MP3文件
	 * @param text 文本内容
	 * @param mp3File 生成的MP3文件路径
	 * @param voicer 合成语音所需的音源名，为null或空时使用系统默认设置
	 * @param speed 合成语音所需的朗读速度，不在0到100之间时使用系统默认设置
	 * @return 成功返回合成的PCM数据大小，失败返回-1
	 */
	public static long toMp3(String text, String mp3File, String voicer, int speed) {
		if (text == null || text.length() == 0) {
			return -1;
		}
		synchronized (XunFei.class) {
			if (_Instance == null) {
				_Instance = new XunFei();
			}
			return _Instance._toMp3(text, mp3File, voicer, speed);
		}
	}
	
	public static void main(String[] args) {
		long b = System.currentTimeMillis();
		String text = "在“七下八上”防汛关键期的节点上，7月29日下午，李克强总理考察国家防汛抗旱总指挥部，" +
				"并召开防汛专题工作会议部署下一步工作。今年汛情灾情复杂严峻，" +
				"李克强一直密切关注着。7月5-6日，他30小时“马不停蹄”辗转安徽、湖南、湖北三省视察防汛一线，" +
				"并连夜主持召开防汛工作会议进行部署。";
		XunFei.toMp3(text, "D:\\out1.mp3", "xiaoyan", 90);
		XunFei.toMp3(text, "D:\\out2.mp3", "xiaoyan", 10);
		long e = System.currentTimeMillis();
		System.out.println("=========== " + (e - b));
	}
}

package com.iflytek.cloud.speech;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech SDK's SpeechSynthesizer, written from its caller XunFei. It
 * synthesizes locally with espeak-ng and resamples with sox (both from the PATH), writing 16 kHz
 * 16-bit mono little-endian raw PCM, as the cloud engine does. Completion is reported to the
 * listener from a thread of its own.
 */
public class SpeechSynthesizer {
	private static final String ENGINE = "espeak-ng";
	private static final String RESAMPLER = "sox";
	/** Error codes reported in SpeechError. */
	private static final int ERROR_ENGINE = 20001;
	private static final int ERROR_NO_AUDIO = 20002;
	private static final int ERROR_STOPPED = 20003;

	/** Voice names (voice_name) to espeak-ng voices; unknown names read as Mandarin. */
	private static final Map<String, String> VOICES = new HashMap<String, String>();
	private static final String DEFAULT_VOICE = "cmn+f3";
	static {
		VOICES.put("xiaoyan", "cmn+f3");
		VOICES.put("xiaoyu", "cmn");
		VOICES.put("xiaomei", "yue+f3");
		VOICES.put("catherine", "en-us+f3");
		VOICES.put("henry", "en-us");
	}

	private final Map<String, String> mParams = new HashMap<String, String>();
	private volatile boolean mDestroyed = false;
	private final List<Process> mProcesses = new ArrayList<Process>();

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer() {
		return new SpeechSynthesizer();
	}

	/**
	 * Read: voice_name, speed, pitch and volume (each 0 to 100, 50 being the engine's normal).
	 * Others (engine_type, background_sound) are kept but do not change the local engine.
	 */
	public void setParameter(String key, String value) {
		mParams.put(key, value);
	}

	private int intParam(String key, int def) {
		try {
			int value = Integer.parseInt(mParams.get(key));
			return (value >= 0 && value <= 100) ? value : def;
		} catch (Exception e) {
			return def;
		}
	}

	private String voice() {
		String name = mParams.get("voice_name");
		if (name == null || name.length() == 0) {
			return DEFAULT_VOICE;
		}
		String voice = VOICES.get(name.toLowerCase());
		return voice != null ? voice : DEFAULT_VOICE;
	}

	/**
	 * Writes the speech of text to the file uri and then calls the listener from another thread,
	 * with the same uri string.
	 */
	public void synthesizeToUri(String text, final String uri, final SynthesizeToUriListener listener) {
		// speed 50 is espeak-ng's 175 words per minute, halved at 0 and doubled at 100.
		int speed = (int) Math.round(175 * Math.pow(2, (intParam("speed", 50) - 50) / 50.0));
		int pitch = Math.min(99, intParam("pitch", 50));
		int volume = intParam("volume", 50);
		final List<String> engine = Arrays.asList(ENGINE, "-b", "1", "-v", voice(),
				"-s", Integer.toString(speed), "-p", Integer.toString(pitch), "-a", Integer.toString(volume),
				"--stdout");
		final List<String> resampler = Arrays.asList(RESAMPLER, "-q", "-t", "wav", "-",
				"-t", "raw", "-r", "16000", "-e", "signed-integer", "-b", "16", "-c", "1", "-L",
				new File(uri).getAbsolutePath());
		final byte[] input = text.getBytes(StandardCharsets.UTF_8);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				SpeechError error = synthesize(engine, resampler, input, new File(uri));
				if (mDestroyed) {
					return;
				}
				if (error == null) {
					listener.onBufferProgress(100);
				}
				listener.onSynthesizeCompleted(uri, error);
			}
		}, "SpeechSynthesizer");
		thread.setDaemon(true);
		thread.start();
	}

	private SpeechError synthesize(List<String> engine, List<String> resampler, byte[] input, File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		SpeechError error = null;
		try {
			List<Process> pipeline = ProcessBuilder.startPipeline(Arrays.asList(
					new ProcessBuilder(engine), new ProcessBuilder(resampler)));
			synchronized (mProcesses) {
				mProcesses.addAll(pipeline);
			}
			Process tts = pipeline.get(0), sox = pipeline.get(1);
			try (OutputStream out = tts.getOutputStream()) {
				out.write(input);
			}
			String ttsMessage = new String(tts.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			String soxMessage = new String(sox.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			// Both have ended once their error streams close; destroy() ends them early.
			if (tts.waitFor() != 0) {
				error = new SpeechError(ERROR_ENGINE, ENGINE + " failed: " + ttsMessage);
			} else if (sox.waitFor() != 0) {
				error = new SpeechError(ERROR_ENGINE, RESAMPLER + " failed: " + soxMessage);
			} else if (!file.exists() || file.length() == 0) {
				error = new SpeechError(ERROR_NO_AUDIO, "no audio synthesized");
			}
		} catch (IOException e) {
			error = new SpeechError(ERROR_ENGINE, "cannot run " + ENGINE + " | " + RESAMPLER + ": " + e.getMessage());
		} catch (InterruptedException e) {
			error = new SpeechError(ERROR_STOPPED, "synthesis interrupted");
		} finally {
			stopProcesses();
		}
		if (error != null) {
			file.delete();
		}
		return error;
	}

	private void stopProcesses() {
		synchronized (mProcesses) {
			for (Process process : mProcesses) {
				process.destroyForcibly();
			}
			mProcesses.clear();
		}
	}

	/**
	 * Stops a synthesis still running; its listener is then not called.
	 */
	public void destroy() {
		mDestroyed = true;
		stopProcesses();
	}
}

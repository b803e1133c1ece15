package com.iflytek.cloud.speech;

/**
 * Stand-in for the iFlytek speech SDK's SpeechUtility, written from its caller XunFei. The
 * synthesis runs locally (see SpeechSynthesizer), so any app id is accepted.
 */
public class SpeechUtility {
	private static SpeechUtility utility = null;

	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	/**
	 * Takes the SDK's "appid=..." parameter string. The last one created is kept.
	 */
	public static synchronized SpeechUtility createUtility(String params) {
		utility = new SpeechUtility(params);
		return utility;
	}

	@Override
	public String toString() {
		return "SpeechUtility[" + params + "]";
	}
}

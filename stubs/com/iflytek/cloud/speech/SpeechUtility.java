package com.iflytek.cloud.speech;

/**
 * Stand-in for the iFlytek speech SDK's SpeechUtility, written from its caller XunFei. The
 * synthesis runs locally (see SpeechSynthesizer), so any app id is accepted.
 */
public class SpeechUtility {

	/**
	 * Takes the SDK's "appid=..." parameter string, which the local synthesis does not need.
	 */
	public static SpeechUtility createUtility(String params) {
		return new SpeechUtility();
	}
}

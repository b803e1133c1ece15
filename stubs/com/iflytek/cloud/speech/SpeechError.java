package com.iflytek.cloud.speech;

/**
 * Stand-in for the iFlytek speech SDK's SpeechError, written from its caller XunFei: the error
 * SpeechSynthesizer reports to its listener.
 */
public class SpeechError {
	private final int errorCode;
	private final String description;

	public SpeechError(int errorCode, String description) {
		this.errorCode = errorCode;
		this.description = description;
	}

	/**
	 * Returns the description, followed by the error code when withCode is true.
	 */
	public String getErrorDescription(boolean withCode) {
		return withCode ? description + " (error code " + errorCode + ")" : description;
	}
}

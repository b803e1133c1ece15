package com.iflytek.cloud.speech;

/**
 * Stand-in for the iFlytek speech SDK's SynthesizeToUriListener, written from its caller XunFei:
 * the two callbacks it implements. SpeechSynthesizer calls them from its own thread.
 */
public interface SynthesizeToUriListener {
	/** Progress of the synthesis, 0 to 100. */
	void onBufferProgress(int progress);

	/** The synthesis ended: error is null on success, and uri is the one given to synthesizeToUri. */
	void onSynthesizeCompleted(String uri, SpeechError error);
}

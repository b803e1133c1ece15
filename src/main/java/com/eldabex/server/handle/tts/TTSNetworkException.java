/*
 * An unchecked exception for failures reaching the TTS server, so callers need not declare it;
 * each constructor forwards to the matching superclass constructor.
 */
package com.eldabex.server.handle.tts;

/**
 * TTSNetworkException.java
 * 功能说明：TTS服务器访问错误异常
 */
public class TTSNetworkException extends IllegalStateException {
	/** 指定类序列化版本 */
	private static final long serialVersionUID = 5260975045490404076L;

	public TTSNetworkException() {}
	
	public TTSNetworkException(String s) {
		super(s);
	}
	
	public TTSNetworkException(String message, Throwable cause) {
		super(message, cause);
	}

	public TTSNetworkException(Throwable cause) {
		super(cause);
	}
}

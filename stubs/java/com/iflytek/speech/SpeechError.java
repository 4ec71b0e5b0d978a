// Stand-in for the iFlytek speech SDK's SpeechError (com.iflytek.speech), written from the app's
// callers: a failed recognition, by error type and code.
package com.iflytek.speech;

public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;
	private final int mType;
	private final int mCode;

	public SpeechError(int type, int code) {
		super("speech error " + type + "/" + code);
		mType = type;
		mCode = code;
	}
}

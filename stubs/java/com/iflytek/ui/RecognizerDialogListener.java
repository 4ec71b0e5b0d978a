// Stand-in for the iFlytek speech SDK's RecognizerDialogListener (com.iflytek.ui), written from
// the app's callers: receives the results of a RecognizerDialog.
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/**
	 * @param error null when the recognition ended normally
	 */
	void onEnd(SpeechError error);
}

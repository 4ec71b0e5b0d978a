/*
 * A speech recognizer dialog that returns false from onSearchRequested, so the search key does not
 * start a search while it is open.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;

import com.iflytek.ui.RecognizerDialog;

public class VoiceDialog extends RecognizerDialog {

	public VoiceDialog(Context context, String params) {
		super(context, params);
	}

	@Override
	public boolean onSearchRequested () {
		return false;
	}
}

// Stand-in for the iFlytek speech SDK's RecognizerDialog (com.iflytek.ui), written from the app's
// callers. Speech recognition is a service of the device and the vendor's servers, which the
// stand-in does not have: the dialog only says that voice input is not available.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class RecognizerDialog extends Dialog {
	private final String mParams;

	/**
	 * @param params the engine parameters, e.g. "appid=..."
	 */
	public RecognizerDialog(Context context, String params) {
		super(context);
		// Never read: unlike the SDK's dialog, no recognition engine starts with these parameters.
		mParams = params;
		setTitle("语音输入");
		TextView message = new TextView(context);
		message.setGravity(Gravity.CENTER);
		message.setPadding(24, 24, 24, 24);
		message.setText("语音识别服务不可用");
		setContentView(message);
		setCanceledOnTouchOutside(true);
	}
}

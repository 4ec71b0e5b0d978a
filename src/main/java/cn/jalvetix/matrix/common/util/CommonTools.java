/*
 * Builds and shows a one-button notice; the OK button gets a null listener, so pressing it only
 * dismisses the dialog. Call it with an Activity context.
 */
package cn.jalvetix.matrix.common.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Small UI helpers shared by the screens.
 */
public class CommonTools {

	/**
	 * Shows a notice with a title, a message and an OK button that closes it.
	 */
	public static void showNoticeDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}

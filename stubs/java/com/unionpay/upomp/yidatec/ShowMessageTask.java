// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// shows a message dialog on the screen.
package com.unionpay.upomp.yidatec;

import com.unionpay.upomp.yidatec.controller.ActivityController;

public class ShowMessageTask implements Runnable {
	private final ActivityController mController;
	private final String mMessage;
	private final String mTitle;

	public ShowMessageTask(ActivityController controller, String message, String title) {
		mController = controller;
		mMessage = message;
		mTitle = title;
	}

	@Override
	public void run() {
		mController.showMessageDialog(mTitle, mMessage, null);
	}
}

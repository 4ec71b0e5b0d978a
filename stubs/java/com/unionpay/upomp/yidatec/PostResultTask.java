// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// hands a step's outcome to the screen: a failure shows the error dialog, success closes dialogs.
package com.unionpay.upomp.yidatec;

import com.unionpay.upomp.yidatec.controller.ActivityController;

public class PostResultTask implements Runnable {
	private final ActivityController mController;
	private final TaskResult mResult;

	public PostResultTask(ActivityController controller, TaskResult result) {
		mController = controller;
		mResult = result;
	}

	@Override
	public void run() {
		if (mResult == null || mResult.mSuccess) {
			mController.dismissDialogs();
		} else {
			mController.showErrorDialog(mResult.mMessage);
		}
	}
}

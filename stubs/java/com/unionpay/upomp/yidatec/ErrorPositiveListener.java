// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// the exit button of the error dialog as shown: leaves the payment.
package com.unionpay.upomp.yidatec;

import android.content.DialogInterface;

import com.unionpay.upomp.yidatec.controller.ActivityController;

public class ErrorPositiveListener implements DialogInterface.OnClickListener {
	private final ActivityController mController;

	public ErrorPositiveListener(ActivityController controller) {
		mController = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mController.resetState();
		mController.finish();
	}
}

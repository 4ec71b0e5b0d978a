// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// the back button of the error dialog: closes it and stays on the screen.
package com.unionpay.upomp.yidatec;

import android.content.DialogInterface;

import com.unionpay.upomp.yidatec.controller.ActivityController;

public class ErrorNegativeListener implements DialogInterface.OnClickListener {
	public ErrorNegativeListener(ActivityController controller) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

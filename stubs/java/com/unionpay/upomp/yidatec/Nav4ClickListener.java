// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// a click on item 4 of the bottom bar selects it; the stand-in has no screen behind it.
package com.unionpay.upomp.yidatec;

import android.view.View;

import com.unionpay.upomp.yidatec.controller.ActivityController;

public final class Nav4ClickListener implements View.OnClickListener {
	private final ActivityController mController;

	public Nav4ClickListener(ActivityController controller) {
		mController = controller;
	}

	@Override
	public void onClick(View v) {
		ActivityController.navIndex = 4;
		mController.showMessage(UiText.NAV_MY_LABEL, UiText.NAV_UNAVAILABLE);
	}
}

// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// a click on item 1 of the bottom bar selects it; the stand-in has no screen behind it.
package com.unionpay.upomp.yidatec;

import android.view.View;

import com.unionpay.upomp.yidatec.controller.ActivityController;

public final class Nav1ClickListener implements View.OnClickListener {
	private final ActivityController mController;

	public Nav1ClickListener(ActivityController controller) {
		mController = controller;
	}

	@Override
	public void onClick(View v) {
		ActivityController.navIndex = 1;
		mController.showMessage(UiText.NAV_HOME_LABEL, UiText.NAV_UNAVAILABLE);
	}
}

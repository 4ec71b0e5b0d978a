// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// the touch listener of item 3 of the bottom bar, like the in-tree Nav1TouchListener.
package com.unionpay.upomp.yidatec;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jalvetix.matrix.R;

import com.unionpay.upomp.yidatec.controller.ActivityController;

public final class Nav3TouchListener implements View.OnTouchListener {
	private final ActivityController mController;

	public Nav3TouchListener(ActivityController controller) {
		mController = controller;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (ActivityController.navIndex != 3) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) mController.navView3.findViewById(R.id.nav_purse_img))
						.setBackgroundDrawable(ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav3_click.png"));
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				((ImageView) mController.navView3.findViewById(R.id.nav_purse_img))
						.setBackgroundDrawable(ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav3_default.png"));
			}
		}
		return false;
	}
}

// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// the touch listener of item 4 of the bottom bar, like the in-tree Nav1TouchListener.
package com.unionpay.upomp.yidatec;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jalvetix.matrix.R;

import com.unionpay.upomp.yidatec.controller.ActivityController;

public final class Nav4TouchListener implements View.OnTouchListener {
	private final ActivityController mController;

	public Nav4TouchListener(ActivityController controller) {
		mController = controller;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (ActivityController.navIndex != 4) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) mController.navView4.findViewById(R.id.nav_my_img))
						.setBackgroundDrawable(ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav4_click.png"));
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				((ImageView) mController.navView4.findViewById(R.id.nav_my_img))
						.setBackgroundDrawable(ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav4_default.png"));
			}
		}
		return false;
	}
}

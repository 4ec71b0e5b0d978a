/*
 * Gives press feedback for the second bottom-navigation item, working the same way as the first
 * item's listener. It swaps the nav2 pressed and default drawables on the icon inside navView2,
 * but only while ActivityController.navIndex is not 2. On ACTION_DOWN it finds the ImageView by
 * the same numeric id that ActivityController passes when it builds this item.
 */
package com.unionpay.upomp.yidatec;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jalvetix.matrix.R;

import com.unionpay.upomp.yidatec.controller.ActivityController;

/**
 * 底部导航条第二项的触摸监听器
 */
public final class Nav2TouchListener implements View.OnTouchListener {
	private ActivityController activityController;

	public Nav2TouchListener(ActivityController activityController) {
		this.activityController = activityController;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (ActivityController.navIndex != 2) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) activityController.navView2.findViewById(2131034117))
						.setBackgroundDrawable(ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav2_click.png"));
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				((ImageView) activityController.navView2
						.findViewById(R.xml.train_station))
						.setBackgroundDrawable(ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav2_default.png"));
			}
		}
		// Not consuming the touch lets the click listener on navView2 still receive the tap.
		return false;
	}
}

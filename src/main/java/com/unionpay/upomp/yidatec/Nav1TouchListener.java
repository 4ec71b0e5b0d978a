/*
 * Gives press feedback for the first bottom-navigation item. On ACTION_DOWN it puts the pressed
 * drawable behind the icon ImageView found in the controller's navView1, and on ACTION_OUTSIDE it
 * puts back the default drawable. Both changes happen only while ActivityController.navIndex is
 * not 1, so the selected item keeps the "on" image set in onStart.
 */
package com.unionpay.upomp.yidatec;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jalvetix.matrix.R;

import com.unionpay.upomp.yidatec.controller.ActivityController;

/**
 * 底部导航条第一项的触摸监听器
 */
public final class Nav1TouchListener implements View.OnTouchListener {
	private ActivityController activityController;

	public Nav1TouchListener(ActivityController activityController) {
		this.activityController = activityController;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (ActivityController.navIndex != 1) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) activityController.navView1
						.findViewById(R.xml.train_station))
						.setBackgroundDrawable(ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav1_click.png"));
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				((ImageView) activityController.navView1
						.findViewById(R.xml.train_station))
						.setBackgroundDrawable(ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav1_default.png"));
			}
		}
		// Returning false leaves the event unconsumed, so the view's own handling, including the
		// click listener that ActivityController attaches, still runs.
		return false;
	}
}

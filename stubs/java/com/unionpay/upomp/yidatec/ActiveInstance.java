// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// the payment screen now open, which release() closes.
package com.unionpay.upomp.yidatec;

import android.app.Activity;

public class ActiveInstance {
	public static ActiveInstance current;
	private final Activity mActivity;

	public ActiveInstance(Activity activity) {
		mActivity = activity;
	}

	public void release() {
		if (current == this) {
			current = null;
		}
		mActivity.finish();
	}
}

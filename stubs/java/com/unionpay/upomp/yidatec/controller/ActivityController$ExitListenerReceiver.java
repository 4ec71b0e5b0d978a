// Stand-in for an internal class of the UnionPay mobile payment SDK
// (com.unionpay.upomp.yidatec.controller), written from the in-tree ActivityController that
// registers it for "<package>.ExitListenerReceiver": that broadcast closes the screen.
package com.unionpay.upomp.yidatec.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActivityController$ExitListenerReceiver extends BroadcastReceiver {
	private final ActivityController mController;

	public ActivityController$ExitListenerReceiver(ActivityController controller) {
		mController = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mController.finish();
	}
}

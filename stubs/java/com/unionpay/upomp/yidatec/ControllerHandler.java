// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// the main-thread handler the screens post their UI work to.
package com.unionpay.upomp.yidatec;

import android.os.Handler;
import android.os.Looper;

import com.unionpay.upomp.yidatec.controller.ActivityController;

public class ControllerHandler extends Handler {
	public ControllerHandler(ActivityController controller) {
		super(Looper.getMainLooper());
	}
}

// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// what background steps may ask of the screen.
package com.unionpay.upomp.yidatec;

public interface ControllerCallback {
	void showMessage(String title, String message);

	void postAction(TaskResult result);
}

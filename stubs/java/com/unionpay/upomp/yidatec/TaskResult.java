// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// the outcome of a background step of the payment.
package com.unionpay.upomp.yidatec;

public class TaskResult {
	final boolean mSuccess;
	final String mMessage;

	public TaskResult(boolean success, String message) {
		mSuccess = success;
		mMessage = message;
	}
}

// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// the payment session; a new one takes the state of the session SplashActivity keeps, or has none.
package com.unionpay.upomp.yidatec;

import com.unionpay.upomp.yidatec.transactionmanage.SplashActivity;

public class SessionData {
	public String state;

	public SessionData() {
		SessionData cached = SplashActivity.cachedSession;
		state = cached != null && cached.state != null ? cached.state : UiText.NO_SESSION_STATE;
	}
}

// Stand-in for the UmPay credit-card payment screen (com.umpay.creditcard.android.UmpayActivity),
// written from the app's callers, which start it for result (request 888) with the extras tradNo
// and payType or token. Billing is not simulated: the screen answers result 1 (not paid, extra
// resultCode "1001") unless a test's own call to setNextPaymentPaid(true) made the next payment
// answer result 0 (paid, resultCode "0000"). Extra resultMessage says which.
package com.umpay.creditcard.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UmpayActivity extends Activity {
	private static boolean sNextPaymentPaid;

	/**
	 * For tests only: whether the next payment (just that one) answers paid. Default not paid.
	 */
	public static synchronized void setNextPaymentPaid(boolean paid) {
		sNextPaymentPaid = paid;
	}

	private static synchronized boolean takeNextPaymentPaid() {
		boolean paid = sNextPaymentPaid;
		sNextPaymentPaid = false;
		return paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean paid = takeNextPaymentPaid();
		String message = paid ? "支付成功" : "支付未完成";
		Intent result = new Intent();
		result.putExtra("resultCode", paid ? "0000" : "1001");
		result.putExtra("resultMessage", message);
		setResult(paid ? 0 : 1, result);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		TextView title = new TextView(this);
		title.setText("信用卡支付");
		layout.addView(title);
		TextView order = new TextView(this);
		order.setText("交易号：" + getIntent().getStringExtra("tradNo"));
		layout.addView(order);
		TextView state = new TextView(this);
		state.setText(message);
		layout.addView(state);
		Button back = new Button(this);
		back.setText("返回商户");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);
	}
}

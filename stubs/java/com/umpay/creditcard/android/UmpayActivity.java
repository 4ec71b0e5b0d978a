// Stand-in for the UmPay credit-card payment screen (com.umpay.creditcard.android.UmpayActivity),
// written from the app's callers, which start it for result (request 888) with the extras tradNo
// and payType or token. Billing is not simulated: the screen answers result 1 (not paid, extra
// resultCode "1001") unless a test's own call to setNextPaymentPaid(true) made the next payment
// answer result 0 (paid, resultCode "0000"). Extra resultMessage says which. A paid trade is
// also told to the merchant, as UmPay's platform does: the call hands no address, so the notice
// (a form post of tradNo and retCode 0000) goes to the merchant's payment system
// (apps.paysystem.example).
package com.umpay.creditcard.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UmpayActivity extends Activity {
	private static final String NOTIFY_URL = "http://apps.paysystem.example/payment/notify.php";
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
		if (paid) {
			String form = "tradNo=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("tradNo")), StandardCharsets.UTF_8)
					+ "&retCode=0000";
			new Thread(() -> post(form)).start(); // server to server, apart from the screen
		}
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

	/** Posts the notice; a merchant's server out of reach leaves the trade paid all the same. */
	private static void post(String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

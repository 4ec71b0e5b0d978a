// Stand-in for the UnionPay mobile payment SDK's entry screen
// (com.unionpay.upomp.yidatec.transactionmanage.SplashActivity), written from the app's callers,
// which start it with the extras xml (the merchant's request, <upomp><merchantOrderId/>
// <merchantOrderAmt/> in fen</upomp>) and sign. It shows the order, settles it through
// UPOMP.pay (not paid unless a test set the next payment paid) and returns to the app, which then
// reads UPOMP.getPayResult(). A paid order whose request names a <backEndUrl/> is also told to
// it, as UnionPay's server tells the merchant's: a form post of merchantOrderId, merchantOrderAmt
// and respCode 0000.
package com.unionpay.upomp.yidatec.transactionmanage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.upomp.yidatec.ActiveInstance;
import com.unionpay.upomp.yidatec.SessionData;
import com.unionpay.upomp.yidatec.controller.UPOMP;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashActivity extends Activity {
	/** The session of the payment under way; dropped by ActivityController.clearSession. */
	public static SessionData cachedSession;
	/** Set when the session was dropped, so that the next payment starts afresh. */
	public static boolean restartRequired;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String xml = getIntent().getStringExtra("xml");
		String sign = getIntent().getStringExtra("sign");
		String orderId = element(xml, "merchantOrderId");
		String amount = element(xml, "merchantOrderAmt");

		cachedSession = new SessionData();
		restartRequired = false;
		ActiveInstance.current = new ActiveInstance(this);

		boolean valid = orderId.length() > 0 && sign != null && sign.length() > 0;
		boolean paid = UPOMP.pay(orderId, valid);
		if (paid && element(xml, "backEndUrl").length() > 0) {
			String url = element(xml, "backEndUrl");
			String form = "merchantOrderId=" + URLEncoder.encode(orderId, StandardCharsets.UTF_8)
					+ "&merchantOrderAmt=" + URLEncoder.encode(amount, StandardCharsets.UTF_8) + "&respCode=0000";
			new Thread(() -> post(url, form)).start(); // server to server, apart from the screen
		}
		String state = !valid ? "支付请求无效" : paid ? "交易成功" : "交易未完成";

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		addText(layout, "银联手机支付");
		addText(layout, "订单号：" + orderId);
		if (amount.matches("\\d+")) {
			addText(layout, String.format("金额：￥%d.%02d", Long.parseLong(amount) / 100, Long.parseLong(amount) % 100));
		}
		addText(layout, state);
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

	private void addText(LinearLayout layout, String text) {
		TextView view = new TextView(this);
		view.setText(text);
		layout.addView(view);
	}

	/** Posts the notice; a merchant's server out of reach leaves the trade paid all the same. */
	private static void post(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String element(String xml, String name) {
		if (xml == null) {
			return "";
		}
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}
}

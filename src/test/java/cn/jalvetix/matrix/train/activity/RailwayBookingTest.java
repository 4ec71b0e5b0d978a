/*
 * Exercises railway-site booking end to end through the app's screens. The tests run in name order
 * because the first one needs the account to have no unpaid order, while the second one queues
 * into one. The first test fills the day's business seats through the agent, then checks that a
 * mistyped captcha and the sold-out class are each refused with a toast. The second test books a
 * ticket and polls until the unpaid-order screen starts. It then checks the POST and cookies of
 * the web pay page, and finally takes a bank's card payment as far as its SMS step.
 */
package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.passenger;
import static cn.jalvetix.matrix.train.TrainTestSupport.started;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.shadow.ShadowPostingWebView;
import cn.jalvetix.matrix.train.RailwayTestSupport;
import cn.jalvetix.matrix.train.TrainTestSupport;

import java.net.URLEncoder;
import java.time.Duration;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RailwayBooking;
import stubserver.RailwaySite;
import stubserver.StubServer;

/** The railway-site booking: gate, order form, check, queue, the order to pay, its banks and the web pay page. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RailwayBookingTest {

	/** Runs first: the account has no unpaid order yet, which the site requires before a booking. */
	@Test
	public void aWrongCaptchaAndASoldOutClassAreRefused() throws Exception {
		// the agent sells the ten business seats of the day (the railway's seats are one pool)
		StubServer.start();
		// Two batches of five passengers, for n=0 and n=5, together take all ten seats. Each
		// certificate number ends with the index i as three digits followed by X, so the ten
		// numbers differ.
		for (int n = 0; n < 10; n += 5) {
			StringBuilder passengers = new StringBuilder();
			for (int i = n; i < n + 5; i++) {
				// The first entry opens the JSON array and later entries are joined with commas;
				// the closing bracket is added at the call.
				passengers.append(i == n ? "[" : ",").append("{\"name\":\"旅客\",\"cert_type\":\"1\",\"cert_number\":\"11010119900101")
						.append(String.format("%03d", i)).append("X\",\"passenger_type\":\"1\",\"seat_code\":\"9\"}");
			}
			TrainTestSupport.bookEarlier("rwbook", "G103", "北京", "上海", 9, passengers + "]");
		}
		TFTicketDetailActivity detail = RailwayTestSupport.bookingForm(RailwayTestSupport.loggedIn("lisi", "lisi888"), "G103", 9);
		passenger(detail, 0, "李四", "310101198505052342");
		((EditText) detail.findViewById(R.id.verify_code)).setText("x" + RailwaySite.captcha("passenger"));
		// The typed captcha has an extra x in front, so this submit must be refused with the
		// captcha error toast.
		detail.findViewById(R.id.submit_ticket_detail).performClick();
		waitFor(() -> "验证码输入错误".equals(ShadowToast.getTextOfLatestToast()));

		View form = ((LinearLayout) detail.findViewById(R.id.ticket_detail_passenger_forms_parent_layout)).getChildAt(0);
		form.findViewById(0).performClick();
		ListView seats = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.single_choice_list);
		// Picks the first seat choice, which the next line asserts is the business class that the
		// agent bookings used up.
		seats.performItemClick(null, 0, 0);
		assertTrue(((String[]) seats.getAdapter().getItem(0))[1].startsWith("商务座"));
		// With the correct captcha, the submit now gets as far as the seat check, which must
		// report the shortage.
		submit(detail);
		waitFor(() -> "很抱歉，商务座余票不足，请选择其他席别或车次".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bookingQueuesIntoAnUnpaidOrderPaidOnTheWebPageOrByCard() throws Exception {
		TFTicketDetailActivity detail = RailwayTestSupport.bookingForm(RailwayTestSupport.loggedIn("lisi", "lisi888"), "G103", 3);
		passenger(detail, 0, "李四", "310101198505052342");
		submit(detail);
		// the queue answers "wait 1 s" first; the screen asks again after that second
		waitFor(() -> {
			// Each poll advances the main looper by 500 ms, so the screen's delayed second query
			// is reached after about two polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shadowOf(detail).peekNextStartedActivity() != null;
		});
		TFToPayOrderActivity toPay = next(detail, TFToPayOrderActivity.class);
		LinearLayout tickets = (LinearLayout) toPay.findViewById(R.id.ticket_info_parent);
		// One passenger was booked, so the unpaid order must have exactly one ticket row.
		assertEquals(1, tickets.getChildCount());
		assertEquals("李四", ((TextView) tickets.getChildAt(0).findViewById(R.id.tf_ticket_passenger_name)).getText().toString());
		assertTrue(((TextView) toPay.findViewById(R.id.total_price_text)).getText().toString().startsWith("总价￥"));

		toPay.findViewById(R.id.submit_success_pay_order).performClick();
		TFBankListActivity banks = next(toPay, TFBankListActivity.class);
		LinearLayout list = (LinearLayout) banks.findViewById(R.id.bank_list_parent);
		// the three banks of bank_list_to_show (each with a divider) and the web entry
		waitFor(() -> list.getChildCount() == 7);
		assertEquals("03080000", list.getChildAt(0).findViewById(R.id.bank_item).getTag());
		// a second site cookie whose value has characters a URL encoder changes
		CookieStore site = banks.getHtmlService().get12306CookieStore();
		// The slash and the plus would change under URL encoding, so the assertion below shows the
		// value reaches the WebView cookie store unaltered.
		BasicClientCookie token = new BasicClientCookie("tk", "a/b+c");
		// Copies the domain of the site's first cookie, so the added cookie belongs to the same
		// host.
		token.setDomain(site.getCookies().get(0).getDomain());
		token.setPath("/");
		site.addCookie(token);
		list.getChildAt(6).findViewById(R.id.bank_item).performClick();
		TFWebPayActivity web = next(banks, TFWebPayActivity.class);
		// The POST that the pay screen sent is read back through the recording WebView shadow.
		ShadowPostingWebView page = Shadow.extract(web.findViewById(R.id.browse));
		assertEquals("https://epay.12306.cn/pay/payGateway", page.getLastPostUrl());
		String cookies = CookieManager.getInstance().getCookie("https://epay.12306.cn/pay/payGateway");
		assertTrue(cookies, cookies.contains("JSESSIONID="));
		assertTrue(cookies, cookies.contains("tk=a/b+c"));
		String form = page.getLastPostData();
		// The body must begin with these fixed fields in this order, and it must carry tranData,
		// URL-encoded from the data source, followed by transType.
		assertTrue(form, form.startsWith("appId=0001&interfaceName=PAY_SERVLET&interfaceVersion=PAY_SERVLET_V1.0&merSignMsg="));
		assertTrue(form, form.contains("&tranData=" + URLEncoder.encode(MatrixApplication.mDataSource.getDataItemString("res_pay_tran_data"), "UTF-8") + "&transType=01"));

		// back on the list, CCB; the screen is stopped and started again while the bank's pages load
		list.getChildAt(2).findViewById(R.id.bank_item).performClick();
		// Index 2 is the second bank, after the first bank and its divider, and its screen is
		// built from the intent the list started.
		ActivityController<TFBankCCBPayActivity> ccb = Robolectric.buildActivity(TFBankCCBPayActivity.class,
				started(banks, TFBankCCBPayActivity.class)).setup();
		TFBankCCBPayActivity bank = ccb.get();
		ImageView image = (ImageView) bank.findViewById(R.id.imageView_ccb_verify_code);
		Drawable placeholder = image.getDrawable();
		// Cycles the screen through stop and restart before the image arrives. The wait then
		// compares against the placeholder drawable by identity, so it ends only once a new
		// drawable has been set.
		ccb.pause().stop().restart().start().resume();
		waitFor(() -> image.getDrawable() != placeholder);
		// a 19-digit card: the bank asks for the SMS code next
		((EditText) bank.findViewById(R.id.last_4_card_no_text)).setText("6227000010001234568");
		((EditText) bank.findViewById(R.id.verify_text)).setText(RailwayBooking.lastBankCaptcha());
		((EditText) bank.findViewById(R.id.ccb_last_4_phone_text)).setText("1234");
		// The captcha typed above is the one RailwayBooking last issued for the bank's page.
		bank.findViewById(R.id.cmb_pay_button_2_step).performClick();
		View sms = bank.findViewById(R.id.ccb_sms_code_layout);
		// Ends on either the SMS layout or a dialog, and if the bank refused, the assertion shows
		// the dialog's text as its message.
		waitFor(() -> sms.getVisibility() == View.VISIBLE || refusal() != null);
		assertEquals(refusal(), View.VISIBLE, sms.getVisibility());
	}

	/** The text of the bank's answer dialog when one is showing, else null. */
	private static String refusal() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog exists, when the latest dialog is not showing, or when it has no
		// message view.
		TextView text = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.dialog_msg_text);
		return text == null ? null : text.getText().toString();
	}

	/** Types the captcha the site shows and submits the form. */
	private static void submit(TFTicketDetailActivity detail) {
		((EditText) detail.findViewById(R.id.verify_code)).setText(RailwaySite.captcha("passenger"));
		detail.findViewById(R.id.submit_ticket_detail).performClick();
	}
}

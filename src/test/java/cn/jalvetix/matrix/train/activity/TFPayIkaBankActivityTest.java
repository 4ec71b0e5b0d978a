/*
 * Pays an unpaid railway-site order through the agent's pay screen and Alipay. The test creates
 * the order on the stub store and sets the route. It then fills the shared cache with the ticket
 * item the previous screen would leave, and stores two time values in the data source before
 * building the activity. The first payment attempt gets an unpaid answer and a notice dialog.
 * After the paid flag is set, the screen finishes and the store's order becomes paid.
 */
package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.train.TFTicketInfoItem;
import cn.jalvetix.matrix.train.RailwayTestSupport;
import cn.jalvetix.matrix.train.TrainTestSupport;
import cn.jalvetix.matrix.train.rules.DataItem;

import com.alipay.msp.SecurePayService;

import java.time.LocalDate;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.RailwayStoreTestSupport;

/** A railway-site order paid by the second agent with the railway account, through Alipay. */
@RunWith(RobolectricTestRunner.class)
public class TFPayIkaBankActivityTest {

	@Test
	public void unpaidRailwayOrderIsPaidThroughTheAgent() {
		MatrixApplication app = (MatrixApplication) RailwayTestSupport.loggedIn().getApplication();
		// The returned array is used as order number at 0, price at 1, carriage at 2 and seat at
		// 3.
		String[] order = RailwayStoreTestSupport.unpaid(RailwayTestSupport.USER, "G7503", 6, "AOH", "HGH", "张三", "1",
				"110101199001011237", "1", "O");
		TrainTestSupport.route(app, "上海虹桥", "AOH", "杭州东", "HGH", 6);
		// what the booked order's page left for this screen (TFSubmitSuccessActivity)
		TFTicketInfoItem t = new TFTicketInfoItem();
		t.orderNumber = order[0];
		t.passengerName = "张三";
		t.cardId = "110101199001011237";
		t.trainNo = "G7503";
		// The `%<td` reuses the same date argument as `%tm`, so a date of March 7 gives "03月07日".
		t.trainStartDate = String.format("%tm月%<td日", LocalDate.now().plusDays(6));
		t.fromStationName = "上海虹桥";
		t.fromStationTime = "07:30开";
		t.toStationName = "杭州东";
		t.seatType = "二等座";
		t.carriageNumber = order[2] + "车厢";
		t.seatNumber = order[3] + "号";
		// Price and total price share one value because the order has a single ticket.
		t.price = t.totalPrice = order[1];
		t.ticketKey = order[0] + "1";
		// The screen reads its tickets from this cache rather than from its intent, so this must
		// be set before the activity is built.
		MatrixCache.setUncompleteOrderTicketsInfoForIkaPay(Collections.singletonList(t));
		long now = System.currentTimeMillis();
		// The begin time lies 45 minutes ahead, which is 45 × 60000 = 2,700,000 ms, and the start
		// time is now. Both are stored as millisecond strings.
		time("res_resign_submit_resign_confirm_resign_begin_time", now + 45 * 60000);
		time("res_resign_submit_resign_confirm_resign_start_time", now);

		TFPayIkaBankActivity pay = Robolectric.buildActivity(TFPayIkaBankActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) pay.findViewById(R.id.ika_pay_insurences_layout);
		// One child row is expected once the screen has loaded its extras.
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("13800138000", MatrixApplication.mDataSource.getDataItemString("res_account_user_info"));
		assertEquals("乘意险保险0", ((TextView) rows.getChildAt(0).findViewById(R.id.tf_pay_others)).getText().toString());
		// The unit price shown is the order's price from the store, formatted as a double.
		assertEquals("单价70.0", ((TextView) pay.findViewById(R.id.tf_ika_pay_price_info)).getText().toString());

		// the agent's switch is open; Alipay answers not paid: the screen stays, with the notice
		pay.findViewById(R.id.tf_ika_pay).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "注意".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// An unpaid answer must leave the screen in place for another attempt.
		assertFalse(pay.isFinishing());

		SecurePayService.setNextPaymentPaid(true);
		pay.findViewById(R.id.tf_ika_pay).performClick();
		waitFor(pay::isFinishing);
		// on Alipay's notice the agent pays the order on the railway site
		waitFor(() -> RailwayStoreTestSupport.paid(order[0]));
	}

	/**
	 * Stores a time value under the given key as a decimal string in the application's data
	 * source, where the pay screen reads it when it is built.
	 */
	private static void time(String key, long millis) {
		DataItem item = new DataItem();
		item.setStringData(String.valueOf(millis));
		MatrixApplication.mDataSource.putDataItem(key, item);
	}
}

/*
 * Checks the booking gate and the order form for agent orders. The first test searches Beijing to
 * Shanghai four days ahead, passes the gate for row 0 and checks that G101 is both the intent's
 * train and the shown one. It fills two passengers and a phone number and submits. The confirm
 * screen must receive two tickets with insurance and price data and lay out two ticket views. The
 * second test leaves out the phone number and expects a toast at once.
 */
package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.TrainTestSupport.gateToDetail;
import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.passenger;
import static cn.jalvetix.matrix.train.TrainTestSupport.route;
import static cn.jalvetix.matrix.train.TrainTestSupport.trainTab;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.train.TFTicketInfoItem;

import com.jalvetix.matrix.train.domain.AvailableTrainInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The booking gate, and the order form with two passengers and their insurance. */
@RunWith(RobolectricTestRunner.class)
public class TFTicketDetailActivityTest {

	@Test
	public void gateOpensTheFormAndTwoPassengersGetTheirInsurance() {
		HomeActivity home = trainTab();
		route((MatrixApplication) home.getApplication(), "北京", "BJP", "上海", "SHH", 4);
		home.findViewById(R.id.search_ticket_button).performClick();
		TFTicketListActivity list = next(home, TFTicketListActivity.class);

		TFTicketDetailActivity detail = gateToDetail(list, 0);
		AvailableTrainInfo train = (AvailableTrainInfo) detail.getIntent().getSerializableExtra("select_train");
		assertEquals("G101", train.getNumber());
		assertEquals("G101", ((TextView) detail.findViewById(R.id.ticket_detail_train_no)).getText().toString());

		passenger(detail, 0, "张三", "110101199003071233");
		passenger(detail, 1, "李四", "310104198511204567");
		((EditText) detail.findViewById(R.id.contact_phone_edit)).setText("13800138000");
		detail.findViewById(R.id.submit_ticket_detail).performClick();
		// Submit starts the confirm screen only after its own work, so the test waits for a
		// pending start before it takes the next activity.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);

		TFConfirmSubmitIkaOrderActivity confirm = next(detail, TFConfirmSubmitIkaOrderActivity.class);
		@SuppressWarnings("unchecked")
		ArrayList<TFTicketInfoItem> tickets = (ArrayList<TFTicketInfoItem>) confirm.getIntent()
				.getSerializableExtra("extra_tickets");
		assertEquals(2, tickets.size());
		assertEquals("李四", tickets.get(1).passengerName);
		assertEquals("二等座", tickets.get(1).seatType);
		assertEquals("铁路乘意险", tickets.get(1).insuranceName);
		// The insurance fee and the payment price are kept as strings; the second passenger's
		// payment price is expected to be 580.0 with a fee of 20.
		assertEquals("20", tickets.get(1).extraFeePrice);
		assertEquals("580.0", tickets.get(1).paymentPrice);
		assertEquals(2, ((android.widget.LinearLayout) confirm.findViewById(R.id.ticket_info_parent)).getChildCount());
	}

	@Test
	public void aMissingContactPhoneStopsTheForm() {
		HomeActivity home = trainTab();
		route((MatrixApplication) home.getApplication(), "北京", "BJP", "上海", "SHH", 4);
		home.findViewById(R.id.search_ticket_button).performClick();
		TFTicketDetailActivity detail = gateToDetail(next(home, TFTicketListActivity.class), 1);
		passenger(detail, 0, "张三", "110101199003071233");
		detail.findViewById(R.id.submit_ticket_detail).performClick();
		// No wait is needed, because the missing phone number is caught before anything
		// asynchronous starts.
		assertEquals("请填写手机号码，用于通知代购结果", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}

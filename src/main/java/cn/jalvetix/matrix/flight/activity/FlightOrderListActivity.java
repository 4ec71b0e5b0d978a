/*
 * Shows the signed-in user's flight orders as one list: orders that are not complete come first,
 * then a history divider and the completed orders. Each onStart shows the loading state and asks
 * FlightController for the orders by the application's uid. listlistener sorts the reply, counts
 * the active orders into activeNum and sets dValue, the number of extra rows, before handing the
 * data to OrderListAdapter. The adapter and the click listener both turn list positions into data
 * indexes from activeNum and dValue, so those fields must be set before setData. Tapping an order
 * opens FlightOrderDetailActivity with its id and a label.
 */
package cn.jalvetix.matrix.flight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.flight.control.FlightController;

import com.jalvetix.common.BaseListAdapter;
import com.jalvetix.common.domain.OrderMatrix;
import com.jalvetix.core.ControllerListener;
import com.jalvetix.flight.response.GetMatrixFlightOrderResponse;
import com.jalvetix.product.matrix.ClientService;

import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.time.DateFormatUtils;

public class FlightOrderListActivity extends BaseActivity {

	protected View mNoRecordLayout;

	private ListView orderList;
	private OrderListAdapter orderListadapter;
	/**
	 * Set to true by showLoading and to false by endLoading, before each delegates to
	 * BaseActivity.
	 */
	private Boolean isLoading = Boolean.valueOf(false);

	private boolean isHistory = false; // 是否为历史订单
	/**
	 * Active orders fill list positions 0 to activeNum - 1, so this is also the position of the
	 * history divider.
	 */
	private int activeNum = 0; // 活动订单数

	private OrderMatrix order = null;

	/**
	 * It is 1 for the divider alone, or 2 when a no-record row comes before the divider; it is
	 * subtracted from positions past the active block to get a data index.
	 */
	private int dValue = 0; // 列表中附加项（历史订单分割线、无记录提示）的数量

	private ControllerListener<GetMatrixFlightOrderResponse> listlistener = new ControllerListener<GetMatrixFlightOrderResponse>() {
		public void succeed(GetMatrixFlightOrderResponse response) {

			// An empty reply only swaps the visible views; setData is not called, so the adapter
			// keeps its previous data.
			if (response.data.result.pageContent.size() == 0) {
				mNoRecordLayout.setVisibility(View.VISIBLE);
				orderList.setVisibility(View.GONE);
			} else {

				mNoRecordLayout.setVisibility(View.GONE);
				orderList.setVisibility(View.VISIBLE);

				// 未完成的订单排在前面
				Collections.sort(response.data.result.pageContent,
						new Comparator<OrderMatrix>() {

							// Incomplete orders map to 0 and complete ones to 1, so incomplete
							// orders sort first; Collections.sort is stable, so each group keeps
							// the server's order.
							@Override
							public int compare(OrderMatrix lhs, OrderMatrix rhs) {
								int lnum = lhs.isComplete ? 1 : 0;
								int rnum = rhs.isComplete ? 1 : 0;
								return lnum - rnum;
							}
						});

				// Example: 3 active and 2 complete orders give activeNum 3 and dValue 1, and six
				// rows: active orders at 0-2, the divider at 3, and history at 4-5.
				dValue = 1;
				activeNum = 0;
				for (int i = 0; i < response.data.result.pageContent.size(); i++) {
					if (!response.data.result.pageContent.get(i).isComplete) {
						activeNum++;
					}
				}

				// Example: 0 active and 2 complete orders give dValue 2, with the no-record row at
				// 0, the divider at 1 and the orders at 2-3.
				if (activeNum == 0) {
					dValue = 2; // 没有活动订单时，另加一条无记录提示项
				}

				// The fields above are updated first because getCount and getView read them.
				orderListadapter.setData(response.data.result.pageContent);
			}

			endLoading();
		}

		public void fail(int code, String message,
				GetMatrixFlightOrderResponse response) {

			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
					.show();

			endLoading();
		}

		// Unlike fail, this also closes the screen.
		public void occurException(Exception exception) {

			Toast.makeText(getApplicationContext(),
					getResources().getText(R.string.message_request_failed),
					Toast.LENGTH_SHORT).show();

			endLoading();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_single_list);
		showLoading();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, so coming back from the detail screen reloads the list; each
		// listener path ends the loading state.
		showLoading();
		FlightController.call(
				ClientService.MatrixService.GET_ORDER,
				listlistener, mApplication.getUid());
	}

	private void initView() {
		mNoRecordLayout = findViewById(R.id.order_no_record_layout);

		orderListadapter = new OrderListAdapter(this);
		orderList = (ListView) findViewById(R.id.order_list);
		orderList.setAdapter(orderListadapter);

		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same position mapping as getView; the no-record and divider rows ignore taps.
				if (position == 0 && activeNum == 0) {
					// 无记录提示项
				} else if ((position == activeNum)
						|| (position == 1 && activeNum == 0)) {
					// 历史订单分割线
				} else {
					if (position > activeNum) {
						// Example: with activeNum 3 and dValue 1, position 4 becomes index 3, the
						// first completed order. Positions below activeNum already equal their
						// data index.
						position = position - dValue;
					}
					OrderMatrix order = orderListadapter
							.getItem(position);
					Intent intent = new Intent(FlightOrderListActivity.this,
							FlightOrderDetailActivity.class);
					intent.putExtra("GET_ORDERID",
							order.id);
					// The airline name and flight code are joined with no separator.
					intent.putExtra("GET_ORDERINFO",
							order.airlineCompany.name + order.flightCode);
					startActivity(intent);
				}

			}
		});
	}

	public void showLoading() {
		isLoading = true;
		super.showLoading();
	}

	public void endLoading() {
		isLoading = false;
		super.endLoading();
	}

	class OrderListAdapter extends BaseListAdapter<OrderMatrix> {
		public OrderListAdapter(Context context) {
			super(context);
		}

		public int getCount() {

			// 活动订单总数等于总数时，直接显示。
			// 否则数据项数加上附加项数量dValue
			if (data.size() == activeNum) {
				return data.size();
			} else if (data != null) {
				return data.size() + dValue;
			}
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (activeNum == 0 && position == 0) {
				if (dValue != 0) {
					// Every row is inflated anew on each call, and the convertView passed in is
					// not reused.
					convertView = getLayoutInflater().inflate(
							R.layout.order_list_no_record_item, null);// 没有活动订单的情况
				}

			} else if ((position == activeNum)
					|| (position == 1 && activeNum == 0)) {// 历史订单分割线
				convertView = getLayoutInflater().inflate(
						R.layout.order_list_item_history_divider, null);
			} else {
				if (position < activeNum) {
					convertView = getLayoutInflater().inflate(
							R.layout.mx_flight_order_list_item, null);
					// This case adds a 60 px bottom margin, since setMargins takes pixels.
					if (position == activeNum - 1) {// 为最后一个活动订单隐藏分割线并留出底部间距
						View view = convertView
								.findViewById(R.id.list_divider);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
						lp.setMargins(0, 0, 0, 60);
						view.setLayoutParams(lp);
						view.setVisibility(View.INVISIBLE);

					}

					// Active rows have nothing before them, so the position is the data index. The
					// result goes into the shared field order, which the common code below reads.
					order = getItem(position);
					TextView tv = (TextView) convertView
							.findViewById(R.id.flight_order_state_text);
					tv.setText(order.statusName);

					// A statusCode ending in "11" is gray when statusName is "已过期" and red
					// otherwise. Exactly "9" is gray, and any other code is black. History rows
					// skip this and keep their layout's color.
					if (order.statusCode.endsWith("11")) {
						if (order.statusName.equals("已过期")) {
							tv.setTextColor(getResources().getColor(
									R.color.mx_gray_text_color));
						} else {
							tv.setTextColor(getResources().getColor(
									R.color.red_common_color));
						}
					} else if (order.statusCode.equals("9")) {
						tv.setTextColor(getResources().getColor(
								R.color.mx_gray_text_color));
					} else {
						tv.setTextColor(getResources().getColor(
								R.color.TextColorBlack));
					}
				} else {
					convertView = getLayoutInflater().inflate(
							R.layout.mx_flight_order_list_history_item, null);
					// Subtracting dValue steps over the divider and, when present, the no-record
					// row.
					order = getItem(position - dValue);
					TextView tv = (TextView) convertView
							.findViewById(R.id.flight_order_state_text);
					tv.setText(order.statusName);
				}

				// Both item layouts must provide these view ids, because this code fills active
				// and history rows alike.
				TextView orderFlightCode = (TextView) convertView
						.findViewById(R.id.flight_info_view);
				// depDateTime supplies both this date and the departure time below.
				orderFlightCode.setText(order.flightCode + " "
						+ DateFormatUtils.format(order.depDateTime, "yyyy/MM/dd"));

				TextView depDate = (TextView) convertView
						.findViewById(R.id.flight_departure_time);
				depDate.setText(DateFormatUtils.format(order.depDateTime, "HH:mm"));

				TextView arrDate = (TextView) convertView
						.findViewById(R.id.flight_arrival_time);
				arrDate.setText(DateFormatUtils.format(order.arrDateTime, "HH:mm"));

				TextView orderFrom = (TextView) convertView
						.findViewById(R.id.flight_departure_airport_name);
				orderFrom.setText(order.depAirportShortName);

				TextView orderTo = (TextView) convertView
						.findViewById(R.id.flight_arrival_airport_name);
				orderTo.setText(order.arrAirportShortName);
			}
			return convertView;
		}
	}

	@Override
	protected String getActionBarTitle() {
		return "机票订单";
	}

}

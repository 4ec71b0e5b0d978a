package cn.jalvetix.matrix.common.activity;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.CommonTools;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.adapter.hotel.OrderListAdapter;
import cn.jalvetix.matrix.model.item.Item;
import cn.jalvetix.matrix.model.parser.BasicParser;
import cn.jalvetix.matrix.model.parser.adapter.BasicAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * T is the order item, E is the adapter the parser fills (list and result code), and F is the XML
 * parser. Per request: onDataParse fills E, then onHttpDownLoadDone checks it and shows the lists.
 */
public abstract class OrderListActivity<T extends Item, E extends BasicAdapter<T>, F extends BasicParser>
		extends BaseActivity implements NetworkManager.OnDataParseListener,
		NetworkManager.OnHttpDownloadListener {

	private static final String TAG = OrderListActivity.class.getSimpleName();

	/**
	 * -1 means no request yet. Callbacks whose id differs from this value are ignored.
	 */
	protected int mOrderListTaskId = -1;

	protected E mOrderAdapter;

	protected List<T> mOrderItems;

	protected List<T> mCurrentOrderItems;

	protected List<T> mHistoryOrderItems;

	protected ListView mOrderListView;

	protected View mNoRecordLayout;

	protected OrderListAdapter<T> mOrderListAdapter;

	/**
	 * indicate that whether to filter the orders data
	 */
	private boolean mIsNeedToFilt = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (MatrixApplication) getApplication();
		// initData runs before setContentView, so implementations must not look up views.
		initData();
		setContentView(R.layout.order_single_list);
		superInitView();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orders are requested again on every resume, so returning from a detail screen refreshes
		// the list.
		requestOrders();
	}

	/**
	 * request orders
	 */
	protected void requestOrders() {
		LogUtils.d(TAG, "requestOrders() -- start");
		showLoading();
		mOrderListTaskId = requestOrdersFromServer();
	}

	private void initView() {
		mOrderListView = (ListView) findViewById(R.id.order_list);
		mNoRecordLayout = findViewById(R.id.order_no_record_layout);
		mOrderListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicks are ignored while loading, because the list adapter is about to
						// be replaced.
						if (!isLoading()) {
							Object item = mOrderListAdapter.getItem(position);
							if (item != null) {
								@SuppressWarnings("unchecked")
								T orderItem = (T) item;
								gotoOrderDetailView(orderItem);
							}
						}
					}
				});
	}

	protected boolean isLastTask() {
		return true;
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		LogUtils.d(TAG, "onHttpDownLoadDone() -- start");
		LogUtils.d(TAG, "onHttpDownLoadDone() -- mOrderListTaskId is "
				+ mOrderListTaskId);
		LogUtils.d(TAG, "onHttpDownLoadDone() -- taskId is " + taskId);
		LogUtils.d(TAG, "onHttpDownLoadDone() -- result is " + result);
		// Only the latest request is handled; a response from an earlier request has a different
		// id.
		if (mOrderListTaskId == taskId) {
			// handle the parsed data
			boolean isError = isError(result, mOrderAdapter);
			LogUtils.d(TAG, "onHttpDownLoadDone() -- isError is " + isError);
			if (isError) {
				// end the loading animation
				endLoading();
				// display error message
				if (result != "Success") {
					onLoadDataFailed(null);
				} else {
					if (mOrderAdapter != null) {
						onLoadDataFailed(mOrderAdapter.getErrorDescription());
					}
				}
			} else {
				handleLoadedData();
				// The default of true ends after one download. Subclasses that run several
				// downloads override this together with continueLoadTask.
				if (isLastTask()) {
					// when all request finished
					// 1. the order is empty or
					// 2. load list successfully
					if (isOrdersEmpty(mOrderItems)) {
						// order list is empty
						LogUtils.d(TAG,
								"onHttpDownLoadDone()--mOrderAdapter is is empty");
						endLoading();
						displayNoRecordText();
					} else {
						LogUtils.d(TAG,
								"onHttpDownLoadDone() -- load data successed");
						// The list is built before the loading indicator closes.
						onLoadSuccessed();
						endLoading();
					}
				} else {
					LogUtils.d(TAG,
							"onHttpDownLoadDone() -- continue load task");
					continueLoadTask();
				}
			}
		}
	}

	/**
	 * there are sub-classes which have more downloders, so continue to execute
	 * another downloader; for those class or methods, continueLoadTask()must be
	 * overide;
	 */
	protected void continueLoadTask() {
		// do nothing, subclass should override this method
	}

	protected void onLoadDataFailed(String errorMessage) {
		// A null or empty message falls back to the generic load-error text.
		if (StringUtils.isTextEmpty(errorMessage)) {
			errorMessage = getString(R.string.gain_data_error_infor);
		}
		CommonTools
				.showNoticeDialog(this, getString(R.string.notice_information_title), errorMessage);
	}

	private void onLoadSuccessed() {
		LogUtils.d(TAG, "displayOrderList() -- start");
		mNoRecordLayout.setVisibility(View.GONE);
		mOrderListView.setVisibility(View.VISIBLE);
		if (mOrderItems == null) {
			LogUtils.d(TAG, "displayOrderList() -- mOrderItems is null");
		} else {
			LogUtils.d(TAG, "displayOrderList() -- mOrderItems.size is "
					+ mOrderItems.size());
		}
		// filter the order
		if (mIsNeedToFilt) {
			// Both lists are rebuilt from scratch on each load, so earlier results never
			// accumulate. This runs only after the emptiness check, so the orders are non-null.
			filterOrders(mOrderItems);
		}
		// now get the sort rules from sub class
		Comparator<T> currentComparator = getCurrentComparator();
		Comparator<T> historyComparator = getHistoryComparator();

		// A null comparator leaves that list in server order.
		if (currentComparator != null) {
			mCurrentOrderItems = sortOrders(mCurrentOrderItems,
					currentComparator);
		}
		if (historyComparator != null) {
			mHistoryOrderItems = sortOrders(mHistoryOrderItems,
					historyComparator);
		}
		// init the order list adapter which depend on sub class
		mOrderListAdapter = initOrderListAdapter(mCurrentOrderItems,
				mHistoryOrderItems);
		mOrderListView.setAdapter(mOrderListAdapter);
	}

	protected void handleLoadedData() {
		// The default takes the parsed list as is; a multi-request subclass may override this to
		// merge results.
		mOrderItems = mOrderAdapter.getList();
	}

	private void filterOrders(List<T> orders) {
		mCurrentOrderItems = new ArrayList<T>();
		mHistoryOrderItems = new ArrayList<T>();
		for (T orderItem : orders) {
			if (isCurrentOrder(orderItem)) {
				mCurrentOrderItems.add(orderItem);
			} else {
				mHistoryOrderItems.add(orderItem);
			}
		}
	}

	private List<T> sortOrders(List<T> orders, Comparator<T> comparator) {
		// Sorts in place and returns the same list instance.
		Collections.sort(orders, comparator);
		return orders;
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		LogUtils.d(TAG, "onDatParse() -- start");
		String result = null;
		// A new adapter is created per parse, so data from a previous response is never reused.
		// Other task ids return null.
		if (mOrderListTaskId == id) {
			mOrderAdapter = initDataAdapter();

			try {
				LogUtils.d(TAG, "onDataParse() -- start to parse");
				Xml.parse(is, Xml.Encoding.UTF_8, initDataParser(mOrderAdapter));
				result = "Success";
			} catch (IOException e) {
				LogUtils.d(TAG, "IOException");
				e.printStackTrace();
				result = "unknown_error";
			} catch (SAXException e) {
				LogUtils.d(TAG, "onDataParse() -- SAXException");
				e.printStackTrace();
				result = "unknown_error";
			} catch (Throwable e) {
				LogUtils.d(TAG, "onDataParse() -- Throwable");
				e.printStackTrace();
				result = "unknown_error";
			}
		}
		return result;
	}

	private void displayNoRecordText() {
		mNoRecordLayout.setVisibility(View.VISIBLE);
		mOrderListView.setVisibility(View.GONE);
	}

	/**
	 * check whether have error
	 * 
	 * @return if error, return true else return false
	 */
	private boolean isError(String result, E orderAdapter) {
		boolean isError = false;
		// Success needs all three: parse result "Success", a non-null adapter, and code "0". For
		// example, "Success" with code "1" counts as an error.
		if (!"Success".equals(result)) {
			isError = true;
		} else {
			if (orderAdapter == null) {
				isError = true;
			} else if (!"0".equals(orderAdapter.getCode())) {
				isError = true;
			}
		}
		return isError;
	}

	private boolean isOrdersEmpty(E orderAdapter) {
		return (orderAdapter.getList() == null || orderAdapter.getList()
				.isEmpty());
	}

	private boolean isOrdersEmpty(List<T> orders) {
		return (orders == null || orders.isEmpty());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected abstract void initData();

	/**
	 * request orders from server
	 * 
	 * @return request order task ID
	 */
	protected abstract int requestOrdersFromServer();

	/**
	 * @return the data adapter
	 */
	protected abstract E initDataAdapter();

	/**
	 * @param adapter
	 *            parameter passed for xml parser
	 * @return the data xml parser
	 */
	protected abstract F initDataParser(E adapter);

	/**
	 * get the title to be show on action bar
	 * 
	 * @return title string
	 */
	protected abstract String getOrderTitle();

	/**
	 * get the background resource of action bar, it may be different between
	 * activities
	 * 
	 * @return picture's resource id
	 */
	protected abstract int getBackgroundResource();

	/**
	 * get the comparator for sorting the current order list items
	 */
	protected abstract Comparator<T> getCurrentComparator();

	/**
	 * get the comparator for sorting the history order list items
	 */
	protected abstract Comparator<T> getHistoryComparator();

	/**
	 * according the current time, show the current order items and history
	 * order strategy may be different for train, flight, hotel
	 * 
	 * @param orderItem
	 *            the order item used to filter
	 * @return true if the order is a current order
	 */
	protected abstract boolean isCurrentOrder(T orderItem);

	/**
	 * create the order list adapter, it's your business
	 */
	protected abstract OrderListAdapter<T> initOrderListAdapter(
			List<T> currentOrders, List<T> historyOrders);

	/**
	 * every order item has its own order detail item, you knows the parameters
	 * to pass to the next(order detail view) activity
	 * 
	 * @param orderItem
	 *            the order item that you clicked to show detail
	 */
	protected abstract void gotoOrderDetailView(T orderItem);

}

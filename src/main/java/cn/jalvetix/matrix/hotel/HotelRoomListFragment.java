/*
 * Shows the room types and prices for the hotel selected in the application object, between the
 * check-in and check-out dates that object also holds. getHotelRoom starts an asynchronous request
 * through a room service. onHttpDownLoadDone matches the task id, keeps the first downloaded
 * adapter and routes to a done or a failed handler. On success the rooms are sorted on a worker
 * thread, and mHandler hands the sorted adapter to the list. Date picks from onActivityResult and
 * pull-to-refresh both start a fresh request, and tapping an available room opens order
 * submission.
 */
package cn.jalvetix.matrix.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.AbsViewPagerFragment;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.hotel.service.HotelRoomService;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.adapter.hotel.HotelRoomListAdapter;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.item.hotel.HotelRoomItem;
import cn.jalvetix.matrix.model.param.hotel.MTHotelRoomParams;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelRoomItemAdapter;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.widget.PullToRefreshListView;
import cn.jalvetix.matrix.widget.calendar.DateWidgetActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class HotelRoomListFragment extends AbsViewPagerFragment implements AdapterView.OnItemClickListener,
		NetworkManager.OnHttpDownloadListener, View.OnClickListener, PullToRefreshListView.OnRefreshListener {

	private static final String TAG = HotelRoomListFragment.class.getSimpleName();
	/**
	 * Gives month/day followed by the short weekday name; resetDate formats both dates with it in
	 * the Chinese locale and joins them with a dash.
	 */
	private static final String LIVE_DATE_PATTERN = "MM/dd E";
	private static final int MESSAGE_SORT_PRICE_DONE = 0x1;
	private static final int REQUEST_CHOOSE_DATE = 3;

	protected MatrixApplication mApp;
	protected HotelItem mHotelItem;
	protected HotelRoomListAdapter mListAdapter;
	protected HotelRoomItemAdapter mRoomAdapter;
	protected PullToRefreshListView mListView;

	protected View mPriceListLayout;
	protected View mPhoneSubscriptionLayout;

	protected TextView mHotelDateTextView;
	/** 入住时间 */
	protected Calendar mCheckIn;
	/** 退房时间 */
	protected Calendar mCheckOut;

	/** 服务 */
	protected HotelRoomService mHotelRoomService;

	/** 拨出按钮 */
	protected Button callButton;

	/**
	 * Id of the latest room request, or -1 before the first request. Callbacks carrying any other
	 * id are ignored, so the reply to a superseded request cannot overwrite the list.
	 */
	protected int mHotelRoomPriceTaskID = -1;

	protected View mHotelTimeView;

	protected Button changeDateButton;

	protected boolean isCheckIn = true;

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates the
	 * fragment, so the adapter update and notify run there rather than on the sorting thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_SORT_PRICE_DONE) {
				mListAdapter.setData(mRoomAdapter);
				mListAdapter.notifyDataSetChanged();
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Cleared in onDestroy; the done and failed handlers check it so that a reply arriving after
	 * destruction does not touch the released list view.
	 */
	protected boolean isActive = true;

	private int flag = 0;
	/**
	 * Position passed to newInstance, read back in onAttach and reported by getIndex; stays -1
	 * when the fragment was built without arguments.
	 */
	protected int mIndex = -1;

	public static HotelRoomListFragment newInstance(int index) {
		HotelRoomListFragment f = new HotelRoomListFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Bundle arguments = getArguments();

		if (arguments != null) {
			mIndex = arguments.getInt("index", -1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mx_hotel_price_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();

		// A null adapter means no reply has been kept yet, so a request is made; otherwise the
		// kept reply is shown again without a network call. A code of "0" with an empty extra code
		// counts as success, and anything else shows the error description.
		if (mRoomAdapter == null) {
			getHotelRoom();
		} else {
			if ("0".equals(mRoomAdapter.getCode()) && StringUtils.isTextEmpty(mRoomAdapter.getExtraCode())) {
				getHotelRoomDone();
			} else {
				getHotelRoomFailed(mRoomAdapter.getErrorDescription());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so the date label picks up dates changed in the application object
		// while another screen was in front.
		resetDate();
	}

	protected void initView() {
		initData();

		mListView = (PullToRefreshListView) getView().findViewById(R.id.price_list);
		mListView.setonRefreshListener(this);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);

		mPhoneSubscriptionLayout = getView().findViewById(R.id.no_price_list_layout);
		mPriceListLayout = getView().findViewById(R.id.price_list_layout);

		mHotelDateTextView = (TextView) getView().findViewById(R.id.hotel_time);

		Button changeDateButton = (Button) getView().findViewById(R.id.change_date);
		changeDateButton.setOnClickListener(this);

		callButton = (Button) getView().findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
	}

	/**
	 * 初始化data
	 */
	protected void initData() {
		mApp = (MatrixApplication) getActivity().getApplication();
		mHotelItem = mApp.getSelectedHotelItem();
		// mRoomAdapter is still null on a first load; the downloaded data reaches this adapter
		// later through setData in mHandler.
		mListAdapter = new HotelRoomListAdapter(mRoomAdapter, getActivity());
		mCheckIn = mApp.getCheckIn();
		mCheckOut = mApp.getCheckOut();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick from the date screen is handled. When either date extra is missing
		// the old dates are kept, but the list is still reloaded.
		if (requestCode == REQUEST_CHOOSE_DATE && resultCode == Activity.RESULT_OK) {
			Calendar checkIn = (Calendar) data.getSerializableExtra("extra_check_in_date");
			Calendar checkOut = (Calendar) data.getSerializableExtra("extra_check_out_date");
			if (checkIn != null && checkOut != null) {
				mCheckIn = checkIn;
				mCheckOut = checkOut;

				mApp.setCheckIn(checkIn);
				mApp.setCheckOut(checkOut);
			}

			mHotelRoomService.resetAdapter();
			getHotelRoom();
		}
	}

	/**
	 * 获取对应的酒店房型列表
	 */
	protected void getHotelRoom() {
		if (mHotelRoomService == null) {
			// The service is created on first use and then reused for every reload.
			mHotelRoomService = (HotelRoomService) ServiceFactory.instance().createService(2);
		}

		showLoading();
		mHotelRoomService.resetAdapter();
		// The dates are turned into strings by StringUtils before sending, and the returned id is
		// stored so that onHttpDownLoadDone can match the reply.
		mHotelRoomPriceTaskID = mHotelRoomService.getDataFromService(new MTHotelRoomParams(mApp.getUid(), mHotelItem.getId(),
				StringUtils.getOtherDayByString(mCheckIn), StringUtils.getOtherDayByString(mCheckOut)), this, null);
	}

	protected void getHotelRoomFailed(String msg) {
		// Used when the server answered with an error code: the list is replaced by the
		// empty-state layout, which shows msg as the reason.
		if (isActive) {
			endLoading();
			mListView.onRefreshComplete();
			String message = mRoomAdapter.getErrorDescription();
			LogUtils.w(TAG, "getHotelRoomFailed() -- message is " + message);

			mListView.setVisibility(View.GONE);
			mPhoneSubscriptionLayout.setVisibility(View.VISIBLE);

			TextView textView = (TextView) mPhoneSubscriptionLayout.findViewById(R.id.no_price_list_reason_text);
			textView.setText(msg);

			Button button = (Button) mPhoneSubscriptionLayout.findViewById(R.id.call_button);
			// The call button is shown only when the server's error description contains the same
			// number that the call dialog dials; a null description hides it.
			if (message != null && message.contains("400-555-0100")) {
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Used when the request itself failed: only a toast is shown and the current list stays as it
	 * was. The toast is skipped once the fragment has no activity.
	 */
	protected void getHotelRoomFailed() {
		endLoading();
		if (isActive) {
			mListView.onRefreshComplete();
		}
		if (getActivity() != null) {
			Toast.makeText(getActivity(), R.string.common_network_error, Toast.LENGTH_LONG).show();
		}
	}

	protected void getHotelRoomDone() {
		if (isActive) {
			endLoading();
			mListView.onRefreshComplete();
			// A successful but empty reply also shows the empty-state layout, and its reason text
			// keeps whatever it last held.
			if (mRoomAdapter.size() == 0) {
				mListView.setVisibility(View.GONE);
				mPhoneSubscriptionLayout.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mPhoneSubscriptionLayout.setVisibility(View.GONE);
				// The list is made visible before sorting finishes; the sorted data reaches the
				// adapter only when MESSAGE_SORT_PRICE_DONE is handled.
				sortRoomListByPrice(mRoomAdapter.getList());
			}
		}
	}

	/**
	 * 
	 * 按照价格低的到最高的排序
	 * 
	 */
	private void sortRoomListByPrice(final List<HotelRoomItem> roomItems) {

		// Sorts the adapter's list in place on a new thread, then signals mHandler so that the
		// adapter update happens on the handler's thread.
		new Thread() {
			@Override
			public void run() {

				Collections.sort(roomItems, new PriceComparator());
				mHandler.sendEmptyMessage(MESSAGE_SORT_PRICE_DONE);
			}

		}.start();
	}

	protected void resetDate() {
		Calendar checkin = mApp.getCheckIn();
		Calendar checkout = mApp.getCheckOut();
		String checkInString = StringUtils.convertDateToString(checkin, LIVE_DATE_PATTERN, Locale.CHINA);
		String checkOutString = StringUtils.convertDateToString(checkout, LIVE_DATE_PATTERN, Locale.CHINA);
		mHotelDateTextView.setText(checkInString + "-" + checkOutString);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtils.d(TAG, "onItemClick() -- start");

		HotelRoomItem item = (HotelRoomItem) parent.getAdapter().getItem(position);
		LogUtils.d(TAG, "onItemClick() -- item.getRoomAvail() is " + item.getRoomAvail());

		// Only rooms whose availability is "0" open order submission, and taps on other rows do
		// nothing. The same value puts rows first in PriceComparator.
		if (item.getRoomAvail().equals("0")) {
			goOrderSubmit(item);
		}
	}

	private void goOrderSubmit(HotelRoomItem item) {
		// The chosen room reaches the next activity through the application object, not through
		// the intent.
		mApp.setSelectedHotelRoom(item);
		Intent intent = new Intent(getActivity(), HotelOrderSubmitActivity.class);
		startActivity(intent);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Replies for other task ids are dropped. A "Success" result reads the first downloaded
		// adapter and branches on its code.
		if (taskId == mHotelRoomPriceTaskID) {
			if ("Success".equals(result)) {
				mRoomAdapter = mHotelRoomService.getDownloadAdapterData().get(0);
				if ("0".equals(mRoomAdapter.getCode())) {
					getHotelRoomDone();
				} else {
					getHotelRoomFailed(mRoomAdapter.getErrorDescription());
				}
			} else {
				// On a failed download the first adapter is still kept, so a later
				// onActivityCreated renders from it.
				mRoomAdapter = mHotelRoomService.getDownloadAdapterData().get(0);
				getHotelRoomFailed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_date:
			Intent intent = new Intent(getActivity(), DateWidgetActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_DATE);
			break;
		case R.id.call_button:
			UmengUtil.onEvent(getActivity(), "RoomPrice", "Call");
			// Asks for confirmation before dialing. A missing dialer or a denied call permission
			// is caught and only printed.
			new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.common_phone_order, mHotelItem.getName()))
					.setPositiveButton(R.string.common_call_phone, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel://400-555-0100"));
							try {
								startActivity(i);
							} catch (ActivityNotFoundException | SecurityException e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查是否是合法的离开时间.
	 */
	protected boolean adjustCheckoutDate() {
		// Returns true only when check-out is later than check-in, at most 20 days after check-in,
		// and no later than 90 days from now. Each failed rule shows its own toast and returns
		// false. A compareCalendar result of 1 is taken to mean the first argument is later.
		boolean adjustResult = false;

		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_YEAR, 90);

		// Cloned so that adding 20 days does not move mCheckIn itself.
		Calendar maxCheckout = (Calendar) mCheckIn.clone();
		maxCheckout.add(Calendar.DAY_OF_YEAR, 20);

		if (StringUtils.compareCalendar(mCheckOut, mCheckIn) != 1) {

			Toast.makeText(getActivity(), R.string.checkout_invalid, Toast.LENGTH_LONG).show();

		} else if (StringUtils.compareCalendar(mCheckOut, maxCheckout) == 1) {

			Toast.makeText(getActivity(), R.string.checkout_date_num_invalid, Toast.LENGTH_LONG).show();

		} else if (StringUtils.compareCalendar(mCheckOut, end) == 1) {

			Toast.makeText(getActivity(), R.string.checkout_date_num_ot, Toast.LENGTH_LONG).show();

		} else {

			adjustResult = true;
		}

		return adjustResult;
	}

	/**
	 * 检查是否是合法的入住时间.
	 */
	protected boolean adjustCheckinDate() {
		// Check-in must not be before the current moment and must fall before the point 90 days
		// from now. A check-in equal to that 90-day limit fails too, since any result other than
		// -1 is rejected.
		boolean adjustResult = false;

		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_YEAR, 90);

		if (StringUtils.compareCalendar(mCheckIn, Calendar.getInstance()) == -1) {

			Toast.makeText(getActivity(), R.string.checkin_invalid, Toast.LENGTH_LONG).show();

		} else if (StringUtils.compareCalendar(mCheckIn, end) != -1) {

			Toast.makeText(getActivity(), R.string.checkin_date_num_ot, Toast.LENGTH_LONG).show();

		} else {

			adjustResult = true;
		}

		return adjustResult;
	}

	/**
	 * item比较类
	 * 
	 */
	private class PriceComparator implements Comparator<HotelRoomItem> {

		@Override
		public int compare(HotelRoomItem lhs, HotelRoomItem rhs) {
			
			LogUtils.d(TAG, "compare() -- lhs.price is " + lhs.getPrice());
			LogUtils.d(TAG, "compare() -- lhs.getRoomoAvail() is " + lhs.getRoomAvail());

			LogUtils.d(TAG, "compare() -- rhs.price is " + rhs.getPrice());
			LogUtils.d(TAG, "compare() -- rhs.getRoomAvail() is " + rhs.getRoomAvail());

			int flag = 0;

			// The rules apply in turn: rooms with availability "0" come first, then saleable rooms
			// before unsaleable ones, then rooms with a price before those without, then prices in
			// ascending order. An early return here skips all later rules.
			if ("0".equals(lhs.getRoomAvail()) && !"0".equals(rhs.getRoomAvail())) {
				
				LogUtils.d(TAG, "compare() -- return -1");

				return -1;
			} else if (!"0".equals(lhs.getRoomAvail()) && "0".equals(rhs.getRoomAvail())) {

				LogUtils.d(TAG, "compare() -- return  1");
				
				return 1;
			} else {
				if (lhs.isSale() && !rhs.isSale()) {//可售的房型优先于不可售的

					flag = -1;
				} else if (!lhs.isSale() && rhs.isSale()) {

					flag = 1;
				} else {

					String leftPrice = lhs.getPrice();
					String rightPrice = rhs.getPrice();

					// Empty prices sort last, and two empty prices compare equal.
					if (StringUtils.isTextEmpty(leftPrice)) {

						flag = StringUtils.isTextEmpty(rightPrice) ? 0 : 1;
					} else if (StringUtils.isTextEmpty(rightPrice)) {

						flag = -1;
					} else {
						// an unparsable price sorts after a parsable one
						flag = 1;
						// flag is set before each parse so the catch block knows which parse
						// failed. "abc" vs "12" keeps 1 (left after), "12" vs "abc" keeps -1 (left
						// first), and "abc" vs "abc" is reset to 0 below. With both numeric, "80"
						// vs "120.5" gives -40.5, so -1.
						try {
							double left = Double.valueOf(leftPrice);
							flag = -1;
							double right = Double.valueOf(rightPrice);
							double result = left - right;
							flag = result > 0 ? 1 : (result < 0 ? -1 : 0);
						} catch (Exception e) {
							if (flag == 1 && !isParsablePrice(rightPrice)) {
								flag = 0;
							}
						}
					}
				}
			}

			return flag;
		}

		/**
		 * Re-parses the right price only to tell, after the left one failed, whether both prices
		 * are unparsable.
		 */
		private boolean isParsablePrice(String price) {
			try {
				Double.valueOf(price);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh repeats the request; getHotelRoom resets the adapter again as well.
		mHotelRoomService.resetAdapter();
		getHotelRoom();
	}

	public void showLoading() {
		View view = getView();
		// Both loading helpers return quietly when the view is gone or the layout has no loading
		// view.
		if (view == null) {
			return;
		}
		final View loadingView = view.findViewById(R.id.loading_view);
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	public void endLoading() {
		View view = getView();
		if (view == null) {
			return;
		}
		final View loadingView = view.findViewById(R.id.loading_view);
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void addTouchViews() {
	}

	@Override
	public void removeTouchViews() {
	}

	@Override
	public void onDestroy() {
		if (mRoomAdapter != null) {
			mRoomAdapter.clear();
			mRoomAdapter = null;
		}
		// Set before the list is released so that late replies skip every view update guarded by
		// isActive.
		isActive = false;
		mListView.setAdapter(null);
		mListView = null;
		super.onDestroy();
	}

	@Override
	public int getIndex() {
		return mIndex;
	}
}

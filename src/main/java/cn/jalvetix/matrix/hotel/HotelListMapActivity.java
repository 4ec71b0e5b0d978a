/*
 * Loads a city's hotels for a combined list-and-map screen and keeps them sorted, filtered and
 * paged. Startup asks for a hotel data version. The reply picks either the cached file (parsed in
 * an AsyncTask) or a server download, and both paths end in LOAD_SUCCESS or LOAD_FAILED on the
 * main-thread `handler`. On success, a worker thread sorts by distance, filters and pages the
 * list. Add-on data is then requested, merged in the background and followed by a refilter or
 * resort. Paging runs on MyHandler's HandlerThread, and worker threads lock on `myHandler` so that
 * filtering, paging and sorting never interleave.
 */
package cn.jalvetix.matrix.hotel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.ListMapActivity;
import cn.jalvetix.matrix.common.util.HotelFilter;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.hotel.service.HotelAddOnService;
import cn.jalvetix.matrix.hotel.service.HotelService;
import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.dao.HotelDao;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.map.HotelOverlay;
import cn.jalvetix.matrix.model.map.PoiOverlay;
import cn.jalvetix.matrix.model.param.hotel.MTHotelAddOnParams;
import cn.jalvetix.matrix.model.param.hotel.MTHotelListParams;
import cn.jalvetix.matrix.model.param.hotel.MTHotelVersionParams;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelAddtionalInfoAdapter;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelVersionAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelListParser;
import cn.jalvetix.matrix.model.parser.hotel.HotelVersionParser;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.widget.VoiceDialog;

import com.amap.mapapi.core.GeoPoint;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * The activity is its own download listener, parse listener and scroll listener, so replies are
 * told apart only by comparing task IDs in onHttpDownLoadDone and onDataParse.
 */
public class HotelListMapActivity extends ListMapActivity<HotelItem>
		implements NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener,
		AbsListView.OnScrollListener {

	private static final String TAG = HotelListMapActivity.class
			.getSimpleName();

	/**
	 * Message codes for the main-thread `handler`. All codes here and below are distinct, so each
	 * handler's switch can tell them apart.
	 */
	private static final int GET_HOTEL_LIST_DONE = 7;
	private static final int REQUEST_UPDATE_DATAVIEW = 6;

	private static final int REQUEST_FRESH_LIST = 16;
	private static final int REQUEST_SORT = 17;
	private static final int GET_ADD_ON_DONE = 18;
	private static final int REFILT_DONE = 19;

	/**
	 * Created in initView on its own HandlerThread. The same object is the lock shared by
	 * MyHandler and the worker threads that filter, page or sort.
	 */
	private MyHandler myHandler;

	/**
	 * Each holds the ID returned by getDataFromService for the latest request of its kind, which
	 * onHttpDownLoadDone and onDataParse match replies against.
	 */
	private int mHotelTaskID = -1;
	private int mHotelVersionTaskID = -1;
	private int mHotelAddOnTaskID = -1;

	/**
	 * LOAD_DATA goes to myHandler. The other four go to the main-thread handler.
	 */
	private static final int LOAD_DATA = 1;
	private static final int LOADED = 2;
	private static final int WAITING = 3;
	private static final int LOAD_SUCCESS = 4;
	private static final int LOAD_FAILED = 5;

	private HotelVersionAdapter mHotelVersionAdapter;
	private HotelAddtionalInfoAdapter mHotelAddtionalInfoAdapter;
	private BasicSimpleService mHotelVersionService;
	private HotelService mHotelService;
	private HotelAddOnService mHotelAddOnService;
	private View mListFooter;
	private VoiceDialog iatDialog;

	private int firstItem;
	/**
	 * Set by onScroll to one past the last visible position, and compared with mShowCount to
	 * decide when to page in more items.
	 */
	private int lastItem;
	public int count;

	@Override
	public void onLoadMore() {
		// Paging runs on the HandlerThread, not the UI thread.
		myHandler.sendEmptyMessage(LOAD_DATA);
	}

	/**
	 * Puts the filter in the "filter" extra, which requires HotelFilter to be a type that
	 * Intent.putExtra accepts.
	 */
	public static void launch(Context context, HotelFilter filter) {
		Intent intent = new Intent(context, HotelListMapActivity.class);
		intent.putExtra("filter", filter);
		context.startActivity(intent);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, HotelListMapActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Cleared in onDestroy. REQUEST_UPDATE_DATAVIEW and REFILT_DONE check it so that late messages
	 * skip view updates.
	 */
	private boolean isActive = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActive = true;
		// Distance sorting is selected before the first request, so the first LOAD_DATA pass sorts
		// by distance.
		mSelectedSortResID = R.id.segment_first;
		// Starts the whole load chain: version, then list, then add-on.
		getHotelVersion();
	}

	private static final String TAG_TEST_PERFORMANCE = "test_performance";

	@Override
	protected void onDestroy() {
		LogUtils.d(TAG_TEST_PERFORMANCE, "HotelListMapGoogleActivity.onDestroy() -- start");
		isActive = false;
		if (null != myHandler) {
			// Quitting the looper ends the HandlerThread. The null check covers the case where
			// initView never created it.
			myHandler.getLooper().quit();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Stores the current filter at app level so that initFilter picks it up on the next
		// launch.
		mApp.setmHotelFilter((HotelFilter) filter);
		super.onBackPressed();
	}

	@Override
	protected void basicInitView() {
		super.basicInitView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Only request code 1 with RESULT_OK reloads the filter from the app-level store.
			// Everything else falls through to the superclass.
			case 1:
				filter = mApp.getmHotelFilter();
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getHotelVersion() {
		showLoading();
		if (null == mHotelVersionService) {
			mHotelVersionService = (BasicSimpleService) ServiceFactory
					.instance().createService(8);
		}

		LogUtils.d(TAG_TEST_PERFORMANCE, "getHotelVersion() -- start to get hotel version on " + System.currentTimeMillis());
		// The activity is passed as both listeners, so the version reply is parsed by
		// onDataParse's version branch before onHttpDownLoadDone runs.
		mHotelVersionTaskID = mHotelVersionService
				.getDataFromService(new MTHotelVersionParams(mApp.getUid(),
						mCity.getId()), this, this);
	}

	public void moveToLocation(GeoPoint location) {
	}

	/**
	 * Created during activity construction, so it runs on the main thread. Every view update in
	 * this class is routed through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOADED:
				LogUtils.d(ListMapActivity.class.getSimpleName(),
						"handler handle LOADED message");

				// Re-enables the list that onScrollStateChanged disabled before posting LOAD_DATA.
				updateDataView();

				mListView.setEnabled(true);
				mListView.onLoadMoreComplete();

				endLoading();
				break;
			case WAITING:
				showLoading(R.string.common_display_more_text);
				break;
			case LOAD_SUCCESS:
				getHotelListDone();
				break;
			case LOAD_FAILED:
				getHotelListFailed();
				break;
			case REQUEST_UPDATE_DATAVIEW:
				if (isActive)
					updateDataView();
				break;
			// With the price filter on, loading stays visible until the add-on reply is handled
			// (merged, or failed) and the list refiltered (REFILT_DONE). Without it, loading ends
			// here and the tip is shown at once.
			case GET_HOTEL_LIST_DONE:
				updateDataView();
				HotelFilter hotelFilter = (HotelFilter) filter;
				// An empty filtered list ends loading without requesting add-on data.
				if (null == mFilterShopAdapter
						|| mFilterShopAdapter.size() == 0) {
					endLoading();
				} else {
					if (hotelFilter == null || !hotelFilter.isUsePriceFilter()) {
						endLoading();
						// 地图查看第一次提示
						Animation fadeInAnimation = AnimationUtils
								.loadAnimation(HotelListMapActivity.this,
										android.R.anim.fade_in);
						findViewById(R.id.long_press_tip_text).startAnimation(
								fadeInAnimation);
						findViewById(R.id.long_press_tip_text).setVisibility(
								View.VISIBLE);
					}
					getHotelAddOn();
				}
				break;
			case REQUEST_FRESH_LIST:
				// The shown list is capped at 80 items. For example, with 120 filtered hotels the
				// cap is 80, and with 50 it is 50. Once mShowCount reaches the cap, pull-refresh
				// stops, and a toast is shown only if the more button was clicked.
				int maxCount = Math.min(mFilterShopAdapter.size(), 80);
				if (mShowCount == maxCount) {
					LogUtils.w("listview", "REQUEST_FRESH_LIST , mShowCount == "+ maxCount);
					LogUtils.w("listview","REQUEST_FRESH_LIST,start to set refreshable");
					mListView.setRefreshable(false);
					if(isClickedMoreButton){
						isClickedMoreButton = false;
						if (mShowCount == 80) {
							Toast.makeText(HotelListMapActivity.this,
									R.string.mx_over_80_hotel_msg,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(HotelListMapActivity.this,
									R.string.mx_over_max_hotel_msg,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case REQUEST_SORT:
				// obj carries the boxed view ID set in onClick.
				int id = (Integer) msg.obj;
				requestSort(id);
				break;
			case GET_ADD_ON_DONE:
				HotelFilter hFilter = (HotelFilter) filter;
				// With the price filter on, the merged list is filtered and paged again. Otherwise
				// only the price sort (segment_second) is redone.
				if (hFilter != null && hFilter.isUsePriceFilter()) {
					new Thread() {
						@Override
						public void run() {
							super.run();
							// Skips the filtering work if the activity is already destroyed.
							if (mIsDestroy) {
								return;
							}
							synchronized (myHandler) {
								filt();
								moreShop();
							}
							handler.sendEmptyMessage(REFILT_DONE);
						}
					}.start();
				} else {
					new Thread() {
						@Override
						public void run() {
							synchronized (myHandler) {
								if (mSelectedSortResID == R.id.segment_second) {
									sortAs(mSelectedSortResID, false);
								}
							}
							handler.sendEmptyMessage(REQUEST_UPDATE_DATAVIEW);
						}
					}.start();
				}
				break;
			case REFILT_DONE:
				// Performs the loading end and tip display that GET_HOTEL_LIST_DONE deferred while
				// the price filter was on.
				if (isActive) {
					updateDataView();
					endLoading();
					Animation fadeInAnimation = AnimationUtils.loadAnimation(
							HotelListMapActivity.this,
							android.R.anim.fade_in);
					findViewById(R.id.long_press_tip_text).startAnimation(
							fadeInAnimation);
					findViewById(R.id.long_press_tip_text).setVisibility(
							View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sorts on a new thread under the myHandler lock. When nothing is shown, no sort runs and no
	 * update message is posted.
	 */
	private void requestSort(final int id) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				synchronized (myHandler) {
					if (mShowShopAdapter != null && mShowShopAdapter.size() > 0) {
						sortAs(id, false);
						handler.sendEmptyMessage(REQUEST_UPDATE_DATAVIEW);
					}
				}
			}
		}.start();
	}

	/**
	 * 从酒店接口获取酒店信息
	 */
	private void getHotelListFromServer() {
		LogUtils.d(TAG_TEST_PERFORMANCE, "getHotelListFromServer() -- start to get hotel list from server at " + System.currentTimeMillis());
		if (null == mHotelService) {
			mHotelService = (HotelService) ServiceFactory.instance()
					.createService(1);
		}
		// Requires mHotelVersionAdapter, so this runs only after the version reply has been
		// parsed.
		mHotelService.setCityID(mCity.getId());
		mHotelService.setVersion(mHotelVersionAdapter.getVersion());
		mHotelService.setContext(this);

		// A null parse listener means the list is not parsed by onDataParse. onHttpDownLoadDone
		// reads it from getDownloadAdapterData instead. Dates are sent as yyyy-MM-dd.
		mHotelTaskID = mHotelService.getDataFromService(new MTHotelListParams(
				mApp.getUid(),mCity.getId(), StringUtils.convertDateToString(
						mApp.getCheckIn(), "yyyy-MM-dd", Locale.CHINA),
				StringUtils.convertDateToString(mApp.getCheckOut(),
						"yyyy-MM-dd", Locale.CHINA)), this, null);
	}

	/**
	 * 从本地数据库获取酒店数据
	 */
	private void getHotelListFromDB() {
		LogUtils.d(TAG_TEST_PERFORMANCE, "getHotelListFromDB() -- start to get hotel list from db in " + System.currentTimeMillis());

		AsyncTask<Void, Void, Boolean> getHotelListFromDBTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				HotelDao dao = (HotelDao) DataBaseHelper.getInstance().getDao(
						HotelDao.class);
				// The DAO maps the city ID to the name of the cached file written earlier.
				String fileName = dao.findItemById(mCity.getId());

				Boolean b;
				try {
					InputStream is = mApp.openFileInput(fileName);
					// Any ID other than mHotelVersionTaskID selects onDataParse's hotel-list
					// branch, which replaces mShopAdapter. A null result from a parse error maps
					// to false.
					String result = onDataParse(10000, is);
					b = "Success".equals(result) ? true : false;

				} catch (FileNotFoundException e) {
					LogUtils.e(TAG_TEST_PERFORMANCE, "getHotelListFromDB() -- FileNotFoundException");
					e.printStackTrace();
					b = false;
				} catch (NullPointerException e) {
					LogUtils.e(TAG_TEST_PERFORMANCE, "getHotelListFromDB() -- NullPointerException");
					e.printStackTrace();
					b = false;
				}

				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				LogUtils.d(TAG, "getHotelListFromDB()-- Finish getHotelListFromDB");
				super.onPostExecute(result);

				// Runs on the main thread and routes to the same two messages as the server path,
				// so both sources converge.
				if (result) {
					handler.sendEmptyMessage(LOAD_SUCCESS);
				} else {
					handler.sendEmptyMessage(LOAD_FAILED);
				}
			}
		};

		getHotelListFromDBTask.execute();
	}

	/**
	 * 从网络加载增值信息
	 */
	private void getHotelAddOn() {
		if (null == mHotelAddOnService) {
			mHotelAddOnService = (HotelAddOnService) ServiceFactory.instance()
					.createService(35);
		}

		// Sends the same city and date range as the hotel list request.
		mHotelAddOnTaskID = mHotelAddOnService.getDataFromService(
				new MTHotelAddOnParams(mApp.getUid(), mCity.getId(),
						StringUtils.convertDateToString(mApp.getCheckIn(),
								"yyyy-MM-dd", Locale.CHINA),
						StringUtils.convertDateToString(mApp.getCheckOut(),
								"yyyy-MM-dd", Locale.CHINA)), this, null);
	}

	/**
	 * The merge runs off the UI thread. A failed add-on download or a non-"0" code never reaches
	 * this; the list stays unmerged and GET_ADD_ON_DONE is posted directly, which ends loading.
	 */
	private void getHotelAddOnDone() {
		// mergeAddon is given mShopAdapter, and GET_ADD_ON_DONE is posted only after it returns.
		AsyncTask<Void, Void, Void> mergeTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				mHotelAddOnService.mergeAddon(mHotelAddtionalInfoAdapter,
						mShopAdapter);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				handler.sendEmptyMessage(GET_ADD_ON_DONE);
			}
		};

		mergeTask.execute();
	}

	/**
	 * Runs on the "nearby" HandlerThread started in initView.
	 */
	private class MyHandler extends Handler {

		public MyHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			// Locking on this takes the same lock as synchronized (myHandler), because this is
			// that instance.
			synchronized (this) {
				switch (msg.what) {
				case LOAD_DATA:
					// The main thread shows the "display more" loading state while paging and
					// sorting run here.
					handler.sendEmptyMessage(WAITING);
					moreShop();
					sortAs(mSelectedSortResID, false);
					// LOADED always fires 2000 ms after sorting finishes, then refreshes views and
					// re-enables the list.
					handler.sendEmptyMessageDelayed(LOADED, 2000);
					break;
				}
			}
		}
	}

	private void getHotelListFailed() {
		endLoading();
		Toast.makeText(this, R.string.hotel_data_error, Toast.LENGTH_LONG)
				.show();
		if (null != mListView) {
			// Stops pull-refresh so the user cannot page an unloaded list.
			mListView.setRefreshable(false);
		}
	}

	private void getHotelListDone() {
		new Thread() {
			public void run() {
				LogUtils.d(TAG_TEST_PERFORMANCE, "getHotelListDone() -- start");
				long currentTime = SystemClock.uptimeMillis();
				// The full list is sorted by distance outside the lock. Only filtering and paging
				// need mutual exclusion with sorts.
				sortByDistance(mShopAdapter);
				LogUtils.d(TAG_TEST_PERFORMANCE, "getHotelListDone()-- sortAsDistance takes " + (SystemClock.uptimeMillis() - currentTime) );
				synchronized (myHandler) {
					filt();
					moreShop();
				}
				LogUtils.d(ListMapActivity.class.getSimpleName(),
						"getHotelListDone() -- start");
				// moreShop has already posted REQUEST_FRESH_LIST from this thread, so that message
				// is handled before this one.
				handler.sendEmptyMessage(GET_HOTEL_LIST_DONE);
			}
		}.start();
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (mIsDestroy)
			return;

		// A version reply with code "0" that matches the cached version loads the file, and a
		// differing one downloads. Every other outcome falls back to the cached file, which posts
		// LOAD_FAILED if it cannot be read.
		if (mHotelVersionTaskID == taskId) {
			if ("Success".equals(result)) {
				if ("0".equals(mHotelVersionAdapter.getCode())) {
					LogUtils.d(TAG_TEST_PERFORMANCE, "onHttpDownLoadDone() -- end get hotel Version at "+ System.currentTimeMillis());
					HotelDao dao = (HotelDao) DataBaseHelper.getInstance()
							.getDao(HotelDao.class);
					if (mHotelVersionAdapter.getVersion().equals(
							dao.getVersion(mCity.getId()))) {
						getHotelListFromDB();
					} else {
						getHotelListFromServer();
					}
				} else {
					getHotelListFromDB();
				}
			} else {
				getHotelListFromDB();
			}
		} else if (taskId == mHotelTaskID) {
			if ("Success".equals(result)) {
				LogUtils.d(TAG_TEST_PERFORMANCE, "onHttpDownloadDone() -- end get hotel list at "+System.currentTimeMillis());
				// The list is the first element of the service's download data. Its code must be
				// "0" for the load to count as a success.
				mShopAdapter = (PoiItemAdapter<HotelItem>) mHotelService
						.getDownloadAdapterData().get(0);
				if (mShopAdapter.getCode().equals("0")) {
					handler.sendEmptyMessage(LOAD_SUCCESS);
				} else {
					handler.sendEmptyMessage(LOAD_FAILED);
				}
			} else {
				handler.sendEmptyMessage(LOAD_FAILED);
			}
		} else if (taskId == mHotelAddOnTaskID) {
			if ("Success".equals(result)) {
				mHotelAddtionalInfoAdapter = mHotelAddOnService
						.getDownloadAdapterData().get(0);
				// The return stops the direct GET_ADD_ON_DONE below from also firing. The merge
				// task posts it instead.
				if ("0".equals(mHotelAddtionalInfoAdapter.getCode())) {
					getHotelAddOnDone();
					return;
				}
			}
			handler.sendEmptyMessage(GET_ADD_ON_DONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.segment_first:
		case R.id.segment_second:
		case R.id.segment_third:
			int id = v.getId();

			if (id == R.id.segment_first) {
				UmengUtil.onEvent(this, "hotel_sort_by_distance");
			} else if (id == R.id.segment_second) {
				UmengUtil.onEvent(this, "hotel_sort_by_price");
			} else if (id == R.id.segment_third) {
				UmengUtil.onEvent(this, "hotel_sort_by_star");
			}

			mSelectedSortResID = v.getId();
			updateSortButtonStatus();

			// Dropping queued sort and update messages keeps only the newest tap when the user
			// taps segments rapidly.
			handler.removeMessages(REQUEST_SORT);
			handler.removeMessages(REQUEST_UPDATE_DATAVIEW);
			Message message = Message.obtain();
			message.what = REQUEST_SORT;
			message.obj = v.getId();
			handler.sendMessage(message);
			break;
		}
	}

	@Override
	protected void gotoDetail(HotelItem item) {
		if (null != item) {
			mApp.setSelectedHotelItem(item);
			HotelDetailActivity.launch(this);
		}
	}

	@Override
	protected void sortAs(int resId, boolean force) {
		// Recorded so that later LOAD_DATA passes repeat the same order.
		this.mSelectedSortResID = resId;

		switch (resId) {
		case R.id.segment_first:
			final String distance = "距离";
			UmengUtil.onEvent(this, "HF_ListView", distance);
			// Only the shown page (mShowShopAdapter) is sorted here. getHotelListDone sorts the
			// full list.
			sortByDistance(mShowShopAdapter);
			break;
		case R.id.segment_second:
			final String price = "价格";
			UmengUtil.onEvent(this, "HF_ListView", price);
			sortAsPrice(mShowShopAdapter);
			break;
		case R.id.segment_third:
			final String star = "星级";
			UmengUtil.onEvent(this, "HF_ListView", star);
			sortAsRating(mShowShopAdapter);
			break;
		}

	}

	@Override
	protected void moreShop() {
		super.moreShop();
		// Every paging step posts REQUEST_FRESH_LIST so the 80-item cap check runs on the main
		// thread.
		handler.sendEmptyMessage(REQUEST_FRESH_LIST);
	}

	@Override
	public void submitFilter() {
		// Reloads the filter from the app-level store before the superclass applies it.
		filter = mApp.getmHotelFilter();
		super.submitFilter();
	}

	@Override
	protected void initMap() {
		mShowShopOverlay = new HotelOverlay(this, (BitmapDrawable) getResources()
				.getDrawable(R.drawable.price_high));
		mShowShopOverlay.setDrawFocusedItem(true);
		mShowShopOverlay
				.setOnClickItemListener(new PoiOverlay.OnClickOverlayListener<HotelItem>() {

					@Override
					public void onClickItem(GeoPoint point, HotelItem data,
							boolean focus) {
						// Taps are ignored while loading. A tap on the focused marker centres the
						// map, and any other tap opens the detail screen.
						if (!isLoading()) {
							if (focus) {
								mMapView.getController().animateTo(point);
							} else {
								gotoDetail(data);
							}
						}

					}
				});

	}

	@Override
	protected void initListAdapter() {
		mListAdapter = new HotelItemListAdapter(this, mShowShopAdapter);
	}

	@Override
	protected void initView() {
		// The thread's looper lives until onDestroy quits it, and myHandler needs it before any
		// LOAD_DATA is sent.
		HandlerThread handlerThread = new HandlerThread("nearby");
		handlerThread.start();
		myHandler = new MyHandler(handlerThread.getLooper());

		LayoutInflater.from(this);
	}

	@Override
	protected void filter() {
	}

	@Override
	protected void initFilter() {
		LogUtils.d(TAG, "iniFilter() -- start");
		filter = mApp.getmHotelFilter();
		// A new filter takes the current destination. An existing filter with a hot location
		// supplies the destination. Otherwise the current destination is written into the filter.
		if (null == filter) {
			filter = new HotelFilter();
			filter.setmDestPoint(mDestPoint);
		} else {
			if (null != filter.getHotLocation()) {
				mDestPoint = filter.getmDestPoint();
			} else {
				filter.setmDestPoint(mDestPoint);
			}
		}
	}

	/**
	 * Sorts ascending by price truncated to int, so "299.9" becomes 299. A null, empty or
	 * unparseable price counts as 0 and sorts first.
	 */
	private void sortAsPrice(PoiItemAdapter<HotelItem> la) {
		Collections.sort(la.getList(), new Comparator<HotelItem>() {

			@Override
			public int compare(HotelItem lhs, HotelItem rhs) {
				int price1 = 0, price2 = 0;

				try {
					if (lhs.getPrice() == null || "".equals(lhs.getPrice())) {
						price1 = 0;
					} else {
						price1 = (int) Double.parseDouble(lhs.getPrice());
					}
				} catch (Exception e) {
					e.printStackTrace();
					price1 = 0;
				}
				try {
					if (rhs.getPrice() == null || "".equals(rhs.getPrice())) {
						price2 = 0;
					} else {
						price2 = (int) Double.parseDouble(rhs.getPrice());
					}
				} catch (Exception e) {
					e.printStackTrace();
					price2 = 0;
				}

				return price1 - price2;
			}
		});
	}

	/**
	 * Sorts descending by star. Comparing "5" with "3" gives 3 - 5 = -2, so the 5-star hotel comes
	 * first. A null or non-integer star counts as 0 and sorts last.
	 */
	private void sortAsRating(PoiItemAdapter<HotelItem> la) {
		Collections.sort(la.getList(), new Comparator<HotelItem>() {

			@Override
			public int compare(HotelItem lhs, HotelItem rhs) {
				int rating1 = 0, rating2 = 0;

				try {
					String rate1 = lhs.getStar();
					if (null != rate1) {
						rating1 = Integer.parseInt(rate1);
					} else {
						rating1 = 0;
					}

				} catch (Exception e) {
					e.printStackTrace();
					rating1 = 0;
				}

				try {
					String rate2 = rhs.getStar();
					if (null != rate2) {
						rating2 = Integer.parseInt(rate2);
					} else {
						rating2 = 0;
					}

				} catch (Exception e) {
					e.printStackTrace();
					rating2 = 0;
				}
				return rating2 - rating1;
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		// The version task ID fills a new version adapter. Any other ID replaces mShopAdapter with
		// a newly parsed list. The method returns "Success", or null after an IO or SAX error.
		if (id == mHotelVersionTaskID) {
			try {
				mHotelVersionAdapter = new HotelVersionAdapter();
				Xml.parse(is, Xml.Encoding.UTF_8, new HotelVersionParser(
						mHotelVersionAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else {
			try {
				mShopAdapter = new PoiItemAdapter<HotelItem>();
				Xml.parse(is, Xml.Encoding.UTF_8, new HotelListParser(
						mShopAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void orderClickHandle() {
	}

	@Override
	protected void favoriteClickHandle() {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging triggers when the last visible row reaches the shown count, under the cap, with
		// more filtered items left. For example, with 20 shown, 50 filtered and lastItem 20, the
		// list is disabled and LOAD_DATA is posted.
		if (lastItem == mShowCount && mShowCount < 80
				&& mShowCount < mFilterShopAdapter.size()) {
			if (null != mListView)
				mListView.setEnabled(false);
			myHandler.sendEmptyMessage(LOAD_DATA);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;

	}

	@Override
	protected void updateDataView() {
		super.updateDataView();
	}

	@Override
	protected String getNoSearchResultMessage() {
		return getString(R.string.hotel_nothing_search_notice);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResume(this);
	}
}

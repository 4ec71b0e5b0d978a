/*
 * Shows a capped, filtered and sorted set of shops both as a list and as a map overlay, and
 * switches between the two layouts with fade or 3D-flip animations. Data moves from mShopAdapter,
 * which this class reads but never assigns, through filt() into mFilterShopAdapter. moreShop()
 * then pages it into mShowShopAdapter, 20 at a time up to 80, and that adapter feeds both
 * mListAdapter and mShowShopOverlay. Filtering and sorting run on worker threads, which post to
 * mHandler or mSetNewDestHandler so the views are refreshed and loading ends on the UI thread.
 * Destination changes from keyword search, the choice dialog or the draggable marker all go
 * through mSetNewDestHandler, which re-sorts by distance. Subclasses supply the abstract init,
 * sort and detail hooks, and basicInitView calls them in a fixed order from onCreate.
 */
package cn.jalvetix.matrix.common.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.Rotate3dAnimation;
import cn.jalvetix.matrix.common.util.ShopFilter;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.hotel.HotelSearchSuggestionProvider;
import cn.jalvetix.matrix.model.adapter.hotel.PoiItemListAdapter;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.MTPoiItem;
import cn.jalvetix.matrix.model.map.IndicatorOverlay;
import cn.jalvetix.matrix.model.map.PoiOverlay;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;
import cn.jalvetix.matrix.widget.PullToLoadMoreListView;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.poisearch.PoiItem;
import com.amap.api.search.poisearch.PoiPagedResult;
import com.amap.api.search.poisearch.PoiSearch;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 以列表与地图两种模式展示商户的基类
 */
public abstract class ListMapActivity<E extends MTPoiItem> extends BaseMapActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RecognizerDialogListener, PullToLoadMoreListView.OnLoadMoreListener {

	private static final String TAG = ListMapActivity.class.getSimpleName();

	final int MAX_SEARCH_RESULTS = 5;

	private List<Object> resultList = null;

	public static final String ENGINE_POI = "poi";

	public static final int REQUEST_FILTER = 1;

	/**
	 * Set to true in SearchPoiTask.onPostExecute once the keyword filtering task finishes.
	 */
	protected boolean isPoiSearchComplete;

	protected boolean isGoogleSearchComplete;

	/**
	 * Assigned on the worker thread in startSearch, just before the map POI search.
	 */
	protected String mSearchKeyWords; // 搜索关键字

	/**
	 * 每次上拉，店铺上升的数量
	 */
	private final int mIncreaseNum = 20;

	/**
	 * Upper bound that moreShop enforces on mShowCount; with steps of mIncreaseNum (20), four
	 * "more" loads reach it.
	 */
	protected final int mMaxShopNum = 80;
	
	/**
	 * 商户总数据量
	 */
	private int mTotalCount = 0;

	/**
	 * 已显示的商户数据量
	 */
	protected int mShowCount = 0;

	/**
	 * 本地排序返回的taskid
	 */
	private int mLocalOrderTaskID = -1;

	/**
	 * 列表布局
	 */
	protected View mListLayout;

	/**
	 * 地图布局
	 */
	protected View mMapLayout;

	/**
	 * 上拉加载更多的ListView
	 */
	protected PullToLoadMoreListView mListView;

	/**
	 * 所有加载过来的商户
	 */
	protected PoiItemAdapter<E> mShopAdapter;

	/**
	 * 最近浏览的店铺
	 */
	protected PoiItemAdapter<E> mRecentShopAdapter;

	/**
	 * 经过过滤的店铺列表
	 */
	protected PoiItemAdapter<E> mFilterShopAdapter;

	/**
	 * 当前显示的店铺列表
	 */
	protected PoiItemAdapter<E> mShowShopAdapter;

	/**
	 * 店铺列表
	 */
	protected PoiItemListAdapter<E> mListAdapter;

	/**
	 * Map counterpart of mShowShopAdapter; updateDataMap, onSortFinish and updateZoomLevel
	 * dereference it, so it must exist before any of them runs, and setMapData replaces it.
	 */
	protected PoiOverlay<E> mShowShopOverlay;

	protected PoiOverlay<E> mLocalOrderOverlay; // 本地排序的结果

	protected int type = 0;

	/**
	 * 当前定位位置
	 */
	protected GeoPoint mLocationPoint;

	/**
	 * Centre for the distance sort, the keyword POI search bound and zooming; each change made
	 * here is copied into HotelSearchSuggestionProvider.mDestPoint. When it is null,
	 * sortByDistance returns early and startSearch returns only local matches.
	 */
	protected GeoPoint mDestPoint;

	/**
	 * 是否是地图模式
	 */
	protected boolean isMapMode = true;

	/**
	 * The three sort segments; updateSortButtonStatus mirrors mSelectedSortResID into their
	 * selected state.
	 */
	private View mLeftSortButton;

	private View mCenterSortButton;

	private View mRightSortButton;

	/**
	 * 选择搜索目的地按钮
	 */
	protected ImageButton mDestButton;

	/**
	 * 显示更多按钮
	 */
	protected Button mMoreButton;

	/**
	 * Clickable and visible only when the selected city has the same id as the application's
	 * location city, as decided in basicInitView.
	 */
	protected ImageButton mLocationButton;

	/**
	 * 地图上标识目的地的图标
	 */
	protected IndicatorOverlay mDestOverlay;

	/**
	 * 地图上标识当前位置的图标
	 */
	protected IndicatorOverlay mMylocationIndicator;

	/**
	 * Created on first use by showProgressDlg and reused afterwards; stopProgressDlg assumes that
	 * creation has already happened.
	 */
	protected ProgressDialog mProgressDlg;

	/**
	 * Set to true by the show-more button; nothing in this class clears it.
	 */
	protected boolean isClickedMoreButton;

	/**
	 * Taken from the application's selected city in basicInitData; basicInitMap reads its
	 * coordinates to centre the map, so it must be non-null by then.
	 */
	protected LocationItem mCity;

	/**
	 * Created by the subclass in initFilter; filt() uses count() to decide whether to match at
	 * all, and isMatch() for each shop.
	 */
	protected ShopFilter<E> filter;
	
	/**
	 * Holds one of the segment view ids, or 0 for none; it is passed to sortAs after every reload
	 * so the chosen order survives filtering and paging.
	 */
	protected int mSelectedSortResID = 0;

	/**
	 * Activity是否已销毁
	 */
	protected boolean mIsDestroy = false;

	protected RelativeLayout mCustomLayout;

	protected RelativeLayout mBottomToolbar;

	/**
	 * The container that applyRotation and SwapViews flip around its centre.
	 */
	protected ViewGroup mListMapMainView; // 列表或者地图展示页面

	protected MatrixApplication mApp;

	/**
	 * 该处理器应用于处理重新设置目的地后的新目的地信息
	 * 
	 * 通常这个处理器处理消息做以下步骤：<br>
	 * 第一步：拿到新目的地后，更新目的地浮标<br>
	 * 第二步：重置列表数据，并重新刷新UI<br>
	 */
	Handler mSetNewDestHandler;

	/**
	 * 数据过滤排序完成的消息
	 */
	public static final int LOADED = 3;

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the activity (the
	 * UI thread); worker threads send LOADED here so the view updates run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADED:
				LogUtils.d(TAG, "handler handle LOADED message");
				// Refreshes the list and map first, then re-enables the list and finishes the
				// pull-to-load state; endLoading makes the destination marker changeable again.
				updateDataView();
				mListView.setEnabled(true);
				mListView.onLoadMoreComplete();
				endLoading();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// The city id read below is only logged; the data used by the views is loaded later in
		// basicInitData.
		mApp = (MatrixApplication) getApplication();
		// 首先获取已选择城市的cityid
		LocationItem c = mApp.getCurrentCity();
		final String cityid = c != null ? c.getId() : null;
		LogUtils.d(TAG, "getCanteenData() -- cityId is " + cityid);

		// The layout must be set before basicInitView, because every findViewById call there
		// depends on it.
		setContentView(R.layout.main_map_list);
		basicInitView();
	}

	/**
	 * Only logs; no request code, including REQUEST_FILTER, is acted on here.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		LogUtils.d(TAG, "onActivityResult() -- start");
	}

	public void submitFilter() {
		// With nothing loaded, it returns before the loading state starts, so the list stays
		// enabled.
		if (mShopAdapter == null || mShopAdapter.size() == 0) {
			return;
		}

		showLoading();
		mListView.setEnabled(false);
		mListView.setRefreshable(true);
		// The order filt, moreShop, sortAs matters: filt clears the shown list and resets
		// mShowCount to 0, so moreShop pages the first 20 from the newly filtered list and sortAs
		// orders only those. LOADED is posted 2000 ms later, and that handler ends the loading
		// state.
		new Thread() {
			@Override
			public void run() {
				filt();
				moreShop();
				sortAs(mSelectedSortResID, false);
				mHandler.sendEmptyMessageDelayed(LOADED, 2000);
			}
		}.start();
	}

	/**
	 * Rebuilds mFilterShopAdapter from mShopAdapter and empties the shown list, so callers must
	 * follow it with moreShop to show anything.
	 */
	protected void filt() {
		// 重置原有数据
		mFilterShopAdapter.clear();
		mShowShopAdapter.clear();
		mShowCount = 0;

		// With active conditions, only matching shops are kept; for example, 50 shops with 12
		// matches leave 12 in the filtered list.
		if (filter.count() > 0) {
			for (int i = 0; i < mShopAdapter.size(); i++) {
				E item = mShopAdapter.get(i);
				if (filter.isMatch(item)) {
					mFilterShopAdapter.add(item);
				}
			}
		} else {
			// With no conditions, every shop is copied in its current order, which after
			// sortByDistance is nearest first.
			if (mShopAdapter != null) {
				for (E item : mShopAdapter.getList()) {
					mFilterShopAdapter.getList().add(item);
				}
			}
		}

		// An empty result posts message 0 so filterHandler shows the no-result toast on the UI
		// thread; this method may be running on a worker thread.
		if (mFilterShopAdapter.size() == 0) {
			filterHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 搜索目的地
	 */
	public void startSearch(String keyWords) {
		// Builds candidate destinations in this order: shops whose name contains the keyword, then
		// up to one page of map POIs around mDestPoint, then shops whose address contains it. It
		// returns null, and so shows nothing, when the filtered shop list is empty, even before
		// any map search.
		AsyncTask<Void, Void, List<SearchResult>> task = new AsyncTask<Void, Void, List<SearchResult>>() {
			@Override
			protected List<SearchResult> doInBackground(Void... params) {
				List<E> items = mFilterShopAdapter.getList();
				List<SearchResult> optionItems = new ArrayList<SearchResult>();
				List<SearchResult> tmpOptionItems = new ArrayList<SearchResult>();
				if (items == null || items.isEmpty()) {
					return null;
				}

				SearchResult searchResult;
				// A name match takes precedence, so a shop matching both its name and its address
				// is listed once; shops without a valid geo point are skipped in both checks.
				for (E item : items) {
					String name = item.getName();
					if (name != null && name.contains(keyWords)
							&& item.isHaveValidGeoPoint()) {
						searchResult = new SearchResult(item);
						optionItems.add(searchResult);
						continue;
					}

					String address = item.getAddress();
					if (address != null && address.contains(keyWords)
							&& item.isHaveValidGeoPoint()) {
						// Address matches are wrapped in an Address carrying the shop's
						// coordinates, so they are handled like map POIs when chosen.
						Address addr = new Address(Locale.CHINA);
						addr.setThoroughfare(address);
						addr.setLatitude(item.getLatAsDouble());
						addr.setLongitude(item.getLonAsDouble());
						searchResult = new SearchResult(addr);
						tmpOptionItems.add(searchResult);
						continue;
					}
				}

				// 做一次高德POI搜索
				mSearchKeyWords = keyWords;
				// Without mDestPoint only the local matches are returned. Its E6 values are turned
				// into degrees, so 31230000 becomes 31.23, and a search bound of radius 100000 is
				// built around it.
				GeoPoint centerGeoPoint = mDestPoint;
				if (centerGeoPoint == null) {
					optionItems.addAll(tmpOptionItems);
					return optionItems;
				}
				int lat = centerGeoPoint.getLatitudeE6();
				int lon = centerGeoPoint.getLongitudeE6();
				double dlat = lat / 1E6;
				double dlon = lon / 1E6;

				// The page size is 10 and only getPage(1) is read, so at most 10 map POIs are
				// added.
				PoiSearch.Query query = new PoiSearch.Query(keyWords, "");
				PoiSearch poiSearch = new PoiSearch(
						ListMapActivity.this,
						query);
				LatLonPoint latLonPoint = new LatLonPoint(dlat, dlon);
				PoiSearch.SearchBound bound = new PoiSearch.SearchBound(
						latLonPoint, 100000);
				poiSearch.setBound(bound);
				poiSearch.setPageSize(10);
				try {
					PoiPagedResult result = poiSearch.searchPOI();
					int count = result.getPageCount(); // 获得总页数
					if (count > 0) {
						List<PoiItem> pageItems = result.getPage(1);
						for (PoiItem pi : pageItems) {
							// A POI with no point keeps coordinates -1 and -1.
							double plat = -1, plon = -1;
							LatLonPoint poiPoint = pi.getPoint();
							if (poiPoint != null) {
								plat = poiPoint.getLatitude();
								plon = poiPoint.getLongitude();
							}

							Address addr = new Address(Locale.CHINA);
							addr.setThoroughfare(pi.getTitle());
							addr.setLatitude(plat);
							addr.setLongitude(plon);
							searchResult = new SearchResult(addr);
							optionItems.add(searchResult);
						}
					}
				} catch (AMapException e) {
					// 不做操作，因为可能有精确匹配的结果，但不一定有模糊结果
					e.printStackTrace();
				}

				optionItems.addAll(tmpOptionItems);
				return optionItems;
			}

			@Override
			protected void onPostExecute(List<SearchResult> optionItems) {
				// Runs on the UI thread and dismisses the dialog shown before execute(), even when
				// no candidate was found.
				stopProgressDlg();

				if (optionItems == null || optionItems.size() <= 0) {
					return;
				}
				// Degrees are turned back into E6 integers for a single result, e.g. 31.23 becomes
				// 31230000, and relocateDestPoint sends message 1, which also animates the map.
				if (optionItems.size() > 1) {// 多于1个结果，显示让用户选择的界面。
					showSelectDestDlg(optionItems);
				} else {// 只有1个结果，直接设为新目的地
					SearchResult r = optionItems.get(0);
					relocateDestPoint(new GeoPoint((int) ((r.mIsAddress ? r.mAddress.getLatitude() : r.mItem.getLatAsDouble()) * 1E6),
							(int) ((r.mIsAddress ? r.mAddress.getLongitude() : r.mItem.getLonAsDouble()) * 1E6)));
				}
			}
		};
		// The dialog is shown before the task starts, so stopProgressDlg in onPostExecute always
		// finds it created.
		showProgressDlg(null,
				getText(R.string.tip_search_keyword).toString());
		task.execute();
	}

	/**
	 * 显示让用户选择结果的对话框
	 * 
	 * @param optionItems
	 */
	private void showSelectDestDlg(List<SearchResult> optionItems) {
		// Lists every candidate; picking one converts its degrees to E6 and sends message 1 to
		// mSetNewDestHandler, then closes the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDlg = builder.create();
		final List<SearchResult> results = optionItems;
		alertDlg.setTitle(R.string.title_select_dest);
		ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources().getColor(R.color.mx_background_color));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view,
					int position,
					long id) {
				SearchResult result = (SearchResult) parent.getItemAtPosition(position);
				if (!result.mIsAddress) {
					E item = result.mItem;
					int lat = (int) (item.getLatAsDouble() * 1E6);
					int lon = (int) (item.getLonAsDouble() * 1E6);
					GeoPoint destGeoPoint = new GeoPoint(lat, lon);
					mSetNewDestHandler.sendMessage(mSetNewDestHandler.obtainMessage(
							1,
							destGeoPoint));
					alertDlg.dismiss();
				} else {// 地址类型的搜索结果
					Address addr = result.mAddress;
					int lat = (int) (addr.getLatitude() * 1E6);
					int lon = (int) (addr.getLongitude() * 1E6);
					GeoPoint destGeoPoint = new GeoPoint(lat, lon);
					mSetNewDestHandler.sendMessage(mSetNewDestHandler.obtainMessage(
							1,
							destGeoPoint));
					alertDlg.dismiss();
				}
			}
		});
		// Relies on the row layout's root being a TextView; a row that is not one is returned
		// unchanged. A shop shows its name and an address shows its thoroughfare, and a null or
		// empty label falls back to the unknown-location text.
		lv.setAdapter(new ArrayAdapter<SearchResult>(this,
				R.layout.simple_list_item_single_choice,
				results) {
			@Override
			public View getView(final int position,
					View convertView,
					ViewGroup parent) {
				final View v = super.getView(position, convertView, parent);
				if (v instanceof TextView) {
					TextView tv = (TextView) v;
					SearchResult result = getItem(position);
					String name;
					if (!result.mIsAddress) {
						E item = result.mItem;
						name = item.getName();

					} else {
						Address addr = result.mAddress;
						name = addr.getThoroughfare();
					}

					if (name == null || name.length() == 0) {
						name = getString(R.string.unknow_location);
					}
					tv.setText(name);
					tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					tv.setGravity(Gravity.CENTER_VERTICAL);
					// Adds 8 dp above and below each row, converted to pixels for the current
					// screen.
					tv.setPadding(
							0,
							DisplayUtils.dp2pix(ListMapActivity.this, 8),
							0,
							DisplayUtils.dp2pix(ListMapActivity.this, 8));
				}
				return v;
			};
		});

		lv.setItemsCanFocus(false);
		lv.setCacheColorHint(0);
		lv.setSelector(R.drawable.list_item_selector);
		alertDlg.setView(lv, 5, 5, 5, 5);
		alertDlg.show();
	}

	/**
	 * Text of the toast that filterHandler shows when filtering leaves nothing; subclasses may
	 * override it.
	 */
	protected String getNoSearchResultMessage() {
		return getString(R.string.hotel_nothing_search_notice);
	}

	/**
	 * Handles only message 0, sent by filt(), and shows a short toast on the thread that built the
	 * activity.
	 */
	Handler filterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(
						ListMapActivity.this,
						getNoSearchResultMessage(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Holds exactly one of mAddress and mItem, chosen by the constructor; mIsAddress tells readers
	 * which one to use.
	 */
	private class SearchResult {

		private final Address mAddress;

		private final E mItem;

		private final boolean mIsAddress; // 用于区分是自己的库里数据还是高德的数据

		private SearchResult(Address address) {
			this.mAddress = address;
			mIsAddress = true;
			mItem = null;
		}

		private SearchResult(E item) {
			this.mItem = item;
			mIsAddress = false;
			mAddress = null;
		}
	}

	/**
	 * The order is required: basicInitData loads mCity, mApp's points and the adapters that the
	 * location-button check and basicInitMap read. initView runs before basicInitMap and
	 * basicInitList, and the initial mode is applied last, once both views exist.
	 */
	protected void basicInitView() {

		basicInitData();

		superInitView();

		mMapLayout = findViewById(R.id.map_mode);
		mMapView = (MapView) findViewById(R.id.map);
		mListLayout = findViewById(R.id.list_mode);
		mListView = (PullToLoadMoreListView) findViewById(R.id.poi_list);
		mListView.setonLoadMoreListener(this);

		// 该layout包含了map与list
		mListMapMainView = (ViewGroup) findViewById(R.id.list_map_main_layout);
		mListMapMainView.setPersistentDrawingCache(1);

		mMoreButton = (Button) findViewById(R.id.show_more_button);
		mMoreButton.setOnClickListener(this);

		mDestButton = (ImageButton) findViewById(R.id.dest_button);
		mDestButton.setOnClickListener(this);

		mLeftSortButton = findViewById(R.id.segment_first);
		mCenterSortButton = findViewById(R.id.segment_second);
		mRightSortButton = findViewById(R.id.segment_third);

		mLeftSortButton.setOnClickListener(this);
		mCenterSortButton.setOnClickListener(this);
		mRightSortButton.setOnClickListener(this);

		mLocationButton = (ImageButton) findViewById(R.id.location_button);

		// 如果选择的目的地城市还是系统定位的城市，则显示按钮
		if (!(mCity == null
				|| mCity.getId() == null
				|| mApp.getLocationCity() == null
				|| !mCity.getId().equals(mApp.getLocationCity().getId()))) {
			mLocationButton.setOnClickListener(this);
			mLocationButton.setVisibility(View.VISIBLE);
		} else {
			mLocationButton.setOnClickListener(null);
			mLocationButton.setVisibility(View.INVISIBLE);
		}

		initView();

		basicInitMap();

		basicInitList();

		// 根据需要，初始化地图还是列表状态
		if (isMapMode) {
			gotoMapMode();
		} else {
			gotoListMode();
		}
	}

	/**
	 * 由子类实现，初始化View
	 */
	protected abstract void initView();

	/**
	 * Marks exactly one segment as selected when mSelectedSortResID equals one of the three ids;
	 * any other value, such as 0, leaves all three as they were.
	 */
	protected void updateSortButtonStatus() {
		LogUtils.d(TAG, "updateSortButtonStatus() -- start");
		Drawable selectIcon = getResources()
				.getDrawable(R.drawable.mx_sort_button_select_icon);
		selectIcon.setBounds(0,
				0,
				selectIcon.getIntrinsicWidth(),
				selectIcon.getIntrinsicHeight());
		if (mSelectedSortResID == R.id.segment_first) {
			LogUtils.d(TAG,
					"updateSortButtonStatus() -- mSelectedSortResID == segment_first");
			mLeftSortButton.setSelected(true);
			mCenterSortButton.setSelected(false);
			mRightSortButton.setSelected(false);
		} else if (mSelectedSortResID == R.id.segment_second) {
			LogUtils.d(TAG,
					"updateSortButtonStatus() -- mSelectedSortResID == segment_second");
			mCenterSortButton.setSelected(true);
			mLeftSortButton.setSelected(false);
			mRightSortButton.setSelected(false);
		} else if (mSelectedSortResID == R.id.segment_third) {
			LogUtils.d(TAG,
					"updateSortButtonStatus() -- mSelectedSortResID == segment_third");
			mRightSortButton.setSelected(true);
			mLeftSortButton.setSelected(false);
			mCenterSortButton.setSelected(false);
		}
	}

	/**
	 * First half of the list/map flip: a 300 ms turn from 0 to 90 degrees around the container's
	 * centre. Creating DisplayNextView toggles isMapMode at once, and when the turn ends it posts
	 * SwapViews to finish it.
	 */
	private void applyRotation(float start, float end) {
		// Find the center of the container
		final float centerX = mListMapMainView.getWidth() / 2.0f;
		final float centerY = mListMapMainView.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(
				start,
				end,
				centerX,
				centerY,
				310.0f,
				true);
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());
		mListMapMainView.startAnimation(rotation);
	}

	/**
	 * initListAdapter must set mListAdapter, because the list is bound to it right after.
	 */
	private void basicInitList() {
		// 初始化数据源
		initListAdapter();

		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mListAdapter);
	}

	/**
	 * Also creates mSetNewDestHandler, so relocateDestPoint and the search-result dialog can only
	 * be used after this runs.
	 */
	private void basicInitMap() { // 门店页面新地图浮标
		mMapView.setSatellite(false);
		mMapView.setStreetView(false); // 不显示实景（街景）图
		mMapView.setTraffic(false); // 不实时交通
		mMapView.setBuiltInZoomControls(true);
		GeoPoint currentCity = new GeoPoint((int) (mCity.getLatAsDouble() * 1e6),
				(int) (mCity.getLonAsDouble() * 1e6));
		mMapView.getController().setCenter(currentCity);

		mSetNewDestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages 0 and 1 both store the new destination, mirror it to the suggestion
				// provider, start the background re-sort and move the marker; message 1 also
				// animates the map there. Message 2 arrives from that background thread once
				// sorting is done, and refreshes the views on the UI thread.
				switch (msg.what) {
				case 0:
					mDestPoint = (GeoPoint) msg.obj;
					HotelSearchSuggestionProvider.mDestPoint = mDestPoint;
					resetDestGeoPoint((GeoPoint) msg.obj, false);
					mDestOverlay.setData((GeoPoint) msg.obj);

					break;
				case 1:
					mDestPoint = (GeoPoint) msg.obj;
					HotelSearchSuggestionProvider.mDestPoint = mDestPoint;
					resetDestGeoPoint((GeoPoint) msg.obj, false);
					mDestOverlay.setData((GeoPoint) msg.obj);
					mMapView.getController().animateTo((GeoPoint) msg.obj);

					break;

				case 2:
					LogUtils.w("listview", "mSetNewDestHandler -- message is 2");
					// 根据新的目的地设置，重新加载各种UI信息
					LogUtils.w("listview",
							"msetNewDestHandler -- start to set refreshable");
					onDestPointReset();
					updateDataView();
					mListView.setEnabled(true);
					mListView.setRefreshable(true);
					endLoading();
				default:
					break;
				}
			}
		};

		// 初始化目的地overlay
		mDestOverlay = new IndicatorOverlay(getResources()
				.getDrawable(R.drawable.map_marker));
		// May be null here if the application had no selected destination point.
		mDestOverlay.setData(mDestPoint);
		mDestOverlay.setChangable(true);
		// The marker reports long-press changes to mSetNewDestHandler, which sends them into the
		// same destination reset path.
		mDestOverlay.setOnLongPressHandler(mSetNewDestHandler);
		mDestOverlay
				.setOnIndicatorChangedListener(new IndicatorOverlay.OnIndicatorChangedListener() {
					@Override
					public boolean OnTap(GeoPoint p, MapView mapView) {
						return false;
					}

					@Override
					public void OnIndicatorChanged(GeoPoint p) {
					}
				});

		// 初始化我的位置overlay
		setMyLocationOverlay();

		// initMap runs between the location overlay and the two add calls, so a subclass can
		// prepare mShowShopOverlay before it is added.
		initMap();

		mMapView.getOverlays().add(mDestOverlay);
		mMapView.getOverlays().add(mShowShopOverlay);
	}

	/**
	 * Creates every adapter except mShopAdapter. initFilter is called last so the subclass can use
	 * the city and points loaded just above.
	 */
	protected void basicInitData() {
		mRecentShopAdapter = new PoiItemAdapter<E>();
		mShowShopAdapter = new PoiItemAdapter<E>();
		mFilterShopAdapter = new PoiItemAdapter<E>();

		mCity = mApp.getmSelectedCity();
		mLocationPoint = mApp.getLocationGeoPoint();
		mDestPoint = mApp.getmSelectedDestPoint();
		HotelSearchSuggestionProvider.mDestPoint = mDestPoint;

		initFilter();
	}

	/**
	 * 由子类实现，初始化筛选条件
	 */
	protected abstract void initFilter();

	/**
	 * 重新设置目的地，并将地图移动到该点
	 * 
	 * @param geoPoint
	 */
	public void relocateDestPoint(GeoPoint geoPoint) {
		// Sends message 1, so the destination is stored, the data is re-sorted and the map is
		// animated to the point.
		mSetNewDestHandler.sendMessage(mSetNewDestHandler.obtainMessage(
				1,
				geoPoint));
	}

	/**
	 * Replaces any earlier indicator instead of stacking a second one; with no location point it
	 * leaves the map untouched and returns false.
	 */
	protected boolean setMyLocationOverlay() {
		boolean hasLocationPoint = false;
		if (mLocationPoint != null) {
			if (mMylocationIndicator != null) {
				mMapView.getOverlays().remove(mMylocationIndicator);
				mMylocationIndicator = null;
			}

			mMylocationIndicator = new IndicatorOverlay(getResources()
					.getDrawable(R.drawable.ic_maps_indicator_current_position));
			mMylocationIndicator.setNeedShadow(false);
			mMylocationIndicator.setData(mLocationPoint);
			mMapView.getOverlays().add(mMylocationIndicator);

			hasLocationPoint = true;
		}
		return hasLocationPoint;
	}

	/**
	 * 设置列表的数据适配器
	 * 
	 * @param adapter
	 */
	public void setListAdatper(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	/**
	 * 为列表中Item设置监听事件
	 * 
	 * @param listener
	 */
	public void setListViewClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	/**
	 * 记录最近浏览店铺
	 */
	protected void recordRecentShop(E item) {
		// Appends to the recently viewed adapter; nothing here limits or de-duplicates entries.
		mRecentShopAdapter.add(item);
	}

	/**
	 * Refreshes the list first and the map second, and logs the elapsed uptime in milliseconds.
	 */
	protected void updateDataView() {
		LogUtils.d(TAG, "updateDataView() -- start");
		long currentTime = SystemClock.uptimeMillis();
		updateDataList();
		updateDataMap();
		LogUtils.d(TAG,
				"updateDataView() -- time is "
						+ (SystemClock.uptimeMillis() - currentTime));
	}

	private void updateDataList() {
		updateList();
	}

	private void updateDataMap() {
		LogUtils.d(TAG, "updateDataMap() -- mIsDestroy is " + mIsDestroy);
		// Skipped once onDestroy has set mIsDestroy, so a late handler message does not touch the
		// map.
		if (!mIsDestroy) {

			LogUtils.d("mapview", "updateDataMap() -- setFocus(null)");
			mShowShopOverlay.setData(mShowShopAdapter);
			mShowShopOverlay.setFocus(null);

			setMapData(mShowShopOverlay);

			// Zooms to the shown shops' spans and centres on the destination.
			updateZoomLevel(mDestPoint, true);
		}
	}

	@Override
	protected void onDestroy() {
		mIsDestroy = true;
		super.onDestroy();
	}

	/**
	 * Clears every overlay and re-adds them in a fixed order: destination marker, location
	 * indicator if present, then the shop overlay.
	 */
	public void setMapData(PoiOverlay<E> overlay) {
		mShowShopOverlay = overlay;
		if (mMapView != null && mMapView.getOverlays() != null) {
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(mDestOverlay);
			if (mMylocationIndicator != null) {
				mMapView.getOverlays().add(mMylocationIndicator);
			}
			mMapView.getOverlays().add(mShowShopOverlay);
			mMapView.invalidate();
		}
	}

	/**
	 * The sort buttons are refreshed on entering list mode, where they are shown.
	 */
	public void gotoListMode() {
		final Animation aniIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		final Animation aniOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		mListLayout.startAnimation(aniIn);
		mMapLayout.startAnimation(aniOut);
		updateSortButtonStatus();
		mMapLayout.setVisibility(View.GONE);
		mListLayout.setVisibility(View.VISIBLE);
		isMapMode = false;
	}

	public void gotoMapMode() {
		final Animation aniIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		final Animation aniOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		mListLayout.startAnimation(aniOut);
		mMapLayout.startAnimation(aniIn);
		mListLayout.setVisibility(View.GONE);
		mMapLayout.setVisibility(View.VISIBLE);
		isMapMode = true;
	}

	/**
	 * Both rotate methods start the same 0-to-90 half turn; the layout shown afterwards is the
	 * opposite of isMapMode at call time.
	 */
	protected void rotateToMapMode() {
		applyRotation(0, 90);
	}

	protected void rotateToListMode() {
		updateSortButtonStatus();
		applyRotation(0, 90);
	}

	@Override
	public void onClick(View v) {
		LogUtils.d(TAG, "onClick()--start");
		// Every click is ignored while loading, so a background reload cannot be overlapped by
		// another action.
		if (isLoading()) {
			return;
		}

		switch (v.getId()) {
		case R.id.right_button:
			if (isMapMode) {
				UmengUtil.onEvent(this, "List_Map", getString(R.string.common_umeng_option_list));
				gotoListMode();
			} else {
				UmengUtil.onEvent(this, "List_Map", getString(R.string.common_umeng_map_mode_button));
				gotoMapMode();
			}
			break;
		case R.id.show_more_button:
			UmengUtil.onEvent(this, "List_Map", getString(R.string.common_umeng_show_more_button));
			// moreShop runs at once on the UI thread; the background sort and refresh start only
			// if mShowCount changed. For example, 20 shown of 35 filtered moves to 35, while 80
			// shown or everything shown changes nothing.
			int temp = mShowCount;
			isClickedMoreButton = true;
			moreShop();
			if (mShowCount != temp) {
				AsyncTask<Void, Void, Void> moreTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showLoading(getString(R.string.common_display_more_text));
					}

					@Override
					protected Void doInBackground(Void... params) {
						sortAs(mSelectedSortResID, false);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);						
						LogUtils.d(TAG, "before updateDataView() ,click more button");
						updateDataView();
						
						endLoading();
					}
				};
				
				moreTask.execute();
			}
			break;
		case R.id.location_button:
			UmengUtil.onEvent(this, "hotel_locate_mine_click");
			moveToLocation();
			break;
		case R.id.dest_button:
			UmengUtil.onEvent(this, "hotel_locate_target_click");
			moveToDest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view,
			int position,
			long id) {
		// The cast is unchecked, so whatever adapter is bound to the list must return items of
		// type E.
		if (isLoading()) {
			return;
		}

		// 获取单击的item
		E item = (E) parent.getAdapter().getItem(position);
		gotoDetail(item);
	}

	/**
	 * 跳入详情页，由子类实现
	 * 
	 * @param item
	 */
	protected abstract void gotoDetail(E item);

	private void homeClickHandle() {
		Intent homeintent = new Intent(this, HomeActivity.class);
		homeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeintent);
	}

	/**
	 * 由子类实现
	 */
	protected abstract void orderClickHandle();

	protected abstract void favoriteClickHandle();

	/**
	 * Appends the next slice of the filtered list to the shown list. The end index is
	 * min(mShowCount + 20, 80, filtered size): with 60 shown and 100 filtered it is 80, with 0
	 * shown and 15 filtered it is 15.
	 */
	protected void moreShop() {
		LogUtils.d(TAG, "moreShop() -- start");
		int end;
		if (mShowCount + mIncreaseNum > mMaxShopNum) {
			end = mMaxShopNum;
		} else {
			end = mShowCount + mIncreaseNum;
		}

		// 由于数据原因，有可能mShopAdapter的size甚至不到20个
		if (end > mFilterShopAdapter.size()) {
			end = mFilterShopAdapter.size();
		}

		LogUtils.d(TAG, "moreShop() -- mShowCount is " + mShowCount);
		LogUtils.d(TAG, "moreShop() -- end is " + end);

		for (int i = mShowCount; i < end; i++) {
			mShowShopAdapter.add(mFilterShopAdapter.get(i));
			LogUtils.d(TAG,
					"The item.id " + mFilterShopAdapter.get(i).getId());
			LogUtils.d(TAG,
					"The item.name is " + mFilterShopAdapter.get(i).getName());
		}

		LogUtils.d(TAG,
				"moreShop() -- mShowShopAdapter.size is "
						+ mShowShopAdapter.size());

		// mShowCount equals the number of filtered items appended since filt last reset it to 0.
		mShowCount = end;
	}

	/**
	 * Does nothing when there is no destination; moveToLocation below behaves the same way without
	 * a location point.
	 */
	private void moveToDest() {
		if (mDestPoint != null) {
			mMapView.getController().animateTo(mDestPoint);
		}
	}

	private void moveToLocation() {
		if (mLocationPoint != null)
			mMapView.getController().animateTo(mLocationPoint);
	}

	/**
	 * 因为地标是可移动的，用户移动地标之后，重新设置目的地坐标
	 * 
	 * @param geoPoint
	 */
	private void resetDestGeoPoint(GeoPoint geoPoint, boolean setZoom) {
		resetDestGeoPoint(geoPoint, setZoom, false);
	}

	/**
	 * 因为地标是可移动的，用户移动地标之后，重新设置目的地坐标
	 * 
	 * @param geoPoint
	 * @param setZoom
	 * @param moveToDest
	 */
	private void resetDestGeoPoint(GeoPoint geoPoint,
			boolean setZoom,
			boolean moveToDest) {
		// Locks the list and the marker, then on a worker thread sorts every shop by distance to
		// mDestPoint. It reads that field, which the handler has already set, rather than
		// geoPoint, and then re-filters, pages and applies the chosen sort. It finishes with
		// message 2.
		showLoading();
		mListView.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				long currentTime = SystemClock.uptimeMillis();
				LogUtils.d(TAG, "doInBackGround() -- start sortByDistance()");
				sortByDistance(mShopAdapter);
				LogUtils.d(TAG,
						"doInBackground() -- sortByDistance takes "
								+ (SystemClock.uptimeMillis() - currentTime));
				currentTime = SystemClock.uptimeMillis();
				// The filter receives the new destination before filt runs, so conditions that use
				// it see the updated point.
				filter.setmDestPoint(mDestPoint);
				LogUtils.d(TAG, "doInBackGround() -- start filt()");
				filt();
				LogUtils.d(TAG,
						"doInBackground() -- filt() takes "
								+ (SystemClock.uptimeMillis() - currentTime));
				currentTime = SystemClock.uptimeMillis();
				LogUtils.d(TAG, "doInBackground() -- start moreShop()");
				moreShop();
				sortAs(mSelectedSortResID, false);
				LogUtils.d(TAG,
						"doInBackground() -- moreShop() takes "
								+ (SystemClock.uptimeMillis() - currentTime));
				mSetNewDestHandler.sendEmptyMessage(2);
			}
		}.start();
	}

	/**
	 * 当最终确定好新目的地时，会调用此方法。子类可按需覆盖
	 */
	protected void onDestPointReset() {
	}

	/**
	 * 本地排序返回时会调用的方法，实现mapView定位到中心点的位置。
	 * 
	 * @param geoPoint
	 */
	protected void onSortFinish(GeoPoint geoPoint,
			boolean autoZoom,
			boolean moveToCenter) {
		// The overlay is always updated, but the list adapter only while the list layout is
		// visible; autoZoom picks the bounding-box zoom of setZoomLevel.
		mShowShopOverlay.setData(mShowShopAdapter);

		if (mListLayout != null && mListLayout.getVisibility() == View.VISIBLE) {
			mListAdapter.setData(mShowShopAdapter);
			updateListInfo();
		}

		if (autoZoom) {
			setZoomLevel(mDestPoint, moveToCenter);
		}

		mMapView.invalidate();
	}

	protected void updateList() {
		updateListInfo();

		// Re-binds the shown adapter before notifying, so the list reflects any append from
		// moreShop.
		mListAdapter.setData(mShowShopAdapter);

		mListAdapter.notifyDataSetChanged();
	}

	protected void updateListInfo() { // 提示商户人数
		if (filter != null && filter.count() == 0) {
			getString(R.string.hotel_list_info);
		} else if (filter != null && filter.count() > 0) {
			getString(R.string.hotel_list_info_flter);
		}

		if (mShopAdapter != null && mShowCount != mShopAdapter.size()) {
			if (mShowCount == mMaxShopNum) {

			} else {
				if (mShowCount == 0) {

				} else {

				}
			}
		}
	}

	/**
	 * Orders items by ascending distance to mCurPoint, returning 0 for equal distances.
	 */
	private class DistanceComparator<T extends MTPoiItem>
			implements
			Comparator<T> {

		private GeoPoint mCurPoint;

		private DistanceComparator(GeoPoint curPoint) {
			mCurPoint = curPoint;
		}

		@Override
		public int compare(T lItem,
				T rItem) {
			double ld = lItem.getDistance2DestAsDouble(mCurPoint);
			double rd = rItem.getDistance2DestAsDouble(mCurPoint);
			int ret = 0;
			if (ld < rd) {
				ret = -1;
			} else if (ld > rd) {
				ret = 1;
			}
			return ret;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * With no centre, it uses zoom 15 and stops there; otherwise it derives the zoom from the
	 * shown shops' offsets from the centre, in E6 units.
	 */
	protected void setZoomLevel(GeoPoint centerPoint, boolean moveToCenter) {
		if (centerPoint == null) {
			mMapView.getController().setZoom(15); // 如果目的地为空那么采用默认的缩放.
			return;
		}

		int maxLat = Integer.MIN_VALUE;
		int minLat = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;
		int lat;
		int lon;
		double ratio = 0.80; // 缩放因子
		int centerLat = centerPoint.getLatitudeE6();
		int centerLon = centerPoint.getLongitudeE6();

		for (int i = 0; i < mShowShopAdapter.size(); i++) {
			E item = mShowShopAdapter.get(i);

			lat = (int) (item.getLatAsDouble() * 1E6);
			lon = (int) (item.getLonAsDouble() * 1E6);
			lat -= centerLat;
			lon -= centerLon;

			if (lat > maxLat) {
				maxLat = lat;
			}
			if (lon > maxLon) {
				maxLon = lon;
			}
			if (lat < minLat) {
				minLat = lat;
			}
			if (lon < minLon) {
				minLon = lon;
			}
		}

		int latSpan = 0;
		int lonSpan = 0;
		// 只有当所有的点都在中心的一侧时，才使用此经验缩放因子
		if ((maxLat > 0 && minLat > 0) || (maxLat < 0 && minLat < 0)) {
			if (maxLat > 0) {
				latSpan = Math.abs(maxLat);
			} else {
				latSpan = Math.abs(minLat);
			}
			latSpan *= 2;
			ratio = 0.60;
		} else {
			latSpan = maxLat - minLat;
		}

		if ((maxLon > 0 && minLon > 0) || (maxLon < 0 && minLon < 0)) {
			if (maxLon > 0) {
				lonSpan = Math.abs(maxLon);
			} else {
				lonSpan = Math.abs(minLon);
			}
			lonSpan *= 2;
			ratio = 0.60;
		} else {
			lonSpan = maxLon - minLon;
		}

		int theMaxSpan = latSpan > lonSpan ? latSpan : lonSpan;
		// Continuing the example, the larger span 100000 / 10000 = 10 selects zoom 9, then
		// zoomToSpan(60000, 60000) refines it using the 0.6 ratio.
		int zoom = computeZoom(theMaxSpan / 10000);
		mMapView.getController().setZoom(zoom);
		mMapView.getController().zoomToSpan(
				(int) (theMaxSpan * ratio),
				(int) (theMaxSpan * ratio));

		if (moveToCenter) {
			mMapView.getController().animateTo(centerPoint);
			mMapView.getController().setCenter(centerPoint);
		}
	}

	/**
	 * 根据distance排序，用double类型精度较高。 先存入mPoiList，再放回adapter
	 * 
	 * @param adapter 待排序的数据，同时作为输出结果
	 */
	protected void sortByDistance(PoiItemAdapter<E> adapter) {
		// Insertion sort into a new list, placing each item by binarySearch. Items with a null
		// latitude or longitude get "N/A" as their distance and are left out of the list written
		// back to the adapter.
		GeoPoint centerPoint = mDestPoint;
		if (centerPoint == null || adapter == null)
			return;
		/** 用于中转此处传进来的adapter的数据 **/
		List mPoiList = new ArrayList<MTPoiItem>();
		/** 保留上一次插入元素的下标 **/
		int oldIndex = -1;
		double theCurDist = 0;
		for (MTPoiItem item : adapter.getList()) {

			if (item.getLatitude() == null || item.getLongitude() == null) {
				item.setDistance("N/A");
				continue;
			}

			// 计算距离
			double curDistance = item.getDistance2DestAsDouble(centerPoint);
			item.setDistanceDouble(curDistance);

			// 对门店距离转化为整十
			item.setDistance(Double.toString((int) curDistance / 10 * 10 / 1000.0));
			int curSize = mPoiList.size();
			if (curSize == 0) {
				mPoiList.add(item);
				theCurDist = curDistance;
				oldIndex = 0;
			}
			if (curSize > 0) {
				// 如果新元素比上一个插入的元素大
				if (curDistance > theCurDist) {
					oldIndex = binarySearch(mPoiList, oldIndex, curSize - 1, item);
				}
				// 如果新元素比上一个插入的元素小
				else if (curDistance < theCurDist) {
					oldIndex = binarySearch(mPoiList, 0, oldIndex, item);
				}
				// 如果新元素与上一个插入的元素相等
				else if (curDistance == theCurDist) {
					mPoiList.add(oldIndex + 1, item);
				}
				theCurDist = curDistance;
			}
		}
		adapter.setList(mPoiList);
	}

	/**
	 * 二分法
	 * 
	 * @param pls all the elements needed insert in to the list as a large list
	 * @param startPos the begin position will search
	 * @param endPos the end position will search
	 * @param pi the ele needed insert in pls
	 * @return the same as value in pls
	 */
	private int binarySearch(List pls, int startPos, int endPos, MTPoiItem pi) {
		int searchIndex = 0;
		if (startPos < endPos) {
			int midPos = (startPos + endPos) >> 1;
			MTPoiItem midPi = (MTPoiItem) pls.get(midPos);

			// 中值较大
			if (midPi.getDistanceDouble() > pi.getDistanceDouble()) {
				if (midPos > 0) {
					// 左半边区域
					if (midPos == startPos) {
						searchIndex = binarySearch(pls, startPos, startPos, pi);
					} else {
						searchIndex = binarySearch(pls, startPos, midPos - 1, pi);
					}
				} else if (midPos == 0) {
					pls.add(midPos, pi);
					searchIndex = midPos;
				}
			}
			// 中值较小
			else if (midPi.getDistanceDouble() < pi.getDistanceDouble()) {
				// 右半边区域
				if (midPos < endPos) {
					searchIndex = binarySearch(pls, midPos + 1, endPos, pi);
				} else if (midPos == endPos) {
					pls.add(midPos + 1, pi);
					searchIndex = midPos + 1;
				}
			}
			// 与中值相等
			else if (midPi.getDistanceDouble() == pi.getDistanceDouble()) {
				pls.add(midPos + 1, pi);
				searchIndex = midPos + 1;
			}
		} else if (startPos == endPos) {
			MTPoiItem curPi = (MTPoiItem) pls.get(startPos);
			// 如果不大于当前元素，就把新加入的add在前面
			if (curPi.getDistanceDouble() >= pi.getDistanceDouble()) {
				pls.add(startPos, pi);
				searchIndex = startPos;
			} else {
				pls.add(startPos + 1, pi);
				searchIndex = startPos + 1;
			}
		}
		return searchIndex;
	}

	/**
	 * 更新zoom level到合理的范围 所有的元素都要显示在一屏之内
	 */
	protected void updateZoomLevel(GeoPoint centerPoint, boolean moveToCenter) {
		LogUtils.d(TAG, "updateZoomLevel() -- start");
		LogUtils.d(TAG,
				"updateZoomLevel() -- mShowShopAdapter.size is "
						+ mShowShopAdapter.size());
		double ratio = 0.80; // 缩放因子
		/** 直接从mShowShopOverlay获取跨度 **/
		int latSpan = mShowShopOverlay.getLatSpanE6();
		LogUtils.d(TAG, "updateZoomLevel() -- lantSpan is " + latSpan);
		int lonSpan = mShowShopOverlay.getLonSpanE6();
		LogUtils.d(TAG, "updateZoomLevel() -- longSpan is " + lonSpan);

		if (moveToCenter) {
			mMapView.getController().animateTo(centerPoint);
			mMapView.getController().setCenter(centerPoint);
		}

		mMapView.getController().zoomToSpan(
				(int) (latSpan * ratio),
				(int) (lonSpan * ratio));
	}

	/**
	 * Maps the span bucket to a zoom level: 0-4 gives 11, 5-6 gives 10, 7-10 gives 9, 11-14 gives
	 * 8, and anything else, negatives included, gives 7.
	 */
	private int computeZoom(int distanceKm) {
		int zoom;
		switch (distanceKm) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			zoom = 11;
			break;
		case 5:
		case 6:
			zoom = 10;
			break;

		case 7:
		case 8:
		case 9:
		case 10:
			zoom = 9;
			break;
		case 11:
		case 12:
		case 13:
		case 14:
			zoom = 8;
			break;
		default:
			zoom = 7;
			break;
		}
		return zoom;
	}

	protected void setZoomLevel(GeoPoint centerPoint) {
		setZoomLevel(centerPoint, false);
	}

	private void localOrderLeftButton() {
	}

	private void localOrderRightButton() {
	}

	protected int getIncreasedNum() {
		return mIncreaseNum;
	}

	protected int getMaxShopNum() {
		return mMaxShopNum;
	}

	/**
	 * 由子类实现，初始化列表适配器
	 */
	protected abstract void initListAdapter();

	/**
	 * 由子类实现
	 */
	protected abstract void filter();

	/**
	 * 由子类实现，初始化地图
	 */
	protected abstract void initMap();

	/**
	 * 由子类实现，排序
	 * 
	 * @param sortResId
	 */
	protected abstract void sortAs(int sortResId, boolean moveToCenter);

	/**
	 * While loading, the destination marker is marked not changeable so it cannot start a new
	 * reset mid-run; endLoading below restores it.
	 */
	@Override
	public void showLoading() {
		super.showLoading();
		if (mDestOverlay != null) {
			mDestOverlay.setChangable(false);
		}
	}

	@Override
	public void showLoading(int msg) {
		super.showLoading(msg);
		if (mDestOverlay != null) {
			mDestOverlay.setChangable(false);
		}
	}

	@Override
	public void endLoading() {
		super.endLoading();
		if (mDestOverlay != null) {
			mDestOverlay.setChangable(true);
		}
	}

	/**
	 * Expects params[0] as the shop adapter and params[1] as a space-separated keyword string. It
	 * narrows the list once per keyword, so a kept shop's name contains every keyword;
	 * onPostExecute only records completion.
	 */
	class SearchPoiTask extends
			AsyncTask<Object, Void, PoiItemAdapter<MTPoiItem>> {
		@Override
		protected PoiItemAdapter<MTPoiItem> doInBackground(Object... params) {
			PoiItemAdapter<MTPoiItem> ret = (PoiItemAdapter<MTPoiItem>) params[0];
			String keywords = (String) params[1];
			if (keywords != null && ret != null) {
				// 进行本地关键字过滤
				List<String> keywordList = getKeywords(keywords);
				for (int i = 0; i < keywordList.size(); i++) {
					ret = macthKeyword(keywordList.get(i), ret);
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(PoiItemAdapter result) {
			isPoiSearchComplete = true;
		}

		/**
		 * 获取关键字列表
		 * 
		 * @param keywords
		 * @return
		 */
		private List<String> getKeywords(String keywords) {
			// Splits on single spaces: "a b" gives ["a", "b"], a trailing space adds nothing, and
			// a leading or doubled space yields "". An empty string is contained in every name, so
			// it does not narrow the match.
			List<String> keywordList = new ArrayList<String>();

			char[] charsSequence = keywords.toCharArray();
			int len = charsSequence.length;

			StringBuilder str = new StringBuilder();
			for (int i = 0; i < len; i++) {
				// 遇到空格，当前词结束
				if (charsSequence[i] == ' ') {
					keywordList.add(str.toString());
					str.delete(0, str.length());
				} else {
					str.append(charsSequence[i]);
					if (i == len - 1) {
						keywordList.add(str.toString());
						str.delete(0, str.length());
					}
				}
			}

			return keywordList;
		}

		/**
		 * 按关键字逐一遍历
		 * 
		 * @param keyword
		 * @param adapter
		 */
		private PoiItemAdapter<MTPoiItem> macthKeyword(String keyword,
				PoiItemAdapter<MTPoiItem> adapter) {
			// Returns a new adapter holding only shops whose non-null name contains the keyword;
			// the input adapter is not changed.
			List<MTPoiItem> poiList = adapter.getList();
			List<MTPoiItem> macthPoiList = new ArrayList<MTPoiItem>();
			PoiItemAdapter<MTPoiItem> ret = new PoiItemAdapter<MTPoiItem>();

			for (int k = 0; k < poiList.size(); k++) {
				MTPoiItem poi = poiList.get(k);
				String name = poi.getName();
				if (name != null && name.contains(keyword)) {
					macthPoiList.add(poi);
				}
			}

			ret.setList(macthPoiList);
			return ret;
		}
	}

	@Override
	public void onEnd(SpeechError error) {

	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results,
			boolean isLast) {
		// Joins the result texts, dropping the last character of each non-empty one, so "abc"
		// contributes "ab".
		StringBuilder sb = new StringBuilder();
		for (RecognizerResult r : results) {
			if (r.text.length() == 0) {
				sb.append(r.text);
			} else if (r.text.length() > 0) {
				String temp = r.text.substring(0, r.text.length() - 1);
				sb.append(temp);
			}
		}
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param title
	 * @param msg
	 */
	protected void showProgressDlg(String title, String msg) {
		// The dialog is created once and reused; it cannot be cancelled, and its key listener
		// consumes every key, back included. If it is already showing, the new title and message
		// are ignored.
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(this);
			mProgressDlg.setIndeterminate(true);
			mProgressDlg.setCancelable(false);
			mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode,
						KeyEvent event) {
					return true;
				}
			});
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.setTitle(title);
			mProgressDlg.setMessage(msg);
			mProgressDlg.show();
		}
	}

	/**
	 * Assumes showProgressDlg has already created the dialog.
	 */
	private void stopProgressDlg() {
		this.mProgressDlg.dismiss();
	}

	/**
	 * Second half of the flip: it shows the layout matching isMapMode, which DisplayNextView has
	 * already toggled, and turns from -90 back to 0 degrees over 300 ms.
	 */
	private final class SwapViews implements Runnable {
		public SwapViews() {
		}

		public void run() {
			final float centerX = mListMapMainView.getWidth() / 2.0f;
			final float centerY = mListMapMainView.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			if (isMapMode) {
				mListLayout.setVisibility(View.GONE);
				mMapLayout.setVisibility(View.VISIBLE);
				rotation = new Rotate3dAnimation(
						-90,
						0,
						centerX,
						centerY,
						310.0f,
						false);
			} else {
				mMapLayout.setVisibility(View.GONE);
				mListLayout.setVisibility(View.VISIBLE);
				rotation = new Rotate3dAnimation(
						-90,
						0,
						centerX,
						centerY,
						310.0f,
						false);
			}

			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mListMapMainView.startAnimation(rotation);
		}
	}

	/**
	 * Toggles isMapMode in its constructor, that is, when the flip starts rather than when it
	 * ends.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private DisplayNextView() {
			// 在这儿就先变成正在处于的View
			isMapMode = !isMapMode;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posted to the container so the layout swap and second half turn start on a later
			// UI-thread pass, after the first animation has finished.
			mListMapMainView.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
}

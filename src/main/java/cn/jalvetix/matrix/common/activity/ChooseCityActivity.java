/*
 * Lets the user pick a city or station from an alphabetical list with search, and returns the
 * choice to whoever launched this screen. onCreate reads the city type and wires up the list.
 * onStart then loads the data on a background thread and builds the adapter on the UI thread:
 * stations come from the application object for the train type, cities come from the database
 * otherwise, and recent history is added in both cases. Typing in the search view filters the
 * adapter and hides the alphabet bar and header; clearing or collapsing the search restores them.
 * Tapping an item puts its two locations into the launching intent and finishes with RESULT_OK.
 */
package cn.jalvetix.matrix.common.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.adapter.CityListAdapter;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.dao.CityDao;
import cn.jalvetix.matrix.model.dao.RecentCityDao;
import cn.jalvetix.matrix.model.dao.RecentTravelDao;
import cn.jalvetix.matrix.model.item.Item;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.widget.QuickAlphabeticBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * ChooseCity界面的显示功能（包括搜索）
 */
public class ChooseCityActivity extends SherlockActivity {
	/**
	 * Opened through RefundActivity.launch when the hotel header is tapped.
	 */
	public static final String FOREIGN_HOTEL = "http://www.booking.com/?aid=YOUR_AFFILIATE_ID&label=android";
	private static final String tag = "ChooseCityActivity";
	/**
	 * Comes from the EXTRA_CITY_TYPE extra, or 0 when absent. It is compared with
	 * CityDao.TRAIN_CITY_MASK and HOTEL_CITY_MASK to pick the data source, the history DAO and
	 * whether the header is shown.
	 */
	private int cityType;
	private QuickAlphabeticBar alphabeticBar;
	private ListView cityListView;
	/**
	 * Stays null until the background load posts it to the UI thread, so the search callbacks
	 * check it before filtering or restoring.
	 */
	private CityListAdapter cityListAdapter;
	/**
	 * Inflated only for the hotel type and null otherwise, which is why every visibility toggle
	 * guards it.
	 */
	private View cityListHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cityType = getIntent().getIntExtra("EXTRA_CITY_TYPE", 0);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.mx_header_color)));

		String title = getString(R.string.mx_choose_city_title);
		// The action bar title is replaced only when the resource string is non-empty; otherwise
		// it keeps its default.
		if (!StringUtils.isTextEmpty(title)) {
			actionBar.setTitle(title);
		}
		// Must come before initializeContent, which looks up views from this layout.
		setContentView(R.layout.city_list_page);
		initializeContent(); // 初始化内容部分
	}

	/**
	 * 初始化城市列表滑动部分
	 */
	private void initializeContent() {
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		alphabeticBar.init((TextView) findViewById(R.id.fast_position));
		alphabeticBar.setHight(alphabeticBar.getHeight());
		cityListView = (ListView) findViewById(R.id.city_list_view);
		cityListView.setDividerHeight(0);
		if (cityType == CityDao.HOTEL_CITY_MASK) {
			cityListHeader = getLayoutInflater().inflate(
					R.layout.city_list_header, null);
			cityListHeader.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RefundActivity.launch(ChooseCityActivity.this,
							FOREIGN_HOTEL);
				}
			});
			// Hiding cityListHeader later only hides this child; the FrameLayout itself stays
			// registered as the list's header row.
			FrameLayout headerFrame = new FrameLayout(this);
			headerFrame.addView(cityListHeader);
			cityListView.addHeaderView(headerFrame);
		}
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read from the parent's adapter rather than cityListAdapter. With the
				// hotel header added, the list wraps the adapter and counts the header row in
				// position.
				CityListAdapter.CityListItem itemChosen = (CityListAdapter.CityListItem) parent.getAdapter()
						.getItem(position);
				LocationItem cityChosen1 = null;
				LocationItem cityChosen2 = null;
				// A null item still puts both extras as null and finishes with RESULT_OK.
				// getLocation() is expected to hold at least two entries.
				if (itemChosen != null) {
					cityChosen1 = itemChosen.getLocation()[0];
					cityChosen2 = itemChosen.getLocation()[1];
				}
				// The choice is written back into the launching intent, and that same intent is
				// returned as the result data.
				getIntent().putExtra("EXTRA_CITY_CHOSEN", cityChosen1);
				getIntent().putExtra("EXTRA_CITY_CHOSEN2", cityChosen2);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		// Up only finishes without setting a result, so the caller sees RESULT_CANCELED.
		case android.R.id.home:
			finish();
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so returning to this screen reloads the data and replaces the
		// adapter.
		requestCityData();
	}

	/**
	 * 请求所有列表信息
	 */
	private void requestCityData() {
		// Application and database lookups run here off the UI thread; views are touched only
		// inside the runnable posted with runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				MatrixApplication app = (MatrixApplication) getApplication();
				List<LocationItem> allCities = new ArrayList<LocationItem>();
				List<LocationItem> tempList;
				if (cityType == CityDao.TRAIN_CITY_MASK) { // 获取站名列表
					tempList = app.getStationList();
					// A null or empty result returns early, leaving the list without an adapter.
					if (tempList != null && tempList.size() > 0) {
						allCities.addAll(tempList);
					} else {
						// 异常处理，不要让程序崩掉
						return;
					}
				} else { // 从数据库获取城市列表
					CityDao cityDao = (CityDao) DataBaseHelper.getInstance()
							.getDao(CityDao.class);
					tempList = cityDao.findAllItems();
					if (tempList != null && tempList.size() > 0) {
						allCities.addAll(tempList);
					} else {
						// 异常处理，不要让程序崩掉
						return;
					}
				}

				List<Item> history = new ArrayList<Item>();
				// Hotel history comes from RecentCityDao and every other type from
				// RecentTravelDao, both filtered by the same cityType.
				if (cityType == CityDao.HOTEL_CITY_MASK) {
					RecentCityDao recentCityDao = (RecentCityDao) DataBaseHelper
							.getInstance().getDao(RecentCityDao.class);
					history.addAll(recentCityDao.getItemByType(cityType));
				} else {
					RecentTravelDao recentTravelDao = (RecentTravelDao) DataBaseHelper
							.getInstance().getDao(RecentTravelDao.class);
					history.addAll(recentTravelDao.getItemByType(cityType));
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cityListAdapter = new CityListAdapter(
								ChooseCityActivity.this, allCities, history,
								cityType);
						cityListView.setAdapter(cityListAdapter);
						// The alphabet bar gets the list and adapter only after the adapter
						// exists.
						alphabeticBar.setListView(cityListView);
						alphabeticBar.setCityListAdapter(cityListAdapter);
					}
				});
			}
		}

		.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SearchView searchView = new SearchView(getSupportActionBar()
				.getThemedContext());
		searchView.setQueryHint("简拼/全拼/汉字");
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Filtering happens on each text change; submit does nothing beyond consuming the
				// event.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Empty text restores the full list and shows the bar and header again; any other
				// text hides them and filters.
				if (newText == null || newText.length() == 0) {
					alphabeticBar.setVisibility(View.VISIBLE);
					if (cityListHeader != null) {
						cityListHeader.setVisibility(View.VISIBLE);
					}
					if (cityListAdapter != null) {
						cityListAdapter.restore();
					}
				} else {
					alphabeticBar.setVisibility(View.GONE);
					if (cityListHeader != null) {
						cityListHeader.setVisibility(View.GONE);
					}
					if (cityListAdapter != null) {
						cityListAdapter.search(newText); // 调用CityListAdapter的search方法 
					}
				}
				return true;
			}

		});
		MenuItem menuItem = menu.add("Search");
		menuItem.setIcon(R.drawable.mx_search_normal).setActionView(searchView);
		// The two flags are distinct bits, so adding them gives the same value as OR-ing them.
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				+ MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Returning true lets the search view expand.
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing undoes any filtering in the same way that empty text does.
				alphabeticBar.setVisibility(View.VISIBLE);
				if (cityListHeader != null) {
					cityListHeader.setVisibility(View.VISIBLE);
				}
				if (cityListAdapter != null) {
					cityListAdapter.restore(); // 收起搜索时恢复完整列表
				}
				return true;
			}
		});
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with UmengUtil.onPause in onPause.
		UmengUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	}
}

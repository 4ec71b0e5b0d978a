/*
 * Runs the hotel search front page, which shows the login state, the city, the stay dates, the
 * filter summary and order and favourite counts, all read from and written back to the shared
 * MatrixApplication. onResume rebuilds every label from application state each time the page
 * shows, starts a network request for recent orders, and counts favourites on a worker thread. The
 * worker thread passes its result to mHandler so that the view is updated off the worker. The
 * order request returns a task id, and onDataParse and onHttpDownLoadDone only act on the id
 * stored from the latest request. Child activities for city, date and filter report back through
 * onActivityResult, which stores their choices in the application so that the next onResume shows
 * them.
 */
package cn.jalvetix.matrix.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.ChooseCityActivity;
import cn.jalvetix.matrix.common.activity.UserInfoActivity;
import cn.jalvetix.matrix.common.activity.UserLoginActivity;
import cn.jalvetix.matrix.common.util.HotelFilter;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.HotelOrderStatus;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.dao.CityDao;
import cn.jalvetix.matrix.model.dao.HotelFavoriteDao;
import cn.jalvetix.matrix.model.dao.RecentCityDao;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.UserItem;
import cn.jalvetix.matrix.model.item.hotel.FavListItem;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.model.param.hotel.MTHotelOrderListParams;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelOrderAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelOrderListParser;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.widget.calendar.DateWidgetActivity;

import com.amap.mapapi.core.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

public class HotelFrontFragment extends Fragment implements
        MatrixApplication.MatrixLocationListener,
        View.OnClickListener, NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener,
        MatrixApplication.OnLoginStateUpdateListener {

    private static final String TAG = HotelFrontFragment.class
            .getSimpleName();
    /**
     * Request codes let onActivityResult tell apart the city, filter and date pickers.
     * REQUEST_ADVANCE_SEARCH gets no branch there, so the filter result is only picked up by
     * initFilterStatus on the next onResume.
     */
    private static final int REQUEST_CHOOSE_CITY = 1;
    private static final int REQUEST_ADVANCE_SEARCH = 2;
    private static final int REQUEST_CHOOSE_DATE = 3;
    /**
     * Message codes handled by mHandler. The first two come from isSelectValidCity and the third
     * from the favourites thread.
     */
    private static final int MESSAGE_NO_SELECT_CITY = 1;
    private static final int MESSAGE_INVALID_SELECT_CITY = 2;
    private static final int MESSAGE_LOAD_FAVORITE_END = 3;

    /**
     * Format for parsing an order's check-out string in isCurrentOrder. CHECK_DATE_PATTERN below
     * formats the on-screen dates with the weekday appended.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String CHECK_DATE_PATTERN = "yyyy/MM/dd E";

    private static final String TAG_USER_ID = "user_id";

    private static final String TAG_LOCATION = "matrix_location";

    private View mUserLayout;
    private ImageView mUserStatusImage;
    private TextView mUserStatusText;
    private View mCityLayout;
    private TextView mCityText;
    private View mFilterLayout;
    private TextView mFilterText;
    private TextView mCheckInDateText;
    private TextView mCheckOutDateText;
    private TextView mOrderCountText;
    private TextView mFavCountText;

    private Calendar mCheckInDate;
    private Calendar mCheckOutDate;

    /**
     * Assigned in onActivityCreated and again in onResume, so callbacks that use it must arrive
     * after onActivityCreated.
     */
    private MatrixApplication mApp;
    private HotelOrderAdapter mOrderAdapter;
    private BasicSimpleService mOrderLookUpService;
    private HomeActivity mParentActivity;
    private HotelFavoriteDao mFavoriteDao;
    /**
     * Running total of favourite hotels, raised by the worker thread in loadFavoriteInfo. It is
     * reset to zero in onResume so that repeated resumes don't add on top of each other.
     */
    private int mFavoriteCount;

    /**
     * Id of the latest order-list task, or -1 before any request. Network callbacks compare
     * against it so that results from older requests are ignored.
     */
    private int mRequestOrderListTaskId = -1;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Messages sent from loadFavoriteInfo's thread and from
     * isSelectValidCity are handled there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_NO_SELECT_CITY) {
                Toast.makeText(mParentActivity,
                        R.string.mx_select_city_message, Toast.LENGTH_SHORT)
                        .show();
            } else if (msg.what == MESSAGE_INVALID_SELECT_CITY) {
                Toast.makeText(mParentActivity,
                        R.string.mx_invalid_select_city_message,
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == MESSAGE_LOAD_FAVORITE_END) {
                // The count is shown only after it is complete, which keeps a partial total from
                // flashing while the thread is still running.
                mFavCountText.setText(mParentActivity.getString(R.string.mx_count_text,
                        mFavoriteCount));
                mFavCountText.setVisibility(View.VISIBLE);
            }
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a HomeActivity. Every later use of mParentActivity
        // depends on this assignment.
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View homeRoot = inflater.inflate(R.layout.mx_hotel_front_page,
                container, false);

        mCheckInDateText = (TextView) homeRoot
                .findViewById(R.id.check_in_time_text);
        mCheckOutDateText = (TextView) homeRoot
                .findViewById(R.id.check_out_time_text);

        mUserLayout = homeRoot.findViewById(R.id.user_layout);
        mUserLayout.setOnClickListener(this);
        mUserStatusImage = (ImageView) homeRoot
                .findViewById(R.id.front_login_image);
        mUserStatusText = (TextView) homeRoot
                .findViewById(R.id.front_login_content);

        mCityText = (TextView) homeRoot.findViewById(R.id.city_text);

        mFilterLayout = homeRoot.findViewById(R.id.filter_layout);
        mFilterLayout.setOnClickListener(this);

        mCityLayout = homeRoot.findViewById(R.id.city_layout);
        mCityLayout.setOnClickListener(this);

        mFilterText = (TextView) homeRoot.findViewById(R.id.filter_text);

        Button searchButton = (Button) homeRoot
                .findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        View dateLayout = homeRoot.findViewById(R.id.date_layout);
        dateLayout.setOnClickListener(this);

        ImageButton orderIcon = (ImageButton) homeRoot
                .findViewById(R.id.mx_front_view_1_icon);
        orderIcon
                .setImageResource(R.drawable.mx_hotel_bottom_order_icon_selector);

        View view1 = homeRoot.findViewById(R.id.mx_front_bottom_view_1);
        view1.setOnClickListener(this);

        View view2 = homeRoot.findViewById(R.id.mx_front_bottom_view_2);
        view2.setOnClickListener(this);

        ImageButton favIcon = (ImageButton) homeRoot
                .findViewById(R.id.mx_front_view_2_icon);
        favIcon.setImageResource(R.drawable.mx_hotel_bottom_fav_icon_selector);

        mOrderCountText = (TextView) homeRoot
                .findViewById(R.id.mx_front_view_1_extra_text);
        mFavCountText = (TextView) homeRoot
                .findViewById(R.id.mx_front_view_2_extra_text);
        // The favourite count starts hidden and shows once the favourites are counted.
        mFavCountText.setVisibility(View.GONE);

        ((TextView) homeRoot.findViewById(R.id.mx_front_view_1_text))
                .setText(R.string.mx_order_footer_title);
        ((TextView) homeRoot.findViewById(R.id.mx_front_view_2_text))
                .setText(R.string.mx_fav_footer_title);

        return homeRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mApp = (MatrixApplication) mParentActivity.getApplication();
        mFavoriteDao = (HotelFavoriteDao) DataBaseHelper.getInstance()
                .getDao(HotelFavoriteDao.class);
        // Pairs with the removal in onDestroy. Registering here means onLoginStateUpdateListener
        // may fire while the fragment is paused.
        mApp.addLoginStateUpdateListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mApp.setMatrixLocationListener(this);
        mFavoriteCount = 0;
        // The service is created once and reused across resumes, so requestOrdersFromServer can
        // always call it after the first onResume.
        if (mOrderLookUpService == null) {
            BasicSimpleService temp = (BasicSimpleService) ServiceFactory
                    .instance().createService(8);
            mOrderLookUpService = temp;
        }
        mApp = (MatrixApplication) mParentActivity.getApplication();
        initUserStatus();
        initDateText();
        LogUtils.d(TAG, "onResume() -- start");
        LogUtils.d(TAG, "onResume() -- mApp.getmSelectedCity() is "
                + mApp.getmSelectedCity());
        LogUtils.d(TAG, "onResume() -- mApp.isLocating is "
                + mApp.isLocating());

        // Chooses the city label in priority order: an explicit selection, then a located city
        // (adopted as the selection), then a "locating" hint while a fix is pending, and finally a
        // prompt to pick a city.
        if (mApp.getmSelectedCity() != null) {
            mCityText.setText(mApp.getmSelectedCity().getName());
            mCityText
                    .setTextColor(getResources()
                            .getColorStateList(
                                    R.color.mx_front_city_text_selected_selector));
        } else if (mApp.getLocationCity() != null) {
            // updateSelectLocation sets the selected city, so the getName() call on the next line
            // reads the city just adopted.
            updateSelectLocation(mApp.getLocationCity());
            mCityText.setText(mApp.getmSelectedCity().getName());
            mCityText
                    .setTextColor(getResources()
                            .getColorStateList(
                                    R.color.mx_front_city_text_selected_selector));
        } else if (mApp.isLocating()) {
            mCityText.setText(R.string.mx_hotel_locating_text);
            mCityText
                    .setTextColor(getResources()
                            .getColorStateList(
                                    R.color.mx_front_city_text_unselect_selector));
        } else {
            mCityText.setText(R.string.mx_hotel_select_city_text);
            mCityText
                    .setTextColor(getResources()
                            .getColorStateList(
                                    R.color.mx_front_city_text_unselect_selector));
        }
        initFilterStatus();
        // Orders are only requested when a user id is present. Otherwise the order count text
        // keeps whatever it showed before.
        if (!StringUtils.isTextEmpty(mApp.getUid())) {
            mRequestOrderListTaskId = requestOrdersFromServer();
        }
        loadFavoriteInfo();
    }

    private void loadFavoriteInfo() {
        // The DAO reads run off the calling thread. The count is handed back through mHandler
        // because views may only be touched from their own thread.
        new Thread() {

            @Override
            public void run() {
                List<LocationItem> cities = mFavoriteDao.getCityList();
                List<List<HotelItem>> hotelsLists = mFavoriteDao
                        .getHotelListsGroupByCity();
                // The two lists are walked in parallel by index, so hotelsLists.get(i) is taken to
                // hold the hotels for cities.get(i). If either list is null or empty, nothing is
                // counted and the message still reports the current total, normally zero after
                // onResume.
                if (cities != null && !cities.isEmpty() && hotelsLists != null
                        && !hotelsLists.isEmpty()) {
                    ArrayList<FavListItem> favItems = new ArrayList<FavListItem>();
                    for (int i = 0; i < cities.size(); i++) {
                        FavListItem tempItem = new FavListItem(cities.get(i));
                        favItems.add(tempItem);
                        List<HotelItem> hotels = hotelsLists.get(i);
                        for (int j = 0; j < hotels.size(); j++) {
                            // Only hotel entries raise the count, not city headers. For example,
                            // two cities with three and one hotels give a count of 4 but six list
                            // entries.
                            mFavoriteCount++;
                            tempItem = new FavListItem(hotels.get(j));
                            favItems.add(tempItem);
                        }
                    }
                }
                mHandler.sendEmptyMessage(MESSAGE_LOAD_FAVORITE_END);
            }

        }.start();
    }

    /**
     * Requests the user's orders over the 90 days ending now and returns the service's task id,
     * which the caller stores for matching callbacks. The fragment is passed both as the parse
     * listener and as the download listener.
     */
    protected int requestOrdersFromServer() {
        int ret = -1;
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date toDate = new Date();
        calendar.setTime(toDate);
        // Going back by DAY_OF_YEAR lets Calendar roll across month and year boundaries correctly.
        calendar.add(Calendar.DAY_OF_YEAR, -90);
        Date fromDate = calendar.getTime();
        MTHotelOrderListParams params = new MTHotelOrderListParams(
                mApp.getUid(), fromDate, toDate, null);
        ret = mOrderLookUpService.getDataFromService(params, this, this);
        return ret;
    }

    /**
     * Drops a stored check-in that compareCalendar places before now (result -1), and a stored
     * check-out unless compareCalendar returns 1 against now. Either field may end up null, and
     * the null value is passed on for formatting.
     */
    private void initDateText() {
        if (StringUtils.compareCalendar(mApp.getCheckIn(), Calendar
                .getInstance()) == -1) {
            mApp.setCheckIn(null);
        }
        mCheckInDate = mApp.getCheckIn();
        if (StringUtils.compareCalendar(mApp.getCheckOut(), Calendar
                .getInstance()) != 1) {
            mApp.setCheckOut(null);
        }
        mCheckOutDate = mApp.getCheckOut();
        mCheckInDateText.setText(StringUtils.convertDateToString(mCheckInDate,
                CHECK_DATE_PATTERN, Locale.CHINA));
        mCheckOutDateText.setText(StringUtils.convertDateToString(
                mCheckOutDate, CHECK_DATE_PATTERN, Locale.CHINA));
    }

    private void initUserStatus() {
        // When logged in but with no user item, the label is left unchanged rather than reset.
        boolean isLogin = mApp.getLoginState();
        if (isLogin) {
            UserItem user = mApp.getLoginUserItem();
            if (user != null) {
                mUserStatusText.setText(user.getTelephone());
            }
        } else {
            mUserStatusText
                    .setText(getResources().getString(R.string.mx_main_title_login));
        }
    }

    private void initFilterStatus() {
        HotelFilter mHotelFilter = mApp.getmHotelFilter();
        // An absent filter and an unused filter both clear the text. Otherwise the text shows how
        // many filter criteria are set, via the format string.
        if (mHotelFilter == null || !mHotelFilter.isUse()) {
            mFilterText.setText(null);
        } else {
            mFilterText.setText(getString(R.string.mx_advanced_text_format,
                    mHotelFilter.count()));
        }
    }

    @Override
    public void locationComplete(LocationItem cityItem) {
        LogUtils.d(TAG_LOCATION, "locationComplete()--start");
        // A location fix only fills in the city when the user hasn't already chosen one, so a
        // manual choice is never overwritten by later fixes.
        if (mApp.getmSelectedCity() == null) {
            updateSelectLocation(cityItem);
            mCityText.setText(cityItem.getName());
            // getActivity() can be null if the fix arrives while the fragment is detached, and the
            // catch keeps that from crashing the callback.
            try {
                mCityText
                        .setTextColor(getActivity()
                                .getResources()
                                .getColorStateList(
                                        R.color.mx_front_city_text_selected_selector));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void locationFailed() {
        LogUtils.d(TAG_LOCATION, "locationFailed() -- start");
        Toast.makeText(mParentActivity,
                R.string.mx_common_location_failed_message, Toast.LENGTH_SHORT)
                .show();
        // Shows the select-city prompt. Unlike onResume, it does not change the text colour.
        mCityText.setText(R.string.mx_hotel_select_city_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.user_layout:
            if (mApp.getLoginState()) {
                UserInfoActivity.launch(mParentActivity);
            } else {
                UserLoginActivity.launch(mParentActivity);
            }
            break;
        case R.id.city_layout:
            Intent chooseCityIntent = new Intent(mParentActivity,
                    ChooseCityActivity.class);
            // CityDao.HOTEL_CITY_MASK tells the picker which city set to offer. The chosen city
            // comes back under "EXTRA_CITY_CHOSEN".
            chooseCityIntent
                    .putExtra("EXTRA_CITY_TYPE", CityDao.HOTEL_CITY_MASK);
            startActivityForResult(chooseCityIntent, REQUEST_CHOOSE_CITY);
            break;
        case R.id.date_layout:
            displayCalendar();
            break;
        case R.id.filter_layout:
            Intent advacedIntent = new Intent(mParentActivity,
                    HotelAdvanceSearchActivity.class);
            startActivityForResult(advacedIntent, REQUEST_ADVANCE_SEARCH);
            break;
        case R.id.search_button:
            // isSelectValidCity shows its own toast on failure, so this branch only handles the
            // success path.
            boolean isValidCity = isSelectValidCity();
            if (isValidCity) {
                logUmengSearchClickEvent();
                Intent listMapIntent = new Intent(mParentActivity,
                        HotelMapListManagerActivity.class);
                startActivity(listMapIntent);

                // The city is tagged with the hotel mask before it is saved, so the recent-city
                // record is stored under hotel cities.
                LocationItem city = mApp.getmSelectedCity();
                city.setType(CityDao.HOTEL_CITY_MASK);

                RecentCityDao recentCityDao = (RecentCityDao) DataBaseHelper.getInstance().getDao(RecentCityDao.class);
                recentCityDao.insetOrUpdateCity(city);
            }
            break;
        case R.id.mx_front_bottom_view_1:
            Intent orderListIntent = new Intent(mParentActivity,
                    HotelOrderListActivity.class);
            mParentActivity.startActivity(orderListIntent);
            break;
        case R.id.mx_front_bottom_view_2:
            Intent intent = new Intent(mParentActivity,
                    HotelFavoriteActivity.class);
            mParentActivity.startActivity(intent);
            break;
        default:
            break;
        }
    }

    private void logUmengSearchClickEvent() {
        // 用友盟SDK来统计：
        // - 是否本地搜索（本地、异地、未知）
        // - 距入住日期时长
        // - 关键词
        // - 品牌
        // - 星级
        // - 价格范围
        HashMap<String, String> label = new HashMap<String, String>();
        // "ifLocal" compares the located and selected city objects by reference. It is "home" only
        // when the selection is the very object from getLocationCity, as happens when
        // updateSelectLocation adopts the located city.
        if (mApp.getLocationCity() == null) {
            label.put("ifLocal", "unknown");
        } else if (mApp.getLocationCity() != mApp.getmSelectedCity()) {
            label.put("ifLocal", "away");
        } else {
            label.put("ifLocal", "home");
        }
        if (mApp.getCheckIn() != null) {
            // The result is whole days from now to check-in, truncated, so a check-in 36 hours
            // ahead is logged as "1".
            label.put("daysInAdvance",
                    Integer.toString(calculateDayDifference(new Date(), mApp
                            .getCheckIn().getTime())));
        }
        if (mApp.getmHotelFilter() != null) {
            HotelFilter filter = mApp.getmHotelFilter();
            if (filter.isUseKeywordFilter()) {
                label.put("keyword", filter.getmKeywordString());
            }
            if (filter.isUseBrandFilter()) {
                label.put("brand", filter.getmBrands().toString());
            }
            if (filter.isUseRateFilter()) {
                label.put("star", filter.getRateList().toString());
            }
            // Price is logged as "min-max", so a range from 200 to 500 becomes "200-500".
            if (filter.isUsePriceFilter()) {
                StringBuffer priceDesc = new StringBuffer();
                priceDesc.append(filter.getmMinPrice());
                priceDesc.append("-");
                priceDesc.append(filter.getmMaxPrice());
                label.put("price", priceDesc.toString());
            }
        }
        UmengUtil.onEvent(mParentActivity, "hotel_search", label);

    }

    /**
     * Integer division of the millisecond gap truncates toward zero. For example, 129600000 ms
     * becomes 129600 s, 2160 min, 36 h, and 1 day. A late day before the early day gives zero or a
     * negative value.
     */
    private int calculateDayDifference(Date earlyDay, Date lateDay) {
        return (int) (((lateDay.getTime() - earlyDay.getTime()) / 1000) / 60 / 60 / 24);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                // The date text views are not touched here. initDateText in onResume, which runs
                // after a result is delivered, formats the stored values.
                LocationItem locationItem = (LocationItem) data
                        .getSerializableExtra("EXTRA_CITY_CHOSEN");
                if (locationItem != null) {
                    LogUtils.d(TAG,
                            "onActivityResult() -- locationItem.latitude is "
                                    + locationItem.getLat());
                    LogUtils.d(TAG,
                            "onActivityResult() -- locationItem.longitude is "
                                    + locationItem.getLon());
                    updateSelectLocation(locationItem);
                    mCityText.setText(locationItem.getName());
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_DATE) {
            if (resultCode == Activity.RESULT_OK) {
                Calendar checkInDate = (Calendar) data
                        .getSerializableExtra("extra_check_in_date");
                Calendar checkOutDate = (Calendar) data
                        .getSerializableExtra("extra_check_out_date");
                // The dates are stored only when both are present, so a half-filled result leaves
                // the previous pair in place.
                if (checkInDate != null && checkOutDate != null) {
                    mCheckInDate = checkInDate;
                    mCheckOutDate = checkOutDate;

                    mApp.setCheckIn(mCheckInDate);
                    mApp.setCheckOut(mCheckOutDate);
                }
            }
        }
    }

    private void updateSelectLocation(LocationItem location) {
        // If the chosen city is the located city (same id), the precise device position is used as
        // the destination. Otherwise the city's own coordinates are used.
        if (mApp.getLocationCity() != null
                && location.getId().equals(mApp.getLocationCity().getId())) {
            mApp.setmSelectedCity(location);
            mApp.setmSelectedDestPoint(mApp.getLocationGeoPoint());
        } else {
            mApp.setmSelectedCity(location);
            double latDouble = location.getLatAsDouble();
            double lonDouble = location.getLonAsDouble();
            // Coordinates are converted to micro-degrees for GeoPoint, so lat 30.5 and lon 114.25
            // become 30500000 and 114250000. If either coordinate is zero, the previous
            // destination point is kept.
            if (latDouble != 0.0 && lonDouble != 0.0) {
                GeoPoint cityGeoPoint = new GeoPoint((int) (latDouble * 1E6),
                        (int) (lonDouble * 1E6));
                mApp.setmSelectedDestPoint(cityGeoPoint);
            }
        }
    }

    /**
     * Searching needs both a selected city and a destination point. A city whose coordinates were
     * zero can be selected yet still fail here with the invalid-city toast.
     */
    private boolean isSelectValidCity() {
        boolean isValid = false;
        boolean isNoCity = (mApp.getmSelectedCity() == null);
        if (isNoCity) {
            mHandler.sendEmptyMessage(MESSAGE_NO_SELECT_CITY);
        } else {
            boolean isNoPoint = (mApp.getmSelectedDestPoint() == null);
            if (isNoPoint) {
                mHandler.sendEmptyMessage(MESSAGE_INVALID_SELECT_CITY);
            } else {
                isValid = true;
            }
        }

        return isValid;
    }

    private void displayCalendar() {
        Intent dateIntent = new Intent(mParentActivity,
                DateWidgetActivity.class);
        startActivityForResult(dateIntent, REQUEST_CHOOSE_DATE);
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Runs only for the current order task. It relies on mOrderAdapter having been filled by
        // onDataParse for the same id.
        if (mRequestOrderListTaskId == taskId) {
            boolean errorFlag = isError(result, mOrderAdapter);
            LogUtils.d(TAG, "onHttpDownLoadDone() -- isError is "
                    + errorFlag);
            if (!errorFlag) {
                // An empty list shows a count of zero rather than hiding the label.
                if (mOrderAdapter.size() == 0) {
                    mOrderCountText.setText(mParentActivity.getString(R.string.mx_count_text,
                            0));
                } else {
                    // Iterates over a copy of the adapter's list.
                    ArrayList<HotelOrderItem> items = new ArrayList<HotelOrderItem>(
                            mOrderAdapter.getList());
                    int countNumber = 0;
                    // Counts orders whose check-out is not in the past and whose status is not
                    // CANCELED.
                    for (HotelOrderItem item : items) {
                        if (isCurrentOrder(item)) {
                            HotelOrderStatus status = HotelOrderStatus
                                    .getByAbbriviation(item.getStatus());
                            if (status != HotelOrderStatus.CANCELED) {
                                countNumber++;
                            }
                        }
                    }
                    mOrderCountText.setText(mParentActivity.getString(R.string.mx_count_text,
                            countNumber));
                }
            }
        }
    }

    protected boolean isCurrentOrder(HotelOrderItem item) {
        boolean isCurrent = false;
        String checkOutDateStr = item.getCheckOut();
        // An empty check-out string or one that fails to parse as yyyy-MM-dd makes the order not
        // current, so it is left out of the count.
        if (!StringUtils.isTextEmpty(checkOutDateStr)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
            try {
                Date date = dateFormat.parse(checkOutDateStr);
                isCurrent = isCurrentDate(date);
            } catch (Exception e) {
                e.printStackTrace();
                isCurrent = false;
            }
        }
        return isCurrent;
    }

    private boolean isCurrentDate(Date date) {
        boolean isCurrent = true;
        Calendar dateCalendar = Calendar.getInstance(Locale.CHINA);
        dateCalendar.setTime(date);
        Calendar curCalendar = Calendar.getInstance(Locale.CHINA);
        curCalendar.setTime(new Date());
        // Only a negative compareCalendar result marks the date as past, so a zero result counts
        // as current.
        if (StringUtils.compareCalendar(dateCalendar, curCalendar) < 0) {
            isCurrent = false;
        }
        return isCurrent;
    }

    @Override
    public String onDataParse(int id, InputStream is) {
        String ret = null;
        if (mRequestOrderListTaskId == id) {
            // A fresh adapter is created for each matching task, so results from an earlier
            // response never mix into this one.
            mOrderAdapter = new HotelOrderAdapter();
            // Starts as "unknown_error" and becomes "Success" only if parsing finishes. Any
            // exception, including a Throwable caught silently, leaves the error string.
            // Non-matching ids return null.
            ret = "unknown_error";
            try {
                Xml.parse(is, Xml.Encoding.UTF_8, new HotelOrderListParser(
                        mOrderAdapter));
                ret = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (Throwable e) {
            }
        }
        return ret;
    }

    /**
     * An error is reported when the result is not the "Success" string that onDataParse returns on
     * a clean parse, when no adapter exists, or when the adapter's code is anything but "0".
     */
    private boolean isError(String result, HotelOrderAdapter orderAdapter) {
        boolean isError = false;
        if (!"Success".equals(result)) {
            isError = true;
        } else if (orderAdapter == null) {
            isError = true;
        } else if (!"0".equals(orderAdapter.getCode())) {
            isError = true;
        }
        return isError;
    }

    @Override
    public void onLoginStateUpdateListener() {
        initUserStatus();
        // A login change refreshes the label and requests orders again, replacing the stored task
        // id so that any older response is ignored.
        mRequestOrderListTaskId = requestOrdersFromServer();
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener added in onActivityCreated so the application no longer calls
        // back into this fragment. The location listener set in onResume is not cleared here.
        mApp.removeLoginStateUpdateListener(this);
        super.onDestroy();
    }

}

/*
 * Drives the train-ticket search home screen: the user picks departure and arrival stations, a
 * travel date and a high-speed-only filter, and a valid search opens the ticket list and records
 * the route as recent travel. The chosen stations, date, selected favorite and loaded station list
 * all live on MatrixApplication, and onResume repaints every label from there after other screens
 * change them. Login status is worked out from the app's two login flags and stored in
 * MatrixCache. That status decides how the uncompleted-order count is fetched: through a hand
 * action answered in onHttpDownLoadDone, or through TrainAgentController answered in succeed.
 * Stations are read lazily from the FavoritesTrainsProvider cache before the city chooser opens,
 * and a finished station download is parsed, handed to the app and written back to that provider
 * on a worker thread.
 */
package cn.jalvetix.matrix.train.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.ChooseCityActivity;
import cn.jalvetix.matrix.common.activity.UserInfoActivity;
import cn.jalvetix.matrix.common.activity.UserLoginActivity;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.ModuleType;
import cn.jalvetix.matrix.model.dao.CityDao;
import cn.jalvetix.matrix.model.dao.RecentTravelDao;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.UserItem;
import cn.jalvetix.matrix.model.item.train.TFOrderStatusIkaItem;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.model.item.train.TFUncompleteOrderResult;
import cn.jalvetix.matrix.provider.train.FavoritesTrainsProvider;
import cn.jalvetix.matrix.train.activity.TFBaseFragment;
import cn.jalvetix.matrix.train.activity.TFFavoritesTrainsActivity;
import cn.jalvetix.matrix.train.activity.TFIkaOrderListActivity;
import cn.jalvetix.matrix.train.activity.TFOrderListActivity;
import cn.jalvetix.matrix.train.activity.TFTicketListActivity;
import cn.jalvetix.matrix.train.control.TrainAgentController;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.train.service.OrderListStatusIkaService;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.matrix.train.domain.MatrixOrderInfo;
import com.jalvetix.matrix.train.domain.TrainUserLoginStatus;
import com.jalvetix.matrix.train.response.OrderBulkSearchResponse;
import com.jalvetix.product.matrix.TrainClientService;
import com.jalvetix.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the click handler for every control on the page, as the listener for the agent bulk
 * order search, and as a login-state listener registered with the application in initData.
 */
public class TFSearchMainFragment extends TFBaseFragment implements View.OnClickListener
, ControllerListener<OrderBulkSearchResponse>, MatrixApplication.OnLoginStateUpdateListener{

    /**
     * Name of the SharedPreferences file in which saveCache records, under CACHE_TIME, the
     * wall-clock millis of the last station write.
     */
    public static final String CACHE_STATIONS_TIME = "cache_stations_time_train";
    public static final String CACHE_TIME = "cache_time_train";

    private final String tag = "TFSearchMainActivity";

    /**
     * Used both as the SharedPreferences file name and as the key inside it; the stored int is the
     * day offset from today of the last accepted date, and initData uses it to seed the default
     * date.
     */
    private static final String SP_TICKET_BUY_DAYS = "sp_ticket_buy_days";

    /**
     * Passed to startActivityForResult and matched in onActivityResult to decide which end of the
     * route receives a single returned station.
     */
    private static final int REQUEST_CODE_STATION_FROM = 1;
    private static final int REQUEST_CODE_STATION_TO = 2;

    private TextView mCityFrom;
    private TextView mCityTo;
    private TextView mTicketTime;

    private View mUserLayout;
    private TextView mUserStatusText;

    private MatrixApplication mApp;

    private ImageView mExchangeFromToBtn;

    /**
     * Read from config in initData; it caps how many days ahead the date picker accepts and which
     * offsets get remembered. It stays 0 until initData runs.
     */
    private int mTicketMaxDayLimit = 0;
    /**
     * Toggled by the filter button; it reaches the app through setOnlyDGtrain only when a search
     * passes validation.
     */
    private boolean mIsSearchHighTrain = false;
    private ImageView mIsSearchHighTrainBtn;

    private LinearLayout mSelectedFavLayout;
    private TextView mSelectedFavText;

    /**
     * Calendar the date picker opens on; after initData or onResume it is the same object as the
     * app's ticket date.
     */
    private Calendar mSelectedDataCalender;
    private OrderListStatusIkaService<TFOrderStatusIkaItem> mOrderListStatusService;
    private TextView mOrderNumText;
    private TextView mFavNumText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState){
        View parent = inflater.inflate(R.layout.tf_search_main_activity, null);
        // initView runs initData, which sets mApp; onResume and every click handler dereference
        // mApp, so the view must be built before either is reached.
        initView(parent);
        return parent;
    }

    private void initView(View parent) {
        initData();
        mCityFrom = (TextView) parent.findViewById(R.id.city_from);
        parent.findViewById(R.id.station_from_layout).setOnClickListener(this);

        mCityTo = (TextView) parent.findViewById(R.id.city_to);
        parent.findViewById(R.id.station_to_layout).setOnClickListener(this);

        mTicketTime = (TextView) parent.findViewById(R.id.ticket_date);
        parent.findViewById(R.id.ticket_date_parent).setOnClickListener(this);

        parent.findViewById(R.id.search_ticket_button).setOnClickListener(this);

        parent.findViewById(R.id.user_layout).setOnClickListener(this);
        mUserStatusText = (TextView) parent.findViewById(R.id.front_login_content);

        mSelectedFavLayout = (LinearLayout) parent.findViewById(R.id.autoCompleteTextView_train_number_parent);
        mSelectedFavText = (TextView) parent.findViewById(R.id.autoCompleteTextView_train_number);

        mIsSearchHighTrainBtn = (ImageView) parent.findViewById(R.id.search_main_on_d_g_btn);
        // The button starts with the unchecked image, which matches mIsSearchHighTrain starting
        // false.
        mIsSearchHighTrainBtn.setImageResource(R.drawable.trainfinder_button_bg_check_off);
        mIsSearchHighTrainBtn.setOnClickListener(this);

        mExchangeFromToBtn = (ImageView) parent.findViewById(R.id.button_exchange_from_to_station);
        mExchangeFromToBtn.setOnClickListener(this);

        parent.findViewById(R.id.mx_front_bottom_view_1).setOnClickListener(this);
        parent.findViewById(R.id.mx_front_bottom_view_2).setOnClickListener(this);
        mOrderNumText = (TextView) parent.findViewById(R.id.mx_front_view_1_extra_text);
        mFavNumText = (TextView) parent.findViewById(R.id.mx_front_view_2_extra_text);
        // The favorites count stays hidden, although onResume still writes a count into it.
        mFavNumText.setVisibility(View.GONE);
        ((TextView) parent.findViewById(R.id.mx_front_view_1_text))
                .setText(R.string.trainfinder2_title_main_order);
        ((TextView) parent.findViewById(R.id.mx_front_view_2_text))
                .setText(R.string.trainfinder2_title_add_favorite);
        ((ImageButton) parent.findViewById(R.id.mx_front_view_1_icon))
                .setImageResource(R.drawable.mx_icon_order);
        ((ImageButton) parent.findViewById(R.id.mx_front_view_2_icon))
                .setImageResource(R.drawable.mx_hotel_bottom_fav_icon_selector);

        mUserLayout = parent.findViewById(R.id.user_layout);
        mUserLayout.setOnClickListener(this);
    }

    private void initData() {
        // Registering this fragment means a login change calls onLoginStateUpdateListener, which
        // relabels the user area and asks for the order count again.
        mApp = (MatrixApplication)getActivity().getApplication();
        Logger.e("initData() -- mApp.getUid is " + mApp.getUid());

        mApp.addLoginStateUpdateListener(this);

        updateLoginStatus();

        // When the located city's name matches a station row in the provider, that station becomes
        // the departure, using the first matching row. This replaces any departure already set
        // each time the view is created.
        LocationItem loc = mApp.getCurrentCity();
        if (loc != null) {
            String cityName = loc.getName();
            if (cityName != null) {
                Cursor mCur = getActivity().getContentResolver().query(FavoritesTrainsProvider.URI_STATIONS, null,
                        "name=?", new String[] {cityName}, null);
                if (mCur != null && mCur.getCount() > 0) {
                    mCur.moveToFirst();
                    LocationItem s = new LocationItem();
                    s.setCode(mCur.getString(mCur.getColumnIndex("code")));
                    s.setName(mCur.getString(mCur.getColumnIndex("name")));
                    s.setNamePinyin(mCur.getString(mCur.getColumnIndex("pinyin")));
                    mApp.setCityFrom(s);
                }
            }
        }
        // This cap is applied in showTimeSelectUI, both to accepted dates and to the remembered
        // offset.
        mTicketMaxDayLimit = mApp.mConfigStorage.getInt("ticket_list_ticket_max_day_limit");

        // With no date chosen yet, the default is today plus the remembered offset. For example,
        // an offset of 3 on day-of-year 100 gives day 103; Calendar is lenient by default, so a
        // day past the year's end rolls into the next year.
        if (mApp.getTicketDate() == null) {
            Calendar mCalendar = Calendar.getInstance();
            SharedPreferences mSP = getActivity().getSharedPreferences(SP_TICKET_BUY_DAYS, Activity.MODE_PRIVATE);
            int days = mSP.getInt(SP_TICKET_BUY_DAYS, 0);
            mCalendar.set(Calendar.DAY_OF_YEAR, mCalendar.get(Calendar.DAY_OF_YEAR) + days);
            mApp.setTicketDate(mCalendar);
        }
        // This shares the app's calendar object rather than copying it.
        mSelectedDataCalender = mApp.getTicketDate();
    }

    @Override
    public void onResume() {
        // Resets the agent controller's basic params before this page issues any agent call
        // further down.
        TrainAgentController.resetBasicParams();

        // Each end shows its station name in the selected colour, or the "not selected" text in
        // the unselected colour when no station is set.
        LocationItem from = mApp.getCityFrom();
        if (from != null) {
            mCityFrom.setText(from.getName());
            mCityFrom.setTextColor(getResources()
                    .getColorStateList(R.color.mx_front_city_text_selected_selector));
        } else {
            mCityFrom.setText(getString(R.string.trainfinder2_title_not_select_station));
            mCityFrom.setTextColor(getResources()
                    .getColorStateList(R.color.mx_front_city_text_unselect_selector));
        }

        LocationItem to = mApp.getCityTo();
        if (to != null) {
            mCityTo.setText(to.getName());
            mCityTo.setTextColor(getResources()
                    .getColorStateList(R.color.mx_front_city_text_selected_selector));
        } else {
            mCityTo.setText(getString(R.string.trainfinder2_title_not_select_station));
            mCityTo.setTextColor(getResources()
                    .getColorStateList(R.color.mx_front_city_text_unselect_selector));
        }

        if (mApp.getTicketDate() != null) {
            mTicketTime.setText(mApp.getTicketDateStringMatrixFormat());
            mSelectedDataCalender = mApp.getTicketDate();
        }

        if (mApp.getUser_2() != null) {
            LogUtils.e(tag, "" + mApp.getUser_2().realName);
        }

        // The real name set here is usually replaced by updateUserStatusText below, which picks
        // the label by login status; it remains only when that method finds nothing to show.
        if (mApp.getUser_2() != null) {
            mUserStatusText.setText(mApp.getUser_2().realName);
            mUserStatusText.setVisibility(View.VISIBLE);
        }

        // A favorite train picked elsewhere is shown by its train code; without one the row is
        // hidden.
        TFTicketItem favTicket = mApp.getSelectFavTicket();
        LogUtils.e("SearchMain","favTicket="+favTicket);
        if (favTicket != null) {
            mSelectedFavLayout.setVisibility(View.VISIBLE);
            mSelectedFavText.setText(favTicket.station_train_code);
        } else {
            mSelectedFavLayout.setVisibility(View.GONE);
        }

        mFavNumText.setText("(" + TFFavoritesTrainsActivity.getTrainListCount(getActivity()) + ")");
        // The order count shows "(-)" until an order query answers; when a query fails it keeps
        // this placeholder.
        mOrderNumText.setText("(-)");

        // The status is recomputed here because a login or logout on another screen may have
        // happened since the last visit.
        updateLoginStatus();
        updateUserStatusText();
        TrainUserLoginStatus status = MatrixCache.getTrainLoginStatus();
        // For a USER_12306 login the cached uncompleted-order result is removed first, so
        // isExistUnCompleteOrder cannot read an earlier result when the action completes in
        // onHttpDownLoadDone.
        if (status == TrainUserLoginStatus.USER_12306) {
            MatrixApplication.mDataSource.removeByKey("res_uncomplete_order_list_result");
            runHandAction("action_get_uncomplete_order_list");
        } else {
            requestSearchOrders();
        }

        super.onResume();
    }

    /**
     * Called from onResume, which reaches it only for statuses other than USER_12306, and on every
     * login change. A USER_12306 status runs a hand action; any other status asks the agent
     * service for the user's orders, which returns through succeed, fail or occurException.
     */
    private void requestSearchOrders() {
        Logger.e("requestSearchOrders() -- start");
        TrainUserLoginStatus loginStatus = MatrixCache.getTrainLoginStatus();
        // client
        if (loginStatus == TrainUserLoginStatus.USER_12306) {
            runHandAction("action_search_uncomplete_order_list_value");
        } else { // agent
            String userId = mApp.getUid();
            Logger.e("requestSearchOrders() -- userId is " + userId);
            // The uid may belong to a logged-out user here; the LOGOUT status still takes this
            // agent branch.
            TrainAgentController.call(TrainClientService.MatrixService.SEARCH_ORDERS, this, userId);
        }
    }

    /**
     * A train-finder login takes priority over the app account login, and with neither the status
     * is LOGOUT. The result goes into MatrixCache, where the click handlers and the order query
     * read it.
     */
    private void updateLoginStatus() {
        // check login status
        if (mApp.isTrainFinderLogined()) {
            MatrixCache.setTrainLoginStatus(TrainUserLoginStatus.USER_12306);
        } else {
            if (mApp.getLoginState()) {
                MatrixCache.setTrainLoginStatus(TrainUserLoginStatus.USER_IKA);
            } else {
                MatrixCache.setTrainLoginStatus(TrainUserLoginStatus.LOGOUT);
            }
        }
    }

    /**
     * The label follows the stored status: the 12306 user name, the account's telephone, or the
     * login prompt. When the needed user object is null, the previous text is kept.
     */
    private void updateUserStatusText() {
        TrainUserLoginStatus status = MatrixCache.getTrainLoginStatus();
        if (status == TrainUserLoginStatus.USER_12306) {
            if (mApp.getUser_2() != null) {
                mUserStatusText.setText(mApp.getUser_2().userName);
            }
        } else if (status == TrainUserLoginStatus.USER_IKA) {
            UserItem user = mApp.getLoginUserItem();
            if (user != null) {
                mUserStatusText.setText(user.getTelephone());
            }
        } else {
            mUserStatusText.setText(getResources().getString(R.string.mx_main_title_login));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser or one without data changes nothing. The labels are repainted from
        // these app values in onResume.
        if (resultCode == Activity.RESULT_OK && data != null) {
            LocationItem locationItem = (LocationItem) data
                    .getSerializableExtra("EXTRA_CITY_CHOSEN");
            LocationItem locationItem2 = (LocationItem) data
                    .getSerializableExtra("EXTRA_CITY_CHOSEN2");
            // A chooser that returns two stations sets both ends regardless of the request code. A
            // single station goes to the end named by the request code.
            if (locationItem != null && locationItem2 != null) {
                mApp.setCityFrom(locationItem);
                mApp.setCityTo(locationItem2);
            } else {
                if (locationItem != null) {
                    if (requestCode == REQUEST_CODE_STATION_FROM) {
                        mApp.setCityFrom(locationItem);
                    } else if (requestCode == REQUEST_CODE_STATION_TO) {
                        mApp.setCityTo(locationItem);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mx_front_bottom_view_2:
            TFFavoritesTrainsActivity.launch(getActivity());
            break;
        case R.id.mx_front_bottom_view_1:
            // Only a USER_12306 status opens TFOrderListActivity; both USER_IKA and LOGOUT open
            // TFIkaOrderListActivity.
            TrainUserLoginStatus loginStatus = MatrixCache.getTrainLoginStatus();
            if (loginStatus == TrainUserLoginStatus.USER_12306) {
                TFOrderListActivity.launch(getActivity(), true);
            } else {
                Intent intent = new Intent(getActivity(), TFIkaOrderListActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.user_layout:
            // A logged-out user chooses a login method, an account user sees their user info, and
            // a USER_12306 user is asked to confirm logging out.
            TrainUserLoginStatus status = MatrixCache.getTrainLoginStatus();
            if (status == TrainUserLoginStatus.LOGOUT) {
                displayLoginOptionDialog();
            } else if (status == TrainUserLoginStatus.USER_IKA) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            } else { // USER_12306
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.trainfinder2_title_dialog_title);
                builder.setMessage(R.string.trainfinder2_tip_Logout_train_finder);
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming clears the uncompleted-order notice flag and the train-finder
                        // login, then has the host, which must be a HomeActivity for this cast,
                        // reopen the train module.
                        mApp.mHasNotifiedUncompletedOrders = false;
                        mApp.setTrainFinderLogin(false);
                        ((HomeActivity)getActivity()).gotoModule(ModuleType.TRAIN);
                    }
                });
                builder.setNegativeButton(getString(android.R.string.cancel), null);
                AlertDialog ad = builder.create();
                ad.show();
            }
            break;
        case R.id.station_from_layout:
            // The chooser is opened directly only when the app already holds a station list;
            // otherwise prepareTrainStationList loads it from the provider cache first and then
            // opens the chooser.
            if (mApp.getStationList() != null) {
                launchChooseCityActivity(REQUEST_CODE_STATION_FROM);
            } else {
                prepareTrainStationList(REQUEST_CODE_STATION_FROM);
            }
            break;

        case R.id.button_exchange_from_to_station:
            LocationItem from = mApp.getCityFrom();
            LocationItem to = mApp.getCityTo();
            LocationItem temp;

            // Either end may be null, so swapping with one end empty moves the station across and
            // leaves the other label showing "not selected". The label colours are not updated
            // here; they are set in onResume.
            temp = from;
            from = to;
            to = temp;

            mApp.setCityFrom(from);
            mApp.setCityTo(to);

            if (from != null) {
                mCityFrom.setText(from.getName());
            } else {
                mCityFrom.setText(getString(R.string.trainfinder2_title_not_select_station));
            }
            if (to != null) {
                mCityTo.setText(to.getName());
            } else {
                mCityTo.setText(getString(R.string.trainfinder2_title_not_select_station));
            }

            // Only the row is hidden; the favorite stays set in the app and reappears on the next
            // onResume.
            mSelectedFavLayout.setVisibility(View.GONE);
            break;

        case R.id.station_to_layout:
            if (mApp.getStationList() != null) {
                launchChooseCityActivity(REQUEST_CODE_STATION_TO);
            } else {
                prepareTrainStationList(REQUEST_CODE_STATION_TO);
            }
            break;

        case R.id.ticket_date_parent:
            showTimeSelectUI();
            break;

        case R.id.search_main_on_d_g_btn:
            if (mIsSearchHighTrain) {
                mIsSearchHighTrain = false;
                mIsSearchHighTrainBtn.setImageResource(R.drawable.trainfinder_button_bg_check_off);
            } else {
                mIsSearchHighTrain = true;
                mIsSearchHighTrainBtn.setImageResource(R.drawable.trainfinder_button_bg_check_on);
            }
            break;

        case R.id.search_ticket_button:
            // The checks run in order: departure, arrival, date, then identical station codes. The
            // code comparison is skipped when either code is null.
            if (mApp.getCityFrom() == null) {
                Toast.makeText(getActivity(), R.string.trainfinder2_error_no_from,
                        Toast.LENGTH_SHORT).show();
            } else if (mApp.getCityTo() == null) {
                Toast.makeText(getActivity(), R.string.trainfinder2_error_no_to,
                        Toast.LENGTH_SHORT).show();
            } else {
                if (mApp.getTicketDate() == null) {
                    Toast.makeText(getActivity(), R.string.trainfinder2_tips_ticket_date_null,
                            Toast.LENGTH_SHORT).show();
                } else {
                    String fromCode = mApp.getCityFrom().getCode();
                    String toCode = mApp.getCityTo().getCode();
                    Logger.e("onClick() -- fromCode is " + fromCode);
                    Logger.e("onClick() -- toCode is " + toCode);
                    Logger.e("onClick() -- fromCity is " + mApp.getCityFrom().getName());
                    Logger.e("onClick() -- toCity is " + mApp.getCityTo().getName());
                    if (fromCode != null && toCode != null && fromCode.equals(toCode)) {
                        Toast.makeText(getActivity(), R.string.trainfinder2_tips_submit_ticket_from_to_station_equal,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The filter flag reaches the app only here, after all checks pass, just
                        // before the ticket list opens and the route is upserted into recent
                        // travel under the train mask.
                        mApp.setOnlyDGtrain(mIsSearchHighTrain);
                        TFTicketListActivity.launch(getActivity());
                        // 搜索成功，更新历史
                        RecentTravelDao dao = (RecentTravelDao) DataBaseHelper.getInstance().getDao(RecentTravelDao.class);
                        dao.insetOrUpdate(mApp.getCityFrom(), mApp.getCityTo(), CityDao.TRAIN_CITY_MASK);
                    }
                }
            }
            // Umeng record the travel info..
            {
                // This analytics block runs on every press of the search button, including presses
                // that failed validation above.
                HashMap<String, String> map = new HashMap<String, String>();
                LocationItem curCity = mApp.getCurrentCity();
                LocationItem citySelectedFrom = mApp.getCityFrom();
                Boolean IsFromCityLocated;
                // ifLocal is "unknown" when either city is missing, "yes" when the located city's
                // name equals the departure name, and "no" otherwise, including when either name
                // is null.
                if (curCity == null || citySelectedFrom == null) {
                    IsFromCityLocated = null;
                } else {
                    IsFromCityLocated = (curCity.getName() != null && citySelectedFrom.getName() != null && curCity.getName().equals(citySelectedFrom.getName()));
                }
                if (IsFromCityLocated == null) {
                    map.put("ifLocal", "unknown");
                } else if (IsFromCityLocated) {
                    map.put("ifLocal", "yes");
                } else {
                    map.put("ifLocal", "no");
                }

                Calendar today = Calendar.getInstance();
                Calendar calSelected = mApp.getTicketDate();
                // This is today's day-of-year minus the selected one, so a date 3 days ahead gives
                // -3. Across a year end, with today on day 365 and the selection on day 2, it
                // gives 363.
                int daysInAdvance = today.get(Calendar.DAY_OF_YEAR) - calSelected.get(Calendar.DAY_OF_YEAR);
                map.put("daysInAdvance", String.valueOf(daysInAdvance));

                // This reads the app's flag, which only a search that passed validation updates,
                // so a failed press reports the previous search's setting.
                if (mApp.getOnlyDGtrain()) {
                    map.put("onlyHighSpeed","yes");
                } else {
                    map.put("onlyHighSpeed","no");
                }

                UmengUtil.onEvent(getActivity(), "train_search", map);
            }

            break;

        default:
            break;
        }

    }

    private void displayLoginOptionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // The item index decides the login path: 0 swaps in TFLoginFragment in place of the main
        // detail layout, and 1 opens UserLoginActivity.
        String[] options = {"12306账号登录", "达人账号登录"};
        dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.e("onClick() -- which is " + which);
                if (which == 0) {
                    getFragmentManager().beginTransaction().replace(R.id.main_detail_layout, new TFLoginFragment()).commit();
                } else if (which == 1) {
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        dialogBuilder.show();
    }

    private void launchChooseCityActivity(int requestCode) {
        Intent intent = new Intent(getActivity(), ChooseCityActivity.class);
        // The train mask tells the chooser which station type to list; the result returns to
        // onActivityResult under the given request code.
        intent.putExtra("EXTRA_CITY_TYPE", CityDao.TRAIN_CITY_MASK);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The picker opens on the currently selected date. The listener validates the picked day
     * against a window running from today to today plus mTicketMaxDayLimit, and only an accepted
     * day is stored and remembered.
     */
    private void showTimeSelectUI() {

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The picked calendar keeps the current time of day, because only year, month and
                // day are overwritten.
                Calendar backCalendar = Calendar.getInstance();
                backCalendar.set(Calendar.YEAR, year);
                backCalendar.set(Calendar.MONTH, monthOfYear);
                backCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // 限制购票时间
                Calendar mMinC = Calendar.getInstance();
                // Only the hour is zeroed; minutes and seconds keep the current values. A pick of
                // today still passes because it carries the current time, which is later than this
                // bound.
                mMinC.set(Calendar.HOUR_OF_DAY, 0);
                Calendar mMaxC = Calendar.getInstance();
                // With a limit of 19 on March 1, the latest accepted moment is March 20 at 23:59.
                // Lenient Calendar rolls a day-of-month overflow into the following month.
                mMaxC.set(Calendar.DAY_OF_MONTH, mMaxC.get(Calendar.DAY_OF_MONTH) + mTicketMaxDayLimit);
                mMaxC.set(Calendar.HOUR_OF_DAY, 23);
                mMaxC.set(Calendar.MINUTE, 59);
                if (backCalendar.before(mMinC)) {
                    Toast.makeText(getActivity(), R.string.trainfinder2_tips_submit_ticket_ticket_date_is_before_today, Toast.LENGTH_SHORT).show();
                } else if (backCalendar.after(mMaxC)) {
                    Toast.makeText(getActivity(), R.string.trainfinder2_tips_submit_ticket_ticket_date_is_after_max, Toast.LENGTH_SHORT).show();
                } else {
                    // The accepted calendar becomes the app's ticket date and the fragment's
                    // picker calendar at the same time, so both again refer to one object.
                    mSelectedDataCalender = backCalendar;
                    mApp.setTicketDate(mSelectedDataCalender);
                    mTicketTime.setText(mApp.getTicketDateStringMatrixFormat());

                    Calendar now = Calendar.getInstance();
                    // Whole days between now and the picked date (both carry the current time of
                    // day), so picking Jan 5 on Dec 30 gives 6.
                    int days = (int) Math.round((mApp.getTicketDate().getTimeInMillis() - now.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);

                    // only remember days between 0 and the max day limit
                    if (days < 0 || days > mTicketMaxDayLimit) {
                    } else {
                        SharedPreferences sp = getActivity().getSharedPreferences(SP_TICKET_BUY_DAYS, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit(); // 获取编辑器
                        ed.putInt(SP_TICKET_BUY_DAYS, days);
                        ed.commit(); // 递交
                    }
                }
            }

        };

        DatePickerDialog td = new DatePickerDialog(getActivity(), dateListener,
                mSelectedDataCalender.get(Calendar.YEAR),
                mSelectedDataCalender.get(Calendar.MONTH),
                mSelectedDataCalender.get(Calendar.DAY_OF_MONTH));

        td.show();
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Completions are routed by the key of the action currently running in the base fragment;
        // keys other than these two are ignored.
        String key = getCurrentRunningAction().actionKey;
        if (key != null && key.equals("action_get_uncomplete_order_list")) {
            // The label shows only whether any uncompleted order exists, as "(0)" or "(1)", not
            // how many.
            if (!isExistUnCompleteOrder()) {
                mOrderNumText.setText("(0)");
            } else {
                mOrderNumText.setText("(1)");
            }
        } else if (key != null && key.equals("action_search_station_list_info")) {
            // save station list
            int stationConfig[] = mApp.mConfigStorage.getIntArr("station_list_info");
            String[] hotCityArr = mApp.mConfigStorage.getStringArr("station_list_hot_city_code");
            List<String> hotCityList = Arrays.asList(hotCityArr);
            final LinkedList<LocationItem> stationList = new LinkedList<LocationItem>();
            DataItem stationData = MatrixApplication.mDataSource.
                    getDataItem("res_station_list_station_list_data");
            // Only data of type 6, a two-dimensional string array, is parsed. Parsing also
            // requires a first row of at least three fields and at least four column indexes in
            // the config.
            if (stationData != null && stationData.dataType == 6) {
                String[][] stationArr = stationData.getStringArrayTwoDimensionalData();
                if (stationArr != null && stationArr.length > 0
                        && stationArr[0] != null && stationArr[0].length >= 3
                        && stationConfig != null && stationConfig.length >= 4) {
                    for (String[] s: stationArr) {
                        // Rows that are null, have fewer than four fields, or lack a value at
                        // index 1 are skipped rather than failing the whole table.
                        if (s == null || s.length < 4 || s[1] == null) {
                            continue;
                        }
                        LocationItem item = new LocationItem();
                        item.setName(s[stationConfig[0]]);
                        item.setCode(s[stationConfig[1]]);
                        String quanpin = s[stationConfig[2]];
                        String jianpin = s[stationConfig[3]];
                        item.setJianPin(jianpin);
                        item.setNamePinyin(splitPinyin(quanpin, jianpin));
                        item.setSupportSubSys(String.valueOf(CityDao.TRAIN_CITY_MASK));
                        if (hotCityList.contains(item.getCode())) {
                            item.setHotIndex(String.valueOf(hotCityList.indexOf(item.getCode())));
                        }
                        stationList.add(item);
                    }
                    // The app receives the list at once, so the next station click skips the cache
                    // load. Writing to the provider happens on a plain worker thread, off the UI
                    // thread.
                    mApp.setStationList(stationList);

                    Thread thread = new Thread() {

                        @Override
                        public void run() {
                            saveCache(stationList);
                        }

                    };
                    thread.start();
                }
            }
        }
    }

    /**
     * Returns true only for a cached item of type 8 holding a TFUncompleteOrderResult whose data
     * carries a non-empty order list; a missing item or empty data gives false.
     */
    private boolean isExistUnCompleteOrder() {
        boolean isExist = false;


        DataItem dataItem = MatrixApplication.mDataSource.getDataItem("res_uncomplete_order_list_result");
        if (dataItem != null && dataItem.dataType == 8
                && dataItem.getObjectData() instanceof TFUncompleteOrderResult) {
            TFUncompleteOrderResult uncompleteOrderResult = (TFUncompleteOrderResult) dataItem.getObjectData();
            TFUncompleteOrderResult.Data data = uncompleteOrderResult.getData();
            if (data != null) {
                List<TFUncompleteOrderResult.Order> orders = data.getOrderDBList();
                if (orders != null && !orders.isEmpty()) {
                    isExist = true;
                }
            }
        }


        return isExist;
    }

    /**
     * Walks the full pinyin while a pointer moves through the initials; whenever a character
     * equals the next unmatched initial, a space is put before it, except for the first. For
     * example, "beijing" with "bj" gives "bei jing". Matching is greedy, so the first later
     * character equal to the next initial starts a new syllable. A null argument yields an empty
     * string.
     */
    private String splitPinyin(String quanpin, String jianpin) {
        StringBuilder sb = new StringBuilder();
        if (quanpin == null || jianpin == null) {
            return sb.toString();
        }
        for (int i = 0, j = 0; i < quanpin.length(); i++) {
            char c = quanpin.charAt(i);
            if (j < jianpin.length()) {
                if (c == jianpin.charAt(j)) {
                    if (j > 0) {
                        sb.append(" ");
                    }
                    j++;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public void onHttpDownLoadDoneNext(int taskId, String result) {
    }

    private void refreshStationTextSize() {
        String temp;
        if (mCityFrom != null && mCityFrom.getText() != null) {
            temp = mCityFrom.getText().toString();
            if (temp.length() > 0 && temp.length() <= 3) {
                mCityFrom.setTextSize(28);
            } else if (temp.length() > 3 && temp.length() <= 4) {
                mCityFrom.setTextSize(22);
            } else if (temp.length() > 4) {
                mCityFrom.setTextSize(18);
            } else {
                mCityFrom.setTextSize(15);
            }
        }

        if (mCityTo != null && mCityTo.getText() != null) {
            temp = mCityTo.getText().toString();
            if (temp.length() > 0 && temp.length() <= 3) {
                mCityTo.setTextSize(28);
            } else if (temp.length() > 3 && temp.length() <= 4) {
                mCityTo.setTextSize(22);
            } else if (temp.length() > 4 && temp.length() <= 5) {
                mCityTo.setTextSize(18);
            } else {
                mCityTo.setTextSize(15);
            }
        }
    }

    @Override
    protected String provideActionListKey() {
        // Supplies the base fragment with the key of the action list for this page.
        return "list_action_search_page_get_uncomplete_orders";
    }

    /**
     * The background step reads every cached station and hands the list to the app; it returns
     * null because the list travels through mApp, not the task result. After that, the UI thread
     * hides the loading view and opens the chooser with the given request code.
     */
    private void prepareTrainStationList(final int requestCode) {
        showLoading();
        new AsyncTask<String, Void, List<LocationItem>>() {
            @Override
            protected List<LocationItem> doInBackground(String... params) {
                SharedPreferences preference = getActivity().getSharedPreferences(CACHE_STATIONS_TIME,
                        Activity.MODE_PRIVATE);
                LogUtils.e(tag, "getCache");
                List<LocationItem> stations = getCache();
                // An empty provider still sets a non-null empty list, so later station clicks open
                // the chooser directly without loading again.
                mApp.setStationList(stations);
                return null;
            }

            @Override
            protected void onPostExecute(List<LocationItem> result) {
                // Response callback.
                endLoading();
                launchChooseCityActivity(requestCode);
            }

        }.execute("");
    }

    /**
     * Maps each provider row to a station marked with the train mask, and gives hot stations their
     * position in the configured hot-code list as hotIndex, as the download parser does.
     */
    private List<LocationItem> getCache() {
        Cursor mCur = getActivity().getContentResolver().query(FavoritesTrainsProvider.URI_STATIONS, null, null, null, null);

        List<LocationItem> stationList = new LinkedList<LocationItem>();

        String[] hotCityArr = mApp.mConfigStorage.getStringArr("station_list_hot_city_code");
        List<String> hotCityList = Arrays.asList(hotCityArr);
        mCur.moveToFirst();
        for (int i = 0; i < mCur.getCount(); i++) {
            mCur.moveToPosition(i);
            LocationItem station = new LocationItem();
            station.setCode(mCur.getString(mCur.getColumnIndex("code")));
            station.setName(mCur.getString(mCur.getColumnIndex("name")));
            station.setNamePinyin(mCur.getString(mCur.getColumnIndex("pinyin")));
            station.setJianPin(mCur.getString(mCur.getColumnIndex("jianpin")));
            station.setSupportSubSys(String.valueOf(CityDao.TRAIN_CITY_MASK));
            if (hotCityList.contains(station.getCode())) {
                station.setHotIndex(String.valueOf(hotCityList.indexOf(station.getCode())));
            }
            stationList.add(station);
        }
        return stationList;
    }

    /**
     * Runs on the worker thread started in onHttpDownLoadDone. Existing rows are deleted only when
     * the new list is non-empty, then one row per station is bulk-inserted and the time is
     * stamped. An empty list inserts nothing but still updates CACHE_TIME.
     */
    private void saveCache(List<LocationItem> newStationList) {
        ContentResolver cr = getActivity().getContentResolver();
        if (newStationList.size() > 0) {
            cr.delete(FavoritesTrainsProvider.URI_STATIONS, null, null);
        }

        ContentValues[] values = new ContentValues[newStationList.size()];

        for (int i = 0; i < newStationList.size(); i++) {
            LocationItem station = newStationList.get(i);

            ContentValues value = new ContentValues();
            value.put("code", station.getCode());
            value.put("name", station.getName());
            value.put("pinyin", station.getNamePinyin());
            value.put("jianpin", station.getJianPin());

            values[i] = value;
        }
        int rowsInserted = cr.bulkInsert(FavoritesTrainsProvider.URI_STATIONS, values);
        LogUtils.e(tag,"saveCache():rowsInserted=" + rowsInserted);
        SharedPreferences sp = getActivity().getSharedPreferences(CACHE_STATIONS_TIME,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong(CACHE_TIME, System.currentTimeMillis());
        ed.commit();
        LogUtils.e(tag,"saveCache()");
    }

    @Override
    public void succeed(OrderBulkSearchResponse response) {
        Logger.e("succeed() -- start");
        // Any order whose isComplete is not exactly "Y", including null, counts as uncompleted.
        List<MatrixOrderInfo> orders = response.getOrders();
        List<MatrixOrderInfo> uncompleteOrders = new ArrayList<MatrixOrderInfo>();
        if (orders != null && !orders.isEmpty()) {
            for (MatrixOrderInfo orderInfo : orders) {
                if (!"Y".equals(orderInfo.getIsComplete())) {
                    uncompleteOrders.add(orderInfo);
                    // The loop stops at the first uncompleted order, so the label shows "(0)" or
                    // "(1)": whether one exists, not a full count.
                    break;
                }
            }
        }
        StringBuilder orderNumStrBuilder = new StringBuilder();
        orderNumStrBuilder.append("(").append(uncompleteOrders.size()).append(")");
        mOrderNumText.setText(orderNumStrBuilder.toString());
    }

    @Override
    public void fail(int code, String message, OrderBulkSearchResponse response) {
        Logger.e("fail() -- start");
    }

    @Override
    public void occurException(Exception exception) {
        Logger.e("occurException() -- start");
    }

    @Override
    public void onLoginStateUpdateListener() {
        updateUserStatusText();
        requestSearchOrders();
    }


}

/*
 * Runs the flight search front page inside the home activity: the user picks a departure city, an
 * arrival city and a date, and the page checks them and opens the flight list. Chosen cities and
 * the date are stored both in fields here and in MatrixApplication, so they outlive this fragment
 * and are read back on the next creation or resume. City picks go out to ChooseCityActivity with a
 * request code and come back through onActivityResult, while the location callback can fill the
 * departure city if none is set yet. Each resume refreshes the login text, asks the server for
 * orders to count the open ones, and reloads the departure date.
 */
package cn.jalvetix.matrix.flight.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.flight.activity.FlightListActivity;
import cn.jalvetix.matrix.flight.activity.FlightOrderListActivity;
import cn.jalvetix.matrix.flight.control.FlightController;
import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.dao.CityDao;
import cn.jalvetix.matrix.model.dao.RecentTravelDao;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.widget.MarqueeTextView;

import com.jalvetix.common.domain.OrderMatrix;
import com.jalvetix.core.ControllerListener;
import com.jalvetix.flight.response.GetMatrixFlightOrderResponse;
import com.jalvetix.product.matrix.ClientService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the single click handler for every view it wires up, dispatching by view id in onClick,
 * and as the location listener that can fill the departure city.
 */
public class FlightFrontFragment extends Fragment implements View.OnClickListener, MatrixApplication.MatrixLocationListener {

    /**
     * Request codes passed to startActivityForResult; both open the same city chooser, so only the
     * code tells onActivityResult which field a single chosen city belongs to.
     */
    private static final int FLIGHTDEPARTCITY_FLAG = 1;
    private static final int FLIGHTARRIVECITY_FLAG = 2;

    public static final String QUERYDATE = "queryDate";

    public static final String TAKEOFFCITYID = "takeOffCityId";

    public static final String LANDINGCITYID = "landingCityId";

    /**
     * Set in onAttach by casting to HomeActivity, so attaching this fragment to any other activity
     * throws ClassCastException.
     */
    private Activity mParentActivity;

    private ImageView loginIcon;
    private TextView loginText;
    private View loginInfoView;

    private View flightDepartCityView, flightArriveCityView, flightDepartDateView;
    private MarqueeTextView departCityText, arriveCityText;
    private TextView departDateText;
    private LinearLayout flightFrontContentContainer;

    private View flightOrderIconView;

    private Button flightSearchButton;
    private TextView flightOrderText;
    private ImageButton flightOrderButton;
    private TextView flightNoPayOrderNumText;

    /**
     * Mirror the flight cities held by the app; null means not chosen, and gotoFlightList refuses
     * to search while either is null.
     */
    private LocationItem mDepartCity, mArriveCity;
    private LocationItem mLocationCity;
    /**
     * Kept in step: the calendar feeds the weekday text and the flight list extra, the string
     * feeds the displayed date.
     */
    private Calendar mDepartureCalendar;
    private String mDepartureDateStr;

    private LayoutInflater mInflater;

    /**
     * Created once and reused for every city pick, so each pick overwrites the same class and
     * extras.
     */
    private Intent mSelectCityIntent;

    /**
     * Set to true in onAttach; it gates inflating the ticket form, handling city results and
     * starting a search.
     */
    private boolean isBuyTicket;

    private BasicSimpleService mFlightOrderService = null;
    private int mFlightOrderServiceTaskId = -1;

    private MatrixApplication mApp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = (HomeActivity)activity;
        mApp = (MatrixApplication)mParentActivity.getApplication();
        isBuyTicket = true;
        if(mApp.getLocationCity() == null && mApp.getMatrixLocationListener() != this)
            mApp.setMatrixLocationListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results arriving while isBuyTicket is false are ignored.
        if (isBuyTicket) {
            if (resultCode == Activity.RESULT_OK) {
                LocationItem selectedCity = (LocationItem)data.getSerializableExtra("EXTRA_CITY_CHOSEN");
                LocationItem selectedCity2 = (LocationItem)data.getSerializableExtra("EXTRA_CITY_CHOSEN2");
                // A result carrying both cities sets the whole route, whichever field was tapped;
                // with only the first city, the request code decides which side it fills.
                if (selectedCity != null && selectedCity2 != null) {
                    if (requestCode == FLIGHTDEPARTCITY_FLAG || requestCode == FLIGHTARRIVECITY_FLAG) {
                        setOrigin(selectedCity);
                        setDestination(selectedCity2);
                    }
                }
                else if (selectedCity != null) {
                    if (FLIGHTDEPARTCITY_FLAG == requestCode) {
                        setOrigin(selectedCity);
                    } else if (FLIGHTARRIVECITY_FLAG == requestCode) {
                        setDestination(selectedCity);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A city with a null id counts as unsupported: the shown text and stored origin stay as they
     * were, the text turns to the unselected colour and a toast explains; a valid city is also
     * pushed to the app so other screens see it.
     */
    private void setOrigin(LocationItem city) {
        if (city != null && !(city.getId() == null)) {
            departCityText.setText(city.getName());
            mDepartCity = city;
            mApp.setFlightDepartureCity(mDepartCity);
            // The colour change sits in a try so that any exception, such as getActivity()
            // returning null after detach, is printed and does not stop the method.
            try {
                departCityText.setTextColor(getActivity().getResources().getColorStateList(R.color.mx_front_city_text_selected_selector));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                departCityText.setTextColor(getActivity().getResources().getColorStateList(R.color.mx_front_city_text_unselect_selector));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(mParentActivity, R.string.mx_city_not_support_this_service, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors setOrigin for the arrival side: an id-less city keeps the old arrival, greys the
     * text and shows the same toast.
     */
    private void setDestination(LocationItem city) {
        if (city != null && !(city.getId() == null)) {
            arriveCityText.setText(city.getName());
            mArriveCity = city;
            mApp.setFlightArriveCity(mArriveCity);
            try {
                arriveCityText.setTextColor(getActivity().getResources().getColorStateList(R.color.mx_front_city_text_selected_selector));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                arriveCityText.setTextColor(getActivity().getResources().getColorStateList(R.color.mx_front_city_text_unselect_selector));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(mParentActivity, R.string.mx_city_not_support_this_service, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View flightMainView = inflater.inflate(R.layout.mx_flight_front_page, container, false);

        loginIcon = (ImageView)flightMainView.findViewById(R.id.front_login_image);
        loginText = (TextView)flightMainView.findViewById(R.id.front_login_content);
        loginInfoView  = flightMainView.findViewById(R.id.front_login_view);
        loginInfoView .setOnClickListener(this);

        flightFrontContentContainer = (LinearLayout)flightMainView.findViewById(R.id.mx_front_flight_main_content);
        flightOrderText = (TextView) flightMainView.findViewById(R.id.mx_front_view_2_text);
        flightOrderText.setText(R.string.mx_main_title_order);

        flightSearchButton = (Button)flightMainView.findViewById(R.id.mx_front_flight_submit_button);
        flightSearchButton.setOnClickListener(this);

        flightOrderIconView = flightMainView.findViewById(R.id.mx_front_bottom_view_2);
        flightOrderIconView.setOnClickListener(this);

        flightOrderButton = (ImageButton) flightMainView.findViewById(R.id.mx_front_view_2_icon);
        flightOrderButton.setBackgroundResource(R.drawable.mx_flight_order_button);

        flightNoPayOrderNumText = (TextView) flightMainView.findViewById(R.id.mx_front_view_2_extra_text);

        // hide bottom view 1
        flightMainView.findViewById(R.id.mx_front_bottom_view_1).setVisibility(View.GONE);

        // initData must run before initFlightFrontContent, because initBuyTicketView reads
        // mDepartCity and mArriveCity to fill the city texts.
        initData();
        initFlightFrontContent();
        return flightMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FlightController.resetBasicParams();

        // A COME_FROM of 1 opens the order list on this resume; resetting it to 0 right after
        // keeps later resumes from opening it again.
        if(MatrixApplication.COME_FROM == 1) {
            Intent intent = new Intent(mParentActivity, FlightOrderListActivity.class);
            startActivity(intent);
        }
        MatrixApplication.COME_FROM = 0;

        // Logged-in users see their telephone in the login area, others the login prompt; the
        // area's click routes the same way in onClick.
        if (mApp.getLoginState()){
            loginText.setText(mApp.getLoginUserItem().getTelephone());
        } else {
            loginText.setText(R.string.mx_main_title_login);
        }

        getOrderNum();
        // Safe to call here because departDateText is found in onCreateView, which runs before
        // onResume.
        refreshDepartDate();
    }

    private String getLastActivityName() {
        String activityName = null;
        ActivityManager activityManager = (ActivityManager) mParentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        if((taskInfo != null) && (taskInfo.size() > 0)) {
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            String className = componentInfo.getClassName();
            activityName = className.substring(className.lastIndexOf(".") + 1);
        }
        return activityName;
    }

    /**
     * The origin falls back to the located city and is stored in the app, so later screens share
     * it; it stays null if no location is known yet or the located city has no id.
     */
    private void initData() {
        // The cached passenger list is cleared every time the view is built.
        MatrixCache.setPassengerList(null);
        if (mApp.getFlightDepartureCity() != null) {
            mDepartCity = mApp.getFlightDepartureCity();
        } else {
            mLocationCity = mApp.getLocationCity();
            mDepartCity = (mLocationCity != null && mLocationCity.getId() != null) ? mLocationCity : null;
            mApp.setFlightDepartureCity(mDepartCity);
        }
        // The arrival city has no fallback; it stays null unless the app already holds one.
        if (mApp.getFlightArriveCity() != null) {
            mArriveCity = mApp.getFlightArriveCity();
        }
    }

    private void initFlightFrontContent() {
        View flightFrontContent = null;
        // The inflater is created once and reused.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(mParentActivity);
        }
        if (isBuyTicket) {
            flightFrontContent = mInflater.inflate(R.layout.mx_flight_buy_ticket, null);
            initBuyTicketView(flightFrontContent);
        }
        flightFrontContentContainer.addView(flightFrontContent);
    }

    /**
     * Wires the three selectors and the swap icon to onClick, then draws the city texts from the
     * fields: a missing origin shows the location notice in the unselected colour, a missing
     * arrival keeps the layout's own text but greyed.
     */
    private void initBuyTicketView(View view) {
        flightDepartCityView = view.findViewById(R.id.flight_depart_city_view);
        flightDepartCityView.setOnClickListener(this);

        flightArriveCityView = view.findViewById(R.id.flight_arrive_city_view);
        flightArriveCityView.setOnClickListener(this);

        flightDepartDateView = view.findViewById(R.id.flight_depart_date_view);
        flightDepartDateView.setOnClickListener(this);

        departCityText = (MarqueeTextView) view.findViewById(R.id.flight_depart_city);
        if (mDepartCity == null) {
            departCityText.setText(R.string.mx_location_notice);
            departCityText.setTextColor(getActivity().getResources().getColorStateList(R.color.mx_front_city_text_unselect_selector));
        } else {
            departCityText.setText(mDepartCity.getName());
            departCityText.setTextColor(getActivity().getResources().getColorStateList(R.color.mx_front_city_text_selected_selector));
        }

        arriveCityText = (MarqueeTextView) view.findViewById(R.id.flight_arrive_city);
        if (mArriveCity != null) {
            arriveCityText.setText(mArriveCity.getName());
            arriveCityText.setTextColor(getActivity().getResources().getColorStateList(R.color.mx_front_city_text_selected_selector));
        } else {
            arriveCityText.setTextColor(getActivity().getResources().getColorStateList(R.color.mx_front_city_text_unselect_selector));
        }

        ImageView exchangeImage = (ImageView) view.findViewById(R.id.flight_exchange_image);
        exchangeImage.setOnClickListener(this);

        departDateText = (TextView) view.findViewById(R.id.flight_depart_date);
    }

    /**
     * Uses the app's stored date if any; otherwise takes the current calendar, stores it in the
     * app so later reads share it, and takes the string from getTodayStr. The text is the string
     * passed from the yyyy-MM-dd pattern to yyyy/MM/dd plus the weekday name.
     */
    private void refreshDepartDate() {
        Calendar departureDateCalendar = mApp.getFlightDepartureDateCalendar();
        if (departureDateCalendar != null) {
            mDepartureCalendar = departureDateCalendar;
            mDepartureDateStr = mApp.getFlightDepartureDateString();
        } else {
            mDepartureCalendar = Calendar.getInstance();
            mApp.setFlightDepartureDateCalendar(mDepartureCalendar);
            mDepartureDateStr = mApp.getTodayStr();
        }
        departDateText.setText(StringUtils.convertDate(mDepartureDateStr, "yyyy-MM-dd", "yyyy/MM/dd") + " " + getDayOfWeek(mDepartureCalendar));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flight_depart_city_view:
                selectedCity(true);
                break;
            case R.id.flight_exchange_image:
                exchangeCity();
                break;
            case R.id.flight_arrive_city_view:
                selectedCity(false);
                break;
            case R.id.flight_depart_date_view:
                showCalendar(mDepartureCalendar);
                break;
            case R.id.mx_front_flight_submit_button:
                if (isBuyTicket) {
                FlightFrontFragment.this.gotoFlightList();
                }
                break;
            case R.id.mx_front_bottom_view_2:
                FlightFrontFragment.this.gotoFlightOrderList();
                break;

            case R.id.front_login_view:
                if (mApp.getLoginState()) {
                    FlightFrontFragment.this.gotoLogoff();
                } else {
                    FlightFrontFragment.this.gotoLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asynchronous request keyed by the user's uid; only success updates the count, while failures
     * and exceptions leave the previous text as it was.
     */
    private void getOrderNum() {
        FlightController.call(ClientService.MatrixService.GET_ORDER, new ControllerListener<GetMatrixFlightOrderResponse>() {

            @Override
            public void succeed(GetMatrixFlightOrderResponse response) {
                showOrderNum(response.data);
            }

            @Override
            public void fail(int code, String message, GetMatrixFlightOrderResponse response) {
            }

            @Override
            public void occurException(Exception exception) {
            }

        }, mApp.getUid());
    }

    /**
     * Counts orders that are not complete, whose status name lacks the fixed suffix and whose
     * status code does not end in "9". For example, three orders where one is complete and one has
     * code ending "9" show "(1)". Null data leaves the text unchanged.
     */
    private void showOrderNum(GetMatrixFlightOrderResponse.Data data) {
        if (data != null) {
            int size = data.result.pageContent.size();
            int orderNum = 0;
            for (int i = 0; i < size; i++) {
                OrderMatrix order = data.result.pageContent.get(i);

                if ((order.isComplete == false) && (order.statusName.endsWith("已过期") == false)&& (order.statusCode.endsWith("9") == false)) {
                    orderNum++;
                }
            }
            flightNoPayOrderNumText.setText("(" + orderNum + ")");
        }
    }

    /**
     * Both branches build the same chooser intent limited to flight cities; only the request code
     * differs, which onActivityResult uses to place the result.
     */
    private void selectedCity(boolean isDepartType) {
        if (mSelectCityIntent == null) {
            mSelectCityIntent = new Intent();
        }
        if (isDepartType) {
            mSelectCityIntent.setClass(mParentActivity, ChooseCityActivity.class);
            mSelectCityIntent.putExtra("EXTRA_CITY_TYPE", CityDao.FLIGHT_CITY_MASK);
            startActivityForResult(mSelectCityIntent, FLIGHTDEPARTCITY_FLAG);
        } else {
            mSelectCityIntent.setClass(mParentActivity, ChooseCityActivity.class);
            mSelectCityIntent.putExtra("EXTRA_CITY_TYPE", CityDao.FLIGHT_CITY_MASK);
            startActivityForResult(mSelectCityIntent, FLIGHTARRIVECITY_FLAG);
        }
    }

    /**
     * Swaps the two cities through a temporary; a side that becomes null has its text cleared,
     * shows the select hint and clears the app's stored value. Text colours are not touched here.
     */
    private void exchangeCity() {
        LocationItem tempCity = mDepartCity;

        mDepartCity = mArriveCity;
        if (mDepartCity != null) {
            departCityText.setText(mDepartCity.getName());
            mApp.setFlightDepartureCity(mDepartCity);
        } else {
            departCityText.setText(null);
            departCityText.setHint(R.string.mx_select_notice);
            mApp.setFlightDepartureCity(null);
        }

        mArriveCity = tempCity;
        if (mArriveCity != null) {
            arriveCityText.setText(mArriveCity.getName());
            mApp.setFlightArriveCity(mArriveCity);
        } else {
            arriveCityText.setText(null);
            arriveCityText.setHint(R.string.mx_select_notice);
            mApp.setFlightArriveCity(null);
        }
    }

    /**
     * The dialog opens on the given calendar's day. A picked day is kept only if it falls after
     * the day StringUtils.getOtherDay gives for today with offset -1; otherwise a toast is shown
     * and the old date stays.
     */
    private void showCalendar(Calendar calendar) {
        Dialog dateDialog = new DatePickerDialog(mParentActivity,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // getInstance() keeps the current time of day, so the comparison below is
                        // on full timestamps, not just dates.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);

                        if (StringUtils.getOtherDay(
                                mApp.getToday(), -1).before(calendar.getTime())) {
                            // monthOfYear is zero-based, hence the +1; parts are not zero-padded,
                            // so month index 2 and day 5 give "-3-5" at the end of the string.
                            mDepartureDateStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            mDepartureCalendar = calendar;
                            // The app's calendar is updated too, so refreshDepartDate on the next
                            // resume shows the same date.
                            mApp.setFlightDepartureDateCalendar(calendar);
                            departDateText.setText(
                                    StringUtils.convertDate(mDepartureDateStr, "yyyy-MM-dd", "yyyy/MM/dd") + " " + getDayOfWeek(mDepartureCalendar));
                        } else {
                            Toast.makeText(mParentActivity, R.string.mx_flight_query_date_error_notice,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.show();
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to localized short names;
     * all seven values are covered.
     */
    private String getDayOfWeek(Calendar calendar) {
        String day = null;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = getString(R.string.common_calendar_sun);
                break;
            case Calendar.MONDAY:
                day = getString(R.string.common_calendar_mon);
                break;
            case Calendar.TUESDAY:
                day = getString(R.string.common_calendar_tue);
                break;
            case Calendar.WEDNESDAY:
                day = getString(R.string.common_calendar_wen);
                break;
            case Calendar.THURSDAY:
                day = getString(R.string.common_calendar_thu);
                break;
            case Calendar.FRIDAY:
                day = getString(R.string.common_calendar_fri);
                break;
            case Calendar.SATURDAY:
                day = getString(R.string.common_calendar_sat);
                break;
        }
        return day;
    }

    /**
     * Checks run in order: missing origin, missing arrival, then equal city ids; the first that
     * fails shows its toast and stops. Only a passing route is recorded as a recent trip, clears
     * the cached results and passengers so the list starts fresh, is logged and then opens the
     * list with both cities and the calendar as extras.
     */
    private void gotoFlightList() {
        if (mDepartCity == null) {
            Toast.makeText(mParentActivity, R.string.mx_flight_no_select_take_off_city_notice, Toast.LENGTH_SHORT).show();
        } else if (mArriveCity == null) {
            Toast.makeText(mParentActivity, R.string.mx_flight_no_select_arrive_city_notice, Toast.LENGTH_SHORT).show();
        } else if (mDepartCity.getId().equals(mArriveCity.getId())) {
            Toast.makeText(mParentActivity, R.string.mx_flight_departure_arrive_same_city_notice, Toast.LENGTH_SHORT).show();
        } else {
            // save the recent travel route.
            RecentTravelDao dao = (RecentTravelDao) DataBaseHelper.getInstance().getDao(RecentTravelDao.class);
            // The dao needs a context before insetOrUpdate is called.
            dao.setContext(getActivity());
            dao.insetOrUpdate(mDepartCity, mArriveCity, CityDao.FLIGHT_CITY_MASK);

            Intent intent = new Intent();
            intent.setClass(mParentActivity, FlightListActivity.class);
            intent.putExtra("EXTRA_FROM_PLACE", mDepartCity);
            intent.putExtra("EXTRA_TO_PLACE", mArriveCity);
            intent.putExtra("EXTRA_DEPART_DATE", mDepartureCalendar);
            /**
             * clear old data.
             */
            MatrixCache.setFlightResult(null);
            MatrixCache.setPassengerList(null);

            sendLogToUmeng();
            startActivity(intent);
        }
    }

    private void gotoFlightOrderList() {
        Intent intent = new Intent();
        intent.setClass(mParentActivity, FlightOrderListActivity.class);
        startActivity(intent);
    }

    private void gotoLogin() {
        UserLoginActivity.launch(mParentActivity);
    }

    private void gotoLogoff() {
        UserInfoActivity.launch(mParentActivity);
    }

    @Override
    public void locationComplete(LocationItem cityItem) {
        if (mApp.getFlightDepartureCity() == null) {
            setOrigin(cityItem);
        }
        mApp.setLocationCity(cityItem);
        mApp.setLocationCityName(cityItem.getName());
    }

    @Override
    public void locationFailed() {
        Toast.makeText(mParentActivity, R.string.common_location_failed, Toast.LENGTH_SHORT).show();
        if (mDepartCity == null) {
            departCityText.setHint(R.string.mx_select_notice);
        }
    }

    /**
     * Called only after gotoFlightList has made sure mDepartCity is not null.
     */
    private void sendLogToUmeng() {
        HashMap<String, String> map = new HashMap<String, String>();

        // ifLocal is "same" when the origin id matches the located city id, "different" when it
        // does not, and "unkown" when no location is known.
        LocationItem locationCity = mApp.getLocationCity();
        if (locationCity != null) {
            if (mDepartCity.getId().equals(locationCity.getId())) {
                map.put("ifLocal", "same");
            } else {
                map.put("ifLocal", "different");
            }
        } else {
            map.put("ifLocal", "unkown");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(mApp.getToday());
        // Milliseconds divided down to whole days with truncation toward zero, so a departure 36
        // hours after the today instant logs 1, and one 20 hours after logs 0.
        long days = (mDepartureCalendar.getTimeInMillis() - cal.getTimeInMillis()) / 1000 / 60 / 60 / 24;
        map.put("daysInAdvance", "" + days);
        UmengUtil.onEvent(mParentActivity, "flight_search", map);

    }

}

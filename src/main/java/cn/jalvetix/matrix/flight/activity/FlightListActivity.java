/*
 * Shows the flights found for one departure date between the application's departure and arrival
 * cities, and lets the user re-sort them, change the date or filter them. getFlightList sends the
 * request through FlightController, and the listener stores the reply in flightData and
 * MatrixCache. The listener then reapplies any active filter and the last chosen sort before it
 * fills the adapter. isSetFiltre decides whether sorting and display work on the full
 * flightData.flights or on mFiltrateFlightList. The calendar field is both the date sent with each
 * request and the date handed to the order screen through MatrixCache.
 */
package cn.jalvetix.matrix.flight.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.flight.control.FlightController;
import cn.jalvetix.matrix.widget.ImpactTextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jalvetix.common.BaseListAdapter;
import com.jalvetix.core.ControllerListener;
import com.jalvetix.flight.domain.Flight;
import com.jalvetix.flight.response.GetFlightResponse;
import com.jalvetix.product.matrix.ClientService;
import com.jalvetix.util.PriceDiscountFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

public class FlightListActivity extends BaseActivity {

    public static final String EXTRA_FROM_PLACE = "EXTRA_FROM_PLACE";
    public static final String EXTRA_TO_PLACE = "EXTRA_TO_PLACE";
    public static final String EXTRA_DEPART_DATE = "EXTRA_DEPART_DATE";

    public static final String FLIGHTGUID = "flightGuid";
    public static final String FLIGHT = "flight";
    public static final String FLIGHTCABININFO = "flightCabinInfo";
    public static final String FLIGHTITINERARY = "flightItinerary";
    public static final String FLIGHTNUM = "flightNum";

    /**
     * Set to this activity in onCreate so anonymous listeners can use it for toasts and intents.
     */
    private Activity context;

    private View beforeDateView;
    private View afterDateView;
    private View queryDateView;
    private TextView queryDate;
    private TextView queryWeek;

    public static final int SORT_BY_TIME = 1;
    public static final int SORT_BY_PRICE = 2;

    /**
     * Request code for the filter screen, matched again in onActivityResult.
     */
    private final int HIGHLEVELFILTRATE = 1;

    private Date mTodayDate;

    private Calendar calendar;

    /**
     * Query date as text, kept in step with mQueryDate; refreshDateView builds the date label from
     * this string.
     */
    private String mQueryDateStr;

    private Date mQueryDate;

    private String mQueryWeekStr;

    private GetFlightResponse.Data flightData;
    private ListView flightListView;
    private FlightListAdapter flightListViewAdapter;

    private ArrayList<String> mAircompanyList;
    private HashMap<String, List<Flight>> mAircompanyFlights;
    /**
     * Flights left after the last filter; only read while isSetFiltre is true.
     */
    private List<Flight> mFiltrateFlightList;

    /**
     * True between showLoading and endLoading; the filter menu is refused while set because
     * grouping needs a loaded result.
     */
    private boolean isLoading = false;

    private ArrayList<String> mSelectedCompanyList;
    /**
     * Filter hour bounds; -1 means no filter has been returned yet, and these values are sent to
     * the filter screen as they are.
     */
    private int mMinTime = -1;
    private int mMaxTime = -1;
    private boolean onlyShow = false;

    /**
     * Once true it stays true, so every later load and sort works on the filtered list.
     */
    private boolean isSetFiltre = false;

    /**
     * Remembered sort choice, reapplied after each successful load.
     */
    private int sortby = SORT_BY_TIME;

    ControllerListener<GetFlightResponse> listener = new ControllerListener<GetFlightResponse>() {
        @Override
        public void succeed(GetFlightResponse response) {
            // The new result replaces the old one for this screen and for other screens reading
            // MatrixCache.
            flightData = response.getData();
            MatrixCache.setFlightResult(flightData);
            if (isSetFiltre) {
                // Grouping must be rebuilt from the new result before filtering, because
                // filtreFlightDate reads mAircompanyFlights.
                dealAircompanyList();
                filtreFlightDate(mSelectedCompanyList, mMinTime, mMaxTime, onlyShow);
            }
            // Sorting also hands the sorted list to the adapter, which is why the empty check
            // below reads the adapter's data.
            if (sortby == SORT_BY_TIME) {
                sortByTime();
            } else if (sortby == SORT_BY_PRICE) {
                sortByPrice();
            }
            endLoading();
            if (flightListViewAdapter.getData().size() == 0) {
                showNoDataNotice();
            } else {
                closeNoDataNotice();
            }
            showFlightListView();
        }

        @Override
        public void fail(int statusCode, String message, GetFlightResponse response) {
            endLoading();
            // Clearing both lists keeps a later sort or filter from showing flights of the failed
            // date.
            flightData = null;
            mFiltrateFlightList = null;
            flightListViewAdapter.setData(new ArrayList<Flight>());
            showNoDataNotice();
            showFlightListView();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void occurException(Exception ex) {
            endLoading();
            Toast.makeText(context, R.string.message_request_failed, Toast.LENGTH_SHORT).show();
            // An exception closes the screen instead of leaving an empty list.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The departure Calendar comes from the caller; it is later reset from the picker and day
        // buttons and sent with every request.
        calendar = (Calendar) getIntent().getSerializableExtra(EXTRA_DEPART_DATE);
        mQueryDateStr = mApplication.getFlightDepartureDateString();
        // mQueryDate drives the day buttons and picker, while calendar is what the request uses;
        // both are updated together later.
        mQueryDate = StringUtils.stringToDate(mQueryDateStr);
        mTodayDate = mApplication.getToday();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.flight_list_action_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;
        switch (item.getItemId()) {
        case R.id.flight_list_menu_fliter:
            // Filtering needs airline groups built from flightData, so it is refused while a
            // request is running.
            if (!isLoading) {
                gotoFilghtFilterInfo();
            } else {
                Toast.makeText(getApplicationContext(), "正在载入航班信息，暂无法甄选", Toast.LENGTH_SHORT).show();
            }
            selected = true;
            break;
        case R.id.flight_sort_list_accord_time:
            // The choice is stored first so a later load sorts the same way.
            sortby = SORT_BY_TIME;
            sortByTime();
            selected = true;
            break;
        case R.id.flight_sort_list_accord_price:
            sortby = SORT_BY_PRICE;
            sortByPrice();
            selected = true;
            break;
        default:
            selected = super.onOptionsItemSelected(item);
        }
        return selected;
    }

    /**
     * Sorts in place whichever list is currently shown, ascending by lowest adult cabin ticket
     * price, and passes it back to the adapter. The price difference is cast to int, so 620.5
     * against 580.0 gives 40 and the first flight goes after the second, while 100.4 against 100.0
     * gives 0 and the two count as equal.
     */
    private void sortByPrice() {
        if (!isSetFiltre) {
            if (flightData != null) {
                Collections.sort(flightData.flights, new Comparator<Flight>() {
                    @Override
                    public int compare(Flight flight1, Flight flight2) {
                        return (int) (flight1.lowestAdultCabinPrice.getTicketPrice() - flight2.lowestAdultCabinPrice.getTicketPrice());
                    }
                });
                flightListViewAdapter.setData(flightData.flights);
            }
        } else {
            if (mFiltrateFlightList != null) {
                Collections.sort(mFiltrateFlightList, new Comparator<Flight>() {
                    @Override
                    public int compare(Flight flight1, Flight flight2) {
                        return (int) (flight1.lowestAdultCabinPrice.getTicketPrice() - flight2.lowestAdultCabinPrice.getTicketPrice());
                    }
                });
                flightListViewAdapter.setData(mFiltrateFlightList);
            }
        }
    }

    /**
     * Same in-place sort as sortByPrice, but by the difference of the departure timestamps in
     * milliseconds, cast to int, so earlier departures come first.
     */
    private void sortByTime() {
        if (!isSetFiltre) {
            if (flightData != null) {
                Collections.sort(flightData.flights, new Comparator<Flight>() {
                    @Override
                    public int compare(Flight flight1, Flight flight2) {
                        return (int) (flight1.depDateTime.getTime() - flight2.depDateTime.getTime());
                    }
                });
                flightListViewAdapter.setData(flightData.flights);
            }
        } else {
            if (mFiltrateFlightList != null) {
                Collections.sort(mFiltrateFlightList, new Comparator<Flight>() {
                    @Override
                    public int compare(Flight flight1, Flight flight2) {
                        return (int) (flight1.depDateTime.getTime() - flight2.depDateTime.getTime());
                    }
                });
                flightListViewAdapter.setData(mFiltrateFlightList);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HIGHLEVELFILTRATE) {
            // Result code 2 is how the filter screen reports an applied filter; any other result
            // leaves the current list unchanged.
            if (resultCode == 2) {
                isSetFiltre = true;
                mSelectedCompanyList = (ArrayList<String>) data.getSerializableExtra("SELECTEDAIRCOMPANYLIST");
                mMinTime = data.getIntExtra("MINTIME", 0);
                // With the extras missing, the defaults 0 and 24 cover the whole day.
                mMaxTime = data.getIntExtra("MAXTIME", 24);
                onlyShow = data.getBooleanExtra("DIRECT", false);
                // The filtered list is shown in grouped order; no sort runs here until the next
                // load or menu choice.
                filtreFlightDate(mSelectedCompanyList, mMinTime, mMaxTime, onlyShow);
            }
        }
    }

    /**
     * Builds mFiltrateFlightList from the airline groups, so dealAircompanyList must have run on
     * the current flightData first. Flights are collected company by company in the order of
     * aircompanyList, with names missing from the groups skipped. Each flight is then tested
     * against the hour window and the direct-only flag.
     */
    private void filtreFlightDate(ArrayList<String> aircompanyList, int minTime, int maxTime,
            boolean onlyShow) {
        int companySize = aircompanyList.size();
        mFiltrateFlightList = new ArrayList<Flight>();
        ArrayList<Flight> flightList = new ArrayList<Flight>();
        for (int i = 0; i < companySize; i++) {
            String company = aircompanyList.get(i);
            ArrayList<Flight> companyFlightList = (ArrayList<Flight>) mAircompanyFlights.get(company);
            if (companyFlightList != null) {
                flightList.addAll(companyFlightList);
            }
        }

        for (int n = 0; n < flightList.size(); n++) {
            Flight flight = flightList.get(n);
            // The hour and minutes are read from fixed positions of the "HH:mm" text, characters
            // 0-2 and 3-5.
            String departureTime = DateFormatUtils.format(flight.depDateTime, "HH:mm");
            int hour = Integer.parseInt((String) departureTime.subSequence(0, 2));
            int minutes = Integer.parseInt((String) departureTime.subSequence(3, 5));
            // The window runs from minTime:00 up to exactly maxTime:00. With 8 and 12, a flight at
            // 07:55 is dropped, 12:00 is kept and 12:05 is dropped.
            if ((hour < minTime) || (hour > maxTime) || (hour == maxTime && minutes > 0)) {
                continue;
            }
            // With direct-only off, every flight in the time window is kept. With it on, a flight
            // is kept only when its stopNum is missing or "0" ends with it.
            if (!onlyShow || flight.stopNum == null || "0".endsWith(flight.stopNum)) {
                mFiltrateFlightList.add(flight);
            }
        }
        flightListViewAdapter.setData(mFiltrateFlightList);
    }

    private void gotoFilghtFilterInfo() {
        // Regroups the current flightData so the filter screen lists only airlines present in this
        // result.
        dealAircompanyList();
        if (mAircompanyList != null && mAircompanyList.size() > 0) {
            Intent intent = new Intent();
            ArrayList<String> selectedCompanyList = null;
            // A previous selection is cut down to airlines present now; if no filter was ever
            // applied, null is sent instead of a list.
            if (mSelectedCompanyList != null) {
                selectedCompanyList = new ArrayList<String>();
                for (int i = 0; i < mSelectedCompanyList.size(); i++) {
                    String name = mSelectedCompanyList.get(i);
                    if (mAircompanyList.contains(name)) {
                        selectedCompanyList.add(name);
                    }
                }
            }
            intent.putExtra("AllAircompanyList", mAircompanyList);
            intent.putExtra("SelectedAircompanyList", selectedCompanyList);
            intent.putExtra("DepartureTimeMin", mMinTime);
            intent.putExtra("DepartureTimeMax", mMaxTime);
            intent.putExtra("IsOnlyShowDirect", onlyShow);
            intent.setClass(this, FlightFiltrateFlightInfoActivity.class);
            // The reply arrives in onActivityResult with HIGHLEVELFILTRATE as the request code.
            startActivityForResult(intent, HIGHLEVELFILTRATE);
        }
    }

    /**
     * Groups flights by airline name. mAircompanyList keeps each name once, in first-seen order.
     * When there are no flights, the list and map are left empty.
     */
    private void dealAircompanyList() {
        mAircompanyList = new ArrayList<String>();
        mAircompanyFlights = new HashMap<String, List<Flight>>();
        if (null != flightData && null != flightData.flights && flightData.flights.size() > 0) {
            int size = flightData.flights.size();
            for (int i = 0; i < size; i++) {
                Flight flight = flightData.flights.get(i);
                // The grouping key is the airline name, and the map's lists hold the same Flight
                // objects as flightData.flights.
                String aircompany = flight.airlineCompany.getName();
                if (mAircompanyFlights.containsKey(aircompany)) {
                    mAircompanyFlights.get(aircompany).add(flight);
                } else {
                    mAircompanyList.add(aircompany);
                    List<Flight> newFlightList = new ArrayList<Flight>();
                    newFlightList.add(flight);
                    mAircompanyFlights.put(aircompany, newFlightList);
                }
            }
        } else {
            // The groups stay empty here, so gotoFilghtFilterInfo does not open the filter screen.
            Toast.makeText(this, R.string.flight_no_flight_list_can_not_filtre, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void initView() {
        setContentView(R.layout.mx_flight_list);
        flightListView = (ListView) findViewById(R.id.flight_info_listview);
        flightListViewAdapter = new FlightListAdapter(this);
        flightListView.setAdapter(flightListViewAdapter);

        beforeDateView = findViewById(R.id.flight_before_date);
        beforeDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back a day is allowed only while today is strictly before the query date,
                // so the query never moves earlier than today.
                if (mTodayDate.before(mQueryDate)) {
                    changeQueryDate(mQueryDate, true);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.flight_no_before_this_day_notice,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        afterDateView = findViewById(R.id.flight_after_date);
        afterDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQueryDate(mQueryDate, false);
            }
        });

        queryDateView = findViewById(R.id.flight_query_date_view);
        queryDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendar();
            }
        });

        queryDate = (TextView) findViewById(R.id.flight_query_date_text);
        queryWeek = (TextView) findViewById(R.id.flight_query_week_text);

        refreshDateView();

        flightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The current departure Calendar is published through MatrixCache before the order
                // screen opens.
                MatrixCache.setCalendar(calendar);
                Intent intent = new Intent(context, FlightCreateOrderActivity.class);
                // putExtra accepts this value only because Flight is Serializable or Parcelable;
                // the tapped row's flight is read back from the adapter.
                intent.putExtra("EXTRA_FLIGHT", (Flight) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A FROM_ACTIVITY value of 1 forces a fresh load with the Calendar kept in MatrixCache.
        // The extra is removed first so that returning to this screen later does not load again.
        if (getIntent().getIntExtra("FROM_ACTIVITY", 0) == 1) {
            getIntent().removeExtra("FROM_ACTIVITY");
            flightListViewAdapter.setData(new ArrayList<Flight>());
            calendar = MatrixCache.getCalendar();
            getFlightList();
        } else {
            // Otherwise a cached result is reused without a request; with a filter active the
            // adapter keeps its filtered list.
            if (null != MatrixCache.getFlightResult()) {
                if (!isSetFiltre) {
                    flightData = MatrixCache.getFlightResult();
                    flightListViewAdapter.setData(flightData.flights);
                }
            } else {
                showLoading();
                getFlightList();
            }
        }
    }

    class FlightListAdapter extends BaseListAdapter<Flight> {
        public FlightListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused when the list passes one in, so every field below is set on
            // each call to overwrite old content.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mx_flight_list_item, null);
            }
            Flight flight = getItem(position);
            // Odd positions get the gray background and even positions the normal one, giving
            // alternating rows.
            if (position % 2 == 1) {
                convertView.setBackgroundColor(getResources().getColor(R.color.mx_train_gray_color));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.mx_background_color));
            }
            ImpactTextView departTime = (ImpactTextView) convertView.findViewById(R.id.flight_take_off_time);
            departTime.setText(DateFormatUtils.format(flight.depDateTime, "HH:mm"));
            ImpactTextView arriveTime = (ImpactTextView) convertView.findViewById(R.id.flight_landing_time);
            arriveTime.setText(DateFormatUtils.format(flight.arrDateTime, "HH:mm"));
            TextView airLine = (TextView) convertView.findViewById(R.id.flight_company_shortname);
            airLine.setText(flight.airlineCompany.getShortName());
            TextView flightNo = (TextView) convertView.findViewById(R.id.flight_num_code);
            flightNo.setText(flight.code);
            TextView departAirport = (TextView) convertView.findViewById(R.id.flight_take_off_airport);
            departAirport.setText(flight.depAirport.getShortName());
            TextView arriveAirport = (TextView) convertView.findViewById(R.id.flight_landing_airport);
            arriveAirport.setText(flight.arrAirport.getShortName());
            TextView price = (TextView) convertView.findViewById(R.id.flight_price);
            String Sprice = PriceDiscountFormat.getPrice(flight.lowestAdultCabinPrice.getTicketPrice());
            price.setText(Sprice);

            TextView discount = (TextView) convertView.findViewById(R.id.flight_discount_rate);
            discount.setText(PriceDiscountFormat.getDisount(flight.lowestAdultCabinPrice.getTicketParPriceDiscount()));
            View logo = convertView.findViewById(R.id.flight_list_low_price_mark);
            // The low-price mark is shown only when the par-price discount is below 4.
            if (flight.lowestAdultCabinPrice.getTicketParPriceDiscount() >= 4) {
                logo.setVisibility(View.GONE);
            } else {
                logo.setVisibility(View.VISIBLE);
            }
            // 是否经停
            TextView stopNum = (TextView) convertView.findViewById(R.id.flight_has_stop);
            // The stop label appears when stopNum parses to a number above zero; a null stopNum
            // hides it.
            if (flight.stopNum != null && Integer.valueOf(flight.stopNum).intValue() > 0) {
                stopNum.setText("经停");
                stopNum.setVisibility(View.VISIBLE);
            } else {
                stopNum.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Hides both the list and the no-data notice while loading; the listener shows them again. The
     * request uses the application's departure and arrival city ids, the calendar field and the
     * user id.
     */
    public void getFlightList() {
        showLoading();
        closeNoDataNotice();
        closeFlightListView();
        FlightController.call(ClientService.MatrixService.GET_FLIGHTS, listener, mApplication
                .getFlightDepartureCity().getId(), mApplication.getFlightArriveCity().getId(), calendar, mApplication.getUid());
    }

    private void refreshDateView() {
        // Everything after the first hyphen is kept, the remaining hyphen becomes the month suffix
        // and the day suffix is appended, so "year-month-day" turns into month, suffix, day,
        // suffix.
        String date = mQueryDateStr.substring(mQueryDateStr.indexOf("-") + 1, mQueryDateStr.length());
        date = date.replace("-", getString(R.string.common_month));
        date += getString(R.string.common_day);
        queryDate.setText(date);
        // This local Calendar shadows the field, so building the weekday label never changes the
        // request date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mQueryDate);
        String day = null;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the labels below.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
        case 1:
            day = getString(R.string.common_calendar_sun);
            break;
        case 2:
            day = getString(R.string.common_calendar_mon);
            break;
        case 3:
            day = getString(R.string.common_calendar_tue);
            break;
        case 4:
            day = getString(R.string.common_calendar_wen);
            break;
        case 5:
            day = getString(R.string.common_calendar_thu);
            break;
        case 6:
            day = getString(R.string.common_calendar_fri);
            break;
        case 7:
            day = getString(R.string.common_calendar_sat);
            break;
        default:
            break;
        }
        queryWeek.setText(day);
    }

    /**
     * Moves the query one day back or forward from the given date, keeping the Date and the string
     * form in step.
     */
    private void changeQueryDate(Date date, boolean isBefore) {
        if (isBefore) {
            mQueryDate = StringUtils.getOtherDay(date, -1);
            mQueryDateStr = StringUtils.getOtherDayByString(date, -1);
        } else {
            mQueryDate = StringUtils.getOtherDay(date, 1);
            mQueryDateStr = StringUtils.getOtherDayByString(date, 1);
        }
        refreshDateView();
        // The shared calendar must hold the new date before getFlightList, because the request
        // sends it.
        calendar.setTime(mQueryDate);
        mApplication.setFlightDepartureDateCalendar(calendar);
        getFlightList();
    }

    private void showCalendar() {
        Calendar initCalendar = Calendar.getInstance();
        initCalendar.setTime(mQueryDate);
        // The picker opens on the current query date.
        Dialog calendarDialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The cloned calendar keeps the existing time fields, so only the picked day
                // differs when it is compared with today.
                Calendar picked = (Calendar) calendar.clone();
                picked.set(year, monthOfYear, dayOfMonth);
                // Only dates after yesterday are accepted, so today is the earliest allowed day.
                if (StringUtils.getOtherDay(mApplication.getToday(), -1)
                        .before(picked.getTime())) {
                    calendar.set(year, monthOfYear, dayOfMonth);
                    // monthOfYear is zero-based, so a picked index of 4 is written as month 5 in
                    // the string.
                    mQueryDateStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    mQueryDate = StringUtils.stringToDate(mQueryDateStr);
                    refreshDateView();
                    mApplication.setFlightDepartureDateCalendar(calendar);
                    getFlightList();
                } else {
                    Toast.makeText(FlightListActivity.this,
                            R.string.mx_flight_query_date_error_notice, Toast.LENGTH_SHORT).show();
                }
            }
        }, initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH),
                initCalendar.get(Calendar.DAY_OF_MONTH));
        // Touching outside does not close the dialog, but the back key still can.
        calendarDialog.setCanceledOnTouchOutside(false);
        calendarDialog.setCancelable(true);
        calendarDialog.show();
    }

    /**
     * Sets isLoading before the base class shows its loading indicator; the options menu reads the
     * flag.
     */
    public void showLoading() {
        isLoading = true;
        super.showLoading();
    }

    /**
     * Clears isLoading so filtering is allowed again.
     */
    public void endLoading() {
        isLoading = false;
        super.endLoading();
    }

    private void showNoDataNotice() {
        findViewById(R.id.no_flight_list_view).setVisibility(View.VISIBLE);
    }

    private void closeNoDataNotice() {
        findViewById(R.id.no_flight_list_view).setVisibility(View.GONE);
    }

    private void showFlightListView() {
        flightListView.setVisibility(View.VISIBLE);
    }

    private void closeFlightListView() {
        flightListView.setVisibility(View.GONE);
    }

    @Override
    protected String getActionBarTitle() {
        return "航班列表";
    }

    class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
                int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {
            // Don't call super.onStop()
        }

    }
}

/*
 * Lets the user narrow a flight list by airline, by a window of departure hours and by a
 * direct-only flag, then returns those choices as the activity result. onCreate reads the full and
 * selected airline lists and the hour bounds from the launching intent and lays any saved instance
 * state over them. initDate then copies them into the working m-prefixed fields, and only after
 * that does intView build the views. Two dialogs edit that working state: the airline dialog
 * rebuilds mSelectedList from the list view's checked positions, and the time dialog sets mMinTime
 * and mMaxTime from a two-handle seek bar. The confirm button puts those fields into the result
 * intent, logs them and finishes the activity.
 */
package cn.jalvetix.matrix.flight.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.widget.DoubleEndSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlightFiltrateFlightInfoActivity extends BaseActivity {

    /**
     * Result code handed to setResult when the user confirms the filter.
     */
    public static final int FILTREPARAMS = 2;

    // 航空公司选择区域
    private TextView flightAircompanyTextView;
    // 出发时间段选择区域
    private TextView flightDeparturePeroidStartTime;
    private TextView flightDeparturePeroidEndTime;
    private View flightDeparturePeroidTimeView;
    private int minTimeRange = 0;// 默认时间段
    /**
     * maxTimeRange becomes the seek bar's maximum in the time dialog and is the limit above which
     * the end label reads 24:00.
     */
    private int maxTimeRange = 24;//默认时间段
    /**
     * Seek bar values are rounded down to a multiple of this before use; with a step of 1 every
     * whole hour passes through unchanged, so 7 stays 7.
     */
    private final int STEP_TIME =1;

    private CheckBox isOnlyShowDirectFlight;

    private Button confirmFiltrateCondition;

    /**
     * mAircompanyList holds every airline name in display order; mSelectedList is the working
     * selection that the dialog edits and the result carries.
     */
    private ArrayList<String> mAircompanyList;
    private ArrayList<String> mSelectedList;

    /**
     * Labels and hours default to the whole day, 0 to 24, until initDate replaces them with
     * supplied values.
     */
    private String mMinTimeStr= "0:00";
    private String mMaxTimeStr = "24:00";
    private int mMinTime =0;
    private int mMaxTime =24;

    /**
     * onlyShowDirect is the live direct-only flag; selectedList, minTime and maxTime hold the raw
     * inputs, with -1 for an hour meaning that none was passed.
     */
    private boolean onlyShowDirect;
    private ArrayList<String> selectedList;
    private int minTime;
    private int maxTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_flight_filtrate_view);
        // The restore runs after the intent extras are read, so the saved choices replace the
        // values that the intent supplies.
        mAircompanyList = (ArrayList<String>)getIntent().getSerializableExtra("AllAircompanyList");
        selectedList = (ArrayList<String>)getIntent().getSerializableExtra("SelectedAircompanyList");
        minTime=getIntent().getIntExtra("DepartureTimeMin", -1);
        maxTime= getIntent().getIntExtra("DepartureTimeMax", -1);

        // The restore must come before initDate, because initDate copies selectedList, minTime and
        // maxTime into the working fields.
        if (null != savedInstanceState) {
            getSaveInstanceState(savedInstanceState);
        }

        initDate();

        // initDate resets onlyShowDirect from the intent, so the saved flag is read again
        // afterwards; without this a recreated activity would lose the user's toggle.
        if (null != savedInstanceState) {
            onlyShowDirect = savedInstanceState.getBoolean("extra_flight_fliter_only_direct", onlyShowDirect);
        }

        // Views are built last so that they show the settled values.
        intView();
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.mx_common_advance_search_title);
    }

    /**
     * mSelectedList is saved under the selected-airline key and restored into selectedList, which
     * initDate then adopts as the working selection.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("extra_flight_fliter_air_company", mAircompanyList);
        outState.putSerializable("extra_flight_fliter_selected_air_company", mSelectedList);
        outState.putInt("extra_flight_fliter_min_time", mMinTime);
        outState.putInt("extra_flight_fliter_max_time", mMaxTime);
        outState.putBoolean("extra_flight_fliter_only_direct", onlyShowDirect);
    }

    /**
     * Each list replaces its field only when the bundle holds one, so a missing entry leaves the
     * intent value in place.
     */
    private void getSaveInstanceState(Bundle state) {
        ArrayList<String> aircompanyList;
        aircompanyList = (ArrayList<String>)state.getSerializable("extra_flight_fliter_air_company");
        if (null != aircompanyList) {
            mAircompanyList = aircompanyList;
        }

        ArrayList<String> selectedAircompanyList;
        selectedAircompanyList = (ArrayList<String>)state.getSerializable("extra_flight_fliter_selected_air_company");
        if (null != selectedAircompanyList) {
            selectedList = selectedAircompanyList;
        }

        int minTimeRange;
        // Bundle.getInt returns 0 for a missing key; onSaveInstanceState always writes this key,
        // so a restored value is the saved hour.
        minTimeRange = state.getInt("extra_flight_fliter_min_time");
        // A negative value is not applied, so the field keeps its current value.
        if (minTimeRange >= 0) {
            minTime = minTimeRange;
        }

        int maxTimeRange;
        maxTimeRange = state.getInt("extra_flight_fliter_max_time");
        if (maxTimeRange >= 0) {
            maxTime = maxTimeRange;
        }
    }

    private void intView() {
        flightAircompanyTextView = (TextView) findViewById(R.id.flight_filte_aircompany);
        // This call must follow the findViewById above, because it writes the airline summary into
        // that view.
        showAircompanyNumView(mSelectedList);
        flightAircompanyTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                UmengUtil.onEvent(FlightFiltrateFlightInfoActivity.this, "Flight_ListView_AdvancedSearch",
                    getString(R.string.umeng_flight_advanced_search_aircompany));
                createAricompanyDialog();
            }
        });
        flightDeparturePeroidStartTime = (TextView) findViewById(R.id.flight_departure_time_after);
        flightDeparturePeroidStartTime.setText(mMinTimeStr);
        flightDeparturePeroidEndTime = (TextView) findViewById(R.id.flight_departure_time_before);
        flightDeparturePeroidEndTime.setText(mMaxTimeStr);

        flightDeparturePeroidTimeView = findViewById(R.id.flight_departure_peroid_time);
        flightDeparturePeroidTimeView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                UmengUtil.onEvent(FlightFiltrateFlightInfoActivity.this, "Flight_ListView_AdvancedSearch",
                    getString(R.string.umeng_flight_advanced_search_departure_time));
                // The dialog is built fresh on each click from mMinTime and mMaxTime, so it opens
                // at the last confirmed window.
                createTimeRangeDialog(mMinTime,mMaxTime).show();
            }
        });

        isOnlyShowDirectFlight = (CheckBox)findViewById(R.id.flight_only_show_direct_flight);
        // The box is set before its listener is attached, so seeding it fires no change callback.
        isOnlyShowDirectFlight.setChecked(onlyShowDirect);
        isOnlyShowDirectFlight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onlyShowDirect = isChecked;
            }
        });
        confirmFiltrateCondition = (Button) findViewById(R.id.flight_confirm_filtrate_condition);
        confirmFiltrateCondition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result carries the working fields under upper-case keys; setResult with
                // FILTREPARAMS followed by finish hands them to the caller.
                Intent intent = new Intent();
                intent.setClass(FlightFiltrateFlightInfoActivity.this, FlightListActivity.class);
                intent.putExtra("SELECTEDAIRCOMPANYLIST", mSelectedList);
                intent.putExtra("MINTIME", mMinTime);
                intent.putExtra("MAXTIME", mMaxTime);
                intent.putExtra("DIRECT", onlyShowDirect);
                // Logging runs before finish, while the checkbox it reads is still current.
                sendLogToUmeng();
                setResult(FILTREPARAMS, intent);
                finish();
            }
        });
    }

    private void initDate() {
        // The flag defaults to false when the intent has no such extra.
        onlyShowDirect = getIntent().getBooleanExtra("IsOnlyShowDirect",false);

        // -1 marks an hour that was not passed; a minTime of 6, for example, gives mMinTime 6 and
        // the label 6:00.
        if(minTime!=-1)
        {
            mMinTime = minTime;
            mMinTimeStr = minTime+":00";
        }

        if(maxTime!=-1)
        {
            mMaxTime = maxTime;
            mMaxTimeStr = maxTime+":00";
        }

        // With no selection supplied, every airline starts selected in a new list; with one
        // supplied, mSelectedList becomes that same list object.
        mSelectedList = new ArrayList<String>();
        if(selectedList != null)
            mSelectedList = selectedList;
        else {
            int size = mAircompanyList.size();
            for (int i = 0; i < size; i++)
                mSelectedList.add(mAircompanyList.get(i));
        }

    }

    /**
     * The parameters shadow the fields of the same names; the method only builds the dialog and
     * leaves showing it to the caller.
     */
    private Dialog createTimeRangeDialog(int minTime,int maxTime){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.range_option, null);

        final TextView minTextView  = (TextView) layout.findViewById(R.id.min_text);
        final TextView maxTextView  = (TextView) layout.findViewById(R.id.max_text);

        TextView titleTextView = (TextView) layout.findViewById(R.id.title);
        maxTextView.setText(maxTime+ ":00");
        minTextView.setText(minTime + ":00");

        final DoubleEndSeekBar seekBar = (DoubleEndSeekBar)layout.findViewById(R.id.range_option_bar);
        // The slider spans 0 to maxTimeRange, which is 24, with its handles placed at the current
        // window.
        seekBar.setMaxValue(maxTimeRange);
        seekBar.setLowValue(minTime);
        seekBar.setHighValue(maxTime);

        seekBar.setOnProgressChangedListener(new DoubleEndSeekBar.OnProgressChangedListener() {
            // These remember the last hour shown, so a label is rewritten only when the rounded
            // value actually changes.
            private int preMaxValue = maxTime;
            private int preMinValue = minTime;

            public void onProgressStart(int lowValue, int highValue) {
            }

            public void onMinProgressChanged(int progress) {
                // Rounds the progress down to a multiple of STEP_TIME; with a step of 1, a
                // progress of 9 gives 9 and the label 9:00.
                int minValue = progress / STEP_TIME * STEP_TIME;
                if (minValue != preMinValue) {
                    String range = Integer.toString(minValue) + ":00";
                    minTextView.setText(range);
                    preMinValue = minValue;
                }
            }

            public void onMaxProgressChanged(int progress) {
                int maxValue = progress / STEP_TIME * STEP_TIME;
                String maxvalue = "24:00";
                if (maxValue != preMaxValue) {

                    // A value above maxTimeRange gets the fixed 24:00 label; otherwise the hour is
                    // shown as it is, so 18 reads 18:00.
                    if(maxValue>maxTimeRange) {
                        maxTextView.setText(maxvalue);
                    }
                    else {

                        String range = Integer.toString(maxValue) + ":00";
                        maxTextView.setText(range);
                    }
                    preMaxValue = maxValue;
                }
            }

            public void onProgressEnd(int lowValue, int highValue) {
            }
        });

        titleTextView.setText(getResources().getString(R.string.flight_departure_period));
        builder.setView(layout);
        builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK reads the handles directly rather than the listener's remembered values, so
                // the stored window matches the slider even when nothing was dragged.
                int maxValue = seekBar.getHighValue() / STEP_TIME * STEP_TIME;
                mMaxTime = maxValue;
                int minValue = seekBar.getLowValue() / STEP_TIME * STEP_TIME;
                mMinTime = minValue;
                flightDeparturePeroidStartTime.setText(mMinTime + ":00");
                flightDeparturePeroidEndTime.setText(mMaxTime + ":00");
                dialog.dismiss();
            }

        });
        // Cancel discards any slider movement, and mMinTime and mMaxTime keep their previous
        // values.
        builder.setNegativeButton(getResources().getString((R.string.cancel)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        return builder.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to UmengUtil, paired with the call in onPause.
        UmengUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }

    /**
     * Shows every airline in a multiple-choice list inside a dialog that is built anew on each
     * open.
     */
    private void createAricompanyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.mx_flight_frequenty_passenger_dialog_view, null);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        layout.findViewById(R.id.list_title_view).setVisibility(View.VISIBLE);
        TextView dialogHead = (TextView) layout.findViewById(R.id.list_title_textview);
        dialogHead.setText(getString(R.string.flight_company_name_list));
        final ListView aircompanyListview = (ListView)layout.findViewById(R.id.choice_list);
        aircompanyListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        CompanyListAdapter aircompanyListAdapter = new CompanyListAdapter(this, mAircompanyList, mSelectedList, aircompanyListview);
        aircompanyListview.setAdapter(aircompanyListAdapter);
        // Checked positions are seeded from membership in mSelectedList; position i matches
        // company i because the adapter reads the same list in the same order.
        for (int i = 0; i < mAircompanyList.size(); i++) {
            aircompanyListview.setItemChecked(i, mSelectedList.contains(mAircompanyList.get(i)));
        }

        Button leftButton = (Button)layout.findViewById(R.id.flight_ticket_detail_dialog_cancel);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel drops the checked positions along with the dialog and shows the summary
                // again from the unchanged mSelectedList.
                showAircompanyNumView(mSelectedList);
                dialog.dismiss();
            }
        });

        Button rightButton = (Button)layout.findViewById(R.id.flight_ticket_detail_dialog_ok);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // OK first rebuilds the selection from the checked positions and then refreshes
                // the summary.
                totalSelectedAirCompany(aircompanyListview);
                showAircompanyNumView(mSelectedList);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Also stores the given list as mSelectedList. When the count reaches the total, the
     * all-airlines text is shown; otherwise the count goes into the string, so 3 of 5 shows 3.
     */
    private void showAircompanyNumView(ArrayList<String> selectedList) {
        int selected = selectedList.size();
        mSelectedList = selectedList;
        if(selected >= mAircompanyList.size() ) {
            flightAircompanyTextView.setText(R.string.flight_selected_all_aircompany);
        }
        else {
            flightAircompanyTextView.setText(getString(R.string.flight_selected_aircompany_num, "" +selected));
        }
    }

    /**
     * Rebuilds the selection from the list's checked positions, position i being company i. It
     * clears mSelectedList in place, and that list may be the same object as selectedList, which
     * onSaveInstanceState writes out.
     */
    private void totalSelectedAirCompany(ListView listview) {
        int itemCount = mAircompanyList.size();
        mSelectedList.clear();

        // Unchecked positions are skipped, so unticking every row leaves an empty selection.
        for(int i =0; i < itemCount; i++) {
            if(listview.isItemChecked(i)) {
                mSelectedList.add(mAircompanyList.get(i));
            }
        }
    }

    /**
     * Builds one analytics event. airline is all or part by comparing list sizes, time is the hour
     * window such as 6-18, and isDirect follows the checkbox.
     */
    private void sendLogToUmeng() {
        HashMap<String, String> umengMap = new HashMap<String, String>();
        if (mSelectedList.size() == mAircompanyList.size()) {
            umengMap.put("airline", "selectedAllAirCompany");
        } else {
            umengMap.put("airline", "selectedPartAirCompany");
        }
        umengMap.put("time", mMinTime + "-" + mMaxTime);
        // Reads the checkbox, which its listener keeps equal to onlyShowDirect.
        if (isOnlyShowDirectFlight.isChecked()) {
            umengMap.put("isDirect", "clicked");
        } else {
            umengMap.put("isDirect", "not clicked");
        }
        UmengUtil.onEvent(this, "flight_filter", umengMap);
    }

    /**
     * Checkbox list over the airline names. Rows show the list view's checked state, which the
     * dialog sets from the selected list.
     */
    class CompanyListAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> mBrandList;
        private List<String> mSelectedBrandList;
        private LayoutInflater layoutInflater;
        /**
         * The list view whose checked positions are the source of each row's tick.
         */
        private ListView mListView;

        public CompanyListAdapter( Context context, List<String> brandList, List<String> selectedList, ListView listview) {
            mContext = context;
            mBrandList = brandList;
            mSelectedBrandList = selectedList;
            mListView = listview;
            layoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // A null list yields zero rows.
            return mBrandList == null ? 0 : mBrandList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBrandList == null ? null : mBrandList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reused rows skip inflation, but the binding below always runs, so a reused row gets
            // this position's text, tick and click listener.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.mx_simple_option_item_view, null);
            }

            if (mBrandList != null) {
                final String brand = mBrandList.get(position);
                TextView textview = (TextView)convertView.findViewById(R.id.item_content);
                textview.setText(brand);
                final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
                // The tick mirrors the list view's checked state, so a recycled row does not carry
                // another row's tick.
                checkbox.setChecked(mListView.isItemChecked(position));
                // A tap on the row toggles its checkbox and the checked position. The selection
                // list is not touched here; the dialog's OK button reads the positions back.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkbox.toggle();
                        mListView.setItemChecked(position, checkbox.isChecked());
                    }
                });
            }
            return convertView;
        }
    }
}

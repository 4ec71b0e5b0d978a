/*
 * First step of rebooking a ticket. It shows the cached ticket's stations and departure date and
 * lets the user pick a new date between the start of today and mTicketMaxDayLimit days ahead. The
 * chosen date is kept in mStartDate and also stored as the application's ticket date. On the
 * resign tap, initResignTicketListParam reads that stored date back, together with both station
 * telecodes, into MatrixApplication.mDataSource, then TFTicketListActivity opens in rebooking
 * mode.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.MatrixCache;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.train.TFCompleteOrderListResult;
import cn.jalvetix.matrix.train.rules.DataItem;

import com.jalvetix.util.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class TFResignToUpdateDateActivity extends BaseActivity implements View.OnClickListener {

    private static final String DATE_PATTERN_1 = "yyyy-MM-dd HH:mm";
    private static final String DATE_PATTERN_YY_MM_DD_EE = "yyyy年MM月dd日 E";

    /**
     * Null when the cache holds no selected ticket; in that case initView attaches no listeners.
     */
    private TFCompleteOrderListResult.Ticket mSelectedResignTicket;

    /**
     * Null when there is no ticket or its start date text is empty; the date view then gets no
     * click listener, so the picker cannot open without a date.
     */
    private Calendar mStartDate;
    /**
     * Number of days after today that the picker accepts, read from configuration.
     */
    private int mTicketMaxDayLimit;

    private TextView mStartDateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_train_resign_update_date);
        initData();
        initView();
    }

    private void initData() {
        mSelectedResignTicket = MatrixCache.getSelectResignTicket();
        mStartDate = getStartDateFromTicket(mSelectedResignTicket);
        mTicketMaxDayLimit = MatrixApplication.mConfigStorage.getInt("ticket_list_ticket_max_day_limit");
    }

    /**
     * Parses the ticket's start_train_date_page with DATE_PATTERN_1 into a calendar using the
     * China locale. Returns null for a null ticket or for null or empty text, since commons-lang3
     * isEmpty treats both as empty.
     */
    private Calendar getStartDateFromTicket(TFCompleteOrderListResult.Ticket item) {
        Calendar startDate = null;
        if (item != null) {
            final String startDateText = item.getStart_train_date_page();
            if (!StringUtils.isEmpty(startDateText)) {
                Logger.e("getStartDateFromTicket() -- startDateText is " + startDateText);
                final Date date = cn.jalvetix.matrix.common.util.StringUtils.convertDateDesc(startDateText,
                        DATE_PATTERN_1);
                Logger.e("getStartDateFromTicket() -- date is " + date);
                startDate = Calendar.getInstance(Locale.CHINA);
                startDate.setTime(date);
            }
        }
        return startDate;
    }

    private void initView() {

        ImageView imageView = (ImageView) findViewById(R.id.first_step_img);
        imageView.setImageResource(R.drawable.process_indicator_active);
        TextView indicatorText = (TextView) findViewById(R.id.first_step_title);
        indicatorText.setTextAppearance(this, R.style.mx_second_level_white_text);
        indicatorText.setTextColor(getResources().getColor(R.color.white));
        TextView indicatorText1 = (TextView) findViewById(R.id.first_step_content);
        indicatorText1.setTextAppearance(this, R.style.mx_second_level_white_text);
        indicatorText1.setTextColor(getResources().getColor(R.color.white));

        // Both listeners are attached only when a ticket exists, which lets onClick and
        // initResignTicketListParam dereference mSelectedResignTicket without a check.
        if (mSelectedResignTicket != null) {

            TextView fromStationText = (TextView) findViewById(R.id.from_station_text);
            fromStationText.setText(mSelectedResignTicket.getStationTrainDTO().getFrom_station_name());

            TextView toStationText = (TextView) findViewById(R.id.to_station_text);
            toStationText.setText(mSelectedResignTicket.getStationTrainDTO().getTo_station_name());

            // Keeps the date view in mStartDateText so the picker callback can refresh it later.
            if (mStartDate != null) {
                TextView startDateText = (TextView) findViewById(R.id.start_date_text);
                mStartDateText = startDateText;
                startDateText.setText(cn.jalvetix.matrix.common.util.StringUtils.convertDateToString(mStartDate,
                        DATE_PATTERN_YY_MM_DD_EE, Locale.CHINA));
                startDateText.setOnClickListener(this);
            }

            Button resignButton = (Button) findViewById(R.id.resign_button);
            resignButton.setOnClickListener(this);
        }
    }

    @Override
    protected String provideActionListKey() {
        return "list_action_goto_resign";
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        endLoading();
        final String actionKey = getCurrentRunningAction().actionKey;
    }

    @Override
    public void onHttpDownLoadDoneNext(int taskId, String result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_date_text:
                displayStartDateSelector();
                break;
            case R.id.resign_button:
                // The date must be stored first, because initResignTicketListParam reads it back
                // through mApp.getTicketDate().
                mApp.setTicketDate(mStartDate);
                Logger.e("onClick() -- mApp.getStationList() is " + mApp.getStationList());
                initResignTicketListParam();
                Intent intent = new Intent(this, TFTicketListActivity.class);
                // These extras put the ticket list into rebooking mode and pass it the ticket
                // being changed.
                intent.putExtra("is_from_resign", true);
                intent.putExtra("extra_select_resign_ticket", mSelectedResignTicket);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected String getActionBarTitle() {
        return "改签";
    }

    /**
     * Publishes the search inputs for the ticket list under fixed keys: the from and to station
     * telecodes, and the date formatted as yyyy-MM-dd.
     */
    private void initResignTicketListParam() {
        final DataItem fromData = new DataItem();
        fromData.setStringData(mSelectedResignTicket.getStationTrainDTO().getFrom_station_telecode());
        MatrixApplication.mDataSource.putDataItem("key_ticket_list_from_station_telecode", fromData);
        final DataItem toData = new DataItem();
        toData.setStringData(mSelectedResignTicket.getStationTrainDTO().getTo_station_telecode());
        MatrixApplication.mDataSource.putDataItem("key_ticket_list_to_station_telecode", toData);
        final DataItem trainDateItem = new DataItem();
        trainDateItem.setStringData(cn.jalvetix.matrix.common.util.StringUtils.convertDateToString(mApp.getTicketDate(),
                "yyyy-MM-dd", Locale.CHINA));
        MatrixApplication.mDataSource.putDataItem("key_ticket_list_train_date", trainDateItem);
    }

    /**
     * Opens a date picker preset to mStartDate, which is non-null here because the listener that
     * calls this method is attached only after a date was parsed. The callback checks the picked
     * day against the allowed range and either shows a toast or accepts it.
     */
    private void displayStartDateSelector() {
        // 创建一个日期选择监听器
        DatePickerDialog.OnDateSetListener l = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only year, month and day are replaced, so the picked calendar keeps the current
                // time of day.
                Calendar backCalendar = Calendar.getInstance();
                backCalendar.set(Calendar.YEAR, year);
                backCalendar.set(Calendar.MONTH, monthOfYear);
                backCalendar.set(Calendar.DATE, dayOfMonth);

                // The lower bound is now with its hour set to 0. Picking today passes because the
                // picked calendar keeps the current hour; picking yesterday fails.
                Calendar mMinC = Calendar.getInstance();

                mMinC.set(Calendar.HOUR_OF_DAY, 0);
                Calendar mMaxC = Calendar.getInstance();
                // Calendar is lenient, so a day number past the month's end rolls into the next
                // month. For example, with a limit of 20 on the 25th of a 30-day month, day 45
                // becomes the 15th of the following month, at 23:59.
                mMaxC.set(Calendar.DATE, mMaxC.get(Calendar.DATE) + mTicketMaxDayLimit);
                mMaxC.set(Calendar.HOUR_OF_DAY, 23);
                mMaxC.set(Calendar.MINUTE, 59);

                // A date before the lower bound or after the upper bound is rejected with a toast,
                // and mStartDate stays unchanged.
                if (backCalendar.before(mMinC)) {
                    Toast.makeText(getApplicationContext(),
                            R.string.trainfinder2_tips_submit_ticket_ticket_date_is_before_today,
                            Toast.LENGTH_SHORT).show();
                } else if (backCalendar.after(mMaxC)) {
                    Toast.makeText(getApplicationContext(),
                            R.string.trainfinder2_tips_submit_ticket_ticket_date_is_after_max,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // An accepted date replaces mStartDate, is stored as the application's ticket
                    // date, and is shown in the year-month-day-weekday format.
                    mStartDate = backCalendar;
                    mApp.setTicketDate(mStartDate);
                    mStartDateText.setText(cn.jalvetix.matrix.common.util.StringUtils.convertDateToString(mStartDate,
                            DATE_PATTERN_YY_MM_DD_EE, Locale.CHINA));

                    Calendar currentCalendar = Calendar.getInstance();

                }
            }
        };
        // 创建日期对话框，设置初始日期
        DatePickerDialog td = new DatePickerDialog(this, l,
                mStartDate.get(Calendar.YEAR),
                mStartDate.get(Calendar.MONTH),
                mStartDate.get(Calendar.DATE));
        td.show();
    }
}

/*
 * An activity that lets the user pick a check-in and a check-out date on a CalendarView and hands
 * both back to its caller. onCreate styles the action bar, sets the layout and calls initView,
 * which hooks this activity up as the calendar's date listener and adds a weekday header and a tip
 * text. The "submit" action item reads the start and end dates from the calendar view and then
 * cancels, shows a toast, or finishes with both dates as extras. The calendar view reports
 * rejected taps through the three listener callbacks, and each of them logs an event through
 * UmengUtil and shows a toast.
 */
package cn.jalvetix.matrix.widget.calendar;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.Locale;

public class DateWidgetActivity extends SherlockActivity implements
        CalendarView.OnDateSelectListener{
    
    private static final String TAG = DateWidgetActivity.class.getSimpleName();
    /**
     * Assigned in initView, which runs inside onCreate, so it is set before the menu listener and
     * the date callbacks read it.
     */
    private CalendarView mCalendarView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mx_header_color)));
        String title = getString(R.string.mx_date_widget_title);
        actionBar.setTitle(title);
        
        setContentView(R.layout.date_widget_view);
        initView();
        // Must come after initView, because mCalendarView is null until then. It zeroes the count
        // that is reported if the user submits without choosing any date.
        mCalendarView.clearClickCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
        // Starts a timed event with the same key that onPause ends, so the event covers each
        // period the screen is in the foreground.
        UmengUtil.onEventBegin(this, "hotel_pickdate_duration");
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
        UmengUtil.onEventEnd(this, "hotel_pickdate_duration");
    }

    private void initView() {
        mCalendarView = (CalendarView) findViewById(R.id.calendar_view);
        mCalendarView.setOnDateSelectListener(this);
        
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.week_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The weekday header is inset left and right by the calendar's own padding, and the tip
        // below uses the same insets.
        layoutParams.setMargins(mCalendarView.getPadding(), 0, mCalendarView.getPadding(), 0);
        LayoutInflater inflater = LayoutInflater.from(this);
        
        // Inflated with a null parent, so the layout params passed to addView are the ones that
        // take effect.
        View weekLayout = inflater.inflate(R.layout.date_widget_week_layout, null);
        linearLayout.addView(weekLayout, layoutParams);
        
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Same side insets as the header, plus a top margin from a dimension resource. The tip is
        // appended at the end of root_layout.
        layoutParams1.setMargins(mCalendarView.getPadding(), getResources()
                .getDimensionPixelOffset(R.dimen.mx_small_tb_padding),
                mCalendarView.getPadding(), 0);
        TextView tipView = new TextView(this);
        // Linkify.ALL turns any web addresses, emails or phone numbers in the tip text into
        // tappable links.
        tipView.setAutoLinkMask(Linkify.ALL);
        tipView.setTextAppearance(this, R.style.mx_second_level_black_text);
        tipView.setText(R.string.mx_select_date_tip_info);
        
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        rootLayout.addView(tipView, layoutParams1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button acts as a cancel and returns no extras.
                setResult(RESULT_CANCELED);
                finish();
                ret = true;
                break;
                
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single action item titled "submit", always shown as an icon. Its clicks are handled by
        // the listener set below.
        MenuItem menuItem = menu.add("submit");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setIcon(R.drawable.mx_user_submit_press);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Outcomes: with neither date set the screen cancels and reports the click count;
                // with only one date missing a toast names the missing date and the screen stays
                // open; with both dates set it finishes with RESULT_OK.
                if (mCalendarView.getStartDate() == null && mCalendarView.getEndDate() == null) {
                    UmengUtil.onEvent(DateWidgetActivity.this, "hotel_pickdate_click_count",
                            String.valueOf(mCalendarView.getClickCount()));
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (mCalendarView.getStartDate() == null) {
                    UmengUtil.onEvent(DateWidgetActivity.this, "hotel_pickdate_error",
                            getString(R.string.mx_select_check_in_date_tip));
                    Toast.makeText(DateWidgetActivity.this, 
                            getString(R.string.mx_select_check_in_date_tip), Toast.LENGTH_SHORT).show();
                } else if (mCalendarView.getEndDate() == null) {
                    UmengUtil.onEvent(DateWidgetActivity.this, "hotel_pickdate_error",
                            getString(R.string.mx_select_check_out_date_tip));
                    Toast.makeText(DateWidgetActivity.this, 
                            getString(R.string.mx_select_check_out_date_tip), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // The caller reads the two dates back under these extra keys.
                    intent.putExtra("extra_check_in_date", mCalendarView.getStartDate());
                    intent.putExtra("extra_check_out_date", mCalendarView.getEndDate());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return true;
            }
            
        });
        
        return true;
    }
    
    @Override
    public void onInvalidDateSelect(Calendar selectDate) {
        LogUtils.d(TAG, "onInvalidDateSelect() -- start");
        // The selected day is compared with the current time. A date before now gets the first
        // "invalid" message, and any other invalid date, such as one too far ahead, gets the
        // second.
        Calendar nowCalendar = Calendar.getInstance(Locale.CHINA);
        if (selectDate.before(nowCalendar)) {
            LogUtils.d(TAG, "onInvalidDateSelect() -- early select");
            UmengUtil.onEvent(this, "hotel_pickdate_error",
                    getString(R.string.mx_invalid_date_select_tip1));
            Toast.makeText(this, R.string.mx_invalid_date_select_tip1, Toast.LENGTH_SHORT).show();
        } else {
            LogUtils.d(TAG, "onInvalidDateSelect() -- late select");
            UmengUtil.onEvent(this, "hotel_pickdate_error",
                    getString(R.string.mx_invalid_date_select_tip2));
            Toast.makeText(this, R.string.mx_invalid_date_select_tip2, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onIllegalDateSelect(Calendar checkInCalendar,
            Calendar checkOutCalendar) {
        UmengUtil.onEvent(this, "hotel_pickdate_error",
                getString(R.string.mx_illegal_date_select_tip));
        Toast.makeText(this, R.string.mx_illegal_date_select_tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onOverLimit(int maxDays) {
        UmengUtil.onEvent(this, "hotel_pickdate_error",
                getString(R.string.mx_over_limit_tip));
        // The calendar view's day limit is formatted into the message text.
        Toast.makeText(this,
                getString(R.string.mx_over_limit_tip, maxDays), Toast.LENGTH_SHORT).show();
    }

}

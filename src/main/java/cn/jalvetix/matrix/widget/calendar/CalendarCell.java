/*
 * Models one day square of a calendar grid and paints it onto a Canvas. The constructor reads the
 * day of the month and the instant in milliseconds from the given Calendar, then builds all text
 * and fill paints from the Context's resources. The owner must assign a bound with setBound before
 * draw or toString is called, and may also set the invalid flag and a selection status. draw fills
 * the background, centres the day number, adds a check-in or check-out label for the start or end
 * of a selection, and puts a month banner across the top of the first day of a month.
 */
package cn.jalvetix.matrix.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class CalendarCell {
    /** Tag */
    private static final String TAG = CalendarCell.class.getSimpleName();

    protected Rect mBound;
    private Context mContext;
    protected Paint mValidPaint;
    private Paint mInvalidPaint;
    private Paint mMonthRectPaint;
    private Paint mNormalBackgroundPaint;
    private Paint mSelectBackgroundPaint;
    private Paint mDescPaint;
    private Paint mMonthDescPaint;
    private boolean mIsInvalidCell;// 这个日期是否可点击，导致部分日期无法使用，一般是跳过一些日期
    /**
     * Only the long is kept, not the Calendar itself, so later changes to the caller's Calendar do
     * not reach this cell; getDate rebuilds a fresh Calendar from this value.
     */
    private long mDateTime;// 这一天的毫秒数
    private int mDayOfMonth;// 显示整月时DayOfMonth
    private boolean mIsFirstDayOfMonth;// 是否为这个月的第一天
    private SelectStatus mStatus;// 是否为已经选中的
    private Drawable mMonthIcon;

    public CalendarCell(Calendar day, Context context) {
        mDayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        mDateTime = day.getTime().getTime();
        mContext = context;
        LogUtils.d(TAG, "CanlendarCell()-- mDayOfMonth is "
                + mDayOfMonth);
        // The flag is set only for day 1 and otherwise keeps its default of false; draw uses it to
        // add the month banner.
        if (1 == mDayOfMonth) {
            mIsFirstDayOfMonth = true;
        }

        mValidPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.SUBPIXEL_TEXT_FLAG);
        mValidPaint.setTextSize(context.getResources().getDimensionPixelSize(
                R.dimen.mx_first_level_text_size));
        mValidPaint.setColor(context.getResources().getColor(
                R.color.mx_black_text_color));
        mValidPaint.setTextAlign(Paint.Align.CENTER);

        mInvalidPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.SUBPIXEL_TEXT_FLAG);
        mInvalidPaint.setTextSize(context.getResources()
                .getDimensionPixelSize(R.dimen.mx_first_level_text_size));
        mInvalidPaint.setColor(context.getResources().getColor(
                R.color.mx_gray_text_color));
        mInvalidPaint.setTextAlign(Paint.Align.CENTER);

        mMonthRectPaint = new Paint();
        mMonthRectPaint.setColor(context.getResources().getColor(
                R.color.red_common_color));

        mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.SUBPIXEL_TEXT_FLAG);
        mDescPaint.setTextSize(context.getResources().getDimensionPixelSize(
                R.dimen.mx_third_level_text_size));
        mDescPaint.setColor(context.getResources().getColor(
                R.color.mx_black_text_color));
        mDescPaint.setTextAlign(Paint.Align.CENTER);

        mNormalBackgroundPaint = new Paint();
        mNormalBackgroundPaint.setColor(Color.WHITE);

        mSelectBackgroundPaint = new Paint();
        mSelectBackgroundPaint.setColor(context.getResources().getColor(
                R.color.mx_background_color));

        mMonthDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.SUBPIXEL_TEXT_FLAG);
        mMonthDescPaint.setTextSize(context.getResources()
                .getDimensionPixelSize(R.dimen.mx_third_level_text_size));
        mMonthDescPaint.setColor(Color.WHITE);
        mMonthDescPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Store bound info
     * 
     * @param rect Bound of this cell
     */
    void setBound(Rect rect) {
        // The Rect is stored as given, not copied. draw and toString read it without a null check,
        // so this must be called before either.
        mBound = rect;
    }

    /**
     * Get bound info
     * 
     * @return Bound info of this cell
     */
    Rect getBound() {
        return mBound;
    }

    private int state;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    private Calendar day;

    public Calendar getDay() {
        return day;
    }

    /**
     * 绘制List Cell<br>
     */
    protected void draw(Canvas canvas) {
        LogUtils.d(TAG, "draw() -- start");
        // A null status means the day is not selected and gets a white fill. Any non-null status,
        // MIDDLE_SELECT_CELL included, gets the selected background.
        if (mStatus == null) {
            canvas.drawRect(mBound, mNormalBackgroundPaint);
        } else {
            canvas.drawRect(mBound, mSelectBackgroundPaint);
        }
        Paint.FontMetrics fm = null;
        String dayText = Integer.toString(mDayOfMonth);
        if (mIsInvalidCell) {
            LogUtils.d(TAG, "draw() -- isInvalidCell");
            LogUtils.d(TAG, "draw() -- dayText is " + dayText);
            mInvalidPaint.measureText(dayText);
            fm = mInvalidPaint.getFontMetrics();
        } else {
            mValidPaint.measureText(dayText);
            fm = mValidPaint.getFontMetrics();
        }
        // Horizontal centre of the cell, matching the CENTER text alignment. With left 0 and right
        // 101 this is 50.5, because the float cast comes before the division.
        float x = ((float) mBound.left + mBound.right) / 2f;
        float textHeight = fm.bottom - fm.top;
        // Baseline that centres the font's full line box vertically. With top 0, height 100,
        // textHeight 40 and fm.bottom 8, the baseline is 0+100-30-8=62, so the box spans 30 to 70.
        float dayTextY = mBound.top + mBound.height()
                - (mBound.height() - textHeight) / 2 - fm.bottom;
        if (mIsInvalidCell) {
            canvas.drawText(dayText, x, dayTextY, mInvalidPaint);
        } else {
            canvas.drawText(dayText, x, dayTextY, mValidPaint);
        }
        if (mStatus == SelectStatus.START_SELECT_CELL
                || mStatus == SelectStatus.END_SELECT_CELL) {
            // The label area runs from the day number's descent down to the cell bottom. The label
            // is centred in that area with the same baseline formula used for the day number.
            float descTop = dayTextY + fm.descent;
            float descHeight = mBound.bottom - descTop;
            Paint.FontMetrics descFM = mDescPaint.getFontMetrics();
            float descHeight2 = descFM.bottom - descFM.top;
            float descTextY = descTop + descHeight
                    - (descHeight - descHeight2) / 2 - descFM.bottom;
            if (mStatus == SelectStatus.START_SELECT_CELL) {
                canvas.drawText(
                        mContext.getString(R.string.mx_check_in_desc), x,
                        descTextY, mDescPaint);
            } else {
                canvas.drawText(
                        mContext.getString(R.string.mx_check_out_desc), x,
                        descTextY, mDescPaint);
            }
        }
        // The banner is as tall as one line of the month font, truncated to int. It is drawn after
        // the day number, so it paints over the number wherever the two overlap.
        if (mIsFirstDayOfMonth) {
            Paint.FontMetrics monthDescFM = mMonthDescPaint.getFontMetrics();
            float mothDescHeight = monthDescFM.bottom - monthDescFM.top;
            Rect monthDescRect = new Rect();
            monthDescRect.left = mBound.left;
            monthDescRect.top = mBound.top;
            monthDescRect.right = mBound.right;
            monthDescRect.bottom = mBound.top + (int) mothDescHeight;
            canvas.drawRect(monthDescRect, mMonthRectPaint);
            float descTextY2 = mBound.top + monthDescRect.height()
                    - (monthDescRect.height() - mothDescHeight) / 2
                    - monthDescFM.bottom;
            // Calendar.MONTH is zero-based, so January (0) becomes 1. The result is passed as the
            // format argument of the month string.
            canvas.drawText(
                    mContext.getString(R.string.mx_month_desc,
                            getDate().get(Calendar.MONTH) + 1), x, descTextY2,
                    mMonthDescPaint);
        }
    }

    void setIsInvalidCell(boolean isInvalidCell) {
        mIsInvalidCell = isInvalidCell;
    }

    Calendar getDate() {
        // A new instance is built on each call, so callers may change it freely without affecting
        // the cell. The CHINA locale sets week rules such as the first day of the week; the
        // default time zone is used.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date(mDateTime));
        return calendar;
    }

    boolean isInvalidCell() {
        return mIsInvalidCell;
    }

    /**
     * 设置该日期的状态
     * 
     * @param status
     *            SelectStatus,maybe null
     */
    void setSelectStatus(SelectStatus status) {
        // Passing null clears the selection, and draw then goes back to the white fill with no
        // label.
        this.mStatus = status;
    }

    /**
     * 获取该日期的状态
     * 
     * @return SelectStatus,maybe null
     */
    SelectStatus getSelectStatus() {
        return mStatus;
    }

    /**
     * 这个月有图标
     * 
     * @param monthIcon
     */
    void setMonthIcon(Drawable monthIcon) {
        this.mMonthIcon = monthIcon;
    }

    /**
     * ListCell状态
     * 
     */
    enum SelectStatus {
        /**
         * MIDDLE_SELECT_CELL only changes the background in draw. START_SELECT_CELL and
         * END_SELECT_CELL also add a check-in or check-out label under the day number.
         */
        START_SELECT_CELL, END_SELECT_CELL, MIDDLE_SELECT_CELL;
    }

    @Override
    public String toString() {
        // Reads mBound directly, so setBound must be called before this.
        return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
    }
}

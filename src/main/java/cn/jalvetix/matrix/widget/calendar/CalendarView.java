/*
 * Builds a calendar grid of seven-column weeks, Monday to Sunday, covering 90 days from today, and
 * lets the user pick a start and end date by tapping. initData fills one list of cells in day
 * order, padded with invalid days so it divides evenly into weeks. onMeasure turns each list index
 * into a grid position and pixel bounds, and onDraw paints dividers, cells and cancel icons. The
 * touch listener maps a tap back to a cell through the same coordinate arrays. Selection lives in
 * three places that must stay in step: the start and end cell fields, each cell's select status,
 * and the list of cancel-icon regions.
 */
package cn.jalvetix.matrix.widget.calendar;

import static cn.jalvetix.matrix.widget.calendar.CalendarCell.SelectStatus.END_SELECT_CELL;
import static cn.jalvetix.matrix.widget.calendar.CalendarCell.SelectStatus.MIDDLE_SELECT_CELL;
import static cn.jalvetix.matrix.widget.calendar.CalendarCell.SelectStatus.START_SELECT_CELL;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Suppresses the lint warning about allocating objects during layout and drawing; onMeasure
 * creates a new Rect for every cell.
 */
@SuppressLint("DrawAllocation")
public class CalendarView extends View {
    private static final String TAG = CalendarView.class.getSimpleName();
    private static final int COLUMN_COUNT = 7;
    /**
     * Calendar.DAY_OF_WEEK numbers Sunday as 1 and Monday as 2, so Monday is the first column.
     */
    private static final int INDEX_MONDAY = 2;
    /**
     * Sunday is treated as 8 rather than 1 so that it sorts after Saturday (7), making Sunday the
     * last column.
     */
    private static final int INDEX_SUNDAY = 8;
    /**
     * The default maximum distance in days between start and end date
     */
    private static int DAYS_LIMIT = 20;
    private static final int DIVIDER_STROKE_WIDTH = 1;

    /**
     * The paint for the divider lines
     */
    private Paint mDividerPaint;

    /**
     * Start and end of the current selection; either may be null, and the touch logic branches on
     * which of them are set.
     */
    private CalendarCell mSelectStartCell;
    private CalendarCell mSelectEndCell;

    /**
     * Consecutive days in row-major order: index / 7 gives the row and index % 7 gives the column,
     * so the list size must be a multiple of COLUMN_COUNT.
     */
    private List<CalendarCell> mCalendarCells = new ArrayList<CalendarCell>();
    /**
     * One entry per start or end cell that shows a cancel icon; a tap inside an entry's cell or
     * icon clears that end of the selection.
     */
    private final List<EndRegion> mEndRegions = new ArrayList<EndRegion>();

    private int mCellHeight;
    private Drawable mCancelIcon;
    private Drawable mMonthIcon;
    /**
     * Half the cancel icon's width, reserved around the grid so icons centred on a cell's
     * top-right corner are not clipped.
     */
    private int mPadding;

    /**
     * The row count of the calendar
     */
    private int mRowCount;

    /**
     * The column x coordinate
     */
    private int[] mColumnX;

    /**
     * The row y coordinate
     */
    private int[] mRowY;

    /**
     * The limit of user can select
     */
    private int mLimit = DAYS_LIMIT;

    /**
     * The OnDateSelectListener
     */
    private OnDateSelectListener mListener;

    /**
     * Callbacks for rejected taps: a padding day outside the valid range, a date before the chosen
     * start, or a range longer than the limit.
     */
    public interface OnDateSelectListener {
        void onInvalidDateSelect(Calendar calendar);
        void onIllegalDateSelect(Calendar currentCalendar, Calendar selectedCalendar);

        void onOverLimit(int limit);
    }

    public CalendarView(Context context) {
        super(context);
        initData();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        mListener = listener;
    }

    /**
     * Incremented on every ACTION_UP, whether or not the tap changes the selection;
     * clearClickCount resets it.
     */
    int mClickCount;

    void clearClickCount() {
        mClickCount = 0;
    }

    int getClickCount() {
        return mClickCount;
    }

    /**
     * Builds the cell list, loads icons and sizes, and installs the touch listener; runs from
     * every constructor, so the grid is fixed to the day the view is created.
     */
    private void initData() {
        mMonthIcon = new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.date_widget_month_tag));

        // build the cells starting from today
        Calendar currentCalendar = Calendar.getInstance(Locale.CHINA);
        currentCalendar.setTime(new Date());
        // The three steps share one Calendar and each leaves it where the next one must start.
        // Before-start moves it back to Monday and then forward to today, addValidDays leaves it
        // one day past the last valid day, and addDaysAfterLimit steps back from there.
        addDaysBeforeStart(currentCalendar);
        addValidDays(currentCalendar);
        addDaysAfterLimit(currentCalendar);

        for(CalendarCell cell : mCalendarCells){
            LogUtils.d(TAG, "initData() -- cell.getDay is " + cell.getDate().get(Calendar.DAY_OF_MONTH));
        }

        // Its intrinsic size drives mPadding and every cancel-icon rectangle, so it must be loaded
        // before onMeasure or calculateCancelIconBound run.
        mCancelIcon = (BitmapDrawable) (getContext().getResources().getDrawable(R.drawable.date_widget_cancel));
        LogUtils.d(TAG, "initData() -- mMonthIcon is " + mMonthIcon);
        mPadding = mCancelIcon.getIntrinsicWidth() / 2;
        mCellHeight = getContext().getResources().getDimensionPixelSize(R.dimen.date_widget_cell_height);
        // Exact because the padding steps make the list a whole number of weeks; for example, a
        // Wednesday start gives 2 + 90 + 6 = 98 cells, which is 14 rows.
        mRowCount = mCalendarCells.size() / COLUMN_COUNT;
        mColumnX = new int[COLUMN_COUNT + 1];
        mRowY = new int[mRowCount + 1];

        // init paint
        int color = getContext().getResources().getColor(R.color.mx_gray);
        mDividerPaint = new Paint();
        mDividerPaint.setColor(color);
        mDividerPaint.setStrokeWidth(DIVIDER_STROKE_WIDTH);

        // init background color
        setBackgroundColor(getContext().getResources().getColor(R.color.mx_background_color));

        // OnTouchListener
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                // Only finger-up events act, so one tap is handled once and drags between down and
                // up are not tracked.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mClickCount++;
                    // if click the cancel icon
                    if (!mEndRegions.isEmpty()) {
                        EndRegion endRegionDeleted = null;
                        for (EndRegion endRegion : mEndRegions) {
                            // contains also matches the cell's own bounds, so tapping a selected
                            // start or end cell clears it just as tapping its icon does.
                            if (endRegion.contains((int) x, (int) y)) {
                                CalendarCell uncheckedCell = endRegion.mCell;
                                int index;
                                // click start select cell cancel icon
                                if (uncheckedCell.getSelectStatus() == START_SELECT_CELL) {
                                    index = mCalendarCells.indexOf(uncheckedCell);
                                    uncheckedCell.setSelectStatus(null);
                                    mSelectStartCell=null;
                                    // clear middle select items status;
                                    for (int i = ++index; i < mCalendarCells.size() && mCalendarCells.get(i).getSelectStatus() == MIDDLE_SELECT_CELL; i++) {
                                        mCalendarCells.get(i).setSelectStatus(null);
                                    }
                                }
                                // click end select cell cancel icon
                                else {
                                    // Any region that is not a start cell is treated as the end
                                    // cell; the walk runs backward and clears MIDDLE cells until
                                    // it reaches the start cell.
                                    index = mCalendarCells.indexOf(uncheckedCell);
                                    uncheckedCell.setSelectStatus(null);
                                    mSelectEndCell=null;
                                    // clear middle select items status;
                                    for (int i = --index; mCalendarCells.get(i).getSelectStatus() == MIDDLE_SELECT_CELL; i--) {
                                        mCalendarCells.get(i).setSelectStatus(null);
                                    }
                                }
                                endRegionDeleted = endRegion;

                                break;
                            }
                        }

                        // Removal happens after the loop to avoid changing the list while
                        // iterating it. Returning here stops the same tap from also selecting the
                        // cell under it.
                        if (endRegionDeleted != null) {
                            mEndRegions.remove(endRegionDeleted);
                            invalidate();
                            return true;
                        }
                    }
                    // Returns null until onMeasure has set the coordinate arrays, and for taps on
                    // a divider or in the padding.
                    CalendarCell calendarCell = getIncludingCell(x, y);
                    if (calendarCell != null) {
                        // invalid cells can not be selected
                        if (calendarCell.isInvalidCell()) {
                            if(mListener != null){
                                mListener.onInvalidDateSelect(calendarCell.getDate());
                            }
                        } else {
                            // both dates already selected: nothing to do
                            if (mSelectStartCell != null && mSelectEndCell != null) {

                        } else if (mSelectStartCell != null) {
                                // Tapping an earlier date than the chosen start is reported as
                                // illegal. A tap on the start date itself matches neither branch
                                // and is ignored.
                                if(calendarCell.getDate().before(mSelectStartCell.getDate())){
                                    if (mListener != null) {
                                        mListener.onIllegalDateSelect(mSelectStartCell.getDate(), calendarCell.getDate());
                                    }

                                }else if(calendarCell.getDate().after(mSelectStartCell.getDate())){
                                    int firstIndex = mCalendarCells.indexOf(mSelectStartCell);
                                    int lastIndex = mCalendarCells.indexOf(calendarCell);

                                    // add the limit of user can select
                                    if (lastIndex - firstIndex > mLimit) {
                                        if (mListener != null) {
                                            mListener.onOverLimit(mLimit);
                                        }
                                    } else {
                                        // Marks the tapped cell as the end, registers its cancel
                                        // region, and fills every cell strictly between the two
                                        // indices as MIDDLE.
                                        calendarCell.setSelectStatus(END_SELECT_CELL);
                                        Rect cancelIconRect = calculateCancelIconBound(calendarCell);
                                        EndRegion endRegion = new EndRegion(calendarCell, cancelIconRect);
                                        mEndRegions.add(endRegion);
                                        mSelectEndCell = calendarCell;
                                        // selector middle date
                                        for (int i = firstIndex + 1; i < lastIndex; i++) {
                                            mCalendarCells.get(i).setSelectStatus(MIDDLE_SELECT_CELL);
                                        }
                                        invalidate();
                                    }
                                }
                            } else if (mSelectEndCell != null) {
                                if(calendarCell.getDate().before(mSelectEndCell.getDate())){
                                    int firstIndex = mCalendarCells.indexOf(calendarCell);
                                    int lastIndex = mCalendarCells.indexOf(mSelectEndCell);;

                                    // add the limit of user can select
                                    if (lastIndex - firstIndex > mLimit) {
                                        if (mListener != null) {
                                            mListener.onOverLimit(mLimit);
                                        }
                                    } else {
                                        calendarCell.setSelectStatus(START_SELECT_CELL);
                                        Rect cancelIconRect = calculateCancelIconBound(calendarCell);
                                        EndRegion endRegion = new EndRegion(calendarCell, cancelIconRect);
                                        mEndRegions.add(endRegion);
                                        mSelectStartCell = calendarCell;
                                        // selector middle date
                                        for (int i = firstIndex + 1; i < lastIndex; i++) {
                                            mCalendarCells.get(i).setSelectStatus(MIDDLE_SELECT_CELL);
                                        }
                                        invalidate();
                                        return true;
                                    }
                                }else if(calendarCell.getDate().after(mSelectEndCell.getDate())){
                                    mSelectEndCell.setSelectStatus(null);
                                    mEndRegions.clear();
                                    mSelectEndCell=null;

                                    calendarCell.setSelectStatus(START_SELECT_CELL);
                                    mSelectStartCell = calendarCell;
                                    Rect cancelIconRect = calculateCancelIconBound(calendarCell);
                                    EndRegion endRegion = new EndRegion(calendarCell, cancelIconRect);
                                    mEndRegions.add(endRegion);
                                    invalidate();
                                    return true;
                                }
                            }

                            // The first tap of a selection; the other branches either return or
                            // leave one of the two fields set, so this only runs with nothing
                            // selected.
                            if(mSelectStartCell == null && mSelectEndCell == null){
                                // select start date
                                mSelectStartCell = calendarCell;
                                calendarCell.setSelectStatus(START_SELECT_CELL);
                                Rect cancelIconRect = calculateCancelIconBound(calendarCell);
                                Rect calendarCellRect = calendarCell.getBound();
                                mEndRegions.add(new EndRegion(calendarCell, cancelIconRect));
                                invalidate();
                            }
                        }
                    }
                }
                // Consumes every event so the view keeps receiving the gesture through to
                // ACTION_UP.
                return true;
            }
        });
    }

    /**
     * Calculate the cancel icon bound at the top right corner
     *
     * @param calendarCell calendarCell
     * @return rect
     */
    private Rect calculateCancelIconBound(CalendarCell calendarCell) {
        // Centres an icon-sized rectangle on the cell's top-right corner. Example: a 20×20 icon on
        // a cell with right 110 and top 10 gives left 100, right 120, top 0, bottom 20.
        Rect rect = calendarCell.getBound();
        int width = mCancelIcon.getIntrinsicWidth();
        int height = mCancelIcon.getIntrinsicHeight();
        int deltaX = width / 2;
        int deltaY = height / 2;
        Rect bounds = new Rect();
        bounds.left = rect.right - deltaX;
        bounds.right = rect.right + deltaX;
        bounds.top = rect.top - deltaY;
        bounds.bottom = rect.top + deltaY;
        return bounds;
    }

    /**
     * The end rect region class
     */
    private class EndRegion {
        private CalendarCell mCell;
        private Rect mCancelIconRect;

        private EndRegion(CalendarCell cell, Rect cancelIconRect) {
            mCell = cell;
            mCancelIconRect = cancelIconRect;
        }

        /**
         * True for a point inside either the whole cell or its cancel icon, which overhangs the
         * cell.
         */
        private boolean contains(int x, int y) {
            return mCell.getBound().contains(x, y) || mCancelIconRect.contains(x, y);
        }
    }

    // region ------------adjust this code base on the need scenario------------
    public void setStartSelectCalendar(Calendar calendar) {
        // Stores a new cell for the given date as the selected start, so getStartDate returns that
        // date; null leaves the current start unchanged.
        if (calendar != null) {
            mSelectStartCell = new CalendarCell(calendar, getContext());
            mSelectStartCell.setMonthIcon(mMonthIcon);
        }
    }

    public void setEndSelectCalendar(Calendar calendar) {
        if (calendar != null) {
            mSelectEndCell = new CalendarCell(calendar, getContext());
            mSelectEndCell.setMonthIcon(mMonthIcon);
        }
    }

    /**
     * Add invalid days before the start date so that the first row starts on Monday.
     * If the start date is Monday then do nothing.
     *
     * @param startDate the start date of the calendar
     */
    private void addDaysBeforeStart(Calendar startDate) {
        // Example: today is Wednesday (4), so the delta is 2. The Calendar moves back to Monday
        // and adds Monday and Tuesday as invalid cells, ending on Wednesday again. A Sunday (1)
        // becomes 8 and adds six days.
        int dayOfWeek = startDate.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek < INDEX_MONDAY) {
            dayOfWeek += COLUMN_COUNT;
        }
        int deltaDaysBeforeStart = dayOfWeek - INDEX_MONDAY;
        startDate.add(Calendar.DAY_OF_YEAR, -deltaDaysBeforeStart);
        if (deltaDaysBeforeStart > 0) {
            for (int m = 0; m < deltaDaysBeforeStart; m++) {
                CalendarCell dateCell = new CalendarCell(startDate, getContext());
                dateCell.setMonthIcon(mMonthIcon);
                dateCell.setIsInvalidCell(true);
                mCalendarCells.add(dateCell);
                startDate.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
    }

    /**
     * Add invalid days after the last date so that the last row ends on Sunday.
     * If the last date is Sunday then do nothing.
     *
     * @param lastDate the last date of the calendar
     */
    private void addDaysAfterLimit(Calendar lastDate) {
        // Steps back to the last valid day, because addValidDays leaves the Calendar one day past
        // it. Example: a Friday (6) gives 8 − 6 = 2 invalid days, Saturday and Sunday; a Sunday (1
        // → 8) gives none.
        lastDate.add(Calendar.DAY_OF_YEAR, -1);
        int dayOfWeek = lastDate.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek < INDEX_MONDAY) {
            dayOfWeek += COLUMN_COUNT;
        }
        int deltaDaysAfterLimit = INDEX_SUNDAY - dayOfWeek;
        if (deltaDaysAfterLimit > 0) {
            for (int n = 1; n <= deltaDaysAfterLimit; n++) {
                lastDate.add(Calendar.DAY_OF_YEAR, 1);
                CalendarCell dateCell = new CalendarCell(lastDate, getContext());
                dateCell.setMonthIcon(mMonthIcon);
                dateCell.setIsInvalidCell(true);
                mCalendarCells.add(dateCell);
            }
        }
    }

    /**
     * Copy valid days from startDate to the mCalendarCells
     *
     * @param startDate will be added as valid days in the mCalendarCells
     */
    private void addValidDays(Calendar startDate) {
        // The selection dates, if any, are read once here, so only cells built in this call
        // receive START, MIDDLE or END status from them.
        Calendar selectStartDate = null;
        Calendar selectEndDate = null;
        if (mSelectStartCell != null) {
            selectStartDate = mSelectStartCell.getDate();
        }

        if (mSelectEndCell != null) {
            selectEndDate = mSelectEndCell.getDate();
        }

        // Adds exactly 90 selectable days, advancing the shared Calendar by one day after each
        // cell.
        for (int i = 1; i <= 90; i++) {
            CalendarCell dateCell = new CalendarCell(startDate, getContext());
            dateCell.setMonthIcon(mMonthIcon);
            if (selectStartDate != null) {
                // Calendar.equals compares the instant and the calendar settings, so only an exact
                // match marks the start; days strictly between start and end become MIDDLE.
                if (startDate.equals(selectStartDate)) {
                    dateCell.setSelectStatus(START_SELECT_CELL);
                    dateCell.setIsInvalidCell(false);
                    mCalendarCells.add(dateCell);
                    startDate.add(Calendar.DAY_OF_YEAR, 1);
                    continue;
                } else if (selectEndDate != null && selectStartDate != null && startDate.after(selectStartDate) && startDate.before(selectEndDate)) {
                    dateCell.setIsInvalidCell(false);
                    dateCell.setSelectStatus(MIDDLE_SELECT_CELL);
                    mCalendarCells.add(dateCell);
                    startDate.add(Calendar.DAY_OF_YEAR, 1);
                    continue;
                }
            }
            if (selectEndDate != null && startDate.equals(selectEndDate)) {
                dateCell.setIsInvalidCell(false);
                dateCell.setSelectStatus(END_SELECT_CELL);
                mCalendarCells.add(dateCell);
                startDate.add(Calendar.DAY_OF_YEAR, 1);
            } else {
                dateCell.setIsInvalidCell(false);
                dateCell.setSelectStatus(null);
                mCalendarCells.add(dateCell);
                startDate.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
    }

    // endregion


    /**
     * Get row index by calendarCell
     *
     * @param calendarCell calendarCell
     * @return row index
     */
    private int getRowIndex(CalendarCell calendarCell) {
        // indexOf is a linear search by equality, so the row and column come from the cell's list
        // position rather than from its date.
        int index = mCalendarCells.indexOf(calendarCell);
        return index / COLUMN_COUNT;
    }

    /**
     * Get column index by calendarCell
     *
     * @param calendarCell calendarCell
     * @return column index
     */
    private int getColumnIndex(CalendarCell calendarCell) {
        int index = mCalendarCells.indexOf(calendarCell);
        return index % COLUMN_COUNT;
    }


    /**
     * Get including calendar cell by x and y coordinate
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @return included calendar cell
     */
    public CalendarCell getIncludingCell(float x, float y) {
        // Each coordinate is mapped to its interval: i is the column and j is the row.
        int i = getIndex(mColumnX, x);
        int j = getIndex(mRowY, y);
        CalendarCell cell = null;
        // getIndex returns the last index when the coordinate falls in no interval, so this check
        // turns misses into a null cell.
        if (i < mColumnX.length - 1 && j < mRowY.length - 1) {
            cell = mCalendarCells.get(getListIndexByGridPosition(j, i));
        }
        return cell;
    }

    /**
     * Get index in the int[]
     *
     * @param array the array
     * @param value the coordinate
     * @return index in the array, or the last index if the value lies in no interval
     */
    private int getIndex(int[] array, float value) {
        // The comparisons are strict, so a coordinate lying exactly on a boundary matches no
        // interval and falls through to the last index.
        int index = array.length - 1;
        for (int i = 0; i < array.length - 1; i++) {
            if (array[i] < value && value < array[i + 1]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Get index in the list by row and column index
     *
     * @param rowIndex    row index
     * @param columnIndex column index
     * @return index in the specific position
     */
    private int getListIndexByGridPosition(int rowIndex, int columnIndex) {
        // Example: row 2, column 3 gives 2 × 7 + 3 = 17.
        return rowIndex * COLUMN_COUNT + columnIndex;
    }

    /**
     * Measures the view and computes the grid coordinates and cell bounds
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is one cell plus one divider per row, one closing divider, and mPadding above the
        // grid for the top-row icons; the width is taken from the spec as given.
        int viewHeight = (mCellHeight + DIVIDER_STROKE_WIDTH) * mRowCount + DIVIDER_STROKE_WIDTH + mPadding;
        setMeasuredDimension(viewWidth, viewHeight);

        // The grid is inset by mPadding on both sides, less one pixel so the last divider fits.
        // Example: width 721 with padding 10 gives 700.
        int calendarWidth = viewWidth - 2 * mPadding - DIVIDER_STROKE_WIDTH;
        for (int i = 0; i < mColumnX.length; i++) {
            // Integer division spreads any remainder across the columns. With 700 and padding 10,
            // the boundaries are 10, 110, …, 710.
            mColumnX[i] = calendarWidth * i / COLUMN_COUNT + mPadding;
        }
        for (int i = 0; i < mRowY.length; i++) {
            // Each row advances by one cell height plus one divider, starting below the padding.
            mRowY[i] = i * (mCellHeight + DIVIDER_STROKE_WIDTH) + mPadding;
        }
        for (CalendarCell calendarCell : mCalendarCells) {
            int columnIndex = getColumnIndex(calendarCell);
            int rowIndex = getRowIndex(calendarCell);
            int x = mColumnX[columnIndex];
            int y = mRowY[rowIndex];
            // Starting one pixel after the boundary keeps the divider line outside the cell's
            // bounds, and so outside the touch area.
            Rect rect = new Rect(x + DIVIDER_STROKE_WIDTH, y + DIVIDER_STROKE_WIDTH,
                    mColumnX[columnIndex + 1], mRowY[rowIndex + 1]);
            calendarCell.setBound(rect);
        }
    }

    /**
     * Draws the dividers, the cells and the cancel icons
     */
    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.d(TAG, "onDraw() -- start");
        // Drawing order sets layering: dividers first, then cells, then cancel icons last so they
        // overlap the cell edges.
        drawDivider(canvas);
        for (CalendarCell cell : mCalendarCells) {
            Rect bounds = cell.getBound();
            cell.draw(canvas);
        }
        drawCancelIcon(canvas);
    }

    /**
     * Draw cancel icon of end cell
     *
     * @param canvas the canvas
     */
    private void drawCancelIcon(Canvas canvas) {
        // The one drawable is repositioned and drawn once per region, so each selected end shows
        // its own icon.
        if (!mEndRegions.isEmpty()) {
            for (EndRegion endRegion : mEndRegions) {
                mCancelIcon.setBounds(endRegion.mCancelIconRect);
                mCancelIcon.draw(canvas);
            }
        }
    }

    /**
     * Draw division
     * 1. Draw row divider
     * 2. Draw column divider
     */
    private void drawDivider(Canvas canvas) {
        // draw row divider
        for (int i = 0; i < mRowY.length; i++) {
            // A horizontal line at each row boundary, spanning from the first column boundary to
            // the last.
            canvas.drawLine(mColumnX[0], mRowY[i], mColumnX[mColumnX.length - 1], mRowY[i], mDividerPaint);
        }
        // draw column divider
        for (int i = 0; i < mColumnX.length; i++) {
            // A vertical line at each column boundary, from the top row boundary down to
            // mRowY[mRowCount], the last entry.
            canvas.drawLine(mColumnX[i], mRowY[0], mColumnX[i], mRowY[mRowCount], mDividerPaint);
        }
    }

    public int getRowCount() {
        return mRowCount;
    }

    public int getPadding() {
        return mPadding;
    }

    /**
     * Returns null when no start is selected; otherwise the value comes from the cell's getDate.
     */
    public Calendar getStartDate() {
        return mSelectStartCell == null ? null : mSelectStartCell.getDate();
    }

    public Calendar getEndDate() {
        return mSelectEndCell == null ? null : mSelectEndCell.getDate();
    }
}

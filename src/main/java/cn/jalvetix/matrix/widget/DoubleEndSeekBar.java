/*
 * A horizontal range slider that draws a track, a highlighted segment and two draggable thumbs,
 * and keeps a low and a high integer value between 0 and mMaxValue. Values and thumb positions are
 * converted both ways: getOffsetByValue places a thumb's left edge from a value, and
 * getValueByOffset turns a left edge back into a value. The constructor applies the layout
 * attributes, but positions only match the real width after updateDimension runs from
 * onSizeChanged. Touch down picks a thumb, each move drags it by the change in x and pushes the
 * other thumb on contact, and touch up reports the final pair to the listener.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;

public class DoubleEndSeekBar extends View {

    private static final String TAG = DoubleEndSeekBar.class.getSimpleName();

    /**
     * Once a move has been accepted, the recorded x is a whole number, so this tolerance only
     * skips moves that land on the same pixel.
     */
    private static final float MOVE_TOLERANCE = 0.5F;
    /**
     * Half the side of the square thumb boxes, which are 36 px; the track is inset by this much
     * from each side of the view.
     */
    private static final int THUMB_RADIUS = 18;
    /**
     * Track thickness in px, also used as the thumb height when the thumb drawable has no
     * intrinsic height.
     */
    private static final int LINE_HEIGHT = 6;

    /**
     * Smallest and largest left edge a thumb rect may take; after updateDimension they put the
     * thumb centre over the track's ends, e.g. a width of 300 gives a track from 18 to 282 and
     * positions 0 and 264.
     */
    private int mMinPosition;
    private int mMaxPosition;

    /**
     * The setters refuse any value that would cross the other one.
     */
    private int mLowValue;
    private int mHighValue;
    private int mMaxValue;
    private int mValueDiff;

    private Drawable mProgressLineDrawable;
    /**
     * Thumb hit boxes in px; only their left edge moves, and it is the edge converted to and from
     * values.
     */
    private Rect mLowThumbRect;
    private Rect mHighThumbRect;

    private Drawable mLowThumbDrawable;
    private Drawable mHighThumbDrawable;
    private int mThumbHeight;

    private Drawable mBarDrawable;
    private Rect mLineBarRect;

    private OnProgressChangedListener mProgressChangedListener;

    /**
     * Which thumb the current gesture drags; set on touch down and cleared on touch up.
     */
    private PressType mPressType = PressType.NONE;
    /**
     * Holds the x of the last accepted touch point, from which each move's step is measured.
     */
    private float mPressDownOffset;

    enum PressType {

        NONE,
        LOWTHUMB,
        HIGHTHUMB

    }

    /**
     * During a drag the min and max callbacks fire only when a value actually changes;
     * onProgressEnd fires on touch up with the final pair.
     */
    public interface OnProgressChangedListener {

        public void onMinProgressChanged(int progress);

        public void onMaxProgressChanged(int progress);

        public void onProgressStart(int minProgress, int maxProgress);

        public void onProgressEnd(int minProgress, int maxProgress);

    }

    public void setOnProgressChangedListener(OnProgressChangedListener progressChangedListener) {

        mProgressChangedListener = progressChangedListener;

    }

    /**
     * A value above the current high value is ignored and no listener is told; there is no clamp
     * to 0..mMaxValue, so getOffsetByValue scales an out-of-range value to a point off the track.
     */
    public void setLowValue(int lowValue) {

        if (lowValue <= mHighValue) {

            mLowValue = lowValue;
            updateOffsetByValue(mLowValue, mLowThumbRect);
            invalidate();

        }

    }

    /**
     * Mirror of setLowValue: a value below the current low value is ignored.
     */
    public void setHighValue(int highValue) {

        if (highValue >= mLowValue) {

            mHighValue = highValue;
            updateOffsetByValue(mHighValue, mHighThumbRect);
            invalidate();

        }

    }

    /**
     * Also resets the high value to the new maximum and keeps the low value, then places both
     * thumbs on the new scale.
     */
    public void setMaxValue(int maxValue) {

        mMaxValue = maxValue;
        mHighValue = maxValue;

        updateOffsetByValue(mLowValue, mLowThumbRect);
        updateOffsetByValue(mHighValue, mHighThumbRect);

        invalidate();

    }

    public DoubleEndSeekBar(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Runs first so the rects exist before the setters below move the thumbs; getWidth() is
        // still 0 here, and updateDimension recomputes the geometry later.
        initSeekBar();

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DoubleEndSeekBar);

        Drawable d;

        // attribute indices: 0 line bar, 1 progress line, 2 thumb, 3 max, 4 low, 5 high
        d = array.getDrawable(0);

        if (d != null) {

            setLineBarDrawable(d);

        } else {

            setLineBarResource(R.drawable.mx_seek_bar_line);

        }

        d = array.getDrawable(1);

        if (d != null) {

            setProgressLineDrawable(d);

        } else {

            setProgressLineResource(R.drawable.mx_seek_bar_progress_line);

        }

        d = array.getDrawable(2);

        if (d != null) {

            setThumbDrawable(d);

        } else {

            setThumbResource(R.drawable.mx_seek_bar_thumb);

        }

        // The maximum defaults to 6 when the attribute is absent.
        int maxValue = array.getInteger(3, 6);
        LogUtils.d(TAG, "constructor() -- maxValue is " + maxValue);

        // The maximum goes first because it resets the high value; high then goes before low, so
        // each setter checks against the configured partner, and a low value above the high one is
        // dropped, leaving it at 0.
        setMaxValue(maxValue);

        int highValue = array.getInteger(5, maxValue);
        setHighValue(highValue);

        int lowValue = array.getInteger(4, 0);
        setLowValue(lowValue);

        array.recycle();

    }

    public void setLineBarDrawable(Drawable barDrawable) {

        mBarDrawable = barDrawable;
        invalidate();

    }

    public void setLineBarResource(int resourceId) {

        setLineBarDrawable(getContext().getResources().getDrawable(resourceId));

    }

    public void setProgressLineDrawable(Drawable progressLineDrawable) {

        mProgressLineDrawable = progressLineDrawable;
        invalidate();

    }

    public void setProgressLineResource(int progressLineResource) {

        setProgressLineDrawable(getContext().getResources().getDrawable(progressLineResource));

    }

    public void setThumbDrawable(Drawable thumbDrawable) {

        // Both thumbs share one Drawable; this works because onDraw sets its bounds right before
        // each of the two draws.
        mLowThumbDrawable = thumbDrawable;
        mHighThumbDrawable = thumbDrawable;
        mThumbHeight = thumbDrawable.getIntrinsicHeight();

        // getIntrinsicHeight returns -1 for drawables with no intrinsic size, such as plain
        // colours.
        if (mThumbHeight == -1) {

            mThumbHeight = LINE_HEIGHT;

        }

        invalidate();

    }

    public void setThumbResource(int thumbResource) {

        setThumbDrawable(getContext().getResources().getDrawable(thumbResource));

    }

    private void initSeekBar() {

        // Centres the 6 px track on the thumb centre line: 18 - 3 = 15, so the track covers y 15
        // to 21 inside the 36 px thumb box.
        int top = THUMB_RADIUS - LINE_HEIGHT / 2;
        LogUtils.d(TAG, "initSeekBar() -- getWidth() is " + getWidth());

        mLineBarRect = new Rect(0 + THUMB_RADIUS, top, getWidth() - THUMB_RADIUS,
                top + LINE_HEIGHT);
        LogUtils.d(TAG, "initSeekBar() -- mLineBarRect.width is " + mLineBarRect.width());
        mLowThumbRect = new Rect(0, 0, THUMB_RADIUS * 2, THUMB_RADIUS * 2);
        mHighThumbRect = new Rect(0, 0, THUMB_RADIUS * 2, THUMB_RADIUS * 2);
        LogUtils.d(TAG, "mLowThumbRect.width is " + mLowThumbRect.width());
        LogUtils.d(TAG, "mHighThumbRect.width is " + mHighThumbRect.width());
        mMinPosition = mLineBarRect.left - mLineBarRect.width() / 2;
        mMaxPosition = mLineBarRect.right - mLineBarRect.width() / 2;
        LogUtils.d(TAG, "initSeekBar() -- mMaxPosition is " + mMaxPosition);
        mValueDiff = getValueByOffset(mLowThumbRect.width());

    }

    private int measureWidth(int measureSpec) {

        int result = 0;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // The bar has no length of its own before the first layout, so a wrap-content width
        // takes the room the parent allows.
        if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {

            result = size;

        } else {

            // Without a width limit, the view is the bar plus one thumb radius on each side.
            result = mLineBarRect.width() + THUMB_RADIUS * 2;

        }
        
        LogUtils.d(TAG, "measureWidth() -- resultWidth is " + result);

        return result;

    }

    /**
     * Only an exact height is used as given; wrap-content and unspecified both get the 36 px thumb
     * diameter.
     */
    private int measureHeight(int measureSpec) {

        int result = 0;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {

            result = size;

        } else {

            result = THUMB_RADIUS * 2;

        }

        return result;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);     

    }

    /**
     * Fits the track to the new width, recomputes the position range and places both thumbs from
     * the stored values. If the thumbs would overlap, they are set one thumb width plus 2 px (18 /
     * 9) apart: the high thumb moves right when there is room, otherwise it is pinned at
     * mMaxPosition with the low thumb moved left, and the moved values are read back from the
     * offsets.
     */
    private void updateDimension(int w, int h) {
    
        LogUtils.d(TAG, "updateDimension()--start");
        mLineBarRect.left = THUMB_RADIUS;
        mLineBarRect.right = w - THUMB_RADIUS;

        mMaxPosition = mLineBarRect.right - mLowThumbRect.width() / 2;
        mMinPosition = mLineBarRect.left - mLowThumbRect.width() / 2;
        LogUtils.d(TAG, "updateDimension() -- mMaxPosition is " + mMaxPosition);

        int lowOffset = getOffsetByValue(mLowValue);
        int highOffset = getOffsetByValue(mHighValue);

        // Example with width 300, max 6 and both values 3: both offsets are 132, so the high thumb
        // goes to 170 and its value becomes (int)(170 / 264 * 6) = 3.
        if (highOffset - lowOffset < mLowThumbRect.width()) {

            if (lowOffset + mLowThumbRect.width() + THUMB_RADIUS / 9 < mMaxPosition) {

                highOffset = lowOffset + mLowThumbRect.width() + THUMB_RADIUS / 9;
                mHighValue = getValueByOffset(highOffset);

            } else {

                // Example with both values 6: 264 + 38 is not below 264, so the low thumb goes to
                // 226 (value 5) and the high thumb to 264 (value 6).
                lowOffset = mMaxPosition - mLowThumbRect.width() - THUMB_RADIUS / 9;
                highOffset = mMaxPosition;

                mLowValue = getValueByOffset(lowOffset);
                mHighValue = getValueByOffset(highOffset);

            }

        }

        mLowThumbRect.offsetTo(lowOffset, mLowThumbRect.top);
        mHighThumbRect.offsetTo(highOffset, mHighThumbRect.top);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        LogUtils.d(TAG, "onSizeChanged() -- start");
        LogUtils.d(TAG, "onSizeChanged() -- w is " + w);
        LogUtils.d(TAG, "w is " + w);
        LogUtils.d(TAG, "h is " + h);
        super.onSizeChanged(w, h, oldw, oldh);

        // Every size change, including the first layout, re-derives the geometry from the stored
        // values.
        updateDimension(w, h);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();

        // Paint order is track, then highlighted segment, then both thumbs on top; the segment
        // runs from 5 px inside the low thumb's left edge to 5 px inside the high thumb's right
        // edge, at the track's height.
        mBarDrawable.setBounds(mLineBarRect);
        mBarDrawable.draw(canvas);

        mProgressLineDrawable.setBounds(mLowThumbRect.left + 5, mLineBarRect.top,
                mHighThumbRect.right - 5, mLineBarRect.bottom);
        mProgressLineDrawable.draw(canvas);

        mLowThumbDrawable.setBounds(mLowThumbRect);
        mLowThumbDrawable.draw(canvas);

        mHighThumbDrawable.setBounds(mHighThumbRect);
        mHighThumbDrawable.draw(canvas);

    }

    /**
     * Both ends map exactly to the position range and any other value is scaled by integer
     * division, e.g. track width 264, max 6 and value 2 give 264 * 2 / 6 + 0 = 88; a nonzero value
     * with mMaxValue 0 throws ArithmeticException.
     */
    private int getOffsetByValue(int value) {

        return value == 0 ? mMinPosition : value == mMaxValue ? mMaxPosition : (mLineBarRect
                .width() * value) / mMaxValue + mMinPosition;

    }

    private void updateOffsetByValue(int value, Rect rect) {

        rect.offsetTo(getOffsetByValue(value), rect.top);

    }

    /**
     * Stores the value and notifies only when the value for this left edge differs from the stored
     * one, so a drag that stays inside one step fires nothing.
     */
    private void updateHighValueByOffset(int offset) {

        int highValue = getValueByOffset(offset);

        if (mHighValue != highValue) {

            mHighValue = highValue;

            if (null != mProgressChangedListener) {

                mProgressChangedListener.onMaxProgressChanged(highValue);

            }

        }

    }

    /**
     * Low-thumb counterpart of updateHighValueByOffset, reporting through onMinProgressChanged.
     */
    private void updateLowValueByOffset(int offset) {

        LogUtils.d(TAG, "updateLowValueByOffset() -- start");
        LogUtils.d(TAG, "udpateLowValueByOffset() -- mProgressChangedListener is "
                + mProgressChangedListener);
        int lowValue = getValueByOffset(offset);

        if (mLowValue != lowValue) {

            mLowValue = lowValue;

            if (null != mProgressChangedListener) {

                mProgressChangedListener.onMinProgressChanged(lowValue);

            }

        }

    }

    /**
     * Inverse of getOffsetByValue: edges at or past the ends clamp to 0 or mMaxValue, and others
     * scale in float and truncate, e.g. 100 on a 264 px track with max 6 gives (int)2.27 = 2; the
     * thumb itself is not moved onto that step.
     */
    private int getValueByOffset(int offset) {

        LogUtils.d(TAG, "getValueByOffset() -- mMinPosition is "+mMinPosition);
        LogUtils.d(TAG, "getValueByOffset() -- mMaxPosition is "+mMaxPosition);
        LogUtils.d(TAG, "getValueByOffset() -- offset is "+offset);
        LogUtils.d(TAG, "getValueByOffset() -- mLineBarRect.width() is "+mLineBarRect.width());
        LogUtils.d(TAG, "getValueByOffset() -- mMaxValue is "+mMaxValue);
        return offset <= mMinPosition ? 0 : (offset >= mMaxPosition ? mMaxValue
                : (int) ((float)(offset - mMinPosition) / (float) mLineBarRect.width() * mMaxValue));

    }

    public int getLowValue() {

        return mLowValue;

    }

    public int getHighValue() {

        return mHighValue;

    }

    public int getMaxValue() {

        return mMaxValue;

    }

    /**
     * Every event is consumed so the view keeps receiving the rest of the gesture; only moves
     * change the thumb rects, so only they redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                onTouchStart(x, y);

                break;

            case MotionEvent.ACTION_MOVE:

                onTouchMove(x, y);

                invalidate();

                break;

            case MotionEvent.ACTION_UP:

                // Reports the final pair on every touch up, whether or not a thumb was pressed.
                if (null != mProgressChangedListener) {

                    mProgressChangedListener.onProgressEnd(mLowValue, mHighValue);

                }

                mPressType = PressType.NONE;

                break;

        }

        return true;

    }

    private void onTouchMove(float x, float y) {

        if (mPressType == PressType.LOWTHUMB) {

            moveLowThumb(x, y);

        } else if (mPressType == PressType.HIGHTHUMB) {

            moveHighThumb(x, y);

        }

    }

    /**
     * Moves the low thumb by the change in x, clamped at mMinPosition. If the step would overlap
     * the high thumb, the high thumb is pushed so its left edge meets the low thumb's new right
     * edge; near the right end, the low thumb stops with its right edge at mMaxPosition.
     */
    private void moveLowThumb(float x, float y) {

        int newX = (int) x;

        if (Math.abs(newX - mPressDownOffset) < MOVE_TOLERANCE) {

            return;

        }

        int offset = (int) (newX - mPressDownOffset);

        // A step past mMinPosition is clamped so the thumb lands on mMinPosition.
        if (mLowThumbRect.left + offset < mMinPosition) {

            offset = mMinPosition - mLowThumbRect.left;

        } else {

            // Example: low thumb at 100..136, high thumb at 140, step +10; 146 > 140 is a
            // collision, so the high thumb shifts by 10 - 4 = 6 to 146.
            if (isOffsetToCauseCollide(mLowThumbRect, offset, mHighThumbRect)) {

                if (mLowThumbRect.left + offset + mLowThumbRect.width() > mMaxPosition) {

                    offset = mMaxPosition - mLowThumbRect.left - mLowThumbRect.width();

                } else {

                    if (mLowThumbRect.left + offset > mHighThumbRect.left) {

                        // The whole step is dropped and mPressDownOffset is kept, so the next move
                        // is measured from the older point.
                        return;

                    }

                }

                mHighThumbRect.offset(
                        offset - (mHighThumbRect.left - mLowThumbRect.right), 0);
                updateHighValueByOffset(mHighThumbRect.left);

            }

        }

        mLowThumbRect.offset(offset, 0);
        updateLowValueByOffset(mLowThumbRect.left);

        // Updated only for applied steps, so each step is measured from the last point actually
        // used.
        mPressDownOffset = newX;

    }

    /**
     * Mirror of moveLowThumb: clamped at mMaxPosition, pushing the low thumb left on contact, and
     * stopping the high thumb one thumb width right of mMinPosition.
     */
    private void moveHighThumb(float x, float y) {

        int newX = (int) x;

        if (Math.abs(newX - mPressDownOffset) < MOVE_TOLERANCE) {

            return;

        }

        int offset = (int) (newX - mPressDownOffset);

        // A step past mMaxPosition is clamped so the thumb lands on mMaxPosition.
        if ((mHighThumbRect.left + offset) > mMaxPosition) {

            offset = mMaxPosition - mHighThumbRect.left;

        }

        // Passing -offset tests whether the high thumb's new left edge falls left of the low
        // thumb's right edge; e.g. low at 100..136, high at 140 and step -10 give 130 < 136, so
        // the low thumb shifts by -10 - (136 - 140) = -6 to 94..130.
        if (isOffsetToCauseCollide(mLowThumbRect, -offset, mHighThumbRect)) {

            if (mHighThumbRect.left + offset - mLowThumbRect.width() < mMinPosition) {

                offset = mMinPosition + mLowThumbRect.width() - mHighThumbRect.left;

            } else {

                if (mHighThumbRect.left + offset < mLowThumbRect.left) {

                    // As in moveLowThumb, a step that would carry this thumb past the low thumb's
                    // left edge is dropped without updating mPressDownOffset.
                    return;

                }

            }

            mLowThumbRect.offset(offset
                    - (mLowThumbRect.right - mHighThumbRect.left), 0);
            updateLowValueByOffset(mLowThumbRect.left);

        }

        mHighThumbRect.offset(offset, 0);
        updateHighValueByOffset(mHighThumbRect.left);

        mPressDownOffset = newX;

    }

    /**
     * True when leftRect moved by offset would have its right edge strictly past rightRect's left
     * edge; edges that only touch do not count.
     */
    private boolean isOffsetToCauseCollide(Rect leftRect, int offset, Rect rightRect) {

        return leftRect.left + offset + leftRect.width() > rightRect.left;

    }

    /**
     * Compares values instead of pixels: true when the value at rightRect's left edge is at most
     * one above the value at leftRect's shifted left edge, including a reversed pair.
     */
    private boolean isValueToCauseCollide(Rect leftRect, int offset, Rect rightRect) {

        int leftOffset = leftRect.left + offset;
        int rightOffset = rightRect.left;

        int leftValue = getValueByOffset(leftOffset);
        int rightValue = getValueByOffset(rightOffset);

        if (rightValue - leftValue <= 1) {

            return true;

        }

        return false;

    }

    /**
     * The low thumb is tested first, so it wins where the hit areas overlap; a press on neither
     * leaves NONE so later moves do nothing, and x is recorded either way.
     */
    private void onTouchStart(float x, float y) {

        if (isRectPressed(mLowThumbRect, x, y)) {

            mPressType = PressType.LOWTHUMB;

        } else if (isRectPressed(mHighThumbRect, x, y)) {

            mPressType = PressType.HIGHTHUMB;

        }

        mPressDownOffset = x;

    }

    /**
     * A hit is a touch within one thumb width (36 px) of the thumb centre, a circle twice the
     * thumb's radius; e.g. centre (18, 18) and a touch at (50, 18) are 32 px apart, so it counts.
     */
    private boolean isRectPressed(Rect rect, float x, float y) {

        float centerRectX = rect.centerX();
        float centerRectY = rect.centerY();

        double radCircle = Math.sqrt((centerRectX - x) * (centerRectX - x)
                + (centerRectY - y) * (centerRectY - y));

        if (radCircle < mLowThumbRect.width() / 1) {

            return true;

        }

        return false;

    }

}

/*
 * Maps a touch's y to one of 26 equal bands, shows that letter in the overlay, and selects that
 * letter's row in the list through CityListAdapter; onDraw paints the same bands, with the chosen
 * one in red. Without init the overlay stays empty, and without the list and adapter a touch only
 * highlights the letter.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.adapter.CityListAdapter;
import cn.jalvetix.matrix.common.util.DisplayUtils;

/**
 * The A–Z bar beside the city list. Touching or sliding over a letter shows it in the overlay
 * text view and scrolls the list to that letter's header. Letters with no city are skipped.
 */
public class QuickAlphabeticBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	private TextView mDialogText;
	private ListView mListView;
	private CityListAdapter mCityListAdapter;
	private int mHight;
	/**
	 * Index of the highlighted letter, or -1 when no finger is down.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint();

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The view that shows the touched letter; hidden until a touch.
	 */
	public void init(TextView dialogText) {
		mDialogText = dialogText;
		mDialogText.setVisibility(View.INVISIBLE);
	}

	/**
	 * The height the letters share. Zero (before layout) means the view's own height.
	 */
	public void setHight(int hight) {
		mHight = hight;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setCityListAdapter(CityListAdapter adapter) {
		mCityListAdapter = adapter;
	}

	private int getBarHeight() {
		return mHight > 0 ? mHight : getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getBarHeight();
		// Example: with a bar height of 520 each band is 20 px, and a touch at y = 130 gives 130 /
		// 520 × 26 = 6.5, cut to 6, which is "G". Before layout the height is 0, the index is -1,
		// and the touch is ignored.
		int index = height > 0 ? (int) (event.getY() / height * LETTERS.length) : -1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Indexes past either end, from sliding off the bar, are skipped, and moving within
			// one band does not scroll the list again.
			if (index >= 0 && index < LETTERS.length && index != mChoose) {
				mChoose = index;
				if (mDialogText != null) {
					mDialogText.setText(LETTERS[index]);
					mDialogText.setVisibility(View.VISIBLE);
				}
				scrollToLetter(LETTERS[index]);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		}
		return true;
	}

	private void scrollToLetter(String letter) {
		if (mListView == null || mCityListAdapter == null) {
			return;
		}
		int position;
		try {
			position = mCityListAdapter.getPositionByIndex(letter);
		} catch (NullPointerException e) {
			// No city starts with this letter: the list stays where it is.
			return;
		}
		// setSelection counts the list's header views, so they are added to the adapter's
		// position.
		mListView.setSelection(position + mListView.getHeaderViewsCount());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getBarHeight();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		float singleHeight = (float) height / LETTERS.length;
		mPaint.setAntiAlias(true);
		// The letter size is 80% of a band but never more than 12 sp, so a tall bar still draws
		// small letters.
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, DisplayUtils.sp2pix(getContext(), 12)));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.RED : Color.DKGRAY);
			float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2f;
			// Each letter is centred across the width, with its baseline 80% of the way down its
			// band: with 20 px bands, "C" (i = 2) sits at y = 56.
			float y = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}
}

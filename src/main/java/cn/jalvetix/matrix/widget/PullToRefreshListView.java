/*
 * Tracks one touch gesture at a time: a start y marks a pull that began with the list at its top,
 * the header's top padding follows half the finger's travel, and a long enough release locks the
 * list into refreshing until onRefreshComplete.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

/**
 * A ListView that reloads when pulled down at its top: the header tells to pull, then to let go,
 * and shows "refreshing" until onRefreshComplete. The listener's onRefresh runs on release past
 * the header's height.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;

	private View mHeaderView;

	private TextView mHeaderText;

	/**
	 * 50 dp in pixels; a top padding of minus this height pushes the header fully above the list,
	 * and -1 in mStartY means no pull is being tracked.
	 */
	private int mHeaderHeight;

	private float mStartY = -1;

	private boolean mIsRefreshing;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		setHeaderPadding(-mHeaderHeight);
		addHeaderView(mHeaderView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	private void setHeaderPadding(int top) {
		mHeaderView.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, the pull logic is skipped and the header stays open, but touches still
		// reach ListView, so the list still scrolls.
		if (!mIsRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A gesture that started lower in the list begins the pull once it has scrolled
				// back to the top.
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = ev.getY();
				}
				if (mStartY >= 0) {
					// Halved so the header opens at half the finger's speed. At density 2 the
					// header height is 100 px: a 150 px drag gives pulled 75, padding -25 and the
					// pull text; a 250 px drag gives 125 and the release text.
					int pulled = (int) ((ev.getY() - mStartY) / 2);
					if (pulled > 0) {
						setHeaderPadding(pulled - mHeaderHeight);
						mHeaderText.setText(pulled > mHeaderHeight ? R.string.pull_to_refresh_release
								: R.string.pull_to_refresh_pull);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The same halved distance decides here, so a release after the release text
				// starts a refresh; a shorter pull, or no listener, hides the header again.
				if (mStartY >= 0 && (ev.getY() - mStartY) / 2 > mHeaderHeight && mOnRefreshListener != null) {
					prepareForRefresh();
					mOnRefreshListener.onRefresh();
				} else {
					setHeaderPadding(-mHeaderHeight);
				}
				mStartY = -1;
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void prepareForRefresh() {
		mIsRefreshing = true;
		setHeaderPadding(0);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing);
	}

	/**
	 * Hides the header again after a reload.
	 */
	public void onRefreshComplete() {
		mIsRefreshing = false;
		setHeaderPadding(-mHeaderHeight);
		mHeaderText.setText(R.string.pull_to_refresh_pull);
	}
}

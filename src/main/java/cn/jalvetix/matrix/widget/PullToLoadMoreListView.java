/*
 * Watches its own scroll events; when the last visible row is the footer, it sets a loading flag,
 * shows the footer and calls the listener, and the flag blocks further calls until
 * onLoadMoreComplete clears it.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.jalvetix.matrix.R;

/**
 * A ListView that asks for more rows when it is scrolled to its end: the listener's onLoadMore
 * runs once, a "loading" footer shows until onLoadMoreComplete. setRefreshable(false) turns it
 * off (nothing more to load) and hides the footer.
 */
public class PullToLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;

	private View mFooterView;

	private boolean mIsRefreshable = true;

	/**
	 * True from the onLoadMore call until onLoadMoreComplete; onScroll fires many times at the end
	 * of the list, and this flag keeps them to a single load.
	 */
	private boolean mIsLoading;

	public PullToLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public PullToLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mFooterView = LayoutInflater.from(context).inflate(R.layout.pull_to_load_more_footer, this, false);
		mFooterView.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
		super.setOnScrollListener(this);
	}

	public void setonLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/**
	 * Whether scrolling to the end may load more rows.
	 */
	public void setRefreshable(boolean refreshable) {
		mIsRefreshable = refreshable;
		// Turning it back on does not show the footer; the footer appears only when the next load
		// starts.
		if (!refreshable) {
			mFooterView.setVisibility(View.GONE);
		}
	}

	public void onLoadMoreComplete() {
		mIsLoading = false;
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer counts as a row: the end is reached when the last row shown is the footer.
		if (mIsRefreshable && !mIsLoading && isEnabled() && mOnLoadMoreListener != null
				&& totalItemCount > getFooterViewsCount() + getHeaderViewsCount()
				&& visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Example: 20 rows plus the footer give totalItemCount 21; with firstVisibleItem 12
			// and 9 visible rows, 12 + 9 = 21 reaches the end and one load starts. A list holding
			// only the footer never loads, because its total is not above the header and footer
			// count.
			mIsLoading = true;
			mFooterView.setVisibility(View.VISIBLE);
			mOnLoadMoreListener.onLoadMore();
		}
	}
}

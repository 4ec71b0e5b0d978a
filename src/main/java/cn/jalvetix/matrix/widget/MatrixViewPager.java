/*
 * A ViewPager that stops intercepting touches that land within the vertical span of any registered
 * touch view, so those gestures stay with the child. All other touches get the normal paging
 * interception.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class MatrixViewPager extends ViewPager {
	
	private List<View> mTouchViews;

	public MatrixViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MatrixViewPager(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mTouchViews != null && !mTouchViews.isEmpty()) {
        	for (View view : mTouchViews) {
	        	// Only vertical bounds are checked. With a view top at 300 and a height of 100, a
	        	// raw Y of 350 is left to the child whatever its X, while a Y of exactly 300 is
	        	// not.
	        	int[] mLocation = new int[2];
				view.getLocationOnScreen(mLocation);
				// Leave touches inside one of the touch views to that view
				if ( (event.getRawY() > mLocation[1]) && (event.getRawY() - mLocation[1] < view.getHeight()) ) {
					return false;
				}
        	}
        }
        return super.onInterceptTouchEvent(event);
    }
	
	/**
	 * The list is kept by reference. Passing null or an empty list restores the default
	 * interception for every touch.
	 */
	public void setTouchViews(List<View> views) {
		mTouchViews = views;
	}
}

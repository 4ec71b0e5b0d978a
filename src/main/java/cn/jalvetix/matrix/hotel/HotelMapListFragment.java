/*
 * Hosts HotelListMapActivity inside a fragment through a LocalActivityManager and returns that
 * activity's window decor view as the fragment's view. The fragment's lifecycle callbacks are
 * forwarded to the manager, and onResume fetches the hosted activity under the fixed id. The
 * public methods pass mode changes, destination points, keyword searches and loading checks on to
 * that activity; all but submitFilter do nothing, or return false, until onResume has run.
 */
package cn.jalvetix.matrix.hotel;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.jalvetix.matrix.common.util.LogUtils;

import com.amap.mapapi.core.GeoPoint;

public class HotelMapListFragment extends Fragment {
    
    private static final String TAG_TEST_PERFORMANCE = "test_performance";
    
    private static final String TAG = HotelMapListFragment.class.getSimpleName();
    private static final String LIST_MAP_ID = "list_map_id";
    
    private LocalActivityManager mLocalActivityManager;
    private HotelListMapActivity mActivity;
    
    /**
     * Starts in map mode, so a first call to updateMode(true) forwards nothing.
     */
    private boolean mIsMapMode = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument puts the manager in single mode, so it runs one embedded activity at
        // a time.
        mLocalActivityManager = new LocalActivityManager(getActivity(), true);
        mLocalActivityManager.dispatchCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent i = new Intent();
        i.setClass(getActivity(), HotelListMapActivity.class);
        // The fixed id lets onResume and onDestroy find the same embedded activity again.
        Window window = mLocalActivityManager.startActivity(LIST_MAP_ID, i);
        return window.getDecorView();
    }
    
    @Override
    public void onDestroy() {
        LogUtils.d(TAG_TEST_PERFORMANCE, TAG + ".onDestroy() -- start");
        super.onDestroy();
        // Destroys and finishes the embedded activity before the manager itself is destroyed.
        mLocalActivityManager.destroyActivity(LIST_MAP_ID, true);
        mLocalActivityManager.dispatchDestroy(true);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Looked up here, after onCreateView has started the activity, so the forwarding methods
        // can reach it.
        mActivity = (HotelListMapActivity) mLocalActivityManager.getActivity(LIST_MAP_ID);
        mLocalActivityManager.dispatchResume();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mLocalActivityManager.dispatchPause(false);
    }
    
    /**
     * Relies on onResume having set mActivity.
     */
    void submitFilter() {
        LogUtils.d(TAG, "submitFilter()--start");
        mActivity.submitFilter();
    }
    
    /**
     * The new mode is stored even when the activity is not yet available, so a repeated call with
     * the same value forwards nothing.
     */
    public void updateMode(boolean isMapMode) {
        if (mIsMapMode != isMapMode) {
            mIsMapMode = isMapMode;
            if (isMapMode && mActivity != null) {
                mActivity.gotoMapMode();
            } else if (!isMapMode && mActivity != null) {
                mActivity.gotoListMode();
            }
        }
    }
    
    public void reLocateDestPoint(GeoPoint point) {
        if (mActivity != null) {
            mActivity.relocateDestPoint(point);
        }
    }
    
    public void startKeySearch(String word) {
        if (mActivity != null) {
            mActivity.startSearch(word);
        }
    }

    public boolean isLoading() {
        boolean ret = false;
        if (mActivity != null) {
            ret = mActivity.isLoading();
        }
        return ret;
    }
}

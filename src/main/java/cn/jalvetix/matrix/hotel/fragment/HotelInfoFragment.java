/*
 * Shows HotelInfoActivity inside a pager page by running it in a LocalActivityManager and
 * returning that activity's decor view as the fragment's view. The fragment's create, resume,
 * pause, stop and destroy callbacks are forwarded to the manager, so the embedded activity follows
 * the fragment's lifecycle. The gallery and map views found in the embedded layout are handed to
 * the host HotelDetailActivity on each resume and to its MatrixViewPager through addTouchViews.
 * The host must therefore be a HotelDetailActivity, since several callbacks cast getActivity() to
 * it.
 */
package cn.jalvetix.matrix.hotel.fragment;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Gallery;

import cn.jalvetix.matrix.AbsViewPagerFragment;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.adapter.ImageAdapter;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.hotel.HotelDetailActivity;
import cn.jalvetix.matrix.hotel.HotelInfoActivity;
import cn.jalvetix.matrix.widget.MatrixViewPager;

import java.util.ArrayList;
import java.util.List;

public final class HotelInfoFragment extends AbsViewPagerFragment {
    
    /**
     * Key used in onCreate to read the manager's state back from the saved instance state.
     */
    private static final String KEY_STATE_BUNDLE = "localActivityManagerState";
    
    private LocalActivityManager mLocalActivityManager;
    
    /**
     * Page index taken from the arguments; reset to -1 on detach.
     */
    private int mIndex = -1;
    
    private Gallery mGallery;
    
    private View mMapView;
    
    /**
     * Gallery and map views collected in onCreateView and handed to the pager by addTouchViews.
     */
    private final List<View> mTouchViews = new ArrayList<View>();
    
    protected LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }
    
    
    public static HotelInfoFragment newInstance(int index) {
        HotelInfoFragment hiFragment = new HotelInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("index", index);
        hiFragment.setArguments(arguments);
        return hiFragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires arguments set by newInstance; a fragment built another way has no arguments
        // bundle here.
        mIndex = getArguments().getInt("index");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle state = null;
        if (savedInstanceState != null) {
            state = savedInstanceState.getBundle(KEY_STATE_BUNDLE);
        }
        
        // The true argument puts the manager in single-activity mode. dispatchCreate must run
        // here, before onCreateView starts the embedded activity.
        mLocalActivityManager = new LocalActivityManager(getActivity(), true);
        mLocalActivityManager.dispatchCreate(state);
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


    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        HotelDetailActivity activity = (HotelDetailActivity)getActivity();
        // Touch views are reset and then registered again on every resume, so the host's set
        // matches this page's current gallery and map.
        activity.initTouchView();
        
        if (mGallery != null) {
            activity.addTouchView(mGallery);
        }    
        if (mMapView != null) {
            activity.addTouchView(mMapView);
        }
        
        // The embedded activity resumes before the fragment's own super.onResume.
        mLocalActivityManager.dispatchResume();
        super.onResume();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();
        
        if (mGallery != null) {
            ImageAdapter adapter = (ImageAdapter)mGallery.getAdapter();
        }
        // false tells the embedded activity that it is pausing, not finishing.
        mLocalActivityManager.dispatchPause(false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Intent i = new Intent();
        i.setClass(getActivity(), HotelInfoActivity.class);
        // Starts HotelInfoActivity under the id "tag"; onDestroy destroys the activity with that
        // same id.
        Window w = mLocalActivityManager.startActivity("tag", i);
        View currentView = w.getDecorView();
        
        mGallery = (Gallery)currentView.findViewById(R.id.gallery);
        mMapView = currentView.findViewById(R.id.map);
        
        mTouchViews.add(mGallery);
        mTouchViews.add(mMapView);
        
        currentView.setVisibility(View.VISIBLE);
        currentView.setFocusableInTouchMode(true);
        ((ViewGroup) currentView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        return currentView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        if (mGallery != null) {
            ImageAdapter adapter = (ImageAdapter)mGallery.getAdapter();
        }
        // The embedded activity is destroyed and the manager shut down before the fragment's own
        // destroy runs.
        mLocalActivityManager.destroyActivity("tag", true);
        mLocalActivityManager.dispatchDestroy(true);
        
        super.onDestroy();
        LogUtils.d("HotelInfoFragment", "onDestroy()");
    }

    @Override
    public void addTouchViews() {
        // Checked with isAdded because getActivity() has no host when the fragment is not
        // attached.
        if (isAdded()) {
            HotelDetailActivity activity = (HotelDetailActivity)getActivity();
            MatrixViewPager viewPager = activity.getFinderPager();
            viewPager.setTouchViews(mTouchViews);
        }
    }


    @Override
    public void removeTouchViews() {
        if (isAdded()) {
            HotelDetailActivity activity = (HotelDetailActivity)getActivity();
            // Passing null clears the pager's touch views.
            activity.getFinderPager().setTouchViews(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIndex = -1;
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

}

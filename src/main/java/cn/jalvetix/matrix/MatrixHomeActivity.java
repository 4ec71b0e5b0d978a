/*
 * Runs the app's home screen, where six title buttons choose which module fragment fills the
 * main_detail_layout container, and two back presses close the app. initView records the buttons
 * in mTitleButtons. onClick turns a button's list position into a ModuleType and hands it to
 * gotoModule, which swaps the fragment. mHandler and mIsBackPressedOnce hold the quit-confirm
 * state that onBackPressed uses, and onResume and onPause report the session to UmengUtil.
 */
package cn.jalvetix.matrix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.flight.fragment.FlightFrontFragment;
import cn.jalvetix.matrix.hotel.HotelFrontFragment;
import cn.jalvetix.matrix.misc.AboutFragment;
import cn.jalvetix.matrix.misc.PromotionListFragment;
import cn.jalvetix.matrix.model.ModuleType;
import cn.jalvetix.matrix.train.fragment.TFMainFragment;

import java.util.ArrayList;
import java.util.List;

class MatrixHomeActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = MatrixHomeActivity.class.getSimpleName();

    private static final int MSG_PRESSED_BACK_ONCE = 1001;

    /**
     * Index of the module last opened by gotoModule, read through getCurrentShowIndex; it is 1
     * until a module is chosen.
     */
    private int mCurrentShowIndex = 1;

    private MatrixApplication mApp;

    private static final String TO_SUB_SYSTEM = "toSubSystem";

    /**
     * Set by setLocationListener: gotoModule gives it the new hotel fragment while the application
     * is locating, and clears it when the flight module opens.
     */
    private MatrixApplication.MatrixLocationListener mLocationListener;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing home screen lower in the task back to the top and
     * finishes the activities above it, instead of stacking a second copy.
     */
    public static void launch(Activity activity, String toSubSystem) {
        Intent intent = new Intent();
        intent.putExtra(TO_SUB_SYSTEM, toSubSystem);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, MatrixHomeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate() -- start");
        super.onCreate(savedInstanceState);
        mApp = (MatrixApplication) getApplication();
        setContentView(R.layout.mx_main_page);
        initView();
    }

    /**
     * True from the first back press until either the second press or the delayed
     * MSG_PRESSED_BACK_ONCE message.
     */
    private boolean mIsBackPressedOnce = false;

    // Clears the "back pressed once" flag after the quit-confirm delay
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PRESSED_BACK_ONCE) {
                mIsBackPressedOnce = false;
            }
            super.handleMessage(msg);
        }
    };

    private List<View> mTitleButtons = new ArrayList<View>();

    /**
     * The order of the adds sets each button's position: hotel 0, flight 1, car 2, train 3,
     * activation 4, info 5. onClick passes position + 1 to ModuleType.getByIndex, so reordering
     * these blocks changes which module a button opens.
     */
    private void initView() {
        // hotel
        View buttonHotel = findViewById(R.id.main_title_hotel_button);
        buttonHotel.setOnClickListener(this);
        mTitleButtons.add(buttonHotel);

        // flight
        View buttonFlight = findViewById(R.id.main_title_flight_button);
        buttonFlight.setOnClickListener(this);
        mTitleButtons.add(buttonFlight);

        // car
        View buttonCar = findViewById(R.id.main_title_car_button);
        buttonCar.setOnClickListener(this);
        mTitleButtons.add(buttonCar);

        // train
        View buttonTrain = findViewById(R.id.main_title_train_button);
        buttonTrain.setOnClickListener(this);
        mTitleButtons.add(buttonTrain);

        // activation
        View buttonActivation = findViewById(R.id.main_title_activation_button);
        buttonActivation.setOnClickListener(this);
        mTitleButtons.add(buttonActivation);
        // info
        View buttonInfo = findViewById(R.id.main_title_info_button);
        buttonInfo.setOnClickListener(this);
        mTitleButtons.add(buttonInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }

    /**
     * A null type does nothing. Each call builds a new fragment, and replace() drops the one the
     * container held, so the previous module's state is lost. A type not matched below gets
     * AboutFragment.
     */
    public void gotoModule(ModuleType moduleType) {
        if (moduleType != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.findFragmentById(R.id.main_detail_layout);
            Fragment frontFragment;
            if (moduleType == ModuleType.HOTEL) {
                frontFragment = new HotelFrontFragment();
                // The hotel fragment becomes the listener only while the application is still
                // locating; otherwise the field keeps its earlier value.
                if (mApp.isLocating()) {
                    setLocationListener((HotelFrontFragment) frontFragment);
                }
            } else if (moduleType == ModuleType.FLIGHT) {
                frontFragment = new FlightFrontFragment();
                setLocationListener(null);
            } else if (moduleType == ModuleType.CAR) {
                frontFragment = new CarFrontFragment();
            } else if (moduleType == ModuleType.TRAIN) {
                frontFragment = new TFMainFragment();
            } else if (moduleType == ModuleType.PROMOTION) {
                frontFragment = new PromotionListFragment();
            }else {
                frontFragment = new AboutFragment();
            }

            mCurrentShowIndex = moduleType.getIndex();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.replace(R.id.main_detail_layout, frontFragment);
            fragmentTransaction.commit();
        }
    }

    public int getCurrentShowIndex() {
        return mCurrentShowIndex;
    }

    public void setLocationListener(MatrixApplication.MatrixLocationListener mLocationListener) {
        this.mLocationListener = mLocationListener;
    }

    @Override
    protected void onDestroy() {
        mApp.setmHotelFilter(null);
        mApp.setCheckIn(null);
        mApp.setCheckOut(null);
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The first press shows a toast and opens a 3000 ms window, and a second press inside it
     * quits. Example: presses at 0 s and 2 s finish the activity; presses at 0 s and 4 s show the
     * toast twice, because the message cleared the flag at 3 s.
     */
    @Override
    public void onBackPressed() {
        if (mIsBackPressedOnce) {
            mHandler.removeMessages(MSG_PRESSED_BACK_ONCE);
            super.onBackPressed();
            this.finish();
        } else {
            Toast.makeText(this, R.string.common_confirm_quit_app, Toast.LENGTH_SHORT).show();
            mIsBackPressedOnce = true;
            mHandler.removeMessages(MSG_PRESSED_BACK_ONCE);
            mHandler.sendEmptyMessageDelayed(MSG_PRESSED_BACK_ONCE, 3000);
        }
    }

    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, "onClick() -- start");

        // indexOf returns -1 for a view that is not a title button, and such clicks are ignored.
        int index = mTitleButtons.indexOf(v);
        LogUtils.d(TAG, "onClick() -- index is " + index);

        // Clicking the button that is already selected does nothing, so the current fragment is
        // not rebuilt.
        if (index != -1 && !v.isSelected()) {
        	LogUtils.d(TAG, "onClick() -- v.select");
            // Every button is deselected first, so only v is selected afterwards.
            for (View button : mTitleButtons) {
                button.setSelected(false);
            }
            v.setSelected(true);
            // List positions count from zero and module indexes from one; for example, the flight
            // button at position 1 asks for index 2. A null result skips both the event and the
            // fragment switch.
            ModuleType moduleType = ModuleType.getByIndex(index + 1);
            if (moduleType != null) {
            	// 记录底部Tab点击事件
            	UmengUtil.onEvent(this, "home_tab_click", moduleType.name());
            	
                gotoModule(moduleType);
            }
        }
    }

}

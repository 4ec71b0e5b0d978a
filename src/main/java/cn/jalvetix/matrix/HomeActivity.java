/*
 * Hosts the app's main screen and swaps module fragments into main_detail_layout through
 * gotoModule, remembering the chosen ModuleType index. MainTitleFragment reads that index back
 * through getCurrentShowIndex to mark its selected tab, and calls gotoModule on clicks. Leaving
 * the app takes two back presses within three seconds: a flag is set on the first press and a
 * delayed Handler message clears it. Destroying the activity clears the hotel filter and dates
 * stored on the application object and then kills the process.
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
import android.widget.Toast;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.flight.fragment.FlightFrontFragment;
import cn.jalvetix.matrix.hotel.HotelFrontFragment;
import cn.jalvetix.matrix.misc.AboutFragment;
import cn.jalvetix.matrix.misc.PromotionListFragment;
import cn.jalvetix.matrix.model.ModuleType;
import cn.jalvetix.matrix.train.fragment.TFSearchMainFragment;

/**
 * 程序主页面
 *
 */
public class HomeActivity extends FragmentActivity {

    /** TAG */
    private static final String TAG = HomeActivity.class.getSimpleName();

    //应用程序对象
    private MatrixApplication mApp;

    /** 模块显示参数 */
    private static final String TO_SUB_SYSTEM = "toSubSystem";

    /** 启动主页面 */
    public static void launch(Activity activity, String toSubSystem) {
        Intent intent = new Intent();
        intent.putExtra(TO_SUB_SYSTEM, toSubSystem);
        // If a HomeActivity already exists in the task, CLEAR_TOP finishes the activities above it
        // so that instance is brought back instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, HomeActivity.class);

        activity.startActivity(intent);
    }

    /** 记录当前显示index */
    private int mCurrentShowIndex = 1;

    /**
     * 定位Listener所在Fragment
     */
    private MatrixApplication.MatrixLocationListener mLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtils.d(TAG, "onCreate() -- start");

        super.onCreate(savedInstanceState);

        //应用程序对象
        mApp = (MatrixApplication) getApplication();

        setContentView(R.layout.mx_front_page);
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
     * 去某一个模块
     * @param moduleType
     */
    public void gotoModule(ModuleType moduleType) {
        // A null type leaves both the shown fragment and mCurrentShowIndex unchanged.
        if (moduleType != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.findFragmentById(R.id.main_detail_layout);

            Fragment newFragment;
            if (moduleType == ModuleType.HOTEL) {
                newFragment = new HotelFrontFragment();
                // The hotel fragment becomes the location listener only while the application
                // reports it is locating; FLIGHT clears the listener, and the other modules keep
                // whatever was set before.
                if (mApp.isLocating()) {
                    setLocationListener((HotelFrontFragment) newFragment);
                }
            } else if (moduleType == ModuleType.FLIGHT) {
                newFragment = new FlightFrontFragment();
                setLocationListener(null);
            } else if (moduleType == ModuleType.CAR) {
                newFragment = new CarFrontFragment();
            } else if (moduleType == ModuleType.TRAIN) {
                newFragment = new TFSearchMainFragment();
            } else if (moduleType == ModuleType.PROMOTION) {
                newFragment = new PromotionListFragment();
            } else {
                newFragment = new AboutFragment();
            }

            // The index is stored before commit, which runs later on the main thread, so
            // getCurrentShowIndex already reports the requested module while the transaction is
            // pending.
            mCurrentShowIndex = moduleType.getIndex();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Replace removes whatever fragment currently occupies main_detail_layout, so only one
            // module is shown at a time.
            fragmentTransaction.replace(R.id.main_detail_layout, newFragment);
            fragmentTransaction.commit();
        }
    }

    public int getCurrentShowIndex() {
        return mCurrentShowIndex;
    }

    /**
     * 设置定位监听
     * @param listener
     */
    public void setLocationListener(MatrixApplication.MatrixLocationListener listener) {
        mLocationListener = listener;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // 清空应用中保存的酒店筛选及入住、离店日期
        mApp.setmHotelFilter(null);
        mApp.setCheckIn(null);
        mApp.setCheckOut(null);

        super.onDestroy();

        //杀死进程
        int myPid = android.os.Process.myPid();
        // Killing its own pid after super.onDestroy ends the whole process, so the next launch
        // starts with a fresh application object.
        android.os.Process.killProcess(myPid);

    }

    /**
     * 连续点击退出程序应用程序
     */
    private boolean mIsBackPressedOnce = false;

    /**
     * The Handler binds to the looper of the thread that constructs the activity, so the flag
     * reset runs on the same thread as onBackPressed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PRESSED_BACK_ONCE) {
                mIsBackPressedOnce = false;
            }
            super.handleMessage(msg);
        }
    };

    private static final int MSG_PRESSED_BACK_ONCE = 1001;

    @Override
    public void onBackPressed() {
        // Example: presses at 0 s and 2 s exit; presses at 0 s and 4 s do not, because the message
        // at 3 s has cleared the flag and the second press shows the toast again.
        if (mIsBackPressedOnce) {
            // 如果三秒内连续点击，退出程序
            mHandler.removeMessages(MSG_PRESSED_BACK_ONCE);
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(this,
                    R.string.common_confirm_quit_app,
                    Toast.LENGTH_SHORT).show();

            // 等三秒再清空点击事件
            mIsBackPressedOnce = true;
            // Dropping any pending reset before scheduling a new one keeps a single timer,
            // measured from the latest press.
            mHandler.removeMessages(MSG_PRESSED_BACK_ONCE);
            mHandler.sendEmptyMessageDelayed(MSG_PRESSED_BACK_ONCE, 3000);
        }
    }
}

/*
 * Builds a row of six title buttons and maps each button's position in mTitleButtons, plus one, to
 * a ModuleType index that the host HomeActivity opens with gotoModule. onCreateView must fill the
 * list before onActivityCreated runs. onActivityCreated then selects the button for the activity's
 * current index and opens that module, so the detail area is filled on first display. A click on
 * an unselected button clears every selection, selects the clicked one, logs an analytics event
 * and switches module; a click on the already selected button does nothing.
 */
package cn.jalvetix.matrix;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.ModuleType;

import com.jalvetix.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序的主Fragment
 *
 */
public class MainTitleFragment extends Fragment implements View.OnClickListener {

    /** TAG */
    private static final String TAG = MainTitleFragment.class.getSimpleName();

    public static MainTitleFragment newInstance() {
        MainTitleFragment fragment = new MainTitleFragment();

        return fragment;
    }

    /** 父Activity */
    private HomeActivity mParentActivity;

    /** 记录标题的按钮 */
    private List<View> mTitleButtons = new ArrayList<View>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the host is any other activity, because the fragment needs
        // HomeActivity's getCurrentShowIndex and gotoModule.
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.e("onCreate() -- start");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.e("onDestroy()--start");
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.e("onPause()--start");
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.e("onResume()--start");
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.e("onStart()--start");
    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.e("onStop()--start");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int showIndex = mParentActivity.getCurrentShowIndex();
        // The stored index must lie in 1 to 6 so that index minus one addresses one of the six
        // buttons; the default of 1 selects the hotel button at position 0.
        mTitleButtons.get(showIndex - 1).setSelected(true);

        ModuleType moduleType = ModuleType.getByIndex(mParentActivity.getCurrentShowIndex());
        mParentActivity.gotoModule(moduleType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        LogUtils.d(TAG, "onCreateView() -- start");

        View mainTitleLayout = inflater.inflate(R.layout.mx_main_title, container, false);

        View button = mainTitleLayout.findViewById(R.id.main_title_hotel_button);
        button.setOnClickListener(this);
        // The order of these adds fixes the mapping: hotel at position 0 becomes index 1, and info
        // at position 5 becomes index 6.
        mTitleButtons.add(button);

        button = mainTitleLayout.findViewById(R.id.main_title_flight_button);
        button.setOnClickListener(this);
        mTitleButtons.add(button);

        button = mainTitleLayout.findViewById(R.id.main_title_car_button);
        button.setOnClickListener(this);
        mTitleButtons.add(button);

        button = mainTitleLayout.findViewById(R.id.main_title_train_button);
        button.setOnClickListener(this);
        mTitleButtons.add(button);

        button = mainTitleLayout.findViewById(R.id.main_title_activation_button);
        button.setOnClickListener(this);
        mTitleButtons.add(button);

        button = mainTitleLayout.findViewById(R.id.main_title_info_button);
        button.setOnClickListener(this);
        mTitleButtons.add(button);

        return mainTitleLayout;
    }

    @Override
    public void onClick(View v) {

        LogUtils.d(TAG, "onClick() -- start");

        // indexOf returns -1 for a view that is not one of the registered buttons.
        int index = mTitleButtons.indexOf(v);

        LogUtils.d(TAG, "onClick() -- index is " + index);

        // Skipping a button that is already selected avoids rebuilding the fragment that is
        // already shown.
        if ((index != -1) && (!v.isSelected())) {
            LogUtils.d(TAG, "onClick() -- v.select");

            for (View view : mTitleButtons) {
                view.setSelected(false);
            }

            v.setSelected(true);

            // Example: the train button at position 3 gives index 4.
            int showIndex = index + 1;
            ModuleType moduleType = ModuleType.getByIndex(showIndex);

            // If no type matches the index, the selection highlight still moves but no module is
            // opened or logged.
            if (moduleType != null) {
                //统计
                UmengUtil.onEvent(mParentActivity, "home_tab_click", moduleType.name());

                mParentActivity.gotoModule(moduleType);

            }
        }
    }
}

/*
 * Shows the car rental tab as a static page: the fragment only logs and inflates its layout, and
 * it keeps no state and makes no requests.
 */
package cn.jalvetix.matrix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jalvetix.matrix.common.util.LogUtils;

/**
 * 租车首页（HomeActivity 的第三个标签）：租车服务尚未开通，只显示说明。
 */
public class CarFrontFragment extends Fragment {

    private static final String TAG = CarFrontFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView() -- start");
        // Passing false leaves attaching the view to the fragment manager, while container still
        // supplies the layout parameters.
        return inflater.inflate(R.layout.mx_car_front, container, false);
    }
}

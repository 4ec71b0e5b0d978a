/*
 * Abstract base for fragments that report an index and can add or remove their touch views.
 */
package cn.jalvetix.matrix;

import android.support.v4.app.Fragment;

public abstract class AbsViewPagerFragment extends Fragment {

    public abstract int getIndex();

    public abstract void addTouchViews();

    public abstract void removeTouchViews();

}

/*
 * Item adapter for AvailabilityItem that also holds a count string and a show flag parsed from a
 * flag string.
 */
package cn.jalvetix.matrix.model.parser.adapter.train;

import cn.jalvetix.matrix.model.item.train.AvailabilityItem;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;

public class TFAvailabilityAdapter extends ItemAdapter<AvailabilityItem> {

    private boolean mIsShow = false; // 是否显示
    private String mCount;
    
    @Override
    public void setCount(String count) {
        mCount = count;
    }
    
    @Override
    public String getCount() {
        return mCount;
    }
    
    /**
     * Only the exact, case-sensitive string "Y" sets the flag; null, "y", "N" or any other value
     * clear it.
     */
    public void setIsShow(String isShow) {
        if (isShow != null && isShow.equals("Y")) {
            mIsShow = true;
        } else {
            mIsShow = false;
        }
    }
    
    public boolean getIsShow() {
        return mIsShow;
    }
}

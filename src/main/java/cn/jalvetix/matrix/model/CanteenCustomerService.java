/*
 * Maps a canteen source id to the string resources for its display name and its customer service
 * phone number, both resolved against a Context on demand.
 */
package cn.jalvetix.matrix.model;

import android.content.Context;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.StringUtils;

public enum CanteenCustomerService {
    FANTONG("1", R.string.common_source_fantong_name, R.string.common_source_fantong_phone),
    DINGDING("2", R.string.common_source_dingding_name, R.string.common_source_dingding_phone);

    private String mSourceId;
    private int mResourceOfName;
    private int mResourceOfPhone;

    private CanteenCustomerService(String sourceId, int resourceOfName, int resourceOfPhone) {
        mSourceId = sourceId;
        mResourceOfName = resourceOfName;
        mResourceOfPhone = resourceOfPhone;
    }

    public String getSourceId() {
        return mSourceId;
    }

    /**
     * The resource is read through the given Context on each call, so the text comes from that
     * Context's resources.
     */
    public String getName(Context context) {
        return context.getString(mResourceOfName);
    }

    public String getPhone(Context context) {
        return context.getString(mResourceOfPhone);
    }

    /**
     * The id first passes through StringUtils.getTrimedText and then must equal "1" or "2"
     * exactly. Any other value returns null, so callers must check the result.
     */
    public static CanteenCustomerService getBySouceId(String sourceId) {
        sourceId = StringUtils.getTrimedText(sourceId);
        if ("1".equals(sourceId)) {
            return FANTONG;
        }
        if ("2".equals(sourceId)) {
            return DINGDING;
        }
        return null;
    }

}

/*
 * Lists hotel supplier types keyed by a numeric source id. Each type points at string resources
 * for the supplier's customer service name and phone.
 */
package cn.jalvetix.matrix.model;

import android.content.Context;

import cn.jalvetix.matrix.R;

public enum HotelSourceType {

    /**
     * DERBY, YAOCHUFA, BUDING and QINGMANGGUO reuse IKA's name and phone resources, so they show
     * the same contact details as IKA.
     */
    HUBS(1, R.string.common_source_hubs_name, R.string.common_source_hubs_phone), ELONG(2,
            R.string.common_source_elong_name, R.string.common_source_elong_phone), IKA(-1,
            R.string.common_source_ika_name, R.string.common_source_ika_phone), DERBY(3,
            R.string.common_source_ika_name, R.string.common_source_ika_phone), YAOCHUFA(4,
            R.string.common_source_ika_name, R.string.common_source_ika_phone), BUDING(5,
            R.string.common_source_ika_name, R.string.common_source_ika_phone), TONGCHENG(6,
            R.string.common_source_tongcheng_name, R.string.common_source_tongcheng_phone), QINGMANGGUO(7,
            R.string.common_source_ika_name, R.string.common_source_ika_phone), JINJIANG(8,
            R.string.common_source_jinjiang_name, R.string.common_source_jingjiang_phone), XIECHENG(9,
            R.string.common_source_ctrip_name, R.string.common_source_ctrip_phone);

    private int mSourceId;
    private int mCustomerServiceName;
    private int mResourceOfCustomerServicePhone;

    private HotelSourceType(int sourceId, int resourceOfName, int resourceOfPhoneNumber) {
        mSourceId = sourceId;
        mCustomerServiceName = resourceOfName;
        mResourceOfCustomerServicePhone = resourceOfPhoneNumber;
    }

    /**
     * This returns an int, while getBySouceId takes a String, so callers converting between the
     * two must use plain decimal text, as in 6 and "6".
     */
    public int getSourceId() {
        return mSourceId;
    }

    /**
     * Both getters read their resource through the passed Context on each call.
     */
    public String getName(Context context) {
        return context.getString(mCustomerServiceName);
    }

    public String getPhone(Context context) {
        return context.getString(mResourceOfCustomerServicePhone);
    }

    /**
     * Only the exact strings "1" to "9" match, with no trimming, so " 1" or "01" return null.
     * IKA's id -1 has no branch, so "-1" also returns null.
     */
    public static HotelSourceType getBySouceId(String sourceId) {
        if ("1".equals(sourceId)) {
            return HUBS;
        }
        if ("2".equals(sourceId)) {
            return ELONG;
        }
        if ("3".equals(sourceId)) {
            return DERBY;
        }
        if ("4".equals(sourceId)) {
            return YAOCHUFA;
        }
        if ("5".equals(sourceId)) {
            return BUDING;
        }
        if ("6".equals(sourceId)) {
            return TONGCHENG;
        }
        if ("7".equals(sourceId)) {
            return QINGMANGGUO;
        }
        if ("8".equals(sourceId)) {
            return JINJIANG;
        }
        if ("9".equals(sourceId)) {
            return XIECHENG;
        }
        return null;
    }
}

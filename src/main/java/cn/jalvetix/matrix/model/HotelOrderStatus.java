/*
 * Maps the one-letter hotel order status codes to enum constants. Each constant carries a
 * description string resource and an integer weight.
 */
package cn.jalvetix.matrix.model;

import android.content.Context;

import cn.jalvetix.matrix.R;

public enum HotelOrderStatus {
    CHECKOUT("A", R.string.hotel_order_status_checkout,4), // 已退房
    ABSENCE("B", R.string.hotel_order_status_absence,4), // No Show,属于完成，不归为取消
    CANCELED("C", R.string.hotel_order_status_cancel,3), // 已取消
    MOVEIN("I", R.string.hotel_order_status_move_in,4), // 已入住  
    CONFIRM("N", R.string.hotel_order_status_confirm,1), // 预定确认 
    PROCESSING("P", R.string.hotel_order_status_process,2), // 处理中
    TOPAY("W", R.string.hotel_order_status_to_pay,4), // 等待支付,属于完成，不归为取消
    PAID("L", R.string.hotel_order_status_paid,0); // 已支付  

    private String mAbb;
    private String mDesc;
    private int mDescResource;
    /**
     * Weights run from 0 to 4: PAID is 0, CONFIRM 1, PROCESSING 2 and CANCELED 3. CHECKOUT,
     * ABSENCE, MOVEIN and TOPAY all share 4, so those four cannot be told apart by weight alone.
     */
    private int mWeight;

    private HotelOrderStatus(String abbriviation, int descResource,int weight) {
        mAbb = abbriviation;
        mDescResource = descResource;
        mWeight=weight;
    }

    public String getAbbriviation() {
        return mAbb;
    }

    /**
     * The description is resolved from the given context's resources at call time.
     */
    public String getDescription(Context context) {
        return context.getString(mDescResource);
    }

    /**
     * The comparison ignores case, so "a" also yields CHECKOUT. Null or any unlisted code returns
     * null, because the literal is the receiver of equalsIgnoreCase.
     */
    public static HotelOrderStatus getByAbbriviation(String abb) {
        if ("A".equalsIgnoreCase(abb)) {
            return CHECKOUT;
        }
        if ("B".equalsIgnoreCase(abb)) {
            return ABSENCE;
        }
        if ("C".equalsIgnoreCase(abb)) {
            return CANCELED;
        }
        if ("I".equalsIgnoreCase(abb)) {
            return MOVEIN;
        }
        if ("N".equalsIgnoreCase(abb)) {
            return CONFIRM;
        }
        if ("P".equalsIgnoreCase(abb)) {
            return PROCESSING;
        }
        if ("W".equalsIgnoreCase(abb)) {
            return TOPAY;
        }
        if ("L".equalsIgnoreCase(abb)) {
            return PAID;
        }
        return null;
    }
    
    public int getWeight(){
        return mWeight;
    }
}

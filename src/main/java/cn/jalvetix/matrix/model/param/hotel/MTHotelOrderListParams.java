/*
 * Builds the parameters for listing the caller's hotel orders on the shared order-list path under
 * sub-system "HF". A date window is added only when both bounds are given, each formatted as
 * yyyy-MM-dd. A status filter is added only when the status list yields non-empty text, sent as
 * the statuses' abbreviations joined by commas.
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.HotelOrderStatus;
import cn.jalvetix.matrix.model.param.MTHttpParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Params of hotel order list.
 */
public class MTHotelOrderListParams extends MTHttpParams {
    
    private static final long serialVersionUID = 1L;
    
    /** URI */
    private static final String PATH_URI = "/matrix/order/list.xml";
    /** format yyyy-MM-dd */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SUB_SYSTEM = "sub_system";
    private static final String VALUE_SUB_SYSTEM = "HF";
    private static final String KEY_ORDER_DATE_FROM = "order_date_from";
    private static final String KEY_ORDER_DATE_TO = "order_date_to";
    private static final String KEY_ORDER_STATUS = "status";
    
    public MTHotelOrderListParams(String uid, Date fromDate, Date toDate, List<HotelOrderStatus> statusList)
    {
        setParam("uri", PATH_URI);
        setParam(KEY_USER_ID, uid);
        setParam(KEY_SUB_SYSTEM, VALUE_SUB_SYSTEM);
        // Both dates must be non-null. If either is missing, neither key is sent, so a one-sided
        // range never reaches the request.
        if (fromDate != null && toDate != null) {
            setParam(KEY_ORDER_DATE_FROM, createDateDescription(fromDate));
            setParam(KEY_ORDER_DATE_TO, createDateDescription(toDate));
        }
        
        String status = createStatusDescription(statusList);
        // A null or empty status list gives null here, so the "status" key is omitted and no
        // status filter is applied.
        if (!StringUtils.isTextEmpty(status))
            setParam(KEY_ORDER_STATUS, status);         
    }
    
    
    private String createDateDescription(Date date) {
        
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared;
        // SimpleDateFormat is not thread-safe. Formatting uses the JVM default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        return dateFormat.format(date);
    }
    
    
    /**
     * Returns null for a null or empty list. Otherwise it joins the abbreviations with commas: two
     * statuses with abbreviations A and B give "A,B". A null element in the list throws
     * NullPointerException.
     */
    private String createStatusDescription(List<HotelOrderStatus> statusList) {
        
        String ret = null;
        if (statusList != null && !statusList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (HotelOrderStatus status : statusList) {
                if (isFirst)
                    sb.append(status.getAbbriviation());
                else
                    sb.append(",").append(status.getAbbriviation());
                isFirst = false;
            }
            ret = sb.toString();
        }
        
        return ret;
    }
}

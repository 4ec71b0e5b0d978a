/*
 * Lists the signed-in user's hotel orders from the last 90 days in two groups, current and
 * history, by filling in the hooks of the generic OrderListActivity. initData creates the lookup
 * service once, and requestOrdersFromServer then sends a date-range query through it with this
 * activity passed for both callback arguments. The parser built by initDataParser is given a
 * HotelOrderAdapter. isCurrentOrder assigns each item to a group from its check-out date,
 * OrderComparator sorts both groups, and HotelOrderListAdapter shows them. Tapping an item opens
 * HotelOrderDetailActivity with the item as an extra.
 */
package cn.jalvetix.matrix.hotel;

import android.content.Context;
import android.content.Intent;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.OrderListActivity;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.HotelOrderStatus;
import cn.jalvetix.matrix.model.adapter.hotel.HotelOrderListAdapter;
import cn.jalvetix.matrix.model.adapter.hotel.OrderListAdapter;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.model.param.hotel.MTHotelOrderListParams;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelOrderAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelOrderListParser;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HotelOrderListActivity extends OrderListActivity<HotelOrderItem, HotelOrderAdapter, HotelOrderListParser> {
    
    private static final String TAG = HotelOrderListActivity.class.getSimpleName();

    /**
     * isCurrentOrder and OrderComparator both parse check-in and check-out strings with this
     * pattern, so a value in any other format fails to parse and takes their error branches.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    
    /**
     * Created lazily in initData and reused for every request; requestOrdersFromServer
     * dereferences it, so initData must have run first.
     */
    private BasicSimpleService mOrderLookUpService; //-- used to look up the order list

    /**
     * Uses an explicit intent with no extras; the list needs nothing from the caller because the
     * query is keyed on the application's uid.
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, HotelOrderListActivity.class);
        context.startActivity(i);
    }
    
    @Override
    protected String getOrderTitle() {
        return getString(R.string.hotel_order_list_title);
    }
    
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.mx_hotel_order_title);
    }
    
    @Override
    protected int getBackgroundResource() {
    	return -1;
    }

    @Override
    protected void initData() {
        // The null check keeps repeated initData calls from replacing the service; the factory's
        // argument picks the service kind, and the result must be a BasicSimpleService or the cast
        // throws ClassCastException.
        if (mOrderLookUpService == null) {
            mOrderLookUpService = (BasicSimpleService) ServiceFactory.instance()
                    .createService(8);
        }
    }

	@Override
	protected void gotoOrderDetailView(HotelOrderItem orderItem) {
		// The item travels as an Intent extra under "hotel_order_item", so HotelOrderItem must be
		// Serializable or Parcelable, and the detail screen must read this same key.
		Intent i = new Intent(HotelOrderListActivity.this,HotelOrderDetailActivity.class);
        i.putExtra("hotel_order_item", orderItem);
        this.startActivity(i);	
	}

    @Override
    protected int requestOrdersFromServer() {
        LogUtils.d(TAG, "requestOrdersFromServer() -- start");
        LogUtils.d(TAG, "user id  is " + mApplication.getUid());
        
        // The range ends now and starts 90 days earlier at the same clock time; DAY_OF_YEAR
        // arithmetic rolls over month and year ends, so a request made in early January reaches
        // back into early October of the previous year.
        Calendar now = Calendar.getInstance(Locale.CHINA);
        Date toDate = new Date();
        now.setTime(toDate);
        now.add(Calendar.DAY_OF_YEAR, -90);
        Date fromDate = now.getTime();
        
        //-- fetch the orders of the last 90 days
        MTHotelOrderListParams params = new MTHotelOrderListParams(mApplication.getUid(),
                fromDate, toDate, null);
        // The service calls back into this activity, which is passed for both trailing arguments;
        // its int return value is handed straight back to the base class.
        return mOrderLookUpService.getDataFromService(params, this, this);
    }

    @Override
    protected HotelOrderAdapter initDataAdapter() {
        return new HotelOrderAdapter();
    }

    @Override
    protected HotelOrderListParser initDataParser(HotelOrderAdapter adapter) {
        return new HotelOrderListParser(adapter);
    }
    
    @Override
    protected boolean isCurrentOrder(HotelOrderItem orderItem) {
        // An order with no check-out string, or one that does not parse as yyyy-MM-dd, counts as
        // history; otherwise isCurrentDate decides from the parsed date, which sits at midnight.
        boolean isCurrentOrder = false;
        
        String checkOutStr = orderItem.getCheckOut();
        if (!StringUtils.isTextEmpty(checkOutStr)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
            try {
                Date checkOutDate = dateFormat.parse(checkOutStr);
                isCurrentOrder = isCurrentDate(checkOutDate);
            } catch (Exception e) {
                e.printStackTrace();
                isCurrentOrder = false;
            }
        }
        
        return isCurrentOrder;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the UmengUtil.onPause call below; both run after the superclass method.
        UmengUtil.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }
    
    /**
     * Returns false only when compareCalendar ranks the check-out before today, so a stay ending
     * today still counts as current. compareCalendar decides whether time of day matters; the
     * check-out calendar holds midnight and the other holds the current time.
     */
    private boolean isCurrentDate(Date date) {
        boolean isCurrentDate = true;
        
        //-- the date will be viewed as the check out date
        Calendar checkOut = Calendar.getInstance(Locale.CHINA);
        checkOut.setTime(date);
        Calendar checkIn = Calendar.getInstance(Locale.CHINA);
        checkIn.setTime(new Date());
        
        int compareResult = StringUtils.compareCalendar(checkOut, checkIn);
        if (compareResult < 0) { //-- staytime < today, is a history order
            isCurrentDate = false;
        }
        
        return isCurrentDate;
    }


    @Override
    protected Comparator<HotelOrderItem> getCurrentComparator() {
        return new OrderComparator();
    }
    
    @Override
    protected Comparator<HotelOrderItem> getHistoryComparator() {
        return new OrderComparator();
    }
    
    /**
     * Used for both groups. Orders awaiting payment (TOPAY) come before all others. Among the
     * rest, orders with a check-in string come before those without, later check-ins come first,
     * and equal dates fall back to status weight.
     */
    private class OrderComparator implements Comparator<HotelOrderItem> {
        
        @Override
        public int compare(HotelOrderItem lhs, HotelOrderItem rhs) {
            // This -1 default is returned when rhs's check-in fails to parse, which puts lhs
            // first; an unparseable lhs check-in returns 1 instead.
            int result = -1;
            if (HotelOrderStatus.TOPAY.getAbbriviation().equals(lhs.getStatus())
                    && !HotelOrderStatus.TOPAY.getAbbriviation().equals(rhs.getStatus())) {
                
                result = -1;
            } else if (!HotelOrderStatus.TOPAY.getAbbriviation().equals(lhs.getStatus())
                    && HotelOrderStatus.TOPAY.getAbbriviation().equals(rhs.getStatus())) {
                
                result = 1;
            } else {
                //-- compare the check in date
                if (StringUtils.isTextEmpty(lhs.getCheckIn())
                        || StringUtils.isTextEmpty(rhs.getCheckIn())) {
                    if (StringUtils.isTextEmpty(lhs.getCheckIn())) {
                        // Two empty check-ins tie at 0; an empty lhs against a filled rhs gives 1,
                        // which sends the empty one later.
                        result = StringUtils.isTextEmpty(rhs.getCheckIn()) ? 0 : 1;
                    } else {
                        result = -1;
                    }
                } else {
                    Date lhsDate = null;
                    Date rhsDate = null;
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
                    try {
                        lhsDate = dateFormat.parse(lhs.getCheckIn());
                    } catch (Exception e) {
                        return 1;
                    }
                    
                    if (null == lhsDate) {
                        result = 1;
                        return result;
                    }
                    
                    try {
                        rhsDate = dateFormat.parse(rhs.getCheckIn());
                    } catch (Exception e) {
                        return result;
                    }
                    
                    if (null == rhsDate) {
                        return result;
                    }
                    
                    Calendar lhsCalendar = Calendar.getInstance(Locale.CHINA);
                    lhsCalendar.setTime(lhsDate);
                    Calendar rhsCalendar = Calendar.getInstance(Locale.CHINA);
                    rhsCalendar.setTime(rhsDate);
                    
                    // The arguments are reversed from isCurrentDate, so under the same sign
                    // convention a later lhs check-in gives a negative result and sorts first; of
                    // two check-ins one day apart, the later one leads.
                    result = StringUtils.compareCalendar(rhsCalendar, lhsCalendar);
                    if (0 == result) {
                        HotelOrderStatus lhsStatus = 
                                HotelOrderStatus.getByAbbriviation(lhs.getStatus());
                        HotelOrderStatus rhsStatus = 
                                HotelOrderStatus.getByAbbriviation(rhs.getStatus());
                        if(null != lhsStatus && null != rhsStatus) {
                            // Lower weight sorts first: weights 1 and 3 give -2, so the weight-1
                            // order leads; an order whose status matches no HotelOrderStatus goes
                            // after any order that has a match.
                            result = lhsStatus.getWeight() - rhsStatus.getWeight();
                        } else if (null != lhsStatus) {
                            result = -1;
                        } else if (null != rhsStatus) {
                            result = 1;
                        } else {
                            result = 0;
                        }
                    }
                }
            }
            
            return result;
        }
        
    }

	@Override
	protected OrderListAdapter<HotelOrderItem> initOrderListAdapter(
			List<HotelOrderItem> currentOrderItems,
			List<HotelOrderItem> historyOrderItems) {
		return new HotelOrderListAdapter(currentOrderItems,historyOrderItems,this);
	}
}

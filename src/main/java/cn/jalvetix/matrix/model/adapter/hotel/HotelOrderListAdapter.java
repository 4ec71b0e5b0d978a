/*
 * Renders hotel orders as list rows in a current section and a history section, which the base
 * OrderListAdapter keeps as two lists. The base class calls the two content-view methods here with
 * the item to bind. Both methods use the same row layout and cache its child views in a ViewHolder
 * stored as the view tag. They reset every text appearance on each bind because a recycled row may
 * come from either section. Check-in and check-out dates are converted from the server pattern to
 * the client pattern, and status codes are mapped through HotelOrderStatus.
 */
package cn.jalvetix.matrix.model.adapter.hotel;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.HotelOrderStatus;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;

import java.util.List;

public class HotelOrderListAdapter extends OrderListAdapter<HotelOrderItem> {

    private final static String TAG = HotelOrderListAdapter.class.getSimpleName();

    /**
     * This is the pattern used to read dates from order data, and CLIENT_DATE_PATTERN is the
     * pattern they are written in, so dashes become slashes.
     */
    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd";
    private static final String CLIENT_DATE_PATTERN = "yyyy/MM/dd";

    private DisplayFormat mDisplayFormat;

    public HotelOrderListAdapter(List<HotelOrderItem> currentHotelOrderItems,
            List<HotelOrderItem> historyHotelOrderItems, Context context) {
        super(currentHotelOrderItems, historyHotelOrderItems, context);
        // Built after super(...) returns because DisplayFormat reads mContext and its resources in
        // its own constructor.
        mDisplayFormat = new DisplayFormat();
    }

    @Override
    protected View getCurrentContentView(HotelOrderItem item, View convertView,
            ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.hotel_order_list_item_new, null);
        } else {
            // A convertView is reused only when its id is this row layout's root id. Any other
            // view passed in is ignored and a fresh row is inflated, so the ViewHolder lookup
            // below only ever sees this layout.
            if (convertView.getId() != R.id.hotel_order_list_item_content_root) {
                view = mLayoutInflater.inflate(R.layout.hotel_order_list_item_new, null);
            } else {
                view = convertView;
            }
        }
        // The holder is created once per inflated row and kept as its tag. Later binds of the same
        // view skip the findViewById lookups.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.mHotelNameText = (TextView) view.findViewById(R.id.hotel_name_text);
            holder.mStayTimeText = (TextView) view.findViewById(R.id.stay_time_text);
            holder.mOrderStatusText = (TextView) view.findViewById(R.id.order_status_text);
            holder.mDividerView = view.findViewById(R.id.item_divider);
            holder.mStayTimeTitle = (TextView) view.findViewById(R.id.stay_time_title);
            view.setTag(holder);
        }
        holder.mHotelNameText.setTextAppearance(mContext, R.style.mx_order_list_item_current_normal_title);
        holder.mHotelNameText.setText(item.getHotelName());
        StringBuilder stayDateBuilder = new StringBuilder();
        stayDateBuilder.append(mDisplayFormat.formatDate(item.getCheckIn()))
                .append(" ")
                .append("-")
                .append(" ")
                .append(mDisplayFormat.formatDate(item.getCheckOut()));
        holder.mStayTimeText.setTextAppearance(mContext, R.style.mx_order_list_item_current_normal_text);
        holder.mStayTimeText.setText(stayDateBuilder.toString());
        // An unknown status code maps to null, and then the status text is not set at all. The
        // to-pay status gets its own style, and every other known status uses the normal current
        // title style.
        HotelOrderStatus orderStatus = HotelOrderStatus.getByAbbriviation(item.getStatus());
        if (orderStatus != null) {
            if (orderStatus == HotelOrderStatus.TOPAY) {
                holder.mOrderStatusText.setTextAppearance(mContext, R.style.mx_order_list_item_to_pay_status_style);
            } else {
                holder.mOrderStatusText.setTextAppearance(mContext, R.style.mx_order_list_item_current_normal_title);
            }
            holder.mOrderStatusText.setText(orderStatus.getDescription(mContext));
        }

        item.getPrice();
        holder.mStayTimeTitle.setTextAppearance(mContext, R.style.mx_order_list_item_current_normal_text);
        // Only the divider under the last current order is hidden: with three current orders, the
        // item at index 2 gets INVISIBLE. indexOf matches by equals, so an item equal to an
        // earlier entry takes that earlier index. With no current list the divider stays visible.
        if(mCurrentOrderItems != null){
            int index = mCurrentOrderItems.indexOf(item);
            if(index == mCurrentOrderItems.size() - 1){
                holder.mDividerView.setVisibility(View.INVISIBLE);
            }else{
                holder.mDividerView.setVisibility(View.VISIBLE);
            }
        }else{
            holder.mDividerView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    protected View getHistoryContentView(HotelOrderItem item,
            View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.hotel_order_list_item_new, null);
        } else  {
            if (convertView.getId() != R.id.hotel_order_list_item_content_root) {
                view = mLayoutInflater.inflate(R.layout.hotel_order_list_item_new, null);
            } else {
                view = convertView;
            }
        }
        // Uses the same holder caching as the current section. History rows differ only in their
        // history text styles, a status style with no to-pay case, and a divider that is always
        // visible.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.mHotelNameText = (TextView) view.findViewById(R.id.hotel_name_text);
            holder.mStayTimeText = (TextView) view.findViewById(R.id.stay_time_text);
            holder.mOrderStatusText = (TextView) view.findViewById(R.id.order_status_text);
            holder.mDividerView = view.findViewById(R.id.item_divider);
            holder.mStayTimeTitle = (TextView) view.findViewById(R.id.stay_time_title);
            view.setTag(holder);
        }
        holder.mHotelNameText.setTextAppearance(mContext, R.style.mx_order_list_item_history_normal_title);
        holder.mHotelNameText.setText(item.getHotelName());
        StringBuilder stayDateBuilder = new StringBuilder();
        LogUtils.d(TAG, "getHistoryContentView() -- checkIn is " + item.getCheckIn());
        LogUtils.d(TAG, "getHistoryContentView() -- checkOut is " + item.getCheckOut());
        stayDateBuilder.append(mDisplayFormat.formatDate(item.getCheckIn()))
                .append(" ")
                .append("-")
                .append(" ")
                .append(mDisplayFormat.formatDate(item.getCheckOut()));
        LogUtils.d(TAG, "getHistoryContentView() -- stayDateBuilder is " + stayDateBuilder.toString());
        holder.mStayTimeText.setTextAppearance(mContext, R.style.mx_order_list_item_history_normal_text);
        holder.mStayTimeText.setText(stayDateBuilder.toString());
        HotelOrderStatus orderStatus = HotelOrderStatus.getByAbbriviation(item.getStatus());
        if (orderStatus != null) {
            holder.mOrderStatusText.setTextAppearance(mContext, R.style.mx_order_list_item_history_normal_title);
            holder.mOrderStatusText.setText(orderStatus.getDescription(mContext));
        }
        String price = item.getPrice();
        LogUtils.d(TAG, "getHistoryContentView() -- price is " + price);
        if (!StringUtils.isTextEmpty(price)) {
            String formatPrice = mDisplayFormat.formatPrice(price);
            LogUtils.d(TAG, "getHistoryContentView() -- formatPrice is " + formatPrice);
        }
        holder.mStayTimeTitle.setTextAppearance(mContext, R.style.mx_order_list_item_history_normal_text);
        holder.mDividerView.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Holds the child views of one hotel_order_list_item_new row, so each bind reuses them instead
     * of searching the view tree.
     */
    private class ViewHolder {
        private TextView mStayTimeText;
        private TextView mHotelNameText;
        private TextView mOrderStatusText;
        private TextView mStayTimeTitle;
        private View mDividerView;
    }

    private class DisplayFormat {

        private Resources mResources;

        private DisplayFormat() {
            mResources = mContext.getResources();
        }

        /**
         * Returns null for empty text, unparseable text or a zero price. Any other value is
         * truncated toward zero to a whole number and put into the average-price resource string.
         * For example, "128.9" becomes "128" and "-5.5" becomes "-5".
         */
        private String formatPrice(String avgCost) {
            String formatText = null;
            if (!StringUtils.isTextEmpty(avgCost)) {
                double price;
                try {
                    price = Double.parseDouble(avgCost);
                    if (price == 0) {
                        return formatText;
                    }
                } catch (NumberFormatException e) {
                    return formatText;
                }
                int priceInt = (int) price;
                String countText = Integer.toString(priceInt);
                formatText = mResources.getString(R.string.canteen_average_price, countText);
            }
            return formatText;
        }

        /**
         * Reads the text with SERVER_DATE_PATTERN and rewrites it with CLIENT_DATE_PATTERN through
         * StringUtils.convertDate.
         */
        private String formatDate(String date) {
            return StringUtils.convertDate(date, SERVER_DATE_PATTERN, CLIENT_DATE_PATTERN);
        }

    }
}

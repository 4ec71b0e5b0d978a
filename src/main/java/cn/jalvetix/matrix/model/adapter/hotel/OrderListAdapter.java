/*
 * Lays out an order list as the current orders, then an optional history divider row, then the
 * history orders, with one placeholder row in place of the current orders when there are none. The
 * constructor works out the row count and divider position once from the list sizes. getCount,
 * getItem and getView all map a position using those same fields, so changes to the lists after
 * construction are not reflected. Subclasses build the rows for actual orders. The placeholder and
 * divider views are inflated here and reused only when the recycled view carries the matching root
 * id.
 */
package cn.jalvetix.matrix.model.adapter.hotel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.Item;

import java.util.List;

public abstract class OrderListAdapter<T extends Item> extends BaseAdapter {
    
    protected int mCount;
    // -1 when there are no history orders
    protected int mDividerPosition;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mCurrentOrderItems;
    protected List<T> mHistoryOrderItems;
    protected int mSizeOfCurrentOrders;
    protected int mSizeOfHistoryOrders;
    
    public OrderListAdapter(List<T> currentOrderItems, List<T> historyOrderItems, Context context) {
        
        mCurrentOrderItems = currentOrderItems;
        mHistoryOrderItems = historyOrderItems;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        if (currentOrderItems != null) {
            mSizeOfCurrentOrders = currentOrderItems.size();
        }
        if (historyOrderItems != null) {
            mSizeOfHistoryOrders = historyOrderItems.size();
        }
        // A null list counts as size 0. With 0 current and 3 history orders: mCount becomes 1 and
        // the divider 1, then mCount becomes 1+1+3=5, so row 0 is the placeholder, row 1 the
        // divider and rows 2–4 are history 0–2. With 2 current and 0 history orders, mCount is 2
        // and the divider is -1.
        if (mSizeOfCurrentOrders == 0) {
            mCount = 1;
            mDividerPosition = 1;
        } else {
            mCount = mSizeOfCurrentOrders;
            mDividerPosition = mCount;
        }
        if (mSizeOfHistoryOrders == 0) {
            mDividerPosition = -1;
        } else {
            ++mCount;
            mCount += mSizeOfHistoryOrders;
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        // The placeholder and divider rows have no backing item, so they yield null.
        if (position == 0 && mSizeOfCurrentOrders == 0 || position == mDividerPosition) {
            return obj;
        }
        if (position < mSizeOfCurrentOrders) {
            obj = mCurrentOrderItems.get(position);
        } else {
            // History index is the position minus the rows before it. For example, with 2 current
            // orders the divider is at 2, so position 3 maps to history item 0.
            int tmp = position - mDividerPosition - 1;
            if (tmp >= 0) {
                obj = mHistoryOrderItems.get(tmp);
            }
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // The branches mirror getItem, so the view shown for a row and the item reported for it
        // stay in step.
        if (position == 0 && mSizeOfCurrentOrders == 0) {
            view = getNoRecordView(convertView, parent);
        } else if (position == mDividerPosition) {
            view = getHistoryDividerView(convertView, parent);
        } else if (position < mSizeOfCurrentOrders) {
            T item = mCurrentOrderItems.get(position);
            view = getCurrentContentView(item, convertView, parent);
        } else {
            int tmp = position - mDividerPosition - 1;
            if (tmp < 0) {
                return view;
            }
            T item = mHistoryOrderItems.get(tmp);
            view = getHistoryContentView(item, convertView, parent);
        }
        return view;
    }
    
    /**
     * A recycled view is reused only if its id matches the placeholder root; a content or divider
     * row is never rebound as a placeholder.
     */
    protected View getNoRecordView(View convertView, ViewGroup parent) {
        View result = null;
        if (convertView == null) {
            result = mLayoutInflater.inflate(R.layout.order_list_no_record_item, null);
            return result;
        }
        if (convertView.getId() == R.id.order_list_item_no_record_root) {
            result = convertView;
        } else {
            result = mLayoutInflater.inflate(R.layout.order_list_no_record_item, null);
        }
        return result;
    }
    
    protected View getHistoryDividerView(View convertView, ViewGroup parent) {
        View result = null;
        if (convertView == null) {
            result = mLayoutInflater.inflate(R.layout.order_list_item_history_divider, null);
            return result;
        }
        if (convertView.getId() == R.id.order_list_item_history_divider_root) {
            result = convertView;
        } else {
            result = mLayoutInflater.inflate(R.layout.order_list_item_history_divider, null);
        }
        return result;
    }
    
    /**
     * Called only for positions below the current order count, with an item taken from the current
     * list.
     */
    protected abstract View getCurrentContentView(T item, View convertView, ViewGroup parent);
    
    protected abstract View getHistoryContentView(T item, View convertView, ViewGroup parent);
}

/*
 * Lists a hotel's rooms from an ItemAdapter of HotelRoomItem, one row per room with its name,
 * services, price and a marker for rooms that cannot be booked. Unavailable rows are greyed out
 * and get a disabled background. Rows are recycled, so available rows get back the defaults saved
 * when the row was inflated.
 */
package cn.jalvetix.matrix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.hotel.HotelRoomItem;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;

public class HotelRoomListAdatper extends BaseAdapter {
    
    private ItemAdapter<HotelRoomItem> mHotelRoomAdapter;
    
    private Context mContext;
    
    public HotelRoomListAdatper(Context context, ItemAdapter<HotelRoomItem> adapter) {
        mHotelRoomAdapter = adapter;
        mContext = context;
    }
    
    /**
     * Only swaps the data; notifyDataSetChanged is needed for the list to redraw.
     */
    public void setAdapterData(ItemAdapter<HotelRoomItem> adapter) {
        mHotelRoomAdapter = adapter;
    }

    @Override
    public int getCount() {
        return mHotelRoomAdapter == null ? 0 : mHotelRoomAdapter.size();
    }

    @Override
    public HotelRoomItem getItem(int position) {
        return mHotelRoomAdapter != null ? mHotelRoomAdapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotelRoomItem item = getItem(position);
        
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater =
                            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.hotelfinder_room_price, null);
            // Saves the layout's own text colours and background once per inflated row, under the
            // room_full id as the tag key. The enabled branch reads them back by positions 0 to 4,
            // so the two lists must stay in the same order.
            view.setTag(R.id.room_full, new Object[] {
                    ((TextView) view.findViewById(R.id.type)).getTextColors(),
                    ((TextView) view.findViewById(R.id.info)).getTextColors(),
                    ((TextView) view.findViewById(R.id.price)).getTextColors(),
                    ((TextView) view.findViewById(R.id.refund)).getTextColors(),
                    view.getBackground() });
        }        
        boolean isEnable = true;        
        TextView tvRoomName = (TextView) view.findViewById(R.id.type);
        tvRoomName.setText(item.getRoom().getName());
        
        TextView tvService = (TextView) view.findViewById(R.id.info);
        tvService.setText(item.getRoom().getService());
        
        TextView tvPrice = (TextView) view.findViewById(R.id.price);
        // The currency symbol is put in front as it is; for example, a symbol "$" and a price of
        // 120 show "$120".
        tvPrice.setText(item.getCurrencySymbol() + item.getPrice());
        
        ImageView iv = (ImageView) view.findViewById(R.id.room_full);
        // Only the value "N" keeps the row enabled; any other value, null included, shows the full
        // marker and greys the row.
        if (!"N".equals(item.getRoomAvail())) {//没房
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.room_full);
            isEnable = false;
        } else {
            iv.setVisibility(View.INVISIBLE);
        }
        TextView tvRefund = (TextView) view.findViewById(R.id.refund);
        View tvOriginalPriceInvalid = view.findViewById(R.id.original_price_invalid);
        // Both branches set every colour and the background, so a recycled row never keeps the
        // look of the room it showed before.
        if (!isEnable) {
            tvRoomName.setTextColor(Color.DKGRAY);
            tvService.setTextColor(Color.DKGRAY);
            tvPrice.setTextColor(Color.DKGRAY);
            tvRefund.setTextColor(Color.DKGRAY);
            view.setBackgroundResource(R.drawable.disabled);
        } else {
            Object[] defaults = (Object[]) view.getTag(R.id.room_full);
            tvRoomName.setTextColor((ColorStateList) defaults[0]);
            tvService.setTextColor((ColorStateList) defaults[1]);
            tvPrice.setTextColor((ColorStateList) defaults[2]);
            tvRefund.setTextColor((ColorStateList) defaults[3]);
            view.setBackgroundDrawable((Drawable) defaults[4]);
        }

        return view;
    }
}

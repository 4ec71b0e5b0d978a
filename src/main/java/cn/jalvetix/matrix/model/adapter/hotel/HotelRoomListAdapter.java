/*
 * Lists the room offers of one hotel, one row per offer. Each row shows the room type with its
 * rate name, the price, service info, the refund amount and a status icon. setData keeps a clone
 * of the given HotelRoomItemAdapter. A row is greyed out when the offer's room availability is not
 * "0". DisplayFormat builds the price text, including a size span on the currency symbol, plus the
 * refund text and the room type label. Rows alternate between even and odd background selectors by
 * position.
 */
package cn.jalvetix.matrix.model.adapter.hotel;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.hotel.HotelRoomItem;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelRoomItemAdapter;

public class HotelRoomListAdapter extends BaseAdapter {

    private Context mContext;
    private HotelRoomItemAdapter adapter;
    private DisplayFormat mDisplayFormat;

    public HotelRoomListAdapter(HotelRoomItemAdapter poiItemAdapter, Context context) {
        // setData runs before mContext is assigned, which works because setData uses no context.
        setData(poiItemAdapter);
        this.mContext = context;
        mDisplayFormat = new DisplayFormat();
    }

    public void setData(HotelRoomItemAdapter poiItemAdapter) {
        // A null argument or a failed clone keeps the current adapter. From the constructor that
        // adapter is still null, so the list then has no rows.
        if (poiItemAdapter != null) {
            try {
                adapter = (HotelRoomItemAdapter) poiItemAdapter.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return adapter != null ? adapter.size() : 0;
    }

    @Override
    public HotelRoomItem getItem(int position) {
        return adapter != null ? adapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotelRoomItem item = getItem(position);
        // a room availability of "0" means the room can be booked
        boolean available = "0".equals(item.getRoomAvail());
        View view = convertView;
        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.mx_room_price_item, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.type);
        if (available) {
            textView.setTextColor(mContext.getResources().getColor(R.color.mx_black_text_color));
        } else {
            textView.setTextColor(mContext.getResources().getColor(R.color.mx_gray_text_color));
        }
        String roomTypeDesc = StringUtils.getTrimedText(item.getRoom().getName());
        String foodServiceDesc = null;
        if (item.getRate() != null) {
            foodServiceDesc = StringUtils.getTrimedText(item.getRate().getName());
        }
        textView.setText(mDisplayFormat.formatRoomTypeDesc(roomTypeDesc, foodServiceDesc));

        TextView priceView = (TextView) view.findViewById(R.id.price);

        priceView.setText(mDisplayFormat.formatPrice(
                StringUtils.getTrimedText(item.getPrice()),
                StringUtils.getTrimedText(item.getCurrencySymbol()),
                item.getRoom().getSellUnit()));

        if (available) {
            priceView.setTextColor(mContext.getResources().getColor(R.color.mx_price_text_color));
        } else {
            priceView.setTextColor(mContext.getResources().getColor(R.color.mx_gray_text_color));
        }
        textView = (TextView) view.findViewById(R.id.info);
        textView.setText(StringUtils.getTrimedText(item.getRoom().getService()));
        textView = (TextView) view.findViewById(R.id.refund);
        // A null refund hides the refund line. A non-null refund is formatted and shown even when
        // it is empty.
        if (item.getRefund() == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(mDisplayFormat.formatRefund(
                    StringUtils.getTrimedText(item.getRefund()),
                    StringUtils.getTrimedText(item.getCurrencySymbol())));
            textView.setVisibility(View.VISIBLE);
        }
        if (available) {
            textView.setTextColor(mContext.getResources().getColor(R.color.mx_refund_text_color));
        } else {
            textView.setTextColor(mContext.getResources().getColor(R.color.mx_gray_text_color));
        }
        ImageView imageIconView = (ImageView) view.findViewById(R.id.icon);
        // The icon follows a fixed order. An unavailable room shows the full image, and an
        // available room on sale shows the sale image. Otherwise the icon is INVISIBLE, which
        // keeps its space in the layout so the row content does not shift.
        if (!"0".equals(item.getRoomAvail())) {
            imageIconView.setImageResource(R.drawable.full_image);
            imageIconView.setVisibility(View.VISIBLE);
        } else {
            if (item.isSale()) {
                imageIconView.setImageResource(R.drawable.sale_image);
                imageIconView.setVisibility(View.VISIBLE);
            } else {
                imageIconView.setVisibility(View.INVISIBLE);
            }
        }
        // Positions 0, 2 and 4 get the even selector and 1, 3 and 5 the odd one. The background is
        // set on every bind, so a recycled row takes the stripe of its new position.
        int flag = position % 2;
        View relativeLayout = view.findViewById(R.id.list_item_layout);
        if (flag == 0) {
            relativeLayout.setBackgroundResource(R.drawable.mx_even_item_background_selector);
        } else {
            relativeLayout.setBackgroundResource(R.drawable.mx_odd_item_background_selector);
        }
        return view;
    }

    private class DisplayFormat {

        private CharSequence formatPrice(String price, String currentcySymbol, String sellUnit) {
            CharSequence result;
            StringBuilder strBuilder = new StringBuilder();
            // Without a currency symbol, the price goes through a string resource, with a per-bed
            // variant when the sell unit is "bed". The result is plain text.
            if (StringUtils.isTextEmpty(currentcySymbol)) {
                if ("bed".equals(sellUnit)) {
                    strBuilder.append(mContext.getResources()
                            .getString(R.string.hotel_room_bed_price_desc, price));
                } else {
                    strBuilder.append(mContext.getResources()
                            .getString(R.string.hotel_room_price_desc, price));
                }
                result = strBuilder.toString();
            } else {
                if ("bed".equals(sellUnit)) {
                    strBuilder.append(currentcySymbol)
                            .append(price).append(mContext.getString(R.string.hotel_room_bed));
                } else {
                    strBuilder.append(currentcySymbol).append(price);
                }
                // In this branch the symbol is non-empty and sits at index 0, so the span over
                // characters 0 to 1 is always in range. The span sizes only that first character
                // to 14 dip, so in "¥299" the "¥" is drawn at 14dp and "299" at the view's own
                // size. A symbol of several characters has only its first character resized.
                SpannableString spanStr = new SpannableString(strBuilder.toString());
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(14, true);
                spanStr.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result = spanStr;
            }

            return result;
        }

        /**
         * Falls back to the rmb_unit resource when no symbol is given. It then puts the symbol
         * plus the amount into hotel_refund_desc, so a "$" symbol and a refund of "50" give "$50"
         * inside that text.
         */
        private String formatRefund(String refund, String currencySymbol) {
            String symbol = currencySymbol;
            if (StringUtils.isTextEmpty(currencySymbol)) {
                Resources resources = mContext.getResources();
                symbol = resources.getString(R.string.rmb_unit);
            }
            StringBuilder refundBuilder = new StringBuilder(symbol);
            refundBuilder.append(refund);
            return mContext.getResources().getString(R.string.hotel_refund_desc,
                    refundBuilder.toString());
        }

        /**
         * Appends the rate name in parentheses only when it is not empty. "Deluxe" with
         * "Breakfast" gives "Deluxe(Breakfast)", and with no rate name it gives just "Deluxe".
         */
        private String formatRoomTypeDesc(String roomType, String foodService) {
            StringBuilder strBuilder = new StringBuilder(roomType);
            if (!StringUtils.isTextEmpty(foodService)) {
                strBuilder.append("(").append(foodService).append(")");
            }
            return strBuilder.toString();
        }
    }
}

/*
 * Binds hotel items to list rows. Each row shows the hotel name, a status badge, a star rating, a
 * price, an address prefixed by distance when the distance is known, and an icon loaded
 * asynchronously. Items come from the base PoiItemListAdapter through getItem. An ImageLoader
 * obtained with the application context fetches the icons and calls back into the row. The row
 * takes the bitmap only if it still carries the same image URL in its tag. DisplayFormat turns the
 * trimmed raw price into display text.
 */
package cn.jalvetix.matrix.model.adapter.hotel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.ImageLoader;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;

public class HotelListAdapter extends PoiItemListAdapter<HotelItem> {

    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayFormat mDisplayFormat;
    public HotelListAdapter(Context context, PoiItemAdapter<HotelItem> itemAdapter) {
        super(context, itemAdapter);
        mContext = context;
        mImageLoader = ImageLoader.getInstance(context.getApplicationContext());
        mDisplayFormat = new DisplayFormat();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotelItem hotelItem = getItem(position);
        View itemView = convertView;
        if(itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            itemView = inflater.inflate(R.layout.hotel_list_item, null);
        }
        TextView nameView = (TextView) itemView.findViewById(R.id.hotel_item_name);
        nameView.setText(hotelItem.getName());
        // The badge rules are checked in order. A last-minute value of "Y" shows the sale-off
        // badge. Otherwise a room availability of "N" shows the full-room badge. Otherwise the
        // badge is hidden, which matters because a recycled row may still carry a badge from the
        // hotel it showed before.
        if(hotelItem.getLastMinute() != null && hotelItem.getLastMinute().equals("Y")){
            TextView flagView = (TextView) itemView
                    .findViewById(R.id.hotel_item_flag);
            flagView.setVisibility(View.VISIBLE);
            flagView.setBackgroundResource(R.drawable.sale_off);
        }else if(hotelItem.getRoomAvai() != null && hotelItem.getRoomAvai().equals("N")){
            TextView flagView = (TextView) itemView
                    .findViewById(R.id.hotel_item_flag);
            flagView.setVisibility(View.VISIBLE);
            flagView.setBackgroundResource(R.drawable.full_room);
        }else {
            TextView flagView = (TextView) itemView
                    .findViewById(R.id.hotel_item_flag);
            flagView.setVisibility(View.GONE);
        }
        int raingNum = 0;
        // A null or unparseable star value leaves the rating at zero stars.
        if(hotelItem.getStar() != null){
            try {
                raingNum = Integer.parseInt(hotelItem.getStar());
            } catch (NumberFormatException e) {
                // Unparsable text keeps zero stars.
            }
        }
        RatingBar rating = (RatingBar) itemView.findViewById(R.id.hotel_rating_stars);
        rating.setRating(raingNum);
        TextView priceView = (TextView) itemView.findViewById(R.id.hotel_item_price);
        priceView.setText(mDisplayFormat.formatPrice(StringUtils.getTrimedText(hotelItem.getPrice())));
        String address = StringUtils.getTrimedText(hotelItem.getAddress());
        TextView addressView = (TextView) itemView
                .findViewById(R.id.hotel_item_address);
        // Double.MAX_VALUE marks an unknown distance. Otherwise the raw distance is divided by
        // 1000 before formatting, so 2500 is passed as 2.5 next to the address. A null address is
        // shown as empty text in that format.
        double distance = hotelItem.getDistanceDouble();
        if(distance != Double.MAX_VALUE){
            String addressFormat = mContext
                    .getString(R.string.distance_address_format);
            addressView.setText(String
                    .format(addressFormat, distance / 1000,address == null ? "":address));
        }else {
            addressView.setText(address);
        }
        ImageView iconView = (ImageView) itemView
                .findViewById(R.id.hotel_item_icon);
        // The default icon is set and the image URL stored as the view's tag before loading
        // starts. This way a recycled row never keeps the previous hotel's picture while the new
        // one loads.
        iconView.setImageResource(R.drawable.app_default_icon);
        iconView.setTag(hotelItem.getImg());
        mImageLoader.imageLoader(hotelItem.getImg(), iconView, iconView.getWidth(), iconView.getHeight(), new ImageLoader.OnImageCallBackListener() {

            @Override
            public void setImage(String url, View view, Bitmap bitmap) {
                ImageView image = (ImageView) view;
                // By the time the bitmap arrives, the row may have been recycled for another hotel
                // with a different URL in its tag. On a mismatch the bitmap is dropped, so rows
                // never show another hotel's image.
                if (url.equals(image.getTag())) {
                    image.setImageBitmap(bitmap);
                }
            }
        }, true);
        return itemView;
    }

    public View getRaingView (){
        TextView textView = new TextView(mContext);
        textView.setBackgroundResource(R.drawable.rating);
        return textView;
    }

    /**
     * A null trimmed price gives the no-price description text. Any other value is inserted into
     * the room price description resource.
     */
    private class DisplayFormat{

        private String formatPrice(String price){
            String result;

            if(price != null){
                result = mContext.getResources().getString(R.string.hotel_room_list_price_desc , price);
            }else{
                result = mContext.getResources().getString(R.string.hotel_room_list_price_null_desc);
            }

            return result;
        }

    }
}

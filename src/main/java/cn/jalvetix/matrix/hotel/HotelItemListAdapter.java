/*
 * Renders each hotel row of a list: name, a feature badge, star rating, price, address, distance
 * and a logo. getView reuses rows through a ViewHolder kept in the view's tag, and the inner
 * DisplayFormat turns raw price and distance strings into display text. Logos load asynchronously
 * through the application's shared ImageManager, using tags built by an ImageTagFactory that is
 * configured once in the constructor. Rows alternate between even and odd background selectors by
 * position.
 */
package cn.jalvetix.matrix.hotel;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.adapter.hotel.PoiItemListAdapter;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;

import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.model.ImageTagFactory;

public class HotelItemListAdapter extends PoiItemListAdapter<HotelItem> {
    
    private static final String TAG = HotelItemListAdapter.class.getSimpleName();
    private ImageManager mImageManager;
    private final static String IMAGE_TAG = "william_imageload";
    private DisplayFormat mDisplayFormat;
    
    /**
     * Logo size in pixels, read from dimension resources once and used for every image tag.
     */
    private final int mLogoWidth;
    private final int mLogoHeight;
    
    private ImageTagFactory mTagFactory;
    
    public HotelItemListAdapter(Context context, PoiItemAdapter<HotelItem> adapter) {
        super(context, adapter);
        mContext = context;
        mDisplayFormat = new DisplayFormat();
        setData(adapter);
        mImageManager = MatrixApplication.getImageLoader();
        mLogoWidth = context.getResources().getDimensionPixelSize(R.dimen.mx_default_icon_width);
        mLogoHeight = context.getResources().getDimensionPixelSize(R.dimen.mx_default_icon_height);
        // Tags request the logo size, use the default app icon while loading and after an error,
        // and save thumbnails.
        mTagFactory = ImageTagFactory.newInstance(mLogoWidth, mLogoHeight,
                R.drawable.app_default_icon);
        mTagFactory.setErrorImageId(R.drawable.app_default_icon);
        mTagFactory.setSaveThumbnail(true);
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.d(TAG, "getView() -- start");
        HotelItem info = getItem(position);
        LogUtils.w(TAG, "getView() -- position is " + position);
        if (info != null) {
            LogUtils.w(TAG, "getView() -- item.getImag() is " + info.getImg());
        }
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.mx_hotel_list_item, null);
        }
        // A new row has no tag, so its child views are looked up once and cached; reused rows keep
        // their holder.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.mHotelNameTextView = (TextView) view.findViewById(R.id.hotel_item_name);
            holder.mIconView = (ImageView) view.findViewById(R.id.hotel_item_icon);
            holder.mRatingStar = (RatingBar) view.findViewById(R.id.hotel_rating_stars);
            holder.mPriceText = (TextView) view.findViewById(R.id.hotel_item_price);
            holder.mAddressText = (TextView) view.findViewById(R.id.hotel_item_address);
            holder.mIconView = (ImageView) view.findViewById(R.id.hotel_item_icon);
            holder.mDistanceText = (TextView) view.findViewById(R.id.distance_text);
            holder.mHotelFeatureIcon = (ImageView) view.findViewById(R.id.hotel_feature_icon);
            view.setTag(holder);
        }
        
        //Hotel name
        holder.mHotelNameTextView.setText(info.getName());
        
        // Feature icon
        if (isSpecialPrice(info)) {
            // The checks run in order, so a hotel that is both last-minute and without rooms shows
            // the sale image; in every other case the icon is hidden.
            holder.mHotelFeatureIcon.setVisibility(View.VISIBLE);
            holder.mHotelFeatureIcon.setImageResource(R.drawable.sale_image);
        } else if (isFullRoom(info)) {
            holder.mHotelFeatureIcon.setVisibility(View.VISIBLE);
            holder.mHotelFeatureIcon.setImageResource(R.drawable.full_image);
        } else if (isRecommend(info)) {
            holder.mHotelFeatureIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.mHotelFeatureIcon.setVisibility(View.INVISIBLE);
        }
        // Star text such as "4" gives four stars, while null or non-numeric text keeps the rating
        // at 0.
        int num = 0;
        if (info.getStar() != null) {
            try {
                num = Integer.parseInt(info.getStar());
            } catch (NumberFormatException e) {
                // Unparsable text keeps zero stars.
            }
        }
        holder.mRatingStar.setRating(num);
        
        // Price
        holder.mPriceText.setText(mDisplayFormat.formatPriceDesc(StringUtils.getTrimedText(info.getPrice())));
        
        // Address and distance
        String address = StringUtils.getTrimedText(info.getAddress());
        
        // Double.MAX_VALUE marks an unknown distance; the text is then cleared so a reused row
        // does not keep an old value.
        double distance = info.getDistanceDouble();
        LogUtils.w(TAG, "getView() -- distance is " + distance);
        if (distance != Double.MAX_VALUE) {
            holder.mDistanceText.setText(mDisplayFormat.formatDistance(Double.toString(distance)));
        } else {
            holder.mDistanceText.setText(null);
        }
        holder.mAddressText.setText(address);
        
        LogUtils.d(TAG, "getView() -- item.getImg() is " + info.getImg());
        // A missing image name is normalised to an empty string, so the tag built below always
        // gets a non-null string.
        if (StringUtils.isTextEmpty(info.getImg())) {
            info.setImg("");
        }
        // The loader reads the tag on the view to know which image to load into it.
        holder.mIconView.setTag(mTagFactory.build(info.getImg(), mContext));
        mImageManager.getLoader().load(holder.mIconView);
        
        View layout = view.findViewById(R.id.list_item_layout);
        // Even positions such as 0 and 2 get the even selector, odd positions the odd one.
        int remain = position % 2;
        if (remain == 0) {
            layout.setBackgroundResource(R.drawable.mx_even_item_background_selector);
        } else {
            layout.setBackgroundResource(R.drawable.mx_odd_item_background_selector);
        }
        
        return view;
    }
    
    /**
     * The literal is compared first, so a null last-minute value counts as no special price.
     */
    private boolean isSpecialPrice(HotelItem hotel) {
        boolean isSpecialPrice = false;
        if ("Y".equals(hotel.getLastMinute())) {
            isSpecialPrice = true;
        }
        return isSpecialPrice;
    }
    
    /**
     * Only an explicit "N" for room availability counts as full, so null does not.
     */
    private boolean isFullRoom(HotelItem hotel) {
        boolean isFullRoom = false;
        if ("N".equals(hotel.getRoomAvai())) {
            isFullRoom = true;
        }
        return isFullRoom;
    }
    
    private boolean isRecommend(HotelItem hotel) {
        boolean isSale = false;
        if ("Y".equals(hotel.getRecommend())) {
            isSale = true;
        }
        return isSale;
    }
    
    /**
     * Caches a row's child views so getView does not look them up again on each call.
     */
    private class ViewHolder {
        private TextView mHotelNameTextView;
        private RatingBar mRatingStar;
        private ImageView mIconView;
        private TextView mPriceText;
        private TextView mAddressText;
        private TextView mDistanceText;
        private ImageView mHotelFeatureIcon;
    }
    
    /**
     * Builds a bare text view whose background is the rating drawable.
     */
    public View getRaingView() {
        TextView textView = new TextView(mContext);
        textView.setBackgroundResource(R.drawable.rating);
        return textView;
        
    }
    
    /**
     * Formats price and distance strings using the adapter's context resources.
     */
    private class DisplayFormat {
        
        /**
         * Empty price text gives the "no price" string; otherwise the value is truncated, e.g.
         * "299.8" gives 299, and unparsable text gives 0. The first character is then set to 14
         * dip, so the resource text must have at least one character.
         */
        private CharSequence formatPriceDesc(String avgCost) {
            String priceDesc = null;
            if (StringUtils.isTextEmpty(avgCost)) {
                priceDesc = mContext.getString(R.string.hotel_room_list_price_null_desc);
            } else {
                int roomAvgPrice = 0;
                try {
                    roomAvgPrice = Double.valueOf(avgCost).intValue();
                } catch (Exception e) {
                    
                }
                priceDesc = mContext.getResources().getString(
                        R.string.hotel_room_list_price_desc, roomAvgPrice);
            }
            priceDesc.length();
            // Create a new spannable
            SpannableString spanStr = new SpannableString(priceDesc);
            // Set the font size
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
            spanStr.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanStr;
        }
        
        /**
         * Returns null for empty or unparsable input. Below 1000 metres the value is truncated to
         * whole metres, e.g. 850.7 gives 850; from 1000 on, whole metres are divided by 1000, e.g.
         * 1534.9 gives 1534 and then 1.534 km.
         */
        private String formatDistance(String distance) {
            String spaceKM = null;
            String spaceM = null;
            if (StringUtils.isTextEmpty(distance)) {
                return null;
            } else {
                double distDouble = 0;
                try {
                    distDouble = Double.parseDouble(distance);
                } catch (Exception e) {
                    return spaceKM;
                }
                if (distDouble < 1000) {
                    spaceM = mContext.getResources().getString(R.string.mx_distance_meter, (int) distDouble);
                    return spaceM;
                } else {
                    distDouble = ((int) distDouble) / 1000.0;
                    spaceKM = mContext.getResources().getString(R.string.mx_distance, Double.toString(distDouble));
                    return spaceKM;
                }
            }
        }
    }
}

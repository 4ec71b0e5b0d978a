/*
 * Shows the saved hotels grouped under city headers in one list, and opens a hotel's detail screen
 * when its row is tapped. On each resume a background thread reads the cities and the per-city
 * hotel lists from the favorite DAO and flattens them into one row list. It then posts a message
 * to a main-thread handler, which hands the rows to the adapter and switches between the list and
 * an empty-state layout. The adapter draws two row kinds, city headers and hotel rows with name,
 * stars, address and a remotely loaded icon, and caches one inflated view per position. Pausing
 * drops the loaded rows and the view cache, so the next resume rebuilds both.
 */
package cn.jalvetix.matrix.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.ImageLoader;
import cn.jalvetix.matrix.model.dao.HotelFavoriteDao;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.hotel.FavListItem;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;

import com.novoda.imageloader.core.model.ImageTagFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelFavoriteActivity extends BaseActivity {
    private static final String TAG = HotelFavoriteActivity.class.getSimpleName();

    /**
     * Message code posted by the loading thread once it has finished; the handler then ends
     * loading and shows the result.
     */
    private static final int LOAD_FAVORITE_END = 1;
    /**
     * Message code that makes the handler start a new load from the main thread.
     */
    private static final int REQUEST_LOAD_FAVORITE_INFO = 2;

    private ListView mFavListView;
    private View mNoRecordLayout;

    private FavoriteAdapter mListAdapter;
    /**
     * Flattened rows from the last load. The loading thread writes it, the handler reads it after
     * LOAD_FAVORITE_END, and onPause sets it to null, so a load that builds nothing leaves it null
     * and the empty layout shows.
     */
    private List<FavListItem> mListItems;

    private HotelFavoriteDao mFavoriteDao;
    private MatrixApplication mApp;
    private boolean mIsNeedToLoad;

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity, the
     * main thread; this is how results from the loading thread reach the views.
     */
    private Handler mFavoriteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_FAVORITE_END) {
                LogUtils.d(TAG, "handleMessage() -- LOAD_FAVORITE_END");
                endLoading();
                // The data is set before the check, so the adapter's count matches what is shown;
                // when nothing was loaded the count is zero and the empty layout appears.
                mListAdapter.setData(mListItems);
                if (mListAdapter.isDataAvailable()) {
                    displayFavoriteList();
                    mListAdapter.notifyDataSetChanged();
                } else {
                    displayNoRecordText();
                }
            } else if (msg.what == REQUEST_LOAD_FAVORITE_INFO){
                loadFavoriteInfo();
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Adapter over the flattened rows: a row is a city header when FavListItem.isCity() is true,
     * otherwise a hotel row.
     */
    private class FavoriteAdapter extends BaseAdapter {
        /**
         * Icon size in pixels, read once from resources when the adapter is built and used for
         * every image tag.
         */
        private final int LOGO_WIDTH = getResources().getDimensionPixelSize(R.dimen.mx_default_icon_width);
        private final int LOGO_HEIGHT = getResources().getDimensionPixelSize(R.dimen.mx_default_icon_height);

        private LayoutInflater mLayoutInflater;
        private List<FavListItem> mFavListItems;
        /**
         * Inflated row views keyed by list position; this cache is used instead of recycling
         * convertView.
         */
        private Map<Integer,View> mViewMap;
        private ImageLoader mImageLoader;
        private ImageTagFactory mTagFactory;

        private FavoriteAdapter() {
            mImageLoader = ImageLoader.getInstance(HotelFavoriteActivity.this);
            mLayoutInflater = LayoutInflater.from(HotelFavoriteActivity.this);
            mViewMap = new HashMap<Integer, View>();
            // The default icon serves both as placeholder and as error image, and thumbnails are
            // saved.
            mTagFactory = ImageTagFactory.newInstance(LOGO_WIDTH, LOGO_HEIGHT, R.drawable.app_default_icon);
            mTagFactory.setErrorImageId(R.drawable.app_default_icon);
            mTagFactory.setSaveThumbnail(true);
        }

        private void setData(List<FavListItem> favListItems) {
            mFavListItems = favListItems;
        }

        private boolean isDataAvailable() {
            boolean isAvailable = false;
            if (mFavListItems != null && !mFavListItems.isEmpty()) {
                isAvailable = true;
            }
            return isAvailable;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view shows no rows before the first load
            // finishes.
            return mFavListItems == null ? 0 : mFavListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mFavListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener finds rows by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View itemView = null;
            FavListItem item = (FavListItem) getItem(position);

            if(item != null) {
                // Views are cached per position; a view is inflated the first time, or when the
                // cached one is of the other row kind
                if(!mViewMap.containsKey(position)
                        || (mViewMap.get(position).getTag() instanceof CityItemViewHolder) != item.isCity()) {
                    LayoutInflater inflater = LayoutInflater.from(HotelFavoriteActivity.this);

                    if (item.isCity()) {
                        itemView = inflater.inflate(R.layout.mx_fav_city_list_item, null);
                        viewHolder = new CityItemViewHolder();
                        ((CityItemViewHolder)viewHolder).mCityNameText = (TextView) itemView.findViewById(R.id.name_text);
                        itemView.setTag(viewHolder);
                    } else {
                        itemView = inflater.inflate(R.layout.mx_fav_list_item, null);
                        viewHolder = new HotelItemViewHolder();
                        ((HotelItemViewHolder)viewHolder).mIconImageView = (ImageView) itemView.findViewById(R.id.hotel_item_icon);
                        ((HotelItemViewHolder)viewHolder).mHotelNameText = (TextView) itemView.findViewById(R.id.hotel_item_name);
                        ((HotelItemViewHolder)viewHolder).mHotelRatingStar = (RatingBar) itemView.findViewById(R.id.hotel_rating_stars);
                        ((HotelItemViewHolder)viewHolder).mHotelAddress = (TextView) itemView.findViewById(R.id.hotel_item_address);
                        itemView.setTag(viewHolder);
                    }
                    mViewMap.put(position, itemView);
                } else {
                    itemView = mViewMap.get(position);
                    viewHolder = (ViewHolder) itemView.getTag();
                }

                // The branch follows the holder kind, which the cache check above has made match
                // the item's kind.
                if (viewHolder instanceof CityItemViewHolder) {
                    CityItemViewHolder cityHolder = (CityItemViewHolder) viewHolder;
                    cityHolder.mCityNameText.setText(item.getCity().getName());
                } else {
                    LogUtils.w(TAG, "getView() -- item is " + String.valueOf(item));
                    LogUtils.w(TAG, "viewHolder is " + String.valueOf(viewHolder));
                    if (item != null) {
                        LogUtils.w(TAG, "getView() -- item.isCity is " + String.valueOf(item.isCity()));
                        LogUtils.w(TAG, "getView() -- item.getCity is " + String.valueOf(item.getCity()));
                        LogUtils.w(TAG, "getView() -- item.getHotel is " + String.valueOf(item.getHotel()));
                    }
                    HotelItemViewHolder hotelViewHolder = (HotelItemViewHolder) viewHolder;
                    LogUtils.w(TAG, "getView() -- hotelViewHolder.mHotelNameText is " + String.valueOf(hotelViewHolder.mHotelNameText));
                    hotelViewHolder.mHotelNameText.setText(item.getHotel().getName());
                    // Example: a star value of "4" shows four stars, while "4.5" fails integer
                    // parsing and shows zero.
                    int r = 0;
                    // A null or unparsable star shows zero stars.
                    if(item.getHotel().getStar()!=null)
                    	try {
                    		r = Integer.parseInt(item.getHotel().getStar());
                    	} catch (NumberFormatException e) {
                    		// Unparsable text keeps zero stars.
                    	}
                    hotelViewHolder.mHotelRatingStar.setRating(r);
                    hotelViewHolder.mHotelAddress.setText(item.getHotel().getAddress());

                    // Set to the default icon first so a hotel without an image URL still shows
                    // it; only a non-empty URL starts a load, and the loader reads its request
                    // from the tag set here.
                    hotelViewHolder.mIconImageView.setImageResource(R.drawable.app_default_icon);
                    if (!StringUtils.isTextEmpty(item.getHotel().getImg())) {
                        hotelViewHolder.mIconImageView.setTag(mTagFactory.build(item.getHotel().getImg(),
                                HotelFavoriteActivity.this));
                        MatrixApplication.getImageLoader().getLoader().load(hotelViewHolder.mIconImageView);
                    }
                }
            }
            return itemView;
        }

        /**
         * Empties the per-position view cache, so getView inflates fresh rows next time.
         */
        public void clear() {
            if(mViewMap != null) {
                mViewMap.clear();
            }
        }

        private abstract class ViewHolder {

        }

        private class HotelItemViewHolder extends ViewHolder {
            private ImageView mIconImageView;
            private TextView mHotelNameText;
            private TextView mHotelAddress;
            private RatingBar mHotelRatingStar;
        }

        private class CityItemViewHolder extends ViewHolder {
            private TextView mCityNameText;
        }

        /**
         * True when the view's id is the city row's root id.
         */
        private boolean isRootOfCityView(View view) {
            return view.getId() == R.id.city_item_root;
        }
    }

    @Override
	protected void onDestroy() {
		LogUtils.w(TAG, "onDestroy() -- start");
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, since initView attaches the adapter that initData
        // creates, and that adapter reads resources when it is built.
        super.onCreate(savedInstanceState);
        LogUtils.w(TAG, "onCreate() -- start");
        setContentView(R.layout.mx_hotel_favorite);
        initData();
        superInitView();
        initView();
    }

    @Override
    protected void onResume() {
        // Loads on every resume, including the first one after onCreate, so the list reflects the
        // database each time the screen returns to the foreground.
        loadFavoriteInfo();
        UmengUtil.onResume(this);
        super.onResume();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.mx_hotel_fav_title);
    }

    protected void initData() {
        mApp = (MatrixApplication) getApplication();
        // DAO from the shared database helper; only the loading thread queries it.
        mFavoriteDao = (HotelFavoriteDao) DataBaseHelper.getInstance().getDao(HotelFavoriteDao.class);
        mListAdapter = new FavoriteAdapter();
    }

    private void displayNoRecordText() {
        mNoRecordLayout.setVisibility(View.VISIBLE);
        mFavListView.setVisibility(View.GONE);
    }

    private void displayFavoriteList() {
        mNoRecordLayout.setVisibility(View.GONE);
        mFavListView.setVisibility(View.VISIBLE);
    }

    private void loadFavoriteInfo() {
        // The loading indicator shown here is ended by the handler when LOAD_FAVORITE_END arrives,
        // whether or not any rows were built.
        showLoading();
        Thread loadThread = new Thread() {
            @Override
            public void run() {
                // Both queries run off the main thread. The hotel groups are indexed in step with
                // the cities: group i belongs to city i.
                List<LocationItem> cities = mFavoriteDao.getCityList();
                List<List<HotelItem>> hotelGroups = mFavoriteDao.getHotelListsGroupByCity();

                // If either list is null or empty, mListItems is left as it was, so after onPause
                // it stays null and the empty layout is shown.
                if (cities != null && !cities.isEmpty() && hotelGroups != null && !hotelGroups.isEmpty()) {
                    // Flatten into a list of city headers, each followed by its hotels
                    List<FavListItem> favListItems = new ArrayList<FavListItem>();
                    FavListItem favListItem ;
                    // Example: cities [A, B] with groups [[h1, h2], [h3]] give the rows A, h1, h2,
                    // B, h3, five in all, with headers at positions 0 and 3.
                    for (int indexOfCity = 0 ; indexOfCity < cities.size() ; indexOfCity++) {
                        favListItem = new FavListItem(cities.get(indexOfCity));
                        favListItems.add(favListItem);

                        List<HotelItem> hotels = hotelGroups.get(indexOfCity);
                        for (int indexOfHotel = 0 ; indexOfHotel < hotels.size() ; indexOfHotel++) {
                            FavListItem hotelListItem = new FavListItem(hotels.get(indexOfHotel));
                            favListItems.add(hotelListItem);
                        }
                    }
                    mListItems = favListItems;
                }
                // Sent whether or not rows were built, so the handler always gets to end loading
                // and choose the list or the empty layout.
                mFavoriteHandler.sendEmptyMessage(LOAD_FAVORITE_END);
            }
        };
        loadThread.start();
    }

    private void initView() {
        mFavListView = (ListView) findViewById(R.id.fav_list);
        mNoRecordLayout = findViewById(R.id.fav_no_record_layout);

        mFavListView.setAdapter(mListAdapter);
        mFavListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavListItem favListItem = (FavListItem) mListAdapter.getItem(position);
                // Taps on city headers do nothing; only hotel rows open the detail screen.
                if (favListItem != null && !favListItem.isCity()) {
                    HotelItem hotelItem = favListItem.getHotel();
                    // The chosen hotel is passed through the application object rather than the
                    // intent, and the extra marks that the detail screen was opened from
                    // favorites.
                    mApp.setSelectedHotelItem(hotelItem);
                    Intent intent = new Intent(HotelFavoriteActivity.this,HotelDetailActivity.class);
                    intent.putExtra("extra_is_from_favorite", true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops the loaded rows so the next resume starts from nothing and an empty result shows
        // the empty layout.
        mListItems = null;
        if (mListAdapter!=null) {
        	// The view cache is keyed by position, and the holder type is taken from the cached
        	// view rather than from the item. Emptying it lets rows be inflated afresh for the
        	// reloaded data.
        	mListAdapter.clear();
		}
        
        UmengUtil.onPause(this);
    }
}

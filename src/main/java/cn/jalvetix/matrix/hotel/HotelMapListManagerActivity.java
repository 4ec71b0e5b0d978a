/*
 * Hosts the hotel map/list fragment and builds an action bar with search, filter, map/list toggle
 * and hot-place items around it. Creation first asks the region service for the selected city's
 * regions, then builds the search view that the options menu embeds, so initView must run before
 * the menu is created. The download callback and the search item's expand listener share
 * mIsHotPlaceVisible, mIsSearch and mHotMenu: the hot-place item shows only when regions loaded
 * and search is expanded. A place is turned into a fragment relocation from one of three sources:
 * suggestion coordinates, a background POI search or a region picked on the region list screen.
 */
package cn.jalvetix.matrix.hotel;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.support.v4.widget.CursorAdapter;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.Region;
import cn.jalvetix.matrix.model.param.MTRegionListParams;
import cn.jalvetix.matrix.model.parser.adapter.RegionAdapter;
import cn.jalvetix.matrix.service.RegionService;
import cn.jalvetix.matrix.service.ServiceFactory;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.poisearch.PoiItem;
import com.amap.api.search.poisearch.PoiPagedResult;
import com.amap.api.search.poisearch.PoiSearch;
import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class HotelMapListManagerActivity extends BaseActivity implements NetworkManager.OnHttpDownloadListener{

    private static final String TAG = HotelMapListManagerActivity.class.getSimpleName();

    /**
     * Request codes let onActivityResult tell the filter screen's result from the region list
     * screen's, so they must stay distinct.
     */
    private static final int REQUEST_FILTER = 1;
    private static final int REQUEST_REGION_LIST =5;

    /**
     * Starts in map mode and is flipped by the mode item, whose title and icon always name the
     * other mode.
     */
    private boolean mIsMapMode = true;
    private MenuItem mSearchMenu;
    private MenuItem mHotMenu;
    /**
     * True only while the search action view is expanded, set and cleared by the search item's
     * expand listener.
     */
    private boolean mIsSearch;

    private SearchView mSearchView;

    private HotelMapListFragment mFragment;
    
    private RegionService mRegionService;
    /**
     * Stays -1 until a region request is sent; the callback compares it with its request code so
     * only the region download is handled here.
     */
    private int mRegionServiceId = -1;
    private RegionAdapter mRegionAdapter;
    /**
     * Copy of the downloaded regions, passed to the region list screen; null until a download
     * succeeds with a non-empty list.
     */
    private ArrayList<Region> mRegions;
    /**
     * Set only by the download callback: true after a successful, non-empty region list.
     */
    private boolean mIsHotPlaceVisible;
    
     /**
      * Passes every message straight to the base Handler with no handling of its own.
      */
     private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
        
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate() -- start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_hotel_list_map_manager);
        // initData may start the region request before any menu exists, which is why the callback
        // null-checks mHotMenu.
        initData();
        initView();
       
    }
    
    /**
     * Uses the selected city's name, falling back to the base title when no city is selected or
     * its name is empty.
     */
    @Override
	protected String getActionBarTitle() {
    	LocationItem location = mApplication.getmSelectedCity();
    	String title = null;
    	if(location != null ){
    		title = location.getName();
    	}
    	if(StringUtils.isTextEmpty(title)) {
			title = super.getActionBarTitle();
		} 
		return title;
	}
    

   

    @SuppressWarnings("deprecation")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.d(TAG, "onCreateOptionsMenu() -- start");
        LogUtils.d(TAG, "onCreateOptionsMenu() -- menu.size is " + menu.size());
        mSearchView.getParent();
        
        // The search item takes the search view from initView as its action view, so mSearchView
        // must already exist here.
        mSearchMenu = menu.add(getString(R.string.mx_search_button))
            .setIcon(R.drawable.mx_search_selector)
            .setActionView(mSearchView);
        // Collapsible action view makes the item expand and collapse, which fires the expand
        // listener that swaps the other items' visibility.
        mSearchMenu.setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final MenuItem filterMenu = menu.add(getString(R.string.mx_filter))
            .setIcon(R.drawable.mx_filter_selector)
            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Returns true when the fragment is still loading and only a toast is shown,
                    // and false once the filter screen has been started.
                    boolean nextFlag = true;
                        UmengUtil.onEvent(HotelMapListManagerActivity.this, "hotel_filter_click");
                        if(mFragment != null && mFragment.isLoading()){
                            Toast.makeText(HotelMapListManagerActivity.this, R.string.mx_loading_tip, Toast.LENGTH_SHORT).show();
                        } else{
                            Intent intent = new Intent(HotelMapListManagerActivity.this, HotelAdvanceSearchActivity.class);
                            startActivityForResult(intent, REQUEST_FILTER);
                            nextFlag = false;
                        }
                    return nextFlag;
                }
            });
        filterMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        // Title and icon describe the mode to switch to: in map mode the item reads as list.
        final MenuItem modeMenu = menu.add(mIsMapMode ? getString(R.string.common_list) : getString(R.string.common_map))
            .setIcon(mIsMapMode ? R.drawable.mx_list_normal : R.drawable.mx_map_normal );
            
        modeMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                    if(mFragment != null && mFragment.isLoading()){
                        Toast.makeText(HotelMapListManagerActivity.this, R.string.mx_loading_tip, Toast.LENGTH_SHORT).show();
                    }else{
                        mIsMapMode = !mIsMapMode;
                        if(mIsMapMode){
                            UmengUtil.onEvent(HotelMapListManagerActivity.this, "hotel_map_mode_click");
                        }else{
                            UmengUtil.onEvent(HotelMapListManagerActivity.this, "hotel_list_mode_click");
                        }
                        modeMenu.setIcon(mIsMapMode ? R.drawable.mx_list_normal : R.drawable.mx_map_normal);
                        modeMenu.setTitle(mIsMapMode ? getString(R.string.common_list) : getString(R.string.common_map));
                        // Search stays available only in map mode and is hidden in list mode.
                        mSearchMenu.setVisible(mIsMapMode ? true : false);
                        if(mFragment != null){
                            mFragment.updateMode(mIsMapMode);
                        }
                    }
                    return true;
                }
        
        });
        modeMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // This listener only returns false and is replaced below by the one that opens the region
        // list.
        final MenuItem hotMenu = menu.add(getString(R.string.mx_hot_place_title))
             .setIcon(R.drawable.mx_hot_place)
             .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                 
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return false;
				}
             });
        hotMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Covers a download that finished before the menu existed: the item shows only if regions
        // loaded and search is already expanded.
        if(mIsHotPlaceVisible && mIsSearch){
        	hotMenu.setVisible(true);
        }else{
        	hotMenu.setVisible(false);
        }
        
        hotMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(HotelMapListManagerActivity.this, RegionListActivity.class);
				intent.putExtra("region_name", getResources().getString(R.string.hotel_region_list_title));
				// The list is sent as a serializable extra; the item is visible only after
				// mRegions has been filled.
				intent.putExtra("region_list", mRegions);
				startActivityForResult(intent, REQUEST_REGION_LIST);
				return true;
			}
		});
        // Kept so the download callback can change visibility later.
        mHotMenu = hotMenu;
        
        // Expanding search hides filter and mode and shows hot places if regions loaded;
        // collapsing restores filter and mode and hides hot places.
        mSearchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
            	mIsSearch = true;
            	if(mIsHotPlaceVisible){
            		hotMenu.setVisible(true);
            	}
                filterMenu.setVisible(false);
                modeMenu.setVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
            	mIsSearch = false;
            	hotMenu.setVisible(false);
                filterMenu.setVisible(true);
                modeMenu.setVisible(true);
                return true;
            }
        });
        
     	return true;
    }
	

    /**
     * Requests regions only when a city is selected; without one, hot places stay hidden.
     */
    private void initData(){
        mApplication = (MatrixApplication) getApplication();
        LocationItem locationItem = mApplication.getmSelectedCity();
        if(locationItem != null){
        	String cityId = locationItem.getId();
        	String uid = mApplication.getUid();
        	requestRegionList(cityId, uid);
        }
    }

    private void initView() {
        mFragment = (HotelMapListFragment) this.getSupportFragmentManager().findFragmentById(R.id.list_map_fragment);
        // Built with the action bar's themed context so it matches the action bar style.
        mSearchView = new SearchView(getSupportActionBar().getThemedContext());
        mSearchView.setQueryHint("输入地点");
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Searchable info from this activity's component ties suggestions and search intents to
        // its searchable configuration.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}
			
			@Override
			public boolean onSuggestionClick(int pos) {
			    CursorAdapter adapter = mSearchView.getSuggestionsAdapter();
			    Cursor cursor = adapter.getCursor();
			 
			    // getColumnIndex returns -1 for a missing column, and the lat index alone later
			    // decides which relocation path runs.
			    int latColunIndex = cursor.getColumnIndex("lat");
			    int lonColunIndex = cursor.getColumnIndex("lon");
			    @SuppressWarnings("unused")
                int icon1ColunIndex = cursor.getColumnIndex("suggest_icon_1");
			    
			    LogUtils.d(TAG, "onSuggestionClick() --  SUGGEST_FORMAT is " + cursor.getColumnIndex("suggest_format"));
			    LogUtils.d(TAG, "onSuggestioinClick() -- SUGGEST_ICON_1 is " + cursor.getColumnIndex("suggest_icon_1"));
			    LogUtils.d(TAG, "onSuggestionClick() -- SUGGEST_TEXT_1 is " + cursor.getColumnIndex("suggest_text_1"));
			    LogUtils.d(TAG, "onSuggestionClick() -- SUGGEST_INTENT_QUERY is " + cursor.getColumnIndex("suggest_intent_query"));
			    
			    // The cursor must be moved to the clicked row before any value is read.
			    cursor.moveToPosition(pos);
			    
			    int indx = cursor.getColumnIndex("suggest_text_1");
			    String queryText = cursor.getString(indx);
			    UmengUtil.onEvent(HotelMapListManagerActivity.this, "hotel_locate_by_keyword ", queryText);
			    
			    // Passing false shows the text without submitting it, so the key search is not
			    // started.
			    mSearchView.setQuery(queryText, false);
			    LogUtils.d(TAG, "onSuggestionClick() -- query text is " + queryText);
			    
			        // suggestions with coordinates are located directly, others by a POI search
			        if(latColunIndex >= 0){
			            double lat = cursor.getDouble(latColunIndex);
			            double lon = cursor.getDouble(lonColunIndex);
			            LogUtils.d(TAG, "onSuggestionClick() -- lat is " + lat);
			            LogUtils.d(TAG, "onSugeestionClick() -- lon is " + lon);
			            
			            // Degrees are scaled to integer microdegrees for GeoPoint, e.g. 31.5
			            // becomes 31500000; the int cast drops any fraction.
			            int latE6 = (int) (lat * 1E6);
			            int lon2 = (int) (lon * 1E6);
			            GeoPoint point = new GeoPoint(latE6, lon2);
			            mFragment.reLocateDestPoint(point);
			        }else{
			            relocateQueryText(queryText);
			        }
			    // Runs after both paths so the keyboard closes whether the point was known or must
			    // be searched.
			    mSearchView.clearFocus();
			    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			    return true;
			}
		});
        
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

        	@Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtils.d(TAG, "onQueryTextSubmit() -- start");
                if(mFragment != null){
                    // Collapsing first fires the collapse listener, restoring filter and mode
                    // before the fragment starts its key search; nothing happens without a
                    // fragment.
                    mSearchMenu.collapseActionView();
                    UmengUtil.onEvent(HotelMapListManagerActivity.this, "hotel_locate_by_keyword ", query);
                    mFragment.startKeySearch(query);
                }
                return true;
            }
        });
    }
    
    /**
     * Finds the first POI matching the text and relocates the fragment to it, run on a new thread
     * because searchPOI is a blocking network call.
     */
    private void relocateQueryText(final String queryText){
       
        new Thread(){
            public void run() {
                PoiSearch poiSearch = new PoiSearch(HotelMapListManagerActivity.this, new PoiSearch.Query(queryText, ""));
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // With a last known network location the search is bounded to a radius of 100000
                // around it; otherwise it is unbounded.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(location != null){
                    LatLonPoint searchPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                    PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(searchPoint, 100000);
                    poiSearch.setBound(searchBound);
                }
                // Page size 1 means only the top match is fetched; pages are numbered from 1, so
                // getPage(1) is the first.
                poiSearch.setPageSize(1);
                try {
                    PoiPagedResult result = poiSearch.searchPOI();
                    if(result.getPageCount() > 0){
                        final List<PoiItem> items = result.getPage(1);
                        if(items != null){
                            LogUtils.d(TAG, "relocateQueryText()-- poiItems.size() is " + items.size());
                            for(PoiItem item : items){
                                LogUtils.d(TAG, "relocateQueryText() -- item.getName is " + item.getTitle());
                                LogUtils.d(TAG, "relocateQueryText() -- item.getLatitude is " + item.getPoint().getLatitude());
                                LogUtils.d(TAG, "relocateQueryText() -- item.getLongitude is " + item.getPoint().getLongitude());
                            }
                            final PoiItem poiItem = items.get(0);
                            LatLonPoint point = poiItem.getPoint();
                            int latE6 = (int) (point.getLatitude() * 1E6);
                            int lonE6 = (int) (point.getLongitude() * 1E6);
                            
                            // The view's text is changed through post so it happens on the UI
                            // thread, showing the POI's title in place of the typed text.
                            mSearchView.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    mSearchView.setQuery(poiItem.getTitle(), false);
                                }
                            });
                            
                            mFragment.reLocateDestPoint(new GeoPoint(latE6, lonE6));
                        }
                    }
                } catch (AMapException e) {
                    // Search failures are only printed; the user gets no message and the map is
                    // not moved.
                    e.printStackTrace();
                }
            };
        }.start();
        
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Search intents delivered to this running activity put the query in the view without
        // submitting it and save it as a recent suggestion.
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
        	String query = intent.getStringExtra(SearchManager.QUERY);
        	mSearchView.setQuery(query, false);
        	mSearchView.clearFocus();
        	// The authority and mode passed here must match the suggestion provider's setup for
        	// saved queries to appear.
        	SearchRecentSuggestions searchRecentSuggestions = 
        	    new SearchRecentSuggestions(this, "cn.jalvetix.matrix.hotel.HotelSearchSuggestionProvider", 
        	        1);
        	searchRecentSuggestions.saveRecentQuery(query, null);
        }
    }
    
   
    
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed filter makes the fragment apply it and returns before super; other codes and
        // cancelled results reach super.
        if(requestCode == REQUEST_FILTER){
            if(resultCode == RESULT_OK){
                mFragment.submitFilter();
                return;
            }
        } else if(requestCode == REQUEST_REGION_LIST){
        	if(resultCode == RESULT_OK){
        		// A confirmed region result is expected to carry the selected region; its name
        		// fills the search view and its coordinates, scaled to microdegrees, relocate the
        		// fragment.
        		LocationItem selectedRegion = (LocationItem) data.getSerializableExtra("selected_region");
        		UmengUtil.onEvent(HotelMapListManagerActivity.this, "hotel_locate_by_hot", selectedRegion.getName());
        		mSearchView.setQuery(selectedRegion.getName(), false);
        		
        		int latE6 = (int) (selectedRegion.getLatAsDouble() * 1E6);
        		int lonE6 = (int) (selectedRegion.getLonAsDouble() * 1E6);
        		mFragment.reLocateDestPoint(new GeoPoint(latE6, lonE6));
        	}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    
	/**
	 * The service is created once through the factory and reused; the returned id is stored so the
	 * callback can recognise this download.
	 */
	private void requestRegionList(String cityId, String uid) {
		LogUtils.d(TAG, "requestRegionList() -- start");
    	if(mRegionService == null){
    		mRegionService = (RegionService) ServiceFactory.instance().createService(36);
    	}
    	MTRegionListParams params = new MTRegionListParams(cityId, uid);
    	mRegionServiceId = mRegionService.getDataFromService(params, this, mRegionService);
	}
	
	/**
	 * Counts as success only when the result is "Success", an adapter exists and its code is "0";
	 * e.g. "Success" with code "1" is an error.
	 */
	private boolean isError(String result, RegionAdapter adapter){
		boolean error = false;
        if (!"Success".equals(result)) {
            error = true;
        } else if (adapter == null) {
            error = true;
        } else if (!"0".equals(adapter.getCode())) {
            error = true;
        }
        return error;
	}
	
	@Override
	public void onHttpDownLoadDone(int requestCode, String result) {
		if(mRegionServiceId == requestCode){
			// The first download adapter item is taken as the region adapter and checked by
			// isError before any use.
			Object obj = mRegionService.getDownloadAdapterData().get(0);
			mRegionAdapter = (RegionAdapter) obj;
			boolean isError = isError(result, mRegionAdapter);
			if(isError){
				LogUtils.d(TAG, "onHttpDownLoadDone() -- isError is true");
				// Errors and empty lists both hide the hot-place item and clear the flag, so a
				// later menu build keeps it hidden.
				mIsHotPlaceVisible = false;
				if(mHotMenu != null){
					mHotMenu.setVisible(false);
				}
			} else{
				if(isRegionsEmpty(mRegionAdapter)){
					LogUtils.d(TAG, "onHttpDownLoadDone() -- isRegionsEmpty() ");
					mIsHotPlaceVisible = false;
					if(mHotMenu != null){
						mHotMenu.setVisible(false);
					}
				} else{
					LogUtils.d(TAG, "onHttpDownLoadDone()-- is ok");
					mIsHotPlaceVisible = true;
					// Copies the regions into a new list so mRegions does not share the adapter's
					// list.
					ArrayList<Region> regions = new ArrayList<Region>();
					regions.addAll(mRegionAdapter.getList());
					mRegions = regions;
					if(mHotMenu != null){
						// Shown only while search is expanded, matching the rule in the expand
						// listener.
						if(mIsSearch){
							mHotMenu.setVisible(true);
						} else{
							mHotMenu.setVisible(false);
						}
					}
				}
			}
		}
	}

	/**
	 * A null list and an empty list both count as empty; the adapter is non-null here because
	 * isError already rejected a null one.
	 */
	private boolean isRegionsEmpty(RegionAdapter adapter) {
		boolean empty = false;
		if(adapter.getList() == null || adapter.getList().isEmpty()){
			empty = true;
		}
		return empty;
	}
}

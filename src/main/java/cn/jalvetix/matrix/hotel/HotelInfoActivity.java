/*
 * Shows the detail screen for the hotel the application has marked as selected: a map with
 * markers, an image gallery and a description. onCreate reads that hotel from the application,
 * builds the marker overlay from its known point and the user's location, centres the map, then
 * requests the hotel's details from a service. The network layer first calls onDataParse to parse
 * the XML reply into a fresh HotelDetailAdapter, then onHttpDownLoadDone checks the parse result
 * and the server code before the gallery, text and, when needed, the map are filled. Tapping the
 * map's cover view switches to a full-map layout recorded in a static flag on MatrixApplication,
 * and the back key or handle() restores the panels and removes the back-press interception.
 */
package cn.jalvetix.matrix.hotel;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.adapter.ImageAdapter;
import cn.jalvetix.matrix.common.activity.BaseMapActivity;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.ImageItem;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.map.IndicatorOverlay;
import cn.jalvetix.matrix.model.map.NavigatorOverLay;
import cn.jalvetix.matrix.model.param.hotel.MTHotelDetailParams;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelDetailAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelDetailParser;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class HotelInfoActivity extends BaseMapActivity implements NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener, View.OnClickListener, MatrixApplication.OnBackPressedInterceptListener {
	
	private static final String TAG = HotelInfoActivity.class.getSimpleName();
	
	private MatrixApplication mApp;
	private HotelItem mHotelItem;
	
	private IndicatorOverlay mDestOverlay;
	private IndicatorOverlay mLocationOverlay;
	private NavigatorOverLay mNavigatorOverLay;
	private GeoPoint mHotelPoint;
	private Gallery mGallery;
	private TextView mTextView;
	private ImageAdapter mHotelImageGalleryAdapter;
	
	private BasicSimpleService mHotelDetailService;
	private HotelDetailAdapter mHotelDetailAdapter;
	/**
	 * Holds -1 until getHotelDetail stores the id returned by the service; both network callbacks
	 * ignore any other task id.
	 */
	private int mHotelDetailTaskID = -1;
	/**
	 * getHotelDetailDone returns without touching the views when this is false.
	 */
	private boolean isActive = true; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MatrixApplication) getApplication();
		setContentView(R.layout.hotelfinder_hotel_info);
		initView();
	}
	
	private void initView() {
		// initData must run first, because it creates mNavigatorOverLay, which initMap adds to the
		// map and updateMapView reads.
		initData();
		mGallery = (Gallery) findViewById(R.id.gallery);
		mTextView = (TextView) findViewById(R.id.info);
		View view = findViewById(R.id.map_click_view);
		view.setOnClickListener(this);
		initMap();
		// The request is sent last, so the callbacks find the gallery, text view and map already
		// set up.
		getHotelDetail();
	}
	
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.setSatellite(false);
        mMapView.setStreetView(false);
        mMapView.setTraffic(false);
        mMapView.setBuiltInZoomControls(true);
        mMapView.setOnClickListener(this);
        mMapView.getOverlays().add(mNavigatorOverLay);
        
        updateMapView();
    }
    
    /**
     * Centres on the hotel when its point is known, otherwise on the selected city, and leaves the
     * centre unchanged when neither exists.
     */
    private void updateMapView() {
    	if (mHotelPoint == null) {
    		if (mApp.getmSelectedCity() != null) {
    			double lon = Double.valueOf(mApp.getmSelectedCity().getLon());
    			double lat = Double.valueOf(mApp.getmSelectedCity().getLat());
    			// Degrees are scaled to the map's integer micro-degree form, e.g. a latitude of
    			// 31.5 becomes 31500000.
    			GeoPoint point = new GeoPoint((int)(lat * 1E06), (int)(lon * 1E06));
    			mMapView.getController().setCenter(point);
    		}
    	} else {
    		mMapView.getController().setCenter(mHotelPoint);
    	}
    	// With two markers (hotel and user) the view zooms to fit both, with the span enlarged by
    	// half for margin, e.g. a 20000 span becomes 30000; with one marker or none a fixed zoom
    	// level of 15 is used.
    	if (mNavigatorOverLay.size() > 1) {
    		int lantSpan = mNavigatorOverLay.getLatSpanE6();
    		int lonSpan = mNavigatorOverLay.getLonSpanE6();
    		mMapView.getController().zoomToSpan((int)(lantSpan * 1.5), (int) (lonSpan * 1.5));
    	} else {
    		mMapView.getController().setZoom(15);
    	}
    }
    
    /**
     * Rebuilds the marker list: the hotel point when known, plus the user's location when the
     * hotel's city id equals the location city's id, or, if the hotel has no city id, when the
     * selected city is the location city. Both markers carry the hotel's name and address, with
     * empty strings in place of null.
     */
    private void updateMapData() {
    	List<OverlayItem> items = new ArrayList<OverlayItem>();
    	if (mHotelPoint != null) {
    		OverlayItem item = new OverlayItem(mHotelPoint, mHotelItem.getName() == null ? "" : mHotelItem.getName(), mHotelItem.getAddress() == null ? "" : mHotelItem.getAddress());
    		items.add(item);
    	}
    	
    	if (mApp.getLocationCity() != null) {
    		if (!StringUtils.isTextEmpty(mHotelItem.getCityId())) {
    			if (mHotelItem.getCityId().equals(mApp.getLocationCity().getId())) {
    				OverlayItem item = new OverlayItem(mApp.getLocationGeoPoint(), mHotelItem.getName() == null ? "" : mHotelItem.getName(), mHotelItem.getAddress() == null ? "" : mHotelItem.getAddress());
            		items.add(item);
				}
    		} else {
    			if (mApp.getmSelectedCity() != null && mApp.getmSelectedCity().getId().equals(mApp.getLocationCity().getId())) {
    				OverlayItem item = new OverlayItem(mApp.getLocationGeoPoint(), mHotelItem.getName() == null ? "" : mHotelItem.getName(), mHotelItem.getAddress() == null ? "" : mHotelItem.getAddress());
            		items.add(item);
				}
			}
    	}
    	
    	mNavigatorOverLay.setData(items);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
    	if (mHotelImageGalleryAdapter != null) {
		}
    }
	
	/**
	 * Expects the application to hold a selected hotel; its point may be null, which the map
	 * methods handle by falling back to the city centre.
	 */
	private void initData() {
		mHotelItem = mApp.getSelectedHotelItem();
		mHotelPoint = mHotelItem.getGeoPoint();
		// The first drawable is the marker image and the second the current-position indicator.
		mNavigatorOverLay = new NavigatorOverLay(this, 
				new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker)), 
				new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ic_maps_indicator_current_position)));
		updateMapData();
	}
	
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mHotelDetailTaskID) {
			// "Success" comes only from onDataParse after a complete parse, and a server code of
			// "0" is the only one treated as success.
			if ("Success".equals(result)) {
				if ("0".equals(mHotelDetailAdapter.getCode())) {
					getHotelDetailDone();
				} else {
					getHotelDetailFailed();
				}
			} else {
				getHotelDetailFailed();
			}
		}
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		if (id == mHotelDetailTaskID) {
			try {
				mHotelDetailAdapter = new HotelDetailAdapter();
				Xml.parse(is, Xml.Encoding.UTF_8,
						new HotelDetailParser(mHotelDetailAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private void getHotelDetail() {
		if (mHotelDetailService == null) {
			// The service is created on the first request and reused afterwards.
			mHotelDetailService = (BasicSimpleService) ServiceFactory.instance()
					.createService(8);
		}
		// This activity is passed as both the download and the parse listener, so both callbacks
		// arrive here.
		mHotelDetailTaskID = mHotelDetailService.getDataFromService(new MTHotelDetailParams(
				mApp.getUid(), mHotelItem.getId()), this, this);
	}
	
	private void getHotelDetailFailed() {
		
	}
	
	/**
	 * Writes the server's coordinates, address and logo into the hotel item, shows the images or
	 * hides the gallery panel when there are none, and marks the item as fetched from the server.
	 */
	private void getHotelDetailDone() {
		if(!isActive) return;
		mHotelItem.setLatitude(mHotelDetailAdapter.getLat());
		mHotelItem.setLongitude(mHotelDetailAdapter.getLon());
		mHotelItem.setAddress(mHotelDetailAdapter.getAddress());
		mHotelItem.setImg(mHotelDetailAdapter.getLogo());
		if (mHotelDetailAdapter.getImages() != null && mHotelDetailAdapter.getImages().size() != 0) {
			List<ImageItem> images = mHotelDetailAdapter.getImages();
			mHotelImageGalleryAdapter = new ImageAdapter(this, images, MatrixApplication.getImageLoader());
			updateGallery();
		} else {
			findViewById(R.id.gallery_layout).setVisibility(View.GONE);
		}
		mTextView.setText(mHotelDetailAdapter.getDescription());
		mHotelItem.setIsGetDetailFromServer(true);
		// Only a hotel that had no point at creation gets markers and a new centre from the
		// fetched coordinates; otherwise the map is left as it was.
		if (mHotelPoint == null) {
			mHotelPoint = mHotelItem.getGeoPoint();
			updateMapData();
			updateMapView();
		}
	}
	
	/**
	 * Gives the adapter the gallery's current height, then preselects a middle image: with 3
	 * images index 2 is chosen, and with 4 or more index 3.
	 */
	private void updateGallery( ) {
		mGallery.setAdapter(mHotelImageGalleryAdapter);
		mHotelImageGalleryAdapter.setHeight(mGallery.getHeight());
		mHotelImageGalleryAdapter.notifyDataSetChanged();
		if (mHotelImageGalleryAdapter.getCount() == 3) {
			mGallery.setSelection(2);//设置居中
		} else if (mHotelImageGalleryAdapter.getCount() >= 4) {
			mGallery.setSelection(3);
		}
	}

	@Override
	public void onClick(View v) {
		// Hides the gallery, the text scroll and the cover view so the map fills the screen, then
		// registers this activity so the next back press calls handle() instead of leaving.
		if (v.getId() == R.id.map_click_view) {
			UmengUtil.onEvent(this, "HotelOverview", "Map");
			findViewById(R.id.gallery_layout).setVisibility(View.GONE);
			findViewById(R.id.scroll).setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			MapView map = (MapView) findViewById(R.id.map);
			map.postInvalidate();
			MatrixApplication.isMapFullMode = true;
			mApp.setBackPressedInterceptListener(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		LogUtils.e(TAG, "onDestroy() -- start");
		int sdkVersion = Build.VERSION.SDK_INT;
		// The gallery is detached from its adapter before the activity is torn down.
		mGallery.setAdapter(null);
		mHotelImageGalleryAdapter = null;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		LogUtils.d(TAG, "onBackPressed() -- start");
		// In full-map mode the back key restores the detail layout instead of closing the screen.
		if (MatrixApplication.isMapFullMode) {
			handle();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void handle() {
		// The gallery comes back only if the detail reply contained images, matching what
		// getHotelDetailDone showed.
		if (mHotelDetailAdapter != null && mHotelDetailAdapter.getImages() != null && mHotelDetailAdapter.getImages().size() != 0) {
			View view = findViewById(R.id.gallery_layout);
			view.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.gallery_layout).setVisibility(View.GONE);
		}
		findViewById(R.id.scroll).setVisibility(View.VISIBLE);
		findViewById(R.id.map_click_view).setVisibility(View.VISIBLE);
		MatrixApplication.isMapFullMode = false;
		mApp.setBackPressedInterceptListener(null);
	}
}

/*
 * Holds app-wide state and runs startup: onCreate fills the static request settings in
 * MTHttpParams, initialises the network, database and controller singletons, then loads the train
 * rules and broadcasts ACTION_FINISH_INIT_RULE. Four requests report back here, matched by task
 * id: onDataParse parses the reply stream into a field, and onHttpDownLoadDone reads that field,
 * so it relies on running after onDataParse for the same id. A failed auto-login falls back to a
 * temporary uid, and a newer city version leads to a city list download that is stored through
 * CityDao. enableLocation runs a one-shot fix, geocode and city lookup that ends in
 * MatrixLocationListener.
 */
package cn.jalvetix.matrix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import cn.jalvetix.matrix.common.util.HotelFilter;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.flight.control.MatrixController;
import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.TFNetworkManager;
import cn.jalvetix.matrix.model.dao.CityDao;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.PromotionItem;
import cn.jalvetix.matrix.model.item.UserItem;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.item.hotel.HotelRoomItem;
import cn.jalvetix.matrix.model.item.train.CheckVerisonData;
import cn.jalvetix.matrix.model.item.train.TFActionListItem;
import cn.jalvetix.matrix.model.item.train.TFFromToCityItem;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.model.item.train.TFUserItem;
import cn.jalvetix.matrix.model.map.LocationListenerProxy;
import cn.jalvetix.matrix.model.param.MTCityListParams;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.param.MTTempUserParams;
import cn.jalvetix.matrix.model.parser.BasicParser;
import cn.jalvetix.matrix.model.parser.MTUserParser;
import cn.jalvetix.matrix.model.parser.adapter.CityAdapter;
import cn.jalvetix.matrix.model.parser.adapter.UserAdapter;
import cn.jalvetix.matrix.model.parser.adapter.train.TFActionAdapter;
import cn.jalvetix.matrix.model.parser.train.TFRulesParser;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.CityService;
import cn.jalvetix.matrix.service.IService;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.train.rules.ConfigStorage;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.train.rules.DataItemStorage;
import cn.jalvetix.matrix.train.rules.Rules;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.location.LocationManagerProxy;
import com.jalvetix.matrix.train.domain.TrainUserLoginStatus;
import com.jalvetix.util.Preference;
import com.novoda.imageloader.core.ImageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 应用程序对象：启动时的初始化，会话（用户、临时用户、城市版本），定位，以及各模块共享的选择状态。
 * 登录、临时用户、城市版本和城市列表四个请求的回调由本对象处理。
 */
public class MatrixApplication extends Application implements
		NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {

	private static final String TAG = MatrixApplication.class.getSimpleName();

	/** 版本名（manifest 的 versionName），启动时设置 */
	public static String VERSION_NAME;
	/** 渠道（R.string.channel_id），启动时设置 */
	public static String MARKET;
	/** 1：机票首页直接打开订单列表 */
	public static int COME_FROM = 0;
	public static String HOTEL_TYPE = "HOTEL";
	public static String THEATER_TYPE = "THEATER";
	public static boolean isMapFullMode = false;

	/**
	 * Ids of the tasks in flight, with -1 meaning none. Both network callbacks compare a finished
	 * task's id against these to choose a branch, and onHttpDownLoadDone resets the matched id to
	 * -1.
	 */
	public static int mCityVersionTaskId = -1;
	public static int mUserIdTaskId = -1;
	public static int mUserTempIdTaskId = -1;
	private static int mCityListTaskId = -1;

	/**
	 * Shared with the rules: initRules fills mRules.mActionListMap, and putTicketListKey writes
	 * the train route into mDataSource.
	 */
	public static DataItemStorage mDataSource;
	public static ConfigStorage mConfigStorage;
	public static Rules mRules;

	/**
	 * Static so that getImageLoader can hand it out without a context; it stays null until
	 * onCreate has run.
	 */
	private static ImageManager mImageManager;
	/**
	 * Lets the static getGPSProviderStatus reach system services; it is null before onCreate,
	 * which that method reports as GPS off.
	 */
	private static Context sContext;

	/** 定位超时（毫秒） */
	private static final int LOCATION_TIMEOUT = 30000;
	/**
	 * The only message mHandler acts on; enableLocation posts it delayed by LOCATION_TIMEOUT, and
	 * onLocationChanged removes it.
	 */
	private static final int MSG_LOCATION_TIMEOUT = 1;
	/**
	 * Minimum time and distance between updates, passed to startListening.
	 */
	private static final int MINI_UPDATE_TIME = 1000;
	private static final float MINI_UPDATE_DISTANCE = 10.0f;

	/**
	 * Every write to these keys uses commit, so the value is on disk before the setter returns.
	 */
	private static final String PREF_NAME = "MTpref";
	private static final String PREF_TEMP_UID = "temp_uid";
	private static final String PREF_CITY_VERSION = "city_version";
	private static final String PREF_AUTO_LOGIN = "auto_login";
	private static final String PREF_LOGIN_NAME = "login_name";
	private static final String PREF_LOGIN_PWD = "login_pwd";
	private static final String PREF_LOGIN_MOBILE = "login_mobile";

	/**
	 * Sent at the end of initRules, including when both rule sources failed to parse.
	 */
	public static final String ACTION_FINISH_INIT_RULE = "cn.jalvetix.matrix.action_finish_init_rule";

	/**
	 * Called through mHandler, so a listener runs on the thread that created the application
	 * object rather than on the geocoding worker thread.
	 */
	public interface MatrixLocationListener {
		void locationComplete(LocationItem cityItem);

		void locationFailed();
	}

	/**
	 * setLoginState calls this on every set, even when the value has not changed.
	 */
	public interface OnLoginStateUpdateListener {
		void onLoginStateUpdateListener();
	}

	public interface OnBackPressedInterceptListener {
		void handle();
	}

	public String alipayAppId;
	public String alipayAuthToken;
	public String alipayRefreshToken;
	public boolean mHasNotifiedUncompletedOrders;

	private SharedPreferences mPref;
	private boolean mShouldExit;

	// ===== 用户 =====
	private String mUid;
	/**
	 * Becomes true only after a successful auto-login or a caller's setLoginState(true).
	 */
	private boolean mLoginState;
	/** 登录用户：getLoginUser/getLoginUserItem 共用这一个字段 */
	private UserAdapter mLoginUser;
	/**
	 * A list rather than a set; addLoginStateUpdateListener skips null and duplicates.
	 */
	private List<OnLoginStateUpdateListener> mLoginStateListeners = new ArrayList<OnLoginStateUpdateListener>();
	/**
	 * Written by onDataParse for the auto-login task and read by onHttpDownLoadDone right after
	 * it.
	 */
	private UserAdapter mAutoLoginAdapter;
	private ReplyData mTempUidReply;
	/**
	 * Kept after the version check finishes, because the city list callback saves its version once
	 * the list is stored.
	 */
	private ReplyData mCityVersionReply;
	/**
	 * Kept so that onHttpDownLoadDone can read the adapter this service parsed.
	 */
	private CityService mCityListService;

	// ===== 定位 =====
	private boolean mIsLocating;
	private MatrixLocationListener mMatrixLocationListener;
	private LocationManagerProxy mLocationManager;
	private LocationListenerProxy mLocationListenerProxy;
	private LocationItem mLocationCity;
	private String mLocationCityName;
	private GeoPoint mLocationGeoPoint;
	private String mLocationLat;
	private String mLocationLon;
	/**
	 * Set together with mLocationLat/Lon on each fix, but refreshCurrentCityInfo leaves them
	 * alone, so they keep the last known coordinates.
	 */
	private String mCurrentLat;
	private String mCurrentLon;

	// ===== 酒店 =====
	private LocationItem mSelectedCity;
	private GeoPoint mSelectedDestPoint;
	private GeoPoint mSelectedCurrentPoint;
	private Calendar mCheckIn;
	private Calendar mCheckOut;
	private HotelFilter mHotelFilter;
	private HotelItem mSelectedHotelItem;
	private HotelRoomItem mSelectedHotelRoom;
	private OnBackPressedInterceptListener mBackPressedInterceptListener;
	private PromotionItem mSelectedPromotionDetail;

	// ===== 机票 =====
	private LocationItem mFlightDepartureCity;
	private LocationItem mFlightArriveCity;
	private Calendar mFlightDepartureDateCalendar;
	private String mFlightContactPersonName;
	private String mFlightContactPersonTel;
	private String mFlightItineraryPersonName;
	private String mFlightItineraryPersonTel;
	private String mFlightItineraryProvince;
	private String mFlightItineraryCity;
	private String mFlightItineraryPostCode;
	private String mFlightItineraryDetailAddress;

	// ===== 火车票 =====
	private LocationItem mCityFrom;
	private LocationItem mCityTo;
	private Calendar mTicketDate;
	private boolean mOnlyDGtrain;
	private TFTicketItem mSelectFavTicket;
	private TFFromToCityItem mSelectFavFromToCity;
	private TFTicketItem mSelectedTicket;
	private List<LocationItem> mStationList;
	private TFUserItem mUser;
	private boolean mTrainFinderLogined;
	private CheckVerisonData mCheckVerisonData;
	private TFActionAdapter mTFActionAdapter;

	/**
	 * The mIsLocating check drops a timeout that belongs to a run that has already ended.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOCATION_TIMEOUT && mIsLocating) {
				LogUtils.d(TAG, "location timeout");
				stopLocation();
				notifyLocationFailed();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that static helpers can work as soon as onCreate starts.
		sContext = this;
		mPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

		// If the lookup fails, VERSION_NAME stays null, and that null is then copied into
		// MTHttpParams.clientVersion.
		try {
			VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// These static request settings are filled before the network managers below are
		// initialised.
		MARKET = getString(R.string.channel_id);
		MTHttpParams.serverUrl = getString(R.string.server_url);
		MTHttpParams.clientVersion = VERSION_NAME;
		MTHttpParams.market = MARKET;

		NetworkManager.initDownLoadService(this);
		TFNetworkManager.initDownLoadService(this);
		DataBaseHelper.init(this);
		MatrixController.init(this);
		Preference.init(this);

		mImageManager = new ImageManager(this);
		mDataSource = DataItemStorage.instance;
		mConfigStorage = ConfigStorage.instance;
		// mRules must exist before initRules puts the parsed action lists into its map.
		mRules = new Rules();
		initRules();
	}

	/**
	 * 读取规则：优先缓存的规则文件，否则 assets 中的 rules.xml；完成后发出广播。
	 */
	private void initRules() {
		TFActionAdapter adapter = new TFActionAdapter();
		try {
			// The cached file is used only if it exists, is a regular file and can be read;
			// otherwise the bundled asset is used.
			File fileRule = new File(getCacheDir().getAbsolutePath() + "/cacheruleika");
			InputStream is;
			if (fileRule.exists() && fileRule.isFile() && fileRule.canRead()) {
				is = new FileInputStream(fileRule);
			} else {
				is = getAssets().open("rules.xml");
			}
			Xml.parse(is, Xml.Encoding.UTF_8, new TFRulesParser(adapter));
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a half-parsed cache file, discards the partial adapter and
			// reparses the bundled rules. If that also fails, the adapter stays empty and the map
			// gets nothing.
			adapter = new TFActionAdapter();
			try {
				InputStream bundled = getAssets().open("rules.xml");
				Xml.parse(bundled, Xml.Encoding.UTF_8, new TFRulesParser(adapter));
				bundled.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// Entries that are null are skipped; each remaining entry maps its list key to its action
		// list.
		for (int i = 0; i < adapter.size(); i++) {
			TFActionListItem actionListItem = adapter.get(i);
			if (actionListItem != null) {
				mRules.mActionListMap.put(actionListItem.getListKey(), actionListItem.getActionList());
			}
		}
		mTFActionAdapter = adapter;
		// Sent whatever the outcome, so receivers learn that loading ended, not that rules exist.
		sendBroadcast(new Intent(ACTION_FINISH_INIT_RULE));
	}

	public static ImageManager getImageLoader() {
		return mImageManager;
	}

	/** GPS 是否打开 */
	public static boolean getGPSProviderStatus() {
		if (sContext == null) {
			return false;
		}
		LocationManager lm = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void setmShouldExit(boolean shouldExit) {
		mShouldExit = shouldExit;
	}

	/** 清除上次的定位结果，重新定位后再填 */
	public void refreshCurrentCityInfo() {
		// Only the last fix is cleared; mCurrentLat and mCurrentLon survive until the next fix.
		mLocationCity = null;
		mLocationCityName = null;
		mLocationGeoPoint = null;
		mLocationLat = null;
		mLocationLon = null;
	}

	public boolean getNetworkState() {
		return NetworkManager.instance().isConnectInternet();
	}

	// ================= 网络回调 =================

	@Override
	public String onDataParse(int id, InputStream is) {
		// Returns "Success" only when a known id's reply parsed without throwing. It returns null
		// on a parse error or for any other id, and onHttpDownLoadDone treats both as failure.
		String result = null;
		try {
			if (id == mUserIdTaskId) {
				mAutoLoginAdapter = new UserAdapter();
				Xml.parse(is, Xml.Encoding.UTF_8, new MTUserParser(mAutoLoginAdapter));
				result = "Success";
			} else if (id == mUserTempIdTaskId) {
				mTempUidReply = new ReplyData();
				Xml.parse(is, Xml.Encoding.UTF_8, mTempUidReply);
				result = "Success";
			} else if (id == mCityVersionTaskId) {
				mCityVersionReply = new ReplyData();
				Xml.parse(is, Xml.Encoding.UTF_8, mCityVersionReply);
				if (getCityVersion() == null) {
					// 首次运行：先建库导入内置城市表（同时记下其版本），再比较版本
					DataBaseHelper.getInstance().getReadableDatabase();
				}
				result = "Success";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onHttpDownLoadDone(int id, String result) {
		// A task counts as successful only when onDataParse returned "Success" for it.
		boolean success = "Success".equals(result);
		if (id == mUserIdTaskId) {
			mUserIdTaskId = -1;
			// Needs both code "0" and a user. The user, uid and train login status are set before
			// setLoginState, so listeners already see the new user.
			if (success && "0".equals(mAutoLoginAdapter.getCode()) && mAutoLoginAdapter.getUser() != null) {
				UserItem user = mAutoLoginAdapter.getUser();
				setLoginUserItem(user);
				setUid(user.getId());
				MatrixCache.setTrainLoginStatus(TrainUserLoginStatus.USER_IKA);
				setLoginState(true);
			} else {
				LogUtils.d(TAG, "auto login failed, use temporary uid");
				// getTempUidFormService first applies any stored temporary uid, and then listeners
				// are told that nobody is logged in.
				getTempUidFormService();
				setLoginState(false);
			}
		} else if (id == mUserTempIdTaskId) {
			mUserTempIdTaskId = -1;
			// The temporary uid is always stored, but it only replaces mUid when nobody is logged
			// in, so a logged-in user's uid is kept.
			if (success && "0".equals(mTempUidReply.code) && !StringUtils.isTextEmpty(mTempUidReply.uid)) {
				mPref.edit().putString(PREF_TEMP_UID, mTempUidReply.uid).commit();
				if (!mLoginState) {
					setUid(mTempUidReply.uid);
				}
			}
		} else if (id == mCityVersionTaskId) {
			mCityVersionTaskId = -1;
			if (success && "0".equals(mCityVersionReply.code) && mCityVersionReply.version != null) {
				String local = getCityVersion();
				// With no stored version, the local side compares as "0". Only a result of -1
				// starts the city list download.
				if (StringUtils.compareVersion(local == null ? "0" : local, mCityVersionReply.version) == -1) {
					getCityListFromService();
				}
			}
		} else if (id == mCityListTaskId) {
			mCityListTaskId = -1;
			if (success) {
				// Only the first adapter is used. The version is saved only after a non-empty list
				// is inserted, so a failed or empty download keeps the old version and the next
				// check tries again.
				CityAdapter adapter = mCityListService.getDownloadAdapterData().get(0);
				if (adapter != null && adapter.size() > 0) {
					CityDao cityDao = (CityDao) DataBaseHelper.getInstance().getDao(CityDao.class);
					cityDao.insetOrUpdateCity(adapter.getList());
					setCityVersion(mCityVersionReply.version);
				}
			}
		}
	}

	private void getCityListFromService() {
		mCityListService = (CityService) ServiceFactory.instance().createService(IService.CITY);
		// "0" is sent while no uid is known yet.
		String uid = StringUtils.isTextEmpty(mUid) ? "0" : mUid;
		mCityListTaskId = mCityListService.getDataFromService(new MTCityListParams(uid), this);
	}

	/** 应答 &lt;data code uid version&gt; 的属性 */
	private static class ReplyData extends BasicParser {
		String code;
		String uid;
		String version;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if (DATA_KEY.equals(localName)) {
				code = attributes.getValue(CODE_ATTR);
				uid = attributes.getValue(UID_ATTR);
				version = attributes.getValue("version");
			}
		}
	}

	// ================= 临时用户与城市版本 =================

	public String getTempUid() {
		return mPref.getString(PREF_TEMP_UID, null);
	}

	/** 向服务器要临时用户ID（已有的一并送去）；在应答前先用已存的 */
	public void getTempUidFormService() {
		// A stored temporary uid becomes mUid at once, so requests made before the reply arrives
		// still carry a uid.
		String tempUid = getTempUid();
		if (tempUid != null) {
			setUid(tempUid);
		}
		BasicSimpleService service = (BasicSimpleService) ServiceFactory.instance().createService(IService.SIMPLE);
		mUserTempIdTaskId = service.getDataFromService(new MTTempUserParams(this), this, this);
	}

	public void setCityVersion(String version) {
		mPref.edit().putString(PREF_CITY_VERSION, version).commit();
	}

	private String getCityVersion() {
		return mPref.getString(PREF_CITY_VERSION, null);
	}

	// ================= 定位 =================

	/** 定位：高德定位 -> 逆地理编码得城市名 -> 城市表中的城市 -> 通知监听者 */
	public void enableLocation() {
		// A second call during a run is ignored. The flag is set before starting so that the
		// failure path below can clear it.
		if (mIsLocating) {
			return;
		}
		mIsLocating = true;
		boolean started = false;
		try {
			if (mLocationManager == null) {
				// The manager is reused across runs until stopLocation drops it.
				mLocationManager = LocationManagerProxy.getInstance(this);
			}
			mLocationListenerProxy = new LocationListenerProxy(mLocationManager);
			// An exception while starting counts as not started and ends in locationFailed.
			started = mLocationListenerProxy.startListening(mLocationListener, MINI_UPDATE_TIME, MINI_UPDATE_DISTANCE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (started) {
			// If no fix arrives within 30000 ms, the handler stops listening and reports failure.
			mHandler.sendEmptyMessageDelayed(MSG_LOCATION_TIMEOUT, LOCATION_TIMEOUT);
		} else {
			stopLocation();
			notifyLocationFailed();
		}
	}

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Updates that arrive after a timeout or stop are ignored.
			if (location == null || !mIsLocating) {
				return;
			}
			// The timeout is removed first so it cannot fire during geocoding. stopLocation clears
			// mIsLocating, and the next line sets it again, so enableLocation stays blocked until
			// the lookup ends.
			mHandler.removeMessages(MSG_LOCATION_TIMEOUT);
			stopLocation();
			mIsLocating = true;
			final double lat = location.getLatitude();
			final double lon = location.getLongitude();
			mLocationLat = String.valueOf(lat);
			mLocationLon = String.valueOf(lon);
			mCurrentLat = mLocationLat;
			mCurrentLon = mLocationLon;
			// Converts degrees to integer microdegrees, truncating toward zero; for example, 39.9
			// becomes 39900000.
			mLocationGeoPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			// Geocoding and the database lookup run off the main thread. The result is posted back
			// to mHandler, so the fields and the listener are touched on its thread.
			new Thread() {
				@Override
				public void run() {
					final LocationItem city = findCity(lat, lon);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// On success, the flag is cleared here; on failure,
							// notifyLocationFailed clears it.
							if (city != null) {
								mLocationCity = city;
								mLocationCityName = city.getName();
								mIsLocating = false;
								if (mMatrixLocationListener != null) {
									mMatrixLocationListener.locationComplete(city);
								}
							} else {
								notifyLocationFailed();
							}
						}
					});
				}
			}.start();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** 逆地理编码得到城市名，再在城市表中按名字找城市（名字去掉"市"） */
	private LocationItem findCity(double lat, double lon) {
		try {
			// Asks for at most one address.
			List<Address> addresses = new Geocoder(this).getFromLocation(lat, lon, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				// The locality is used first, and the administrative area only when the locality
				// is empty.
				String name = address.getLocality();
				if (StringUtils.isTextEmpty(name)) {
					name = address.getAdminArea();
				}
				if (!StringUtils.isTextEmpty(name)) {
					// Drops a trailing "市" so the name matches the city table; for example, "北京市"
					// becomes "北京".
					if (name.endsWith("市")) {
						name = name.substring(0, name.length() - 1);
					}
					CityDao cityDao = (CityDao) DataBaseHelper.getInstance().getDao(CityDao.class);
					// Returns null when no city has that name, which the caller reports as a
					// failure.
					return cityDao.findItemByName(name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Clears the flag first and also drops the manager, so the next enableLocation gets a fresh
	 * instance.
	 */
	private void stopLocation() {
		mIsLocating = false;
		if (mLocationListenerProxy != null) {
			try {
				mLocationListenerProxy.stopListening();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mLocationListenerProxy = null;
			mLocationManager = null;
		}
	}

	private void notifyLocationFailed() {
		// Cleared before the callback, so a listener can call enableLocation again from inside
		// locationFailed.
		mIsLocating = false;
		if (mMatrixLocationListener != null) {
			mMatrixLocationListener.locationFailed();
		}
	}

	public boolean isLocating() {
		return mIsLocating;
	}

	public MatrixLocationListener getMatrixLocationListener() {
		return mMatrixLocationListener;
	}

	public void setMatrixLocationListener(MatrixLocationListener listener) {
		mMatrixLocationListener = listener;
	}

	public LocationItem getLocationCity() {
		return mLocationCity;
	}

	public void setLocationCity(LocationItem locationCity) {
		mLocationCity = locationCity;
	}

	/** 当前城市即定位到的城市 */
	public LocationItem getCurrentCity() {
		return mLocationCity;
	}

	public String getLocationCityName() {
		return mLocationCityName;
	}

	public void setLocationCityName(String name) {
		mLocationCityName = name;
	}

	public GeoPoint getLocationGeoPoint() {
		return mLocationGeoPoint;
	}

	public void setLocationGeoPoint(GeoPoint point) {
		mLocationGeoPoint = point;
	}

	public String getLocationLat() {
		return mLocationLat;
	}

	public void setLocationLat(String lat) {
		mLocationLat = lat;
	}

	public String getLocationLon() {
		return mLocationLon;
	}

	public void setLocationLon(String lon) {
		mLocationLon = lon;
	}

	public String getCurrentLat() {
		return mCurrentLat;
	}

	public void setCurrentLat(String lat) {
		mCurrentLat = lat;
	}

	public String getCurrentLon() {
		return mCurrentLon;
	}

	public void setCurrentLon(String lon) {
		mCurrentLon = lon;
	}

	// ================= 用户 =================

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public boolean getLoginState() {
		return mLoginState;
	}

	public boolean isMatrixIsLogin() {
		return mLoginState;
	}

	/** 设置登录状态并通知监听者 */
	public void setLoginState(boolean loginState) {
		mLoginState = loginState;
		// Iterates over a copy so that a listener can add or remove itself while being notified
		// without a ConcurrentModificationException.
		for (OnLoginStateUpdateListener l : new ArrayList<OnLoginStateUpdateListener>(mLoginStateListeners)) {
			l.onLoginStateUpdateListener();
		}
	}

	public void addLoginStateUpdateListener(OnLoginStateUpdateListener listener) {
		if (listener != null && !mLoginStateListeners.contains(listener)) {
			mLoginStateListeners.add(listener);
		}
	}

	public void removeLoginStateUpdateListener(OnLoginStateUpdateListener listener) {
		mLoginStateListeners.remove(listener);
	}

	public UserAdapter getLoginUser() {
		return mLoginUser;
	}

	public void setLoginUser(UserAdapter loginUser) {
		mLoginUser = loginUser;
	}

	public UserItem getLoginUserItem() {
		// Returns null when no user is set or when the adapter holds none.
		return mLoginUser == null ? null : mLoginUser.getUser();
	}

	public void setLoginUserItem(UserItem user) {
		if (user == null) {
			mLoginUser = null;
		} else {
			// Wraps the user in a new adapter; passing null clears the login user.
			mLoginUser = new UserAdapter();
			mLoginUser.setUser(user);
		}
	}

	public boolean getAutoLoginFlag() {
		// Defaults to false when the flag was never saved.
		return mPref.getBoolean(PREF_AUTO_LOGIN, false);
	}

	public void setAutoLoginFlag(boolean flag) {
		mPref.edit().putBoolean(PREF_AUTO_LOGIN, flag).commit();
	}

	public String getUserLoginName() {
		return mPref.getString(PREF_LOGIN_NAME, null);
	}

	public void saveUserLoginName(String name) {
		mPref.edit().putString(PREF_LOGIN_NAME, name).commit();
	}

	public String getUserLoginPwd() {
		return mPref.getString(PREF_LOGIN_PWD, null);
	}

	public void saveUserLoginPwd(String pwd) {
		mPref.edit().putString(PREF_LOGIN_PWD, pwd).commit();
	}

	public void delUserLoginPwd() {
		mPref.edit().remove(PREF_LOGIN_PWD).commit();
	}

	public String getLoginUserMobilePhone() {
		return mPref.getString(PREF_LOGIN_MOBILE, null);
	}

	public void saveLoginUserMobilePhone(String mobile) {
		mPref.edit().putString(PREF_LOGIN_MOBILE, mobile).commit();
	}

	// ================= 酒店 =================

	public LocationItem getmSelectedCity() {
		return mSelectedCity;
	}

	public void setmSelectedCity(LocationItem city) {
		mSelectedCity = city;
	}

	public GeoPoint getmSelectedDestPoint() {
		return mSelectedDestPoint;
	}

	public void setmSelectedDestPoint(GeoPoint point) {
		mSelectedDestPoint = point;
	}

	public GeoPoint getmSelectedCurrentPoint() {
		return mSelectedCurrentPoint;
	}

	public void setmSelectedCurrentPoint(GeoPoint point) {
		mSelectedCurrentPoint = point;
	}

	/** 入住日期，未选时为今天 */
	public Calendar getCheckIn() {
		// Created lazily with the current date and time. The same object is returned afterwards,
		// so a caller that mutates it changes the stored check-in.
		if (mCheckIn == null) {
			mCheckIn = Calendar.getInstance();
		}
		return mCheckIn;
	}

	public void setCheckIn(Calendar checkIn) {
		mCheckIn = checkIn;
	}

	/** 离店日期，未选时为入住次日 */
	public Calendar getCheckOut() {
		// Computed once from the check-in at first use; a later check-in change does not move it
		// unless setCheckOut(null) is called first. Calendar.add rolls over month ends, so day 31
		// becomes day 1 of the next month.
		if (mCheckOut == null) {
			mCheckOut = (Calendar) getCheckIn().clone();
			mCheckOut.add(Calendar.DAY_OF_MONTH, 1);
		}
		return mCheckOut;
	}

	public void setCheckOut(Calendar checkOut) {
		mCheckOut = checkOut;
	}

	public HotelFilter getmHotelFilter() {
		return mHotelFilter;
	}

	public void setmHotelFilter(HotelFilter filter) {
		mHotelFilter = filter;
	}

	public HotelItem getSelectedHotelItem() {
		return mSelectedHotelItem;
	}

	public void setSelectedHotelItem(HotelItem item) {
		mSelectedHotelItem = item;
	}

	public HotelRoomItem getSelectedHotelRoom() {
		return mSelectedHotelRoom;
	}

	public void setSelectedHotelRoom(HotelRoomItem room) {
		mSelectedHotelRoom = room;
	}

	public OnBackPressedInterceptListener getBackPressedInterceptListener() {
		return mBackPressedInterceptListener;
	}

	public void setBackPressedInterceptListener(OnBackPressedInterceptListener listener) {
		mBackPressedInterceptListener = listener;
	}

	public PromotionItem getSelectedPromotionDetail() {
		return mSelectedPromotionDetail;
	}

	public void setSelectedPromotionDetail(PromotionItem item) {
		mSelectedPromotionDetail = item;
	}

	// ================= 机票 =================

	public LocationItem getFlightDepartureCity() {
		return mFlightDepartureCity;
	}

	public void setFlightDepartureCity(LocationItem city) {
		mFlightDepartureCity = city;
	}

	public LocationItem getFlightArriveCity() {
		return mFlightArriveCity;
	}

	public void setFlightArriveCity(LocationItem city) {
		mFlightArriveCity = city;
	}

	public Calendar getFlightDepartureDateCalendar() {
		return mFlightDepartureDateCalendar;
	}

	public void setFlightDepartureDateCalendar(Calendar calendar) {
		mFlightDepartureDateCalendar = calendar;
	}

	/** yyyy-MM-dd */
	public String getFlightDepartureDateString() {
		if (mFlightDepartureDateCalendar == null) {
			return null;
		}
		// Returns null until a departure date is set.
		return StringUtils.convertDateToString(mFlightDepartureDateCalendar, "yyyy-MM-dd", Locale.CHINA);
	}

	public Date getToday() {
		// A new Date on every call, so two calls can straddle midnight.
		return new Date();
	}

	/** yyyy-MM-dd */
	public String getTodayStr() {
		return StringUtils.convertDateToString(getToday(), "yyyy-MM-dd", Locale.CHINA);
	}

	public String getFlightContactPersonName() {
		return mFlightContactPersonName;
	}

	public void setFlightContactPersonName(String name) {
		mFlightContactPersonName = name;
	}

	public String getFlightContactPersonTel() {
		return mFlightContactPersonTel;
	}

	public void setFlightContactPersonTel(String tel) {
		mFlightContactPersonTel = tel;
	}

	public String getFlightItineraryPersonName() {
		return mFlightItineraryPersonName;
	}

	public void setFlightItineraryPersonName(String name) {
		mFlightItineraryPersonName = name;
	}

	public String getFlightItineraryPersonTel() {
		return mFlightItineraryPersonTel;
	}

	public void setFlightItineraryPersonTel(String tel) {
		mFlightItineraryPersonTel = tel;
	}

	public String getFlightItineraryProvince() {
		return mFlightItineraryProvince;
	}

	public void setFlightItineraryProvince(String province) {
		mFlightItineraryProvince = province;
	}

	public String getFlightItineraryCity() {
		return mFlightItineraryCity;
	}

	public void setFlightItineraryCity(String city) {
		mFlightItineraryCity = city;
	}

	public String getFlightItineraryPostCode() {
		return mFlightItineraryPostCode;
	}

	public void setFlightItineraryPostCode(String postCode) {
		mFlightItineraryPostCode = postCode;
	}

	public String getFlightItineraryDetailAddress() {
		return mFlightItineraryDetailAddress;
	}

	public void setFlightItineraryDetaiAddress(String address) {
		mFlightItineraryDetailAddress = address;
	}

	// ================= 火车票 =================

	public LocationItem getCityFrom() {
		return mCityFrom;
	}

	public void setCityFrom(LocationItem city) {
		// Besides the field, the code and name are written into mDataSource for the rules. A null
		// city writes null values rather than removing the keys.
		mCityFrom = city;
		putTicketListKey("key_ticket_list_from_station_telecode", city == null ? null : city.getCode());
		putTicketListKey("key_ticket_list_from_station_name", city == null ? null : city.getName());
	}

	public LocationItem getCityTo() {
		return mCityTo;
	}

	public void setCityTo(LocationItem city) {
		mCityTo = city;
		putTicketListKey("key_ticket_list_to_station_telecode", city == null ? null : city.getCode());
		putTicketListKey("key_ticket_list_to_station_name", city == null ? null : city.getName());
	}

	public Calendar getTicketDate() {
		return mTicketDate;
	}

	public void setTicketDate(Calendar date) {
		mTicketDate = date;
		// Stores the date as yyyy-MM-dd, or null when it is cleared.
		putTicketListKey("key_ticket_list_train_date", getTicketDateString());
	}

	/** The rules' ticket list action (action_get_ticket_list) reads the route under these keys. */
	private static void putTicketListKey(String key, String value) {
		DataItem item = new DataItem();
		item.setStringData(value);
		mDataSource.putDataItem(key, item);
	}

	/** yyyy-MM-dd */
	public String getTicketDateString() {
		if (mTicketDate == null) {
			return null;
		}
		return StringUtils.convertDateToString(mTicketDate, "yyyy-MM-dd", Locale.CHINA);
	}

	/** 显示用：yyyy年MM月dd日 周几 */
	public String getTicketDateStringMatrixFormat() {
		if (mTicketDate == null) {
			return null;
		}
		// In the Chinese locale, "E" yields the short weekday name.
		return StringUtils.convertDateToString(mTicketDate, "yyyy年MM月dd日 E", Locale.CHINA);
	}

	public boolean getOnlyDGtrain() {
		return mOnlyDGtrain;
	}

	public void setOnlyDGtrain(boolean onlyDG) {
		mOnlyDGtrain = onlyDG;
	}

	public TFTicketItem getSelectFavTicket() {
		return mSelectFavTicket;
	}

	public void setSelectFavTicket(TFTicketItem ticket) {
		mSelectFavTicket = ticket;
	}

	/** 收藏的车次所在的出发、到达站成为当前的出发、到达站 */
	public void setSelectFavFromToCity(TFFromToCityItem fromToCity) {
		mSelectFavFromToCity = fromToCity;
		// Builds new items with only a code and a name and sends them through
		// setCityFrom/setCityTo so the rule keys are updated too; null leaves the route unchanged.
		if (fromToCity != null) {
			LocationItem from = new LocationItem();
			from.setCode(fromToCity.fromCityCode);
			from.setName(fromToCity.fromCityName);
			LocationItem to = new LocationItem();
			to.setCode(fromToCity.toCityCode);
			to.setName(fromToCity.toCityName);
			setCityFrom(from);
			setCityTo(to);
		}
	}

	/** 清除上次选的收藏车次 */
	public void clearTrainFavCityTicket() {
		// Only the selection is cleared; the route it set stays current.
		mSelectFavFromToCity = null;
		mSelectFavTicket = null;
	}

	public TFTicketItem getSelectedTicket() {
		return mSelectedTicket;
	}

	public void setSelectedTicket(TFTicketItem ticket) {
		mSelectedTicket = ticket;
	}

	public List<LocationItem> getStationList() {
		return mStationList;
	}

	public void setStationList(List<LocationItem> stationList) {
		mStationList = stationList;
	}

	public TFUserItem getUser_2() {
		return mUser;
	}

	public void setUser(TFUserItem user) {
		mUser = user;
	}

	public boolean isTrainFinderLogined() {
		return mTrainFinderLogined;
	}

	public void setTrainFinderLogin(boolean logined) {
		mTrainFinderLogined = logined;
	}

	public CheckVerisonData getCheckVerisonData() {
		return mCheckVerisonData;
	}

	public TFActionAdapter getTFActionAdapter() {
		// Set by initRules during onCreate, and it may be an empty adapter if no rules parsed.
		return mTFActionAdapter;
	}
}

/*
 * Implements LocationServiceWrapper by estimating position from wifi. A Timer repeatedly builds a
 * JSON request listing the connected access point and every scanned one, posts it over HTTP, and
 * parses the reply into a WifiLocation. Results move from the timer thread to mHandler, which
 * calls the listener's onLocationChanged, or onProviderDisabled when no usable fix came back.
 * Whether wifi counts as available is fixed at construction from the BSSID connected at that
 * moment. startLocationUpdates accepts only the WIFI provider and must come before
 * stopLocationUpdates for the stop to have any effect.
 */
package cn.jalvetix.matrix.model.map;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import cn.jalvetix.matrix.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WifiLocationService implements LocationServiceWrapper {
	
	public static final String PROVIDER_WIFI = "WIFI";
	/**
	 * Message codes from LocationTask to mHandler: 1 reports the provider as disabled, and 2
	 * carries a Location in obj.
	 */
	private static final int MESSAGE_REQUEST_DISABLE_WIFI = 1;
	private static final int MESSAGE_REQUEST_CHANGE_LOCATION = 2;
	private static final String KEY_AGE = "age";
	private static final String KEY_SSID = "ssid";
	private static final String KEY_SIGNAL_STRENGTH = "signal_strength";
	private static final String KEY_MAC_ADDRESS = "mac_address";
	private static final String KEY_WIFI_TOWERS = "wifi_towers";
	private static final String KEY_REQUEST_ADDRESS = "request_address";
	private static final String KEY_LANGUAGE = "address_language";
	private static final String KEY_HOST = "host";
	private static final String KEY_VERSION = "version";
	
	/**
	 * Fixed values that initWifiRequestParams writes into the root object of every request.
	 */
	private static final String VALUE_VERSION = "1.1.0";
	private static final String VALUE_HOST = "maps.google.com";
	
	private static final String REQUEST_WIFI_URL = "http://74.125.71.147/loc/json";

	private static final String VALUE_LANGUAGE = "zh_CN";
	
    private static final String TAG = WifiLocationService.class.getSimpleName();
	
	private WifiManager mWifiManager;
	private HttpClient mHttpClient;	
	/**
	 * Set only in the constructor; null means wifi was not connected then, and isConnected reports
	 * that for the service's whole life.
	 */
	private String mConnectId;
	private Timer mTimer;
	private Context mContext;
	private LocationListener mLocationListener;
	/**
	 * A Handler built this way is bound to the constructing thread's Looper, so listener callbacks
	 * run there and not on the timer thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MESSAGE_REQUEST_DISABLE_WIFI) {
			    //停止更新location
				mLocationListener.onProviderDisabled(PROVIDER_WIFI);
			} else if (msg.what == MESSAGE_REQUEST_CHANGE_LOCATION) {
				Location location = (Location) msg.obj;
				mLocationListener.onLocationChanged(location);
			}
		}
	};
	
	public WifiLocationService(Context context) {
		super();
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mConnectId = mWifiManager.getConnectionInfo().getBSSID();
		
		mHttpClient = new DefaultHttpClient();
		HttpParams httpParameters = mHttpClient.getParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
	}
	
	@Override
	public List<String> getAllEnabledProvider() {
		List<String> ret = null;
		if (isConnected()) {
			ret = new ArrayList<String>();
			ret.add(PROVIDER_WIFI);
		}
		return ret;
	}

	@Override
	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		String ret = null;
		if (isConnected()) {
			ret = PROVIDER_WIFI;
		}
		return ret;
	}

	@Override
	public void startLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		if (!PROVIDER_WIFI.equals(provider)) {
			throw new IllegalArgumentException("Provider should only be " + PROVIDER_WIFI);
		} else if (!isConnected()) {
			throw new IllegalStateException("Wifi is not connected");
		}
		// Example: a minTime of 60000 runs the first request immediately and then repeats with a
		// 60 s fixed delay; Timer rejects a period of 0 with IllegalArgumentException, and
		// minDistance is not used.
		mTimer = new Timer();
		LocationTask task = new LocationTask(listener);
		// Assigned before the task is scheduled, because mHandler dereferences this field for
		// every message it handles.
		mLocationListener = listener;
		mTimer.schedule(task, 0, minTime);
	}

	@Override
	public void stopLocationUpdates(LocationListener listener) {
		if (mTimer != null) {
			// A cancelled Timer cannot be restarted, which is why start builds a new one; a run
			// already in progress still finishes and may post one more message.
			mTimer.cancel();
		}
	}
	/**
	 * Whether wifi was connected to an access point when this service was created
	 * @return
	 */
	public boolean isConnected() {
		boolean ret;
		if (mConnectId != null) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}
	
	private JSONObject initWifiRequestParams() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put(KEY_VERSION, VALUE_VERSION);
		rootObject.put(KEY_HOST, VALUE_HOST);
		rootObject.put(KEY_LANGUAGE, VALUE_LANGUAGE);
		rootObject.put(KEY_REQUEST_ADDRESS, true);
		
		JSONArray wifiTowers = new JSONArray();
		JSONObject connection = new JSONObject();
		
		// The connected access point goes first, read from the current connection and not from
		// mConnectId.
		connection.put(KEY_MAC_ADDRESS, mWifiManager.getConnectionInfo().getBSSID());
		connection.put(KEY_SIGNAL_STRENGTH, mWifiManager.getConnectionInfo().getRssi());
		connection.put(KEY_SSID, mWifiManager.getConnectionInfo().getSSID());
		connection.put(KEY_AGE, 0);
		wifiTowers.put(connection);	
		
		List<ScanResult> scanResults = mWifiManager.getScanResults();
		if (scanResults != null) {
		    LogUtils.d(TAG, "initWifiRequestParams() -- scanResults.size is " + scanResults.size());
		}
		
		// When scan results are null, only the connected access point is sent.
		if (scanResults != null) {
			for (ScanResult scanResult : scanResults) {
				JSONObject scan = new JSONObject();
				scan.put(KEY_MAC_ADDRESS, scanResult.BSSID);
				scan.put(KEY_SIGNAL_STRENGTH, scanResult.level);
				scan.put(KEY_SSID, scanResult.SSID);
				scan.put(KEY_AGE, 0);
				wifiTowers.put(scan);
			}
		}	
		rootObject.put(KEY_WIFI_TOWERS, wifiTowers);
		return rootObject;
	}
	
	private HttpResponse sendRequest(JSONObject request) {
		HttpResponse ret = null;
		HttpPost postRequest = new HttpPost(REQUEST_WIFI_URL);
		try {
			StringEntity requestEntity = new StringEntity(request.toString());
			postRequest.setEntity(requestEntity);
			// Connection failures and timeouts surface as IOException, so every failure here
			// yields null.
			ret = mHttpClient.execute(postRequest);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private Location translateResponse(HttpResponse response) {
		WifiLocation ret = null;
		int statusCode = response.getStatusLine().getStatusCode();
		// Any status other than 200 returns null, which run treats as a failed lookup.
		if (statusCode == HttpStatus.SC_OK) {
			ret = new WifiLocation();
			ret.setProvider(PROVIDER_WIFI);
			HttpEntity entity = response.getEntity();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
				StringBuffer sb = new StringBuffer();
				String result = br.readLine();
				// Lines are joined without separators, which is harmless for JSON.
				while (result != null) {
					sb.append(result);
					result = br.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				JSONObject location = json.getJSONObject("location");
				// getJSONObject and getString throw when "location" or "access_token" is missing,
				// and the catch below then discards the whole result.
				String access_token = json.getString("access_token");
				ret.mAccessToken = access_token;
				if (location != null) {
					if (location.has("accuracy")) {
						// Accuracy is read as a string and parsed, so the reply may give it either
						// quoted or as a number.
						ret.setAccuracy(Float.valueOf(location.getString("accuracy")));
					}
					if (location.has("longitude")) {
						ret.setLongitude(location.getDouble("longitude"));
					}
					// A missing latitude leaves the Location's default of 0.0, which run rejects.
					if (location.has("latitude")) {
						ret.setLatitude(location.getDouble("latitude"));
					}
					if (location.has("address")) {
						JSONObject address = location.getJSONObject("address");
						if (address != null) {
							if (address.has("region")) {
								ret.mRegion = address.getString("region");
							}
							if (address.has("street_number")) {
								ret.mStreetNumber = address.getString("street_number");
							}
							if (address.has("country_code")) {
								ret.mCountryCode = address.getString("country_code");
							}
							if (address.has("street")) {
								ret.mStreet = address.getString("street");
							}
							if (address.has("city")) {
								ret.mCity = address.getString("city");
							}
							if (address.has("country")) {
								ret.mCountry = address.getString("country");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = null;
			} 
		}  
		return ret;
	}
	
	private class LocationTask extends TimerTask {

		private LocationListener mLocationListener;
		
		private LocationTask(LocationListener listener) {
			super();
			mLocationListener = listener;
		}
		
		@Override
		public void run() {
			try {
				JSONObject request = initWifiRequestParams();
				HttpResponse response = sendRequest(request);
				Location location = translateResponse(response);
				// A fix at exactly 0 latitude or longitude counts as a failure. Returning ends
				// only this run, so the timer still retries on its next period.
				if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
					mHandler.sendEmptyMessage(MESSAGE_REQUEST_DISABLE_WIFI);
					return;
				}
				// This task's own listener reference only gates posting; delivery goes through the
				// outer mLocationListener.
				if (mLocationListener != null) {
					Message message = Message.obtain();
					message.what = MESSAGE_REQUEST_CHANGE_LOCATION;
					message.obj = location;
					mHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				// A JSON failure while building the request sends nothing to the listener for this
				// run.
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
	}
	
}

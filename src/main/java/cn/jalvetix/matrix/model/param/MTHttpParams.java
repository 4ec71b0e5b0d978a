/*
 * Holds the shared base for request descriptions: each subclass fills mParams in its constructor,
 * and the caller turns it into an Apache HttpClient request with getHttpUriRequest. The static
 * serverUrl, clientVersion and market values are read when an instance is built, so they must be
 * set before any subclass is constructed; later changes do not reach existing instances. Every
 * instance starts with client_version, client_agent and market entries. The uri entry is not sent
 * as a field but picks the endpoint, either appended to the base URL or replacing it.
 */
package cn.jalvetix.matrix.model.param;

import com.jalvetix.train.util.LogUtils;
import com.jalvetix.train.util.Logger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public abstract class MTHttpParams implements Serializable {

	/**
	 * Process-wide; the no-argument constructor copies it into mURL.
	 */
	public static String serverUrl = null;
	public static String clientVersion = null;
	public static String market;
	
	public static final String KEY_UID = "uid";
	public static final String KEY_URI = "uri";
	/**
	 * Base URL for this request; getHttpUriRequest combines it with the uri entry without changing
	 * this field.
	 */
	protected String mURL;
	/**
	 * Fields to send; the uri key is reserved for the endpoint path.
	 */
	protected Map<String, String> mParams;
	/**
	 * Chooses a form-encoded POST (true) or a GET with a query string (false).
	 */
	protected boolean mIsPost;
	
	public MTHttpParams() {
		mURL = serverUrl;
		mParams = new HashMap<String, String>();
		mParams.put("client_version", clientVersion);
		mParams.put("client_agent", "Android");
		mParams.put("market", market);
		mIsPost = true;
	}

	/**
	 * Used for requests to another host; the base URL is taken from the argument, not from
	 * serverUrl.
	 */
	public MTHttpParams(String url, boolean isPost) {
		mURL = url;
		mParams = new HashMap<String, String>();
		mParams.put("client_version", clientVersion);
		mParams.put("client_agent", "Android");
		mParams.put("market", market);
		mIsPost = isPost;
	}

	@SuppressWarnings("deprecation")
	public HttpUriRequest getHttpUriRequest() {
		Logger.w("getHttpUriRequest() -- start");
		
	     //requestUrl = baseUrl + "?" + key1=value1&key2=value2
		HttpUriRequest uri = null;
		Logger.w("getHttpUriRequest()-- mUrl is "+mURL);
		String mUrl = mURL;
		//region in case that mParams.get("uri") is "http://www.xxxx"
		if(mParams.get("uri")!=null){
			if(mParams.get("uri").contains("http")){
				mUrl = mParams.get("uri");
			}else{
				mUrl += mParams.get("uri");
			}
		}
		//endregion
		Logger.w("getHttpUriRequest() -- after add uri , mUrl is "+mURL);
		LogUtils.d("request_url",mURL);
		try {
			// The constructors put three entries, so the size check fails only if they are
			// removed; a POST sends every entry except uri as a UTF-8 form body and asks for gzip.
			if (mParams.size() != 0 && mIsPost) {
				uri = new HttpPost(mUrl);
				((HttpPost)uri).addHeader("Accept-Encoding", "gzip");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// In case that "uri" is not in server params.
				for(String key : mParams.keySet()){
					if(!key.equals("uri")){
						params.add(new BasicNameValuePair(key, mParams.get(key)));
					}
				}
				
				((HttpPost) uri).setEntity(new UrlEncodedFormEntity(params,
						"UTF-8"));
				// only the keys are logged, values may hold passwords or tokens
				LogUtils.d("request_param",mParams.keySet().toString());
			} else {
				// For a GET the uri entry is removed from the map itself, and the rest become the
				// query string, e.g. {a=1, b=2} gives base?a=1&b=2 in HashMap iteration order,
				// with values appended as given.
				if (!mIsPost) {
					mParams.remove("uri");
					if (mParams.size() != 0) {
						StringBuilder sb = new StringBuilder(mUrl);
						sb.append("?");
						boolean first = true;
						for (String key : mParams.keySet()) {
							if (!first) {
								sb.append("&");
							} else {
								first = false;
							}
							sb.append(key).append("=").append(mParams.get(key));
						}
						mUrl = sb.toString();
						
					}
				}
				uri = new HttpGet(mUrl);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return uri;
	}

	
	public String getURL() {
		return mURL;
	}

	/**
	 * Returns this so that a new base URL can be chained; the uri entry is still combined with it.
	 */
	public MTHttpParams resetURL(String url) {
		mURL = url;
		return this;
	}
	
	public void setParam(String key, String value) {
		// The assert is checked only when the runtime enables assertions; otherwise a GET instance
		// also stores the value.
		assert mIsPost;
		mParams.put(key, value);
	}
	
	/**
	 * Stores the value under uid, the key the subclasses also use for the user id.
	 */
	public void setUid(String userId){
		mParams.put(KEY_UID,userId);
	}
}

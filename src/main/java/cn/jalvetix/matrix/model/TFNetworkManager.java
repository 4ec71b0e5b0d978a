/*
 * Runs HTTP requests in the background and hands the results to listeners. getXML numbers a
 * DownLoadTask and an AsyncTask runs doDownLoad off the main thread. doDownLoad buffers the body
 * and passes it to the task's parse listener, and the resulting string reaches the HTTP listener
 * on the main thread. Cookies are kept per site group in fields of the one shared instance: the
 * store matching a request's host is loaded before the call and replaced after a 200 response.
 * initDownLoadService must run first. Two HttpURLConnection helpers post form data and download
 * files, going through an HTTP proxy on a CMWAP mobile network.
 */
package cn.jalvetix.matrix.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.model.param.MTHttpParams;

import com.jalvetix.pay.alipay.BaseHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class TFNetworkManager {

	/**
	 * Result string that onPostExecute treats as cancelled and does not forward to the HTTP
	 * listener.
	 */
	private final String CANCEL = "cancel";
	
	private final static String TAG = "TFNetworkManager";
	
	//存储发送http请求的返回的cookie
	private CookieStore mCookieStoreCommon = null;
	private CookieStore mCookieStore12306 = null;
	private CookieStore mCookieStoreEpay12306 = null;	//	12306网上支付CookieStore
	private CookieStore mCookieStoreCMB = null;
	private CookieStore mCookieStoreUnionPay = null;
	private CookieStore mCookieStoreCCB = null;
	//填充http请求的返回的cookie，根据host判断
	private int mSelectedCookieIndex = -1;  //-1,表示选择mCookieStoreCommon;1表示mCookieStore12306;2表示mCookieStoreCMB;3表示mCookieStoreCCB;4表示mCookieStoreUnionPay;5表示mCookieStoreEpay12306
	
	private static TFNetworkManager mInstance = null;
	private static Context mContext;
	/**
	 * Counter shared by all requests; getXML pre-increments it, so the first task gets id 1 and
	 * ids keep rising for the life of the process.
	 */
	private static int mDownLoadID = 0;
	/**
	 * Id of a task whose parse step is skipped; onParseData resets it to -1 on a match, so only
	 * one result is suppressed.
	 */
	private int mCancelID = -1;
	
	//代理
	private Proxy mProxy;
	
	private TFNetworkManager(){
	}
	
	/**
	 * Builds a fresh client on each call with HTTP/1.1, UTF-8 content charset, schemes on ports 80
	 * and 443, a thread-safe connection manager and browser-compatible cookie policy; if any of
	 * that setup throws, a default client without these settings is returned instead.
	 */
	public DefaultHttpClient getNewHttpClientInstance() {
		DefaultHttpClient httpClient = null;

		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			httpClient = new DefaultHttpClient(ccm, params);
			httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
		} catch (Exception e) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}
	
	//因为提供12306以外的网站的统一服务，必须在每次请求http请求之后保存返回的cookie
	//必须保证调用了该方法的原始调用，能保存在request之后返回的cookie，如果中间有业务没保存request之后的cookie，则得到error
	private void saveReturnCookie(String host, CookieStore cs){
		// A null host stores into the common store. Otherwise each configured domain string is
		// checked for containing the host, in the fixed order 12306, CMB, CCB, UnionPay, epay
		// 12306, and the first match wins. A host listed for both 12306 and epay 12306 therefore
		// goes to the 12306 store.
		if(host == null){
			mSelectedCookieIndex = -1;
			mCookieStoreCommon = cs;
		}else{
			String host_12306 = MatrixApplication.mConfigStorage.getConfigItem("host_12306_domian");
			String host_epay_12306 = MatrixApplication.mConfigStorage.getConfigItem("host_epay_12306_domian");
			String host_cmb = MatrixApplication.mConfigStorage.getConfigItem("host_cmb_domian");
			String host_ccb = MatrixApplication.mConfigStorage.getConfigItem("host_ccb_domian");
			String host_unionPay = MatrixApplication.mConfigStorage.getConfigItem("host_unionpay_domian");
			if(host_12306 != null && host_12306.contains(host)){
				mSelectedCookieIndex = 1;
				mCookieStore12306 = cs;
			}else if(host_cmb != null && host_cmb.contains(host)){
				mSelectedCookieIndex = 2;
				mCookieStoreCMB = cs;
			}else if(host_ccb != null && host_ccb.contains(host)){
				mSelectedCookieIndex = 3;
				mCookieStoreCCB = cs;
			}else if(host_unionPay != null && host_unionPay.contains(host)){
				mSelectedCookieIndex = 4;
				mCookieStoreUnionPay = cs;
			}else if(host_epay_12306 != null && host_epay_12306.contains(host)){
				mSelectedCookieIndex = 5;
				mCookieStoreEpay12306 = cs;
			}else{
				mSelectedCookieIndex = -1;
				mCookieStoreCommon = cs;
			}
		}
	}
	
	/**
	 * Uses the same config keys and match order as saveReturnCookie, so the store saved for a host
	 * is the one loaded for it next time. A null or unmatched host gets the common store, which is
	 * null until an unmatched response has been saved.
	 */
	private CookieStore getCookieBeforeRequest(String host){
		if(host != null){
			String host_12306 = MatrixApplication.mConfigStorage.getConfigItem("host_12306_domian");
			String host_epay_12306 = MatrixApplication.mConfigStorage.getConfigItem("host_epay_12306_domian");
			String host_cmb = MatrixApplication.mConfigStorage.getConfigItem("host_cmb_domian");
			String host_ccb = MatrixApplication.mConfigStorage.getConfigItem("host_ccb_domian");
			String host_unionPay = MatrixApplication.mConfigStorage.getConfigItem("host_unionpay_domian");
			if(host_12306 != null && host_12306.contains(host)){
				return mCookieStore12306;
			}else if(host_cmb != null && host_cmb.contains(host)){
				return mCookieStoreCMB;
			}else if(host_ccb != null && host_ccb.contains(host)){
				return mCookieStoreCCB;
			}else if(host_unionPay != null && host_unionPay.contains(host)){
				return mCookieStoreUnionPay;
			}else if(host_epay_12306 != null && host_epay_12306.contains(host)){
				return mCookieStoreEpay12306;
			}
		}
		return mCookieStoreCommon;
	}
	
	/**
	 * Resets the five site-specific stores; the common store keeps its cookies.
	 */
	public void clearCookies(){
		mCookieStore12306 = null;
		mCookieStoreEpay12306 = null;	//	12306网上支付CookieStore
		mCookieStoreCMB = null;
		mCookieStoreUnionPay = null;
		mCookieStoreCCB = null;
	}
	
	public CookieStore get12306Cookie(){
		return mCookieStore12306;
	}
	
	public CookieStore get12306EpayCookie(){
		return mCookieStoreEpay12306;
	}
	
	public static TFNetworkManager instance(){
		if(mInstance == null){
			mInstance = new TFNetworkManager();
		}
		return mInstance;
	}
	
	/**
	 * Must be called before any request or connectivity check, because getActiveNetworkInfo and
	 * isConnectInternet read the static context stored here.
	 */
	public static void initDownLoadService(Context app){
		mContext = app;
		TFNetworkManager.instance();
	}
	
	public static DownLoadTask getTask(MTHttpParams params, NetworkManager.OnHttpDownloadListener http,NetworkManager.OnDataParseListener parse){
		return new DownLoadTask(params,http,parse);
	}
	
	/**
	 * Assigns the next id, starts the task asynchronously and returns the id at once; the same id
	 * reaches the parse and HTTP listeners so callers can match callbacks to requests.
	 */
	public int getXML(DownLoadTask mTask){
		mTask.mId = ++mDownLoadID;
		XMLTask dl = new XMLTask(mTask);
		dl.execute();
		LogUtils.d(TAG, "getXML()--task.mId is " + mTask.mId);
		return mTask.mId;  
	}
	
	//------------------------------------------------下载
	private class XMLTask extends AsyncTask<DownLoadTask, Void, String> {
		
		DownLoadTask mTask = null;
		
		public XMLTask(DownLoadTask task){
			this.mTask = task;
		}
		
		@Override
		protected String doInBackground(DownLoadTask... tasks) {
			// Runs on a worker thread; the returned string is delivered to onPostExecute on the
			// main thread.
			if(tasks[0].getDebug() == 0){
				return doDownLoad(tasks[0]);
			}else{
				return downLoadFromCache(tasks[0]);
			}
		}
		
		/**
		 * Parses the file named by getDebugFile as if it were a response body; a missing file is
		 * logged and yields null.
		 */
		String downLoadFromCache(DownLoadTask task){
			String ret = null;
			InputStream is;
			try {
				is = new FileInputStream(task.getDebugFile());
				ret = parseIs(task,is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// Null, error strings and parse results all reach the listener; exceptions thrown
				// by the listener are caught and logged here.
				if (mTask.getmHttpListener() != null && !CANCEL.equals(result)) {
					mTask.getmHttpListener().onHttpDownLoadDone(mTask.mId, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Passes the wrapped task as the single AsyncTask argument, which doInBackground reads as
		 * tasks[0].
		 */
		public void execute(){
			this.execute(mTask);
		}
	}
	
	public static class DownLoadTask{
		private MTHttpParams mParams;
		private int mId;
		private NetworkManager.OnHttpDownloadListener mHttpListener;
		private NetworkManager.OnDataParseListener mParseListener;
		private int debug;
		private String file;
		
		public DownLoadTask(MTHttpParams params,NetworkManager.OnHttpDownloadListener http,NetworkManager.OnDataParseListener parse){
			this.mParams = params;
			mHttpListener = http;
			mParseListener = parse;
			debug = 0;
		}

		public int getmId() {
			return mId;
		}

		public void setmId(int mId) {
			this.mId = mId;
		}

		public NetworkManager.OnHttpDownloadListener getmHttpListener() {
			return mHttpListener;
		}

		public void setmHttpListener(NetworkManager.OnHttpDownloadListener mHttpListener) {
			this.mHttpListener = mHttpListener;
		}

		public NetworkManager.OnDataParseListener getmParseListener() {
			return mParseListener;
		}

		public void setmParseListener(NetworkManager.OnDataParseListener mParseListener) {
			this.mParseListener = mParseListener;
		}

		public MTHttpParams getmParams() {
			return mParams;
		}

		public void setmParams(MTHttpParams mParams) {
			this.mParams = mParams;
		}
		
		public void setDebug(int value){
			debug = value;
		}
		
		public int getDebug(){
			return 0;
		}

		/**
		 * Throws unless setDebug was first called with a nonzero value.
		 */
		public void setDebugFile(String filename){
			if(debug == 0){
				throw new RuntimeException("Now,Loader is not in debug status,can't setFile()");
			}
			file = filename;
		}
		
		public String getDebugFile(){
			return file;
		}
	}

	private String doDownLoad(DownLoadTask task) {
		LogUtils.e(TAG, "doDownLoad()--task.mId is " + task.mId);
		
		HttpUriRequest request = null;
		InputStream is = null;
		
		// A new client for each request; its connection manager is shut down in finally whatever
		// the outcome.
		DefaultHttpClient myClient = getNewHttpClientInstance();
		
		try {
			request = getRequest(task);
			// Replaces the request's parameters with ones holding only the 20 second connect
			// timeout.
			request.setParams(getParams());
			
			NetworkInfo aNetInfo = getActiveNetworkInfo();
			//检测是否是通过CMWAP接入互联网
			if(isConnectionWithCmwap(aNetInfo)){
				// On CMWAP, all traffic of this client goes through the fixed proxy from
				// getCmwapProxy.
				myClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, getCmwapProxy());
			}
			
			//得到cookie及request之前设置对应的cookie，如果又要发送http，并且需要上次request的cookie，可以在下次调用cookie
			URI uri = request.getURI();
			if(uri != null){
				// Sends the cookies saved from the last successful response to the same site
				// group.
				myClient.setCookieStore(getCookieBeforeRequest(uri.getHost()));
			}else{
				myClient.setCookieStore(getCookieBeforeRequest(null));
			}

			HttpResponse resp = myClient.execute(request);
			
			/* status */
			int statusCode = resp.getStatusLine().getStatusCode();

			// A non-200 status returns early, e.g. "Http Err:404", without parsing and without
			// saving the response cookies.
			if(statusCode != HttpStatus.SC_OK){
				return "Http Err:" + statusCode;
			}

			/* entity */
			Header contentEncoding = resp.getFirstHeader("Content-Encoding");
			// The header value must be exactly "gzip"; any other encoding is read as is.
			if (contentEncoding != null
					&& "gzip".equals(contentEncoding.getValue())) {
				is = new GZIPInputStream(resp.getEntity().getContent());
			} else {
				is = resp.getEntity().getContent();
			}

			/* read to MemoryStream,一般用于GZIPInputStream */
			try{
				// Copies the whole body into memory, so the gzip stream is fully decoded before
				// parsing; the full response is held in memory at once.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = is.read(b)) != -1;) {
					baos.write(b, 0, n);
				}
				is = new ByteArrayInputStream(baos.toByteArray());
			}catch(IOException e){
				throw e;
			}
			
			is = LogUtils.xml(is);
			
			// Cookies are saved only after the body has been read; a failure before this point
			// keeps the store previously saved for this host.
			if(uri != null){
				saveReturnCookie(uri.getHost(), myClient.getCookieStore());
			}else{
				saveReturnCookie(null, myClient.getCookieStore());
			}
			
			return parseIs(task, is);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return getExceptionMessage(e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return getExceptionMessage(e);
		} catch (IOException e) {
			e.printStackTrace();
			return getExceptionMessage(e);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return getExceptionMessage(e);
		} catch (Exception e) {
			e.printStackTrace();
			return getExceptionMessage(e);
		} finally {
			myClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * The initial "Success" is overwritten by onParseData; if parsing or closing throws, the
	 * string from getExceptionMessage is returned instead.
	 */
	private String parseIs(DownLoadTask task,InputStream is) {
		LogUtils.d(TAG, "parseIs()--task.mId is " + task.mId);
		String ret = "Success";
		try {
			ret = onParseData(task, is);
			is.close();
		} catch (Exception e1) {
			e1.printStackTrace();
			ret = getExceptionMessage(e1);
		}
		return ret;
	}

	/* 解析数据 */
	private String onParseData(DownLoadTask task, InputStream is) {
		String result = null;

		LogUtils.d(TAG, "onParseData()--task.mId is " + task.mId);
		// A matching cancel id consumes the cancel and returns null without reading the stream.
		if (mCancelID == task.mId) { // 该业务已被取消
			mCancelID = -1;
		} else if (task.getmParseListener() != null) {
			result = task.getmParseListener().onDataParse(task.mId, is);
			// "Success" passes through and any other listener result, null included, becomes an
			// empty string; with no parse listener the result stays null.
			if(!"Success".equals(result)) result = "";
		}

		return result;
	}
	
	private HttpParams getParams() {
		HttpParams params = new BasicHttpParams();
		// 20 seconds in milliseconds; only the connect timeout is set here.
		final int CONNECTION_TIMEOUT = 1000 * 20;
		HttpConnectionParams
				.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		return params;
	}
	
	private HttpUriRequest getRequest(DownLoadTask mTask) {
		return mTask.mParams.getHttpUriRequest();
	}
	
	/**
	 * Only UnknownHostException counts as no connectivity; all other failures, timeouts included,
	 * report a generic network error.
	 */
	private String getExceptionMessage(Exception e) {
		String mStrErr;
		if (e instanceof UnknownHostException) {
			mStrErr = "error_no_connect";// 无网络链接
		} else {
			mStrErr = "network_error";// 链接异常
		}
		return mStrErr;
	}
	
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// No active network gives false; otherwise the active network's availability is returned.
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		
		return false;
	}
	
	/**
	 * 获取当前正在使用的网络信息。
	 * 
	 * @return 当前正在使用的网络信息
	 */
	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    return conManager.getActiveNetworkInfo();
	}
	
	/**
	 * 判断当前联网方式是否通过CMWAP接入Internet
	 */
	private boolean isConnectionWithCmwap(NetworkInfo netInfo){
		boolean bReturn = false;
		// True only for a mobile network whose extra info equals "cmwap", ignoring case; Wi-Fi or
		// a null info gives false.
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			String proxyHost = netInfo.getExtraInfo();
			if("cmwap".equalsIgnoreCase(proxyHost)){				
				bReturn = true;
			}
        }

		return bReturn;
	}
	
	/**
	 * 获取http请求的代理
	 */
	private HttpHost getCmwapProxy(){
		// Fixed proxy host on port 80, used by doDownLoad when isConnectionWithCmwap is true.
		return new HttpHost("10.0.0.172", 80);
	}
	
	/**
	 * mProxy is reset on every call and set again only while the current network is CMWAP with a
	 * default proxy host.
	 */
	private void detectProxy(){
		mProxy = null;
		NetworkInfo netInfo = getActiveNetworkInfo();
		if(isConnectionWithCmwap(netInfo)){
			//检测是否需要代理，proxyHost为空说明不需要代理
			String proxyHost = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			// A null default host leaves mProxy null, so the request connects directly even on
			// CMWAP.
			if(proxyHost != null){
				InetSocketAddress sa = new InetSocketAddress(proxyHost, port);
				mProxy = new Proxy(Proxy.Type.HTTP, sa);
			}
		}
	}

	private void setDefaultHostnameVerifier() {
		HostnameVerifier hv = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		// Sets the process-wide default for every HttpsURLConnection, not just those opened in
		// this class.
		HttpsURLConnection.setDefaultHostnameVerifier(hv);
	}
	
	/**
	 * 使用urlconnection
	 */
	public String SendAndWaitResponse(String strReqData, String strUrl)
    {
		setDefaultHostnameVerifier();
		// Refreshed on every call because mProxy is shared instance state that detectProxy resets.
		detectProxy();
		
		String strResponse = null;
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// The whole payload goes as one form field named requestData, URL-encoded as UTF-8.
		pairs.add(new BasicNameValuePair("requestData", strReqData));
		HttpURLConnection httpConnect = null;
		
        try {
        	UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,"utf-8");
        	URL url = new URL(strUrl);
        	
        	if(mProxy != null){
        		httpConnect = (HttpURLConnection) url.openConnection(mProxy);
        	}else{
        		httpConnect = (HttpURLConnection) url.openConnection();
        	}
	        
	        httpConnect.setConnectTimeout(20000);
	        httpConnect.setReadTimeout(20000);
	        // With output enabled, HttpURLConnection sends the body as a POST.
	        httpConnect.setDoOutput(true);
	        //加入头
	        httpConnect.addRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=utf-8"); 
	        httpConnect.connect();		//发送头部，必须在写body之前
	        
	        OutputStream os = httpConnect.getOutputStream();
	        p_entity.writeTo(os);
	        os.flush();
	        // Waits for the response; any IOException, including one raised for an error status,
	        // leaves the result null.
	        InputStream content = httpConnect.getInputStream();   
	        strResponse = BaseHelper.convertStreamToString(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
        	if(httpConnect != null){
        		httpConnect.disconnect();
        	}
        }
        return strResponse;
    }
	
	/**
	 * 使用http的方式下载文件
	 */
	public boolean urlDownloadToFile(Context context, String strurl, String path)
    {
		// True only after the whole body has been written to path; any IOException gives false.
		boolean bRet = false;
		detectProxy();
		try {
			URL url = new URL(strurl);
			HttpURLConnection conn;
			
			if(mProxy != null){
				conn = (HttpURLConnection)url.openConnection(mProxy);
			}else{
				conn = (HttpURLConnection)url.openConnection();
			}
			
			conn.setConnectTimeout(20000);
	        conn.setReadTimeout(20000);
			conn.setDoInput(true);
			conn.connect();
		    InputStream is =  conn.getInputStream();
		    File file = new File(path);
		    // Does nothing if the file exists; FileOutputStream then truncates it, so an existing
		    // file is overwritten.
		    file.createNewFile();
		    
		    FileOutputStream fos =new FileOutputStream(file);
		    byte[] temp = new byte[1024];
		    int i = 0;
		    
		    // Copies in 1024 byte chunks until read returns -1.
		    while((i=is.read(temp))>0){
		    	fos.write(temp,0,i);
		    }
		    
		    fos.close();
		    is.close();
			bRet = true;
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return bRet;
    }
}

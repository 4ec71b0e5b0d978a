/*
 * Runs HTTP requests for the app and hands the results to listeners that the caller supplies. A
 * caller builds a DownLoadTask from request parameters and listeners. getXML numbers the task and
 * starts an XMLTask. On a background thread, that task either runs doDownLoad or reads a debug
 * file. It then passes the response stream through parseIs and onParseData to the parse listener,
 * and delivers the resulting string to the download listener on the UI thread. Every network-state
 * check, including the one inside doDownLoad, needs the static Context set by initDownLoadService.
 * Separate blocking helpers post form data or save a URL to a file over HttpURLConnection, using
 * the system proxy when a cmwap connection is detected.
 */
package cn.jalvetix.matrix.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import cn.jalvetix.matrix.common.activity.OrderListActivity;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.model.param.MTHttpParams;

import com.jalvetix.pay.alipay.BaseHelper;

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
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkManager {

    private static final String TAG = "NetworkManager";
    private static final String TAG_ADDRESS = "matrix_address";
    /**
     * Application context stored by initDownLoadService; it stays null until then, so
     * isConnectInternet, getActiveNetworkInfo and doDownLoad fail if called earlier.
     */
    private static Context mContext;
    /**
     * Last id handed out by getXML; it is pre-incremented, so the first task gets 1.
     */
    private static int mDownLoadID = 0;
    /**
     * When this equals a task's id, onParseData skips parsing for that task and resets the value
     * to -1.
     */
    private int mCancelID = -1;
    /**
     * Result text that makes onPostExecute skip the download listener.
     */
    private final String CANCEL = "cancel";

    private static NetworkManager mInstance;

    private NetworkManager() {
    }

    /**
     * Lazily creates the shared instance on the first call and returns the same one afterwards.
     */
    public static NetworkManager instance() {
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    /**
     * Must run before any network-state or download call, since those read mContext.
     */
    public static void initDownLoadService(Context app) {
        mContext = app;
        instance();
    }

    public static DownLoadTask getTask(MTHttpParams params,
                                       OnHttpDownloadListener downloadListener, OnDataParseListener parseListener) {
        return new DownLoadTask(params, downloadListener, parseListener);
    }

    public static DownLoadTask getTask(MTHttpParams params,
                                       OnHttpDownloadListener downloadListener,
                                       OnDataParseListener parseListener,
                                       OnNoResponseListener noResponseListener) {
        return new DownLoadTask(params, downloadListener, parseListener, noResponseListener);
    }

    /**
     * Gives the task the next id, starts it asynchronously and returns the id at once, so callers
     * can match it with the id later passed to the listeners.
     */
    public int getXML(DownLoadTask task) {
        task.setmId(++mDownLoadID);
        XMLTask xmlTask = new XMLTask(task);
        xmlTask.execute();
        return task.getmId();
    }

    /**
     * Holds one request: its parameters, its listeners, the id assigned by getXML, and debug
     * settings for reading a response from a local file.
     */
    public static class DownLoadTask {
        private OnHttpDownloadListener mHttpListener = null;
        private OnNoResponseListener mNoResponseListener = null;
        private OnDataParseListener mParseListener = null;
        private int mId;
        private MTHttpParams mParams = null;
        private String file;
        /**
         * Nonzero marks debug mode, which setDebugFile requires.
         */
        private int debug;

        public DownLoadTask(MTHttpParams mParams, OnHttpDownloadListener downloadListener,
                            OnDataParseListener parseListener) {
            this.mParams = mParams;
            this.mHttpListener = downloadListener;
            this.mParseListener = parseListener;

            this.debug = 0;
        }

        public DownLoadTask(MTHttpParams mParams, OnHttpDownloadListener downloadListener,
                            OnDataParseListener parseListener, OnNoResponseListener noResponseListener) {
            this.mParams = mParams;
            this.mHttpListener = downloadListener;
            this.mParseListener = parseListener;
            this.mNoResponseListener = noResponseListener;
            this.debug = 0;
        }

        public int getmId() {
            return mId;
        }

        public void setmId(int mId) {
            this.mId = mId;
        }

        public OnHttpDownloadListener getmHttpListener() {
            return mHttpListener;
        }

        public void setmHttpListener(OnHttpDownloadListener mHttpListener) {
            this.mHttpListener = mHttpListener;
        }

        public OnDataParseListener getmParseListener() {
            return mParseListener;
        }

        public void setmParseListener(OnDataParseListener mParseListener) {
            this.mParseListener = mParseListener;
        }

        public MTHttpParams getmParams() {
            return mParams;
        }

        public void setmParams(MTHttpParams params) {
            this.mParams = params;
        }

        public void setDebug(int value) {
            this.debug = value;
        }

        public int getDebug() {
            return 0;
        }

        /**
         * Throws unless setDebug was first given a nonzero value.
         */
        public void setDebugFile(String filename) {
            if (this.debug == 0)
                throw new RuntimeException("Now,Loader is not in debug status,can't setFile()");
            file = filename;
        }

        public String getDebugFile() {
            return file;
        }
    }

    /**
     * Inner class so the background work can call the outer doDownLoad and parseIs; the task
     * passed to execute is the same one held in mTask.
     */
    private class XMLTask extends AsyncTask<DownLoadTask, Void, String> {

        DownLoadTask mTask;

        public XMLTask(DownLoadTask task) {
            mTask = task;
        }

        @Override
        protected String doInBackground(DownLoadTask... params) {
            // Runs off the UI thread; it reads the local debug file when getDebug is nonzero,
            // otherwise it makes the network request.
            return (params[0].getDebug() != 0) ? downLoadFromCache(params[0]) : doDownLoad(params[0]);
        }

        /**
         * Returns null if the file is missing; otherwise returns whatever parseIs yields.
         */
        String downLoadFromCache(DownLoadTask task) {
            InputStream is = null;
            String result = null;
            try {
                is = new FileInputStream(task.getDebugFile());
                result = parseIs(task, is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtils.d(OrderListActivity.class.getSimpleName(),
                    "onPostExecute()--this is " + this);
            LogUtils.d(TAG_ADDRESS, "onPostExecute()--this is " + this);
            LogUtils.d(TAG_ADDRESS, "onPostExecute()-- result is " + result);
            try {
                // A result equal to CANCEL suppresses the callback; null and error strings are
                // still delivered.
                if (mTask.getmHttpListener() != null && !CANCEL.equals(result)) {
                    mTask.getmHttpListener().onHttpDownLoadDone(mTask.getmId(), result);
                }
            } catch (Exception e) {
                // If the listener throws, it is called a second time with a null result.
                mTask.getmHttpListener().onHttpDownLoadDone(mTask.getmId(), null);
                e.printStackTrace();
            }

        }

        public void execute() {
            super.execute(mTask);
        }
    }

    /**
     * Value is in milliseconds.
     */
    private final int CONNECTION_TIMEOUT = 15000;// service connection timeout
    /**
     * Also used by the HttpURLConnection helpers, for both their connect and read timeouts.
     */
    private final int SOCKET_TIMEOUT = 20000;// service data acquisition timeout

    /**
     * Makes one request with a fresh client. Returns the parse result, or "Http Err:" plus the
     * status for a non-200 reply (404 gives "Http Err:404"). Returns ERROR_NO_CONNECT when the
     * host cannot be reached, and null for other failures.
     */
    private String doDownLoad(DownLoadTask task) {
        LogUtils.d(TAG, "doDownLoad()--task.mId is " + task.getmId());
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        String result = null;
        int ret;

        try {
            HttpUriRequest uri = getRequest(task);
            // On a mobile connection whose extra info is cmwap, routes the request through the
            // fixed carrier proxy.
            if (isConnectionWithCmwap(getActiveNetworkInfo())) {
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, getCmwapProxy());
            }

            LogUtils.d(TAG, "doDownLoad()--uri is " + uri.getURI().toString());
            HttpResponse httpResponse = httpClient.execute(uri);
            ret = httpResponse.getStatusLine().getStatusCode();

            LogUtils.d(TAG, "doDownLoad() --in task " + task.getmId() + " ret is " + ret);
            if (ret == HttpStatus.SC_OK) {
                LogUtils.d(TAG, "doDownLoad() -- ret == OK");
                InputStream is = null;
                Header h = httpResponse.getFirstHeader("Content-Encoding");
                // Exact, case-sensitive match; any other encoding value leaves the stream
                // unwrapped.
                if (h != null && "gzip".equals(h.getValue())) {
                    is = new GZIPInputStream(httpResponse.getEntity().getContent());
                } else {
                    is = httpResponse.getEntity().getContent();
                }

                result = parseIs(task, is);
            } else {
                result = "Http Err:" + ret;
            }
        } catch (IllegalArgumentException e) {
            LogUtils.d(TAG, "IllegalArgumentException");
            e.printStackTrace();
            result = getExceptionMessage(e);
        } catch (ClientProtocolException e) {
            LogUtils.d(TAG, "ClientProtocolExceptionn");
            e.printStackTrace();
            result = getExceptionMessage(e);
        } catch (HttpHostConnectException e) {
            LogUtils.d(TAG, "IOExceptionn");
            LogUtils.d(TAG, "e.class is " + e.getClass().getName());
            e.printStackTrace();
            result = getExceptionMessage(e);
        } catch (IOException e) {
            LogUtils.d(TAG, "IOExceptionn");
            LogUtils.d(TAG, "e.class is " + e.getClass().getName());
            // Called on the background thread, not the UI thread.
            if (task.mNoResponseListener != null)
                task.mNoResponseListener.onNoResponse(task.getmId(), e);
            e.printStackTrace();
            result = getExceptionMessage(e);
        } catch (IllegalStateException e) {
            LogUtils.d(TAG, "IllegalStateException");
            e.printStackTrace();
            result = getExceptionMessage(e);
        } catch (Exception e) {
            LogUtils.d(TAG, "Exception");
            e.printStackTrace();
            result = getExceptionMessage(e);
        } finally {
            LogUtils.d(TAG, task.mId + "finally");
            // Runs after parseIs has consumed the stream, since parsing happens inside the try; it
            // releases the connections of this per-call client.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Closes the stream after parsing. Any exception from the listener or from close becomes
     * getExceptionMessage's value, which is null for everything except HttpHostConnectException.
     */
    private String parseIs(DownLoadTask task, InputStream is) {
        LogUtils.d(TAG, "parseIs()--task.mId is " + task.getmId());
        LogUtils.d(TAG_ADDRESS, "parseIs()--task.mId is " + task.getmId());
        String result = null;

        try {
            result = onParseData(task, is);
            is.close();

            LogUtils.d(TAG_ADDRESS, "parseIs()-- result is " + result);
        } catch (Exception e) {
            LogUtils.d(TAG_ADDRESS, "parseIs() -- Exception");
            e.printStackTrace();
            result = getExceptionMessage(e);
        }
        return result;
    }

    /**
     * Returns null when no parse listener is set or the task was cancelled. Returns ERROR_NONE
     * when the listener returns exactly that, and an empty string for any other listener value;
     * for example, a listener returning "bad xml" yields "".
     */
    private String onParseData(DownLoadTask task, InputStream is) {
        String ret = null;
        LogUtils.d(TAG, "onParseData()--task.mId is " + task.getmId());
        LogUtils.d(TAG, "onParseData() -- task.getmParseListener() is " + task.getmParseListener());
        LogUtils.d(TAG_ADDRESS, "onParseData()--task.mId is " + task.getmId());
        if (mCancelID == task.getmId()) {
            mCancelID = -1;
            return ret;
        }

        if (task.getmParseListener() != null) {
            ret = task.getmParseListener().onDataParse(task.getmId(), is);
            LogUtils.d(TAG_ADDRESS, "onParseData() -- ret is " + ret);
            ret = OnDataParseListener.ERROR_NONE.equals(ret) ? OnDataParseListener.ERROR_NONE : "";
        }

        return ret;
    }

    private HttpParams getParams() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        return httpParams;
    }

    private HttpUriRequest getRequest(DownLoadTask task) {
        return task.getmParams().getHttpUriRequest();
    }

    /**
     * Maps only HttpHostConnectException to ERROR_NO_CONNECT; every other exception yields null.
     */
    private String getExceptionMessage(Exception e) {
        String error = null;
        if (e instanceof HttpHostConnectException)
            error = OnHttpDownloadListener.ERROR_NO_CONNECT;
        return error;
    }

    // network status
    public boolean isConnectInternet() {
        ConnectivityManager conManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network; otherwise the network's availability flag.
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * Returns null when no network is active; isConnectionWithCmwap accepts that.
     */
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager conMan = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMan.getActiveNetworkInfo();
    }

    private boolean isConnectionWithCmwap(NetworkInfo info) {

        boolean isCmwap = false;
        if (null != info) {
            // The extra-info comparison ignores case; null extra info gives false because
            // equalsIgnoreCase(null) is false.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE
                    && "cmwap".equalsIgnoreCase(info.getExtraInfo()))
                isCmwap = true;
        }

        return isCmwap;
    }

    /**
     * Fixed carrier gateway used by doDownLoad on cmwap; unlike detectProxy, it does not read the
     * system proxy settings.
     */
    private HttpHost getCmwapProxy() {
        return new HttpHost("10.0.0.172", 80);
    }

    private Proxy mProxy = null;

    /**
     * Sets mProxy only on cmwap with a non-null default host. It is cleared first on each call, so
     * it reflects the current connection.
     */
    private void detectProxy() {
        mProxy = null;
        if (isConnectionWithCmwap(getActiveNetworkInfo())) {
            String proxyHost = android.net.Proxy.getDefaultHost();
            int port = android.net.Proxy.getDefaultPort();
            if (proxyHost != null) {
                InetSocketAddress sa = new InetSocketAddress(proxyHost, port);
                mProxy = new Proxy(Proxy.Type.HTTP, sa);
            }
        }
    }

    /**
     * Captured when the class is initialized, so setDefaultHostnameVerifier undoes later changes
     * to the default made elsewhere.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Affects every HttpsURLConnection in the process, not just this class.
     */
    private void setDefaultHostnameVerifier() {
        HttpsURLConnection.setDefaultHostnameVerifier(PLATFORM_HOSTNAME_VERIFIER);
    }

    /**
     * Posts strReqData as a single URL-encoded requestData form field in UTF-8 and returns the
     * response body, or null on any IOException. It blocks, so it has to run off the UI thread.
     */
    public String SendAndWaitResponse(String strReqData, String strUrl) {

        setDefaultHostnameVerifier();
        // Recomputed on each call so that a network change between calls picks the right route.
        detectProxy();

        String strResponse = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("requestData", strReqData));
        HttpURLConnection httpConnect = null;
        UrlEncodedFormEntity p_entity;
        try {
            p_entity = new UrlEncodedFormEntity(params, "utf-8");

            URL url = new URL(strUrl);
            if (mProxy != null) {
                httpConnect = (HttpURLConnection) url.openConnection(mProxy);
            } else {
                httpConnect = (HttpURLConnection) url.openConnection();
            }
            // Connect and read both use SOCKET_TIMEOUT, 20 seconds.
            httpConnect.setConnectTimeout(SOCKET_TIMEOUT);
            httpConnect.setReadTimeout(SOCKET_TIMEOUT);
            httpConnect.setDoOutput(true);
            httpConnect.addRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=utf-8");
            httpConnect.connect();
            OutputStream os = httpConnect.getOutputStream();
            p_entity.writeTo(os);
            os.flush();

            InputStream content = httpConnect.getInputStream();
            strResponse = BaseHelper.convertStreamToString(content);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpConnect != null) {
                httpConnect.disconnect();
            }
        }
        return strResponse;
    }

    /**
     * Streams strurl into the file at path in 1024-byte chunks and returns true only after the
     * whole body is written; any IOException yields false.
     */
    public boolean urlDownloadToFile(Context context,
                                     String strurl, String path) {
        boolean bRet = false;
        detectProxy();
        try {
            URL url = new URL(strurl);
            HttpURLConnection conn;
            if (mProxy != null) {
                conn = (HttpURLConnection) url.openConnection(mProxy);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(SOCKET_TIMEOUT);
            conn.setReadTimeout(SOCKET_TIMEOUT);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();

            File file = new File(path);
            // Returns false if the file already exists; FileOutputStream then truncates it, so an
            // existing file is overwritten.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i;
            // read returns -1 at end of stream, which ends the loop.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            bRet = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Receives the final result string on the UI thread through onPostExecute.
     */
    public interface OnHttpDownloadListener {

        public final String ERROR_NONE = "Success";
        public final String ERROR_NO_CONNECT = "error_no_connect";
        public final String UNKNOWN_ERROR = "unknown_error";
        public final String NETWORK_ERROR = "network_error";
        public final String CANCEL = "cancel";

        /**
         * taskReturn is the value from doDownLoad or the debug-file read, or null after the
         * listener itself threw.
         */
        void onHttpDownLoadDone(int ID, String taskReturn);
    }

    /**
     * Notified from the worker thread on I/O failures other than refused host connections and
     * protocol errors.
     */
    public interface OnNoResponseListener {
        void onNoResponse(int ID, Exception e);
    }

    public interface OnDataParseListener {

        public final String ERROR_NONE = "Success";
        public final String CANCEL = "cancel";

        /**
         * Reads the response stream on the background thread; returning ERROR_NONE signals
         * success, and any other value becomes an empty string. parseIs closes the stream
         * afterward, so the implementation need not close it.
         */
        String onDataParse(int ID, InputStream is);
    }

}

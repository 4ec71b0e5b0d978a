/*
 * Performs the app's HTTP work: buffered downloads through Apache HttpClient, form posts and file
 * downloads through HttpURLConnection, and replay of cached responses into a parse listener. A
 * download goes from download, which numbers the task, through downloadUnlessDebug to doDownLoad.
 * doDownLoad picks a cookie store by request host, runs the request, buffers the whole body and
 * writes the returned cookies back to the store for that host. The singleton keeps the cookie
 * stores between calls, so requests to the same configured domain share a session until
 * clearCookies runs. The optional proxy is applied only on the HttpURLConnection paths.
 */
package com.jalvetix.train;

import cn.jalvetix.matrix.train.rules.ConfigStorage;

import com.jalvetix.train.util.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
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
import org.apache.http.protocol.HTTP;

public class TFNetworkManager {
    private static final String TAG = "TFNetworkManager";
    /**
     * Created lazily by instance(); the per-host cookie stores live on this one object.
     */
    private static TFNetworkManager mInstance;
    /**
     * Captured at class load, before setDefaultHostnameVerifier replaces the default, so the
     * wrapper installed there always delegates to the platform verifier and never to an earlier
     * wrapper.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Used when the request has no host or the host matches none of the configured domains;
     * clearCookies does not reset it.
     */
    private CookieStore mCookieStoreCommon = null;
    private CookieStore mCookieStore12306 = null;
    private CookieStore mCookieStoreEpay12306 = null;
    private CookieStore mCookieStoreCMB = null;
    private CookieStore mCookieStoreUnionPay = null;
    private CookieStore mCookieStoreCCB = null;
    /**
     * Set by saveReturnCookie to 1 through 5 for the host-specific store last written, or to -1
     * for the common store.
     */
    private int mSelectedCookieIndex = -1;

    /**
     * Static counter; each download call pre-increments it, so the first task gets id 1.
     */
    private static int mDownLoadID = 0;
    /**
     * When it equals a task's id, onParseData skips parsing that task once and resets it to -1.
     */
    private int mCancelID = -1;

    private final String CANCEL = "cancel";
    private Proxy mProxy;

    private TFNetworkManager() {
    }

    /**
     * Only creates the singleton, so cookie state exists before the first request.
     */
    public static void initDownLoadService() {
        instance();
    }

    public static TFNetworkManager instance() {
        if (mInstance == null) {
            mInstance = new TFNetworkManager();
        }
        return mInstance;
    }

    /**
     * 读取输入流的全部内容（不含换行符），读取结束后关闭输入流
     */
    public static String convertStreamToString(InputStream is) {
        // readLine strips line terminators, so a body of "a\nb" comes back as "ab"; bytes are
        // decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A read failure yields null rather than a partial string; the finally block still
            // closes the stream.
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private HttpParams getParams() {
        HttpParams params = new BasicHttpParams();
        // Only the 20 s connect timeout is set; doDownLoad applies these params to the request and
        // replaces any it carried.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        return params;
    }

    /**
     * Streams the response body to strPath and returns true only after the whole body is written;
     * any IOException returns false, including the one getInputStream raises for an error status.
     */
    public boolean urlDownloadToFile(Object o, String strUrl, String strPath) {
        boolean bDown = false;

        try {
            URL url = new URL(strUrl);

            HttpURLConnection conn;
            if (mProxy != null) {
                conn = (HttpURLConnection) url.openConnection(mProxy);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);

            conn.connect();

            InputStream inputStream = conn.getInputStream();

            File imgFile = new File(strPath);
            // createNewFile does nothing if the file exists; FileOutputStream then truncates it,
            // so an old file is overwritten.
            imgFile.createNewFile();

            // write to file
            FileOutputStream fileOutputStream = new FileOutputStream(imgFile);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((byteCount = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, byteCount);
            }
            fileOutputStream.close();
            inputStream.close();
            bDown = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bDown;
    }

    private HttpUriRequest getRequest(DownloadTask dtask) {
        return dtask.mParams.getHttpUriRequest();
    }

    /**
     * A nonzero debug flag returns null without any network access.
     */
    protected InputStream downloadUnlessDebug(DownloadTask... params) throws Exception {
        DownloadTask dtask = null;
        InputStream is = null;
        // Only the first task is used; an empty varargs array throws
        // ArrayIndexOutOfBoundsException here.
        if (params[0].getDebug() != 0) {
            return is;
        }
        dtask = params[0];

        return doDownLoad(dtask);
    }

    private HttpHost getCmwapProxy() {
        return new HttpHost("10.0.0.172", 80);
    }

    /**
     * Builds a fresh client for each download with HTTP/1.1, a UTF-8 content charset and a
     * thread-safe connection manager. Plain sockets serve port 80 and SSLSocketFactoryEx serves
     * 443 with browser-compatible hostname checks. If building the key store or SSL factory
     * throws, it falls back to a DefaultHttpClient with library defaults, which has none of these
     * settings and not the browser-compatible cookie policy.
     */
    public DefaultHttpClient getNewHttpClientInstance() {

        DefaultHttpClient httpClient;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null initialises an empty key store, which the parent factory takes as
            // its constructor argument.
            trustStore.load(null, null);

            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            DefaultHttpClient httpclient = new DefaultHttpClient(ccm, params);
            httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
            httpClient = httpclient;
        } catch (Exception e) {
            httpClient = new DefaultHttpClient();
        }
        return httpClient;

    }

    /**
     * Runs one task's request and returns its whole body as an in-memory stream. The cookie store
     * is chosen before execute so the request carries the session for its host. It is saved back
     * only after the body is read, so cookies set by this response persist. A non-200 status
     * throws a plain Exception, which skips the IOException handler but still reaches the finally
     * block.
     */
    private InputStream doDownLoad(DownloadTask dtask) throws Exception {

        LogUtils.d(TAG, "doDownLoad()--task.mId is " + dtask.mId);

        InputStream is = null;
        DefaultHttpClient hc = getNewHttpClientInstance();

        try {

            HttpUriRequest req = getRequest(dtask);
            HttpParams params = getParams();
            req.setParams(params);
            URI reqURI = req.getURI();
            if (reqURI != null) {
                hc.setCookieStore(getCookieBeforeRequest(reqURI.getHost()));
            } else {
                hc.setCookieStore(getCookieBeforeRequest(null));
            }

            final HttpResponse response = hc.execute(req);

            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() != 200)// HttpStatus.SC_OK
            {
                throw new Exception("HttpStatus is not OK");
            }

            Header header = response.getFirstHeader("Content-Encoding");
            // Only the exact value "gzip" is unwrapped; any other encoding value passes the raw
            // stream through.
            if (header != null && "gzip".equals(header.getValue()))
                is = new GZIPInputStream(response.getEntity().getContent());
            else
                is = response.getEntity().getContent();

            try {
                // The body is copied into memory because the finally block shuts down the
                // connection manager, which would close the live entity stream before the caller
                // could read it.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n = 0;
                while (-1 != (n = is.read(buffer))) {
                    output.write(buffer, 0, n);
                }
                is = new ByteArrayInputStream(output.toByteArray());
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }

            // 请求结束后保存cookie
            if (reqURI != null) {
                // Uses the same host rule as before the request, so the next call to that domain
                // reuses this store.
                saveReturnCookie(reqURI.getHost(), hc.getCookieStore());
            } else {
                saveReturnCookie(null, hc.getCookieStore());
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            getExceptionMessage(ex);
            throw ex;
        } finally {
            // Each call builds its own client, so shutting its manager releases only that client's
            // connections.
            hc.getConnectionManager().shutdown();
        }

        return is;
    }

    public CookieStore get12306Cookie() {
        return mCookieStore12306;
    }

    /**
     * Matches when the configured value contains the host as a substring. A setting "ab.cd,ef.gh"
     * therefore matches host "ef.gh". Checks run in a fixed order and the first match wins.
     * saveReturnCookie uses the same order, so a host is read from and written to the same store.
     * A store that is still null is returned as null.
     */
    private CookieStore getCookieBeforeRequest(String host) {

        if (host == null) {
            return mCookieStoreCommon;
        }

        String s12306 = ConfigStorage.instance.getConfigItem("host_12306_domian");
        String e12306 = ConfigStorage.instance.getConfigItem("host_epay_12306_domian");
        String cmb = ConfigStorage.instance.getConfigItem("host_cmb_domian");
        String ccb = ConfigStorage.instance.getConfigItem("host_ccb_domian");
        String unionpay = ConfigStorage.instance.getConfigItem("host_unionpay_domian");

        if (s12306 != null && s12306.contains(host)) {
            return mCookieStore12306;
        } else if (cmb != null && cmb.contains(host)) {
            return mCookieStoreCMB;
        } else if (ccb != null && ccb.contains(host)) {
            return mCookieStoreCCB;
        } else if (unionpay != null && unionpay.contains(host)) {
            return mCookieStoreUnionPay;
        } else if(e12306 != null && e12306.contains(host)) {
            return mCookieStoreEpay12306;
        }

        return mCookieStoreCommon;
    }

    private void saveReturnCookie(String host, CookieStore cookie) {

        // Same dispatch order as getCookieBeforeRequest; a null host writes to the common slot.
        if (host == null) {
            mSelectedCookieIndex = -1;
            mCookieStoreCommon = cookie;
            return;
        }

        String s12306 = ConfigStorage.instance.getConfigItem("host_12306_domian");
        String e12306 = ConfigStorage.instance.getConfigItem("host_epay_12306_domian");
        String cmb = ConfigStorage.instance.getConfigItem("host_cmb_domian");
        String ccb = ConfigStorage.instance.getConfigItem("host_ccb_domian");
        String unionpay = ConfigStorage.instance.getConfigItem("host_unionpay_domian");

        if (s12306 != null && s12306.contains(host)) {
            mSelectedCookieIndex = 1;
            mCookieStore12306 = cookie;
        } else if (cmb != null && cmb.contains(host)) {
            mSelectedCookieIndex = 2;
            mCookieStoreCMB = cookie;
        } else if (ccb != null && ccb.contains(host)) {
            mSelectedCookieIndex = 3;
            mCookieStoreCCB = cookie;
        } else if (unionpay != null && unionpay.contains(host)) {
            mSelectedCookieIndex = 4;
            mCookieStoreUnionPay = cookie;
        } else if (e12306 != null && e12306.contains(host)) {
            mSelectedCookieIndex = 5;
            mCookieStoreEpay12306 = cookie;
        } else {
            mSelectedCookieIndex = -1;
            mCookieStoreCommon = cookie;
        }
    }

    /**
     * Drops only the five host-specific stores; the common store and mSelectedCookieIndex keep
     * their values.
     */
    public void clearCookies() {
        mCookieStore12306 = null;
        mCookieStoreEpay12306 = null;
        mCookieStoreCMB = null;
        mCookieStoreUnionPay = null;
        mCookieStoreCCB = null;
    }

    /**
     * Assigns the next id before the request so log lines and the parse listener can refer to it;
     * returns null when the task's debug flag is nonzero.
     */
    public InputStream download(final DownloadTask task) throws Exception {
        task.mId = ++mDownLoadID;

        InputStream is = downloadUnlessDebug(task);
        LogUtils.d(TAG, "getXML()--task.mId is " + task.mId);
        return is;

    }

    /**
     * Returns null when the task was cancelled or has no listener, "Success" when the listener
     * reports exactly that, and an empty string for any other listener result, including null.
     */
    private String onParseData(DownloadTask task, InputStream is) {
        LogUtils.d(TAG, "onParseData()--task.mId is " + task.mId);
        String result = null;
        if (mCancelID == task.mId) {
            // Resetting makes a cancel apply to one parse only.
            mCancelID = -1;
        } else {
            if (task.getmParseListener() != null) {
                if (!"Success".equals(task.getmParseListener().onDataParse(task.mId, is))) {
                    result = "";
                } else {
                    result = "Success";
                }
            }
        }

        return result;
    }

    private String parseIs(DownloadTask task, InputStream is) {
        LogUtils.d(TAG, "parseIs()--task.mId is " + task.mId);
        // The stream is closed after parsing, whatever the outcome; close errors are only printed.
        String result = onParseData(task, is);
        try {
            if (is != null) {
                is.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Feeds the task's debug file through the same parse path as a network response; a missing
     * file returns null.
     */
    String downLoadFromCache(final DownloadTask task) {
        String result = null;

        InputStream is;
        try {
            is = new FileInputStream(task.getDebugFile());
            result = parseIs(task, is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Creates SSL sockets from its own TLS context instead of the parent's, and checks the host
     * name on layered sockets with the verifier set on the factory.
     */
    public class SSLSocketFactoryEx extends SSLSocketFactory {

        /**
         * Field initialisers run before the constructor body, so the context exists when init is
         * called; the constructor's throws clause covers getInstance's exception.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Null key managers, trust managers and random source make the context use the JSSE
            // defaults, including the default trust store rather than the empty one passed to
            // super.
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
                UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // A host mismatch makes verify throw, so the socket is not returned for a wrong host.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    private void setDefaultHostnameVerifier() {
        // Replaces the process-wide default for all HttpsURLConnection instances with a verifier
        // that delegates to the one captured at class load.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
            }

        });
    }

    /**
     * Posts data as the single form field requestData, URL-encoded in UTF-8, so "a b&c" is sent as
     * requestData=a+b%26c. Returns the body with line breaks removed, or null on any IOException,
     * including one raised by getInputStream for an error status.
     */
    public String SendAndWaitResponse(String data, String url) {
        setDefaultHostnameVerifier();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("requestData", data));
        HttpURLConnection conn = null;
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
            URL con = new URL(url);
            if (mProxy != null)
                conn = (HttpURLConnection) con.openConnection(mProxy);
            else
                conn = (HttpURLConnection) con.openConnection();

            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.addRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=utf-8");

            conn.connect();

            OutputStream os = conn.getOutputStream();
            entity.writeTo(os);
            // The body must be written before getInputStream, which completes the request and
            // waits for the response.
            os.flush();

            InputStream xml = conn.getInputStream();
            return convertStreamToString(xml);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Runs on success and on failure, after the body has already been read into a
                // string.
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * @Description 根据错误异常类型返回错误信息
     * @param e 异常
     * @return String 错误信息
     */
    private String getExceptionMessage(Exception e) {
        // A failed host lookup maps to its own key; every other exception gets the generic one.
        if (e instanceof UnknownHostException) {
            return "error_no_connect";
        }

        return "network_error";
    }

}

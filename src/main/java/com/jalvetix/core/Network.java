/*
 * Sends the app's HTTP requests through one shared Apache HttpClient built once in the static
 * block: plain http on port 80, https on 443 through a socket factory wrapping an SSLContext, and
 * three-minute connect and read timeouts. sendRequest maps a Request to a GET or a form-encoded
 * POST, executes it and returns the body stream, unzipped when the server reports gzip.
 * sendRequestAndGetResponse reads that stream into one string. sendRequestViaUrlConnection does a
 * similar job with HttpURLConnection, and main is a manual login-then-fetch run for debugging.
 */
package com.jalvetix.core;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class Network {

	/**
	 * Adapts a given SSLContext to HttpClient's SSLSocketFactory: new sockets come from that
	 * context, and a socket layered over an existing connection is checked against the host name
	 * before it is used.
	 */
	public static class MySSLSocketFactory extends SSLSocketFactory {
		
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(SSLContext sslContext)
				throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
			super((KeyStore) null);
			this.sslContext = sslContext;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
				throws IOException, UnknownHostException {
			// Wraps the existing connection in TLS for host and port, then checks the peer
			// certificate against host with the verifier set on this factory. A failed check
			// closes the socket before the IOException is rethrown, so the caller never gets an
			// unchecked socket.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			try {
				getHostnameVerifier().verify(host, sslSocket);
			} catch (IOException e) {
				sslSocket.close();
				throw e;
			}
			return sslSocket;
		}

	}
	
	private static final DefaultHttpClient httpclient;
	
	static {

		// 为https提供网络支持
		SSLSocketFactory sf = null;
		try {     
            // Initialising with null key managers, trust managers and random source makes the
            // context use the JSSE defaults. If any step throws, the trace is printed and sf stays
            // null.
            SSLContext ctx = SSLContext.getInstance("SSL");     
            ctx.init(null, null, null);     
            sf = new MySSLSocketFactory(ctx);     
            // Host names are checked with the browser-compatible rule, which lets a wildcard
            // certificate name match the host.
            sf.setHostnameVerifier(MySSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {  
            e.printStackTrace();     
        }
		
		BasicHttpParams _params = new BasicHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// The ports registered here are the ones used when a URL gives none: 80 for http and 443
		// for https.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));	
		schemeRegistry.register(new Scheme("https", sf, 443));	
		
		// Both values are in milliseconds, so 180000 allows three minutes to connect and three
		// minutes without data while reading.
		HttpConnectionParams.setConnectionTimeout(_params, 180000); //连接超时
		HttpConnectionParams.setSoTimeout(_params, 180000);//读取超时
		
		// The thread-safe connection manager lets the single static client serve requests from
		// several threads at once.
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(_params, schemeRegistry);
		httpclient = new DefaultHttpClient(cm, _params);
		httpclient.setRedirectHandler(new DefaultRedirectHandler() {
			public  boolean  isRedirected(HttpRequest request, HttpResponse response, HttpContext context)  {	
				// Asks the base class whether the response is a redirect; if it is not, this still
				// answers true for status 301 or 302. Any other status returns the base answer.
				boolean isRedirected = super.isRedirectRequested(response, context); 
				if (!isRedirected) {   
					int responseCode = response.getStatusLine().getStatusCode();   
					if  (responseCode == 301 || responseCode == 302) { 
						return  true ;   
					} 
				} 
				return  isRedirected; 
			}  
		});
	}
	
	//此方法用来调试
	public static void main(String[] args) {
		// Turns off automatic redirects for every HttpURLConnection, so the login reply is read as
		// sent, together with its Set-Cookie header.
		HttpURLConnection.setFollowRedirects(false);
		String baseUrl = "http://dev.host.example:8021";
		String URL_LOGIN = baseUrl + "/sme/employee/login.json";
		try {
			URL url = new URL(URL_LOGIN);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.connect();
			
			String postData = URLEncoder.encode("loginName", "UTF-8") + "="
					+ URLEncoder.encode("13900000000", "UTF-8") + "&"
					+ URLEncoder.encode("pwd", "UTF-8") + "="
					+ URLEncoder.encode("PASSWORD", "UTF-8");
			
			// Only s is written to the connection; it holds the login name and password,
			// URL-encoded as UTF-8 form fields.
			String s = "loginName=" + URLEncoder.encode("13900000000", "UTF8") + "&pwd=" + URLEncoder.encode("PASSWORD", "UTF8"); 	

			DataOutputStream os = new DataOutputStream(conn.getOutputStream());
			os.writeBytes(s);

			os.flush();
			os.close();
			
			InputStream is = conn.getInputStream();
			Scanner dataIn = new Scanner(is, "UTF-8");
			// The \\A delimiter matches only at the start of the input, so next() returns the
			// whole stream as one token.
			String data = dataIn.useDelimiter("\\A").next();
			System.out.println(data);
			
			String cookieVal = conn.getHeaderField("Set-Cookie");
			// Splitting on semicolons keeps the cookie's name=value pair in cs[0] apart from
			// attributes such as Path; only that pair is sent back.
			String[] cs = cookieVal.split(";");
	
			String URL_PROFILE = baseUrl + "/sme/employee/login.json";
			HttpURLConnection conn2 = (HttpURLConnection) new URL(URL_PROFILE).openConnection();
			conn2.setRequestMethod("GET");
			conn2.setRequestProperty("Cookie", cs[0]); // 设置登录产生的session
			System.err.println(cs[0]);
			conn2.connect();
			
			InputStream is2 = conn2.getInputStream();
			Scanner dataIn2 = new Scanner(is2, "UTF-8");
			String data2 = dataIn2.useDelimiter("\\A").next();
			System.out.println(data2);
			
			String body = String.format("loginName=%s&pwd=%s", URLEncoder.encode("13900000000", "UTF-8"),
					URLEncoder.encode("PASSWORD", "UTF-8"));
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Builds a GET or POST for the request's URL, copies any headers and sends it through the
	 * shared client. It returns the body stream, wrapped in a GZIPInputStream when
	 * Content-Encoding is exactly "gzip", and the caller has to close it. Encoding, protocol and
	 * I/O failures are printed and give null, which sendRequestAndGetResponse turns into an empty
	 * string.
	 */
	public static InputStream sendRequest(Request request) {
		HttpRequestBase httpRequest = null;
		List<NameValuePair> paramsList = null;
		String method = request.getMethod();
		// A GET sends request.getUrl() as given; no parameters are added here, so only a POST
		// carries the pair set.
		if ("GET".equals(method)) {
			httpRequest = new HttpGet(request.getUrl());
		} else if ("POST".equals(method)) {
			HttpPost postRequest = new HttpPost(request.getUrl());
			httpRequest = postRequest;
			PairSet paramsSet = request.getParams();
			// With a null pair set no body is attached; an empty set still produces an empty form
			// body.
			if (paramsSet != null) {
				paramsList = new ArrayList<NameValuePair>();
				for (Iterator<Pair<String, String>> iterator = paramsSet.iterator(); iterator.hasNext();) {
					Pair<String, String> nameValuePair = iterator.next();
					paramsList.add(new BasicNameValuePair(nameValuePair.getLeft(), 
							nameValuePair.getRight()));
				}
			}
		}
		
		if (request.getHeaders() != null) {
			httpRequest.setHeaders(request.getHeaders());
		}
		
		InputStream in = null;
		try {
			if (paramsList != null) {
				// Pairs are form-encoded as UTF-8: a=1 and b="x y" become the body a=1&b=x+y.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
				((HttpPost) httpRequest).setEntity(entity);
				String postBody = EntityUtils.toString(entity);
			}
			
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity resEntity = response.getEntity();
			Header header = response.getFirstHeader("Content-Encoding");
			if(header != null && "gzip".equals(header.getValue())){
				in = new GZIPInputStream(resEntity.getContent());
			}else{
				in = resEntity.getContent();
			}
			// Only the names of the Set-Cookie headers are printed, not their values.
			for (Header h : response.getHeaders("Set-Cookie")) {
				System.err.println(h.getName());
			}
		} catch (UnsupportedEncodingException ue) {
			ue.printStackTrace();
		} catch (ClientProtocolException cpe) {
			cpe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return in;
    }
	
	/**
	 * Sends the request through HttpURLConnection instead of the shared client. For a POST, the
	 * body is assembleQuery() turned into bytes with the platform default charset, because
	 * getBytes is given no charset. Any method other than GET or POST returns null without
	 * reading, and errors are thrown to the caller rather than printed.
	 */
	public static InputStream sendRequestViaUrlConnection(Request request) throws IOException {
		URL u = new URL(request.getUrl());
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setRequestMethod(request.getMethod());
		InputStream is = null;
		String method = request.getMethod();
		if ("GET".equals(method)) {
			conn.connect();
			is = conn.getInputStream();
		} else if ("POST".equals(method)) {
			// setDoOutput has to come before connect, because it cannot be changed once the
			// connection is open; without it getOutputStream throws.
			conn.setDoOutput(true);
			conn.connect();
			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			ds.write(request.assembleQuery().getBytes());
			ds.flush();
			ds.close();
			is = conn.getInputStream();
		} else {
			// do nothing
		}
		return is;
	}
	
	/**
	 * Reads the whole stream from sendRequest as UTF-8 with the \\A delimiter and then closes it.
	 * An empty body and a null stream both give "", so callers never receive null.
	 */
	public static String sendRequestAndGetResponse(Request request) throws IOException {
		InputStream is = sendRequest(request);
		String data = null;
		if (is != null) {
			Scanner dataIn = new Scanner(is, "utf-8");
			dataIn.useDelimiter("\\A");
			data = dataIn.hasNext() ? dataIn.next() : "";
			is.close();
		} else {
			data = "";
		}
		return data;
	}

}

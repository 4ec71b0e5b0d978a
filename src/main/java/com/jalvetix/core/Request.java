/*
 * Builds the URL and headers for one HTTP call. getUrl joins the static HOST, the path, the
 * encoded parameters (for GET only) and the static basicParams text. Both statics are shared by
 * every instance and read at call time, so a later Service constructor or setBasicParams call
 * changes every URL built afterwards.
 */
package com.jalvetix.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.http.Header;

public class Request {
    
    public static final String GET = "GET";
    public static final String POST = "POST";
    /**
     * Set by the Service constructor; the last one built wins.
     */
    static String HOST;
    private static String basicParams;
    
    private String method;
    private String path;
    private String query;
    private List<Header> headers = new ArrayList<>();
    private PairSet params;
    
    protected Request() {
        
    }
    
    public Request(String path) {
        this(GET, path, null);
    }

    public Request(String method, String path, PairSet params) {
        this.method = method;
        this.path = path;
        this.params = params;
    }
    
    public static void setBasicParams(String basicParams) {
        Request.basicParams = basicParams;
    }
    
    public void addHeader(Header header) {
        headers.add(header);
    }
    
    /**
     * Rebuilds query on each call. A pair with a non-empty key and value becomes key=value&, and
     * only the value is URL-encoded, so p1=1 and p2=2 yield p1=1&p2=2&. When params is null this
     * returns null.
     */
    public String assembleQuery() {
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            for (Pair<String, String> param : params) {
                String key = param.getLeft();
                String val = param.getRight();
                if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(val)) {
                    try {
                        sb.append(key).append("=").append(URLEncoder.encode(val, "UTF-8")).append("&");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            query = sb.toString();
        }
        return query;
    }

    public Header[] getHeaders() {
        return headers.toArray(new Header[]{});
    }

    public String getMethod() {
        return method;
    }

    public PairSet getParams() {
        return params;
    }

    public String getUrl() {
        StringBuilder url = new StringBuilder();
        url.append(HOST).append(path);
        String suffix = "";
        // Other methods, such as POST, put only basicParams in the URL.
        if (GET.equals(method)) {
            String queryString = assembleQuery();
            if (StringUtils.isNotEmpty(queryString)) {
                suffix += queryString;
            }
        }
        
        // Added with no separator, relying on the query's trailing &: p1=1&p2=2& plus a=1&b=2
        // gives p1=1&p2=2&a=1&b=2.
        if (StringUtils.isNotEmpty(basicParams)) {
            suffix += basicParams;
        }
        
        // No ? is added when both parts are empty.
        if (StringUtils.isNotEmpty(suffix)) {
            url.append("?").append(suffix);
        }
        
        return url.toString();
    }
    
    /**
     * Since basicParams is static, request2's first print already includes a=1&b=2.
     */
    public static void main(String[] args) {
        HOST = "http://www.baidu.com";
        Request request = new Request("/path");
        System.out.println(request.getUrl());
        Request.setBasicParams("a=1&b=2");
        System.out.println(request.getUrl());
        Request.setBasicParams(null);
        
        Request request1 = new Request("/path");
        System.out.println(request1.getUrl());
        Request.setBasicParams("a=1&b=2");
        System.out.println(request1.getUrl());
        
        PairSet params = new PairSet();
        params.put("p1", "1");
        params.put("p2", "2");
        Request request2 = new Request("GET", "/path", params);
        System.out.println(request2.getUrl());
        Request.setBasicParams("a=1&b=2");
        System.out.println(request2.getUrl());
    }
}

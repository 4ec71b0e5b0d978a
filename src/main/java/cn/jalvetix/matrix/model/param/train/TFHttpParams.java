/*
 * Turns accumulated name/value pairs into an Apache HttpClient request. Pairs are added with
 * setParam, or with setGetParam, which switches the whole object to GET. getHttpUriRequest then
 * pulls out the routing entries (new host, path) and the header-named entries, and builds either a
 * GET with a query string or a form-encoded POST. Building the request changes mURL, the pair list
 * and the query builder in place, so the object keeps that built state after the call.
 */
package cn.jalvetix.matrix.model.param.train;

import cn.jalvetix.matrix.model.item.train.TFParamItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;

import com.jalvetix.train.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

abstract public class TFHttpParams extends MTHttpParams {
	
    private static final String HEADER_ACCEPT = "Accept";
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    private static final String HEADER_CONNECTION = "Connection";
    private static final String HEADER_COOKIE = "Cookie";
    private static final String HEADER_HOST = "Host";
    private static final String HEADER_REFERER = "Referer";
    private static final String HEADER_USER_AGENT = "User-Agent";

    public static final String KEY_UID = "uid";
    /**
     * When the request is built, the value of this key replaces the default host text inside mURL,
     * and its pair is removed.
     */
    public static final String KEY_NEW_HOST = "new_main";
    /**
     * When the request is built, the value of this key is appended to mURL as the path, and its
     * pair is removed.
     */
    public static final String KEY_URI = "uri";
    public static final String KEY_REFERER = "referer";

    /**
     * Used both to URL-encode GET values and to encode the POST form entity.
     */
    protected String mCharSet = "UTF-8";

    protected String mURL;
    /**
     * Pairs in insertion order. getHttpUriRequest removes routing and header pairs from this list
     * in place; the rest become the query or the body.
     */
    protected List<NameValuePair> mParams;
    /**
     * Chosen method. Even when it is true, a pair list left empty after extraction produces a GET.
     */
    protected boolean mIsPost;
    
    /**
     * The query string under construction. It starts as "?", and the final one-character trim
     * removes either the trailing '&' or that lone '?'.
     */
    private StringBuilder mGetUrlBuilder;
    /**
     * Affects only GET values. POST bodies are always form-encoded by UrlEncodedFormEntity.
     */
    private boolean mIsEncode = true;

    /**
     * Defaults to the default host, POST, and a query builder seeded with "?", which the later
     * trim of the last character depends on.
     */
    public TFHttpParams()
    {
        super();
        mURL = "https://kyfw.12306.cn";
        mParams = new ArrayList<NameValuePair>();
        mIsPost = true; // defaultly post
        mGetUrlBuilder = new StringBuilder();
        mGetUrlBuilder.append("?");        
    }
    
    public TFHttpParams(String url, boolean isPost)
    {
        mURL = url;
        mParams = new ArrayList<NameValuePair>();
        mIsPost = isPost;
    }

    @Override
    public HttpUriRequest getHttpUriRequest()
    {

        HttpUriRequest request = null;
        List<TFParamItem> mHeaderList = new LinkedList<TFParamItem>();
        // Walks backwards, so removing an entry by index does not shift the entries still to be
        // visited. Example: with new_main at index 0 and uri at index 1, the path is appended
        // first, then the host text in the combined URL is replaced, giving the new host followed
        // by the path.
        for (int i = mParams.size() - 1; i >= 0; i--)
        {
            NameValuePair pair = mParams.get(i);
            if (pair.getName() != null && pair.getName().equals(KEY_NEW_HOST))
            {
                // A plain text replace: if mURL does not contain the default host string, nothing
                // changes.
                mURL = mURL.replace("https://kyfw.12306.cn", pair.getValue());
                mParams.remove(i);
            } else if (pair.getName() != null && pair.getName().equals(KEY_URI))
            {
                // Because the walk goes backwards, several uri pairs would be appended in reverse
                // order of insertion.
                mURL = mURL + pair.getValue();
                mParams.remove(i);
            } else if (pair.getName() != null &&
                    (pair.getName().equalsIgnoreCase(HEADER_ACCEPT) ||
                            pair.getName().equalsIgnoreCase(HEADER_ACCEPT_ENCODING) ||
                            pair.getName().equalsIgnoreCase(HEADER_ACCEPT_LANGUAGE) ||
                            pair.getName().equalsIgnoreCase(HEADER_CONNECTION) ||
                            pair.getName().equalsIgnoreCase(HEADER_COOKIE) ||
                            pair.getName().equalsIgnoreCase(HEADER_HOST) ||
                            pair.getName().equalsIgnoreCase(HEADER_REFERER) ||
                            pair.getName().equalsIgnoreCase(HEADER_USER_AGENT)))
            {
                // header-named params are sent as headers, not as params
                TFParamItem item = new TFParamItem();
                // Header names are matched ignoring case, but they keep the caller's original
                // spelling.
                item.name = pair.getName();
                item.value = pair.getValue();
                mHeaderList.add(item);
                mParams.remove(i);
            } else if (pair.getName() != null && pair.getName().contains("_referer_"))
            {
                TFParamItem item = new TFParamItem();
                // Example: a pair named "_referer_Origin" is sent as the header "Origin" with the
                // same value.
                item.name = pair.getName().replace("_referer_", ""); //remove _referer_ + append to header
                item.value = pair.getValue();
                mHeaderList.add(item);
                mParams.remove(i);
            }
        }
        
        LogUtils.e("CFHttpParams","mURL="+mURL);
        
        try
        {
            // if get method append to mURL
            if (!mIsPost) {
                
                // Example: pairs a=1 and b="x y" with encoding on build "?a=1&b=x+y&", and the
                // trim below turns that into "?a=1&b=x+y".
                for(NameValuePair pair : mParams)
                {
                    mGetUrlBuilder.append(pair.getName()).append("=");
                    
                    if (mIsEncode)
                    {
                            mGetUrlBuilder.append(URLEncoder.encode(pair.getValue(), mCharSet)).append("&");
                    }
                    else
                    {
                        mGetUrlBuilder.append(pair.getValue()).append("&");
                    }
                }
            }
            // delete last char: the trailing '&', or the lone '?' when nothing was appended
            mGetUrlBuilder.deleteCharAt(mGetUrlBuilder.length() - 1);

        } catch (Exception e)
        {
            // An exception here skips the final trim, so the query keeps whatever it held at that
            // point.
            e.printStackTrace();
        }

        // print params
        for (NameValuePair n : mParams)
        {
            LogUtils.i("CFHttpParams", "setParam():key=" + n.getName() + ", value=" + n.getValue());
        }
        
        // A POST with no body pairs left is sent as a GET. Because the lone "?" was trimmed, the
        // URL is then just mURL.
        if (mParams.size() == 0 || !mIsPost)
        {
            request = new HttpGet(mURL+mGetUrlBuilder.toString());
            LogUtils.e("CFHttpParams", "is get !!!"+mURL+mGetUrlBuilder.toString());
            // One particular host gets a fixed browser-like header set; every other host gets only
            // a User-Agent header.
            if(mURL.contains("https://ibsbjstar.ccb.com.cn"))
            {
                LogUtils.e("CFHttpParams", "get:mURL.contains(https://ibsbjstar.ccb.com.cn)");
                request.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
                request.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 2.0.50727)");
                request.addHeader("Content-Encoding", "text/html");
                request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                request.addHeader("Connection", "keep-alive");
            }
            else
            {
                request.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:18.0) Gecko/20100101 Firefox/18.0");
            }
            //add extra header in get method
            if (mHeaderList != null && mHeaderList.size() > 0)
            {
                // Extracted headers are added after the defaults with addHeader, which appends. A
                // header-named param such as User-Agent is therefore sent alongside the default
                // one rather than replacing it.
                for (TFParamItem item : mHeaderList)
                {
                    request.addHeader(item.name, item.value);
                    LogUtils.e("CFHttpParams", "add get header=" + item.name + "," + item.value);
                }
            }
            return request;
        } else
        {
            HttpPost post = null;
            try
            {
                LogUtils.e("CFHttpParams", "is post !!!");
                // add extra header in post method
                post = new HttpPost(mURL);
                // POST requests always carry these encoding and language headers; GET requests do
                // not.
                post.addHeader("Accept-Encoding", "gzip, deflate");
                post.addHeader("Accept-Language", "zh-cn,zh;q=0.8,en-us;q=0.5,en;q=0.3");
                if(mURL.contains("https://ibsbjstar.ccb.com.cn"))
                {
                    LogUtils.e("MTHttpParams", "post:mURL.contains(ibsbjstar.ccb.com.cn)");
                    post.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
                    post.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 2.0.50727)");
                    post.addHeader("Content-Encoding", "text/html");
                    post.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    post.addHeader("Connection", "keep-alive");
                    // add normal param here if post method
                    post.setEntity(new UrlEncodedFormEntity(mParams, mCharSet));
                }
                else
                {
                    // add normal param here if post method
                    post.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:18.0) Gecko/20100101 Firefox/18.0");
                    // The remaining body pairs are form-encoded in mCharSet.
                    post.setEntity(new UrlEncodedFormEntity(mParams, mCharSet));
                }

                if (mHeaderList != null && mHeaderList.size() > 0)
                {
                    for (TFParamItem item : mHeaderList)
                    {
                        post.addHeader(item.name, item.value);
                        LogUtils.e("CFHttpParams", "add post header=" + item.name + "," + item.value);
                    }
                }
                request = post;
                return post;
            } catch (UnsupportedEncodingException e)
            {
                // An unsupported charset leaves request null, so the caller receives null instead
                // of a request.
                e.printStackTrace();
            }
        }

        return request;
    }

    @Override
    public void setUid(String uid)
    {
        uid = "0";
        mParams.add(new BasicNameValuePair(KEY_UID, uid));
    }

    @Override
    public String getURL()
    {
        return mURL;
    }

    @Override
    public void setParam(String key, String value)
    {
        // The assert runs only when assertions are enabled. Otherwise pairs are still added after
        // setGetParam has switched the object to GET, and they then go into the query string.
        assert mIsPost;

        mParams.add(new BasicNameValuePair(key, value));
    }

    public void setCharSet(String charSet)
    {
        mCharSet = charSet;
    }
    
    /**
     * Set url parameters for a get http request.
     * 
     * @param key key of the parameter.
     * @param value value of the parameter.
     */
    public void setGetParam(String key, String value)
    {
        // Switching to GET is one-way: no method here sets mIsPost back to true.
        mIsPost = false;
 
        mParams.add(new BasicNameValuePair(key, value));
    }
    
    public void setIsEncode(boolean bIsEncode)
    {
        mIsEncode = bIsEncode;
    }

}

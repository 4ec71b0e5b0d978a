/*
 * Fetches HTML pages through the TFNetworkManager singleton, which also keeps the cookie stores
 * exposed here. getHtml queues a task that this service parses with jsoup, adding a TFDocItem to
 * the adapter. getDocItem then returns the newest item. getDataFromService instead hands responses
 * to the caller's parseListener, so onDataParse does not handle its id.
 */
package cn.jalvetix.matrix.train.service;

import cn.jalvetix.matrix.common.util.HtmlUtils;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.TFNetworkManager;
import cn.jalvetix.matrix.model.item.train.TFDocItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.adapter.train.TFDocAdapter;
import cn.jalvetix.matrix.service.BasicService;

import java.io.InputStream;

import org.apache.http.client.CookieStore;

public abstract class TFHtmlService extends BasicService<TFDocItem, TFDocAdapter> {

    private final String tag = "TFHtmlService";
    
    private int mGetParserTaskId = -1;
    private int mGetHtmlTaskId = -1;

    public TFHtmlService() {
        adapter = new TFDocAdapter();
    }
    
    @Override
    public int getDataFromService(MTHttpParams param,
            NetworkManager.OnHttpDownloadListener httpListener, NetworkManager.OnDataParseListener parseListener) {
        // The id is stored but no branch in onDataParse checks it.
        mGetParserTaskId = TFNetworkManager.instance().getXML(TFNetworkManager.getTask(param, httpListener, parseListener));
        return mGetParserTaskId;
    }
    
    public int getHtml(MTHttpParams param, NetworkManager.OnHttpDownloadListener httpListener) {
        mGetHtmlTaskId = TFNetworkManager.instance().getXML(TFNetworkManager.getTask(param, httpListener, this));
        return mGetHtmlTaskId;
    }
    
    @Override
    public String onDataParse(int id, InputStream is) {
        LogUtils.e("TFHtmlService", "onDataParse()");
        String result = null;
        if (id == mGetHtmlTaskId) {
            try {
                TFDocItem item = new TFDocItem();
                // Each successful response is appended, so the adapter grows by one item per page
                // fetched.
                item.setDocument(HtmlUtils.jsoupParse(is));
                adapter.add(item);
                result = "Success";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * After three successful getHtml calls the size is 3 and index 2, the latest page, is
     * returned. It returns null while the adapter is empty.
     */
    public TFDocItem getDocItem() {
        TFDocItem item = null;
        if (adapter != null && adapter.size() > 0) {
            LogUtils.e(tag, "adapter.size()=" + adapter.size());
            item = adapter.get(adapter.size() - 1);
        }
        return item;
    }
    
    /**
     * Clears cookies in the shared TFNetworkManager, so this affects every later request made
     * through it, not only this service's.
     */
    public void clearCookieStore() {
        TFNetworkManager.instance().clearCookies();
    }

    public CookieStore get12306CookieStore() {
        return TFNetworkManager.instance().get12306Cookie();
    }

    public CookieStore get12306EpayCookieStore() {
        return TFNetworkManager.instance().get12306EpayCookie();
    }
}

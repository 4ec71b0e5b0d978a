/*
 * Runs three kinds of order requests (status, refund and resign) through one NetworkManager, with
 * this service as parse listener. Each request method stores its own task id, and onDataParse
 * picks the handling by comparing the incoming id with them. Status responses are parsed as XML
 * into the adapter. Refund and resign responses are JSON, and their "code" field is copied into
 * the adapter's refundCode or resignCode fields, where callers read them.
 */
package cn.jalvetix.matrix.train.service;

import android.util.Xml;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.adapter.train.TFOrderStatusIkaAdapter;
import cn.jalvetix.matrix.model.item.train.TFOrderStatusIkaItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.param.train.TFHttpParams;
import cn.jalvetix.matrix.model.parser.train.TFOrderStatusIkaParser;
import cn.jalvetix.matrix.service.BasicService;

import com.jalvetix.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderListStatusIkaService<E extends TFOrderStatusIkaItem> extends BasicService<TFOrderStatusIkaItem, TFOrderStatusIkaAdapter> {

    /**
     * All three ids start at -1. The status check comes first, so if ids are equal the status
     * branch wins.
     */
    private int mGetOrderListStatusIkaTaskId = -1;
    private int mGetOrderListRefundIkaTaskId = -1;
    private int mGetOrderListResignIkaTaskId = -1;
    
    public OrderListStatusIkaService() {
        adapter = new TFOrderStatusIkaAdapter();
    }
    
    @Override
    public int getDataFromService(MTHttpParams param,
            NetworkManager.OnHttpDownloadListener httpListener, NetworkManager.OnDataParseListener parseListener) {
        // Does the same as getOrderListStatusIka; both overwrite the status task id.
        mGetOrderListStatusIkaTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
        return mGetOrderListStatusIkaTaskId;
    }
    
    public int getOrderListStatusIka(MTHttpParams param, NetworkManager.OnHttpDownloadListener httpListener) {
        mGetOrderListStatusIkaTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
        return mGetOrderListStatusIkaTaskId;
    }
    
    public int getOrderListRefundIka(TFHttpParams param, NetworkManager.OnHttpDownloadListener httpDownloadListener) {
        mGetOrderListRefundIkaTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpDownloadListener, this));
        return mGetOrderListRefundIkaTaskId;
    }

    public int getOrderListResignIka(TFHttpParams param, NetworkManager.OnHttpDownloadListener httpTownloadListener) {
        mGetOrderListResignIkaTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpTownloadListener, this));
        return mGetOrderListResignIkaTaskId;
    }

    /**
     * Reads the stream line by line and joins lines with no separator, so line breaks are dropped.
     * On an IOException it returns the text read so far.
     */
    public String converts(InputStream is) {
        String line = null;
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } catch (IOException e) {
            System.out.println("converts failed.");
        }
        return sb.toString();
    }
    
    @Override
    public String onDataParse(int id, InputStream is) {
        Logger.w("onDataParse() -- start");
        String result = null;
        if(id == mGetOrderListStatusIkaTaskId) {
            Logger.w("onDataParse() -- id == mGetOrderListStatusIkaTaskId");
            try {
                Xml.parse(is, Xml.Encoding.UTF_8, new TFOrderStatusIkaParser(adapter));
                result = "Success";
                Logger.w("onDataParse() -- result == ERROR_NONE");
            } catch (Exception e) {
                Logger.w("onDataParse() -- exception e ");
                e.printStackTrace();
            }
        } else if(id == mGetOrderListRefundIkaTaskId) {
            try {
                JSONObject j = new JSONObject(StringUtils.streamToString(is));
                // getString throws if "code" is missing, and the earlier refundCode is then kept.
                adapter.refundCode  = j.getString("code");
                Logger.e("onDataParse() -- refundCode is " + adapter.refundCode);
            } catch (JSONException e) {
                Logger.e("onDataParse()-- exception");
                e.printStackTrace();
            }
        } else if (id == mGetOrderListResignIkaTaskId) {
            try {
                JSONObject j = new JSONObject(StringUtils.streamToString(is));
                adapter.resignCode  = j.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
}

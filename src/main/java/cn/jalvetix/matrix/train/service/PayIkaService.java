/*
 * Handles two payment-insurance requests through NetworkManager, with this service parsing both.
 * getDataFromService fetches XML, which TFPayIkaInsuranceParser parses into the adapter.
 * getPayIkaOnOffFromService fetches JSON whose "code" field is kept, trimmed, for
 * getPayIkaOnOffCode. onDataParse picks the branch from the stored task ids.
 */
package cn.jalvetix.matrix.train.service;

import android.util.Xml;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.adapter.train.TFPayIkaInsuranceAdapter;
import cn.jalvetix.matrix.model.item.train.TFPayIkaInsuranceItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.adapter.train.TFPayIkaInsuranceParser;
import cn.jalvetix.matrix.service.BasicService;

import com.jalvetix.util.Logger;

import java.io.InputStream;

import org.json.JSONObject;

public abstract class PayIkaService<E extends TFPayIkaInsuranceItem> extends BasicService<TFPayIkaInsuranceItem, TFPayIkaInsuranceAdapter> {

    private int mGetPayIkaTaskId = -1;
    /**
     * Starts at -2 rather than -1, so before any request the two ids differ and one incoming id
     * cannot match both branches.
     */
    private int mGetPayIkaOnOffTaskId = -2;
    /**
     * Starts as an empty string, so the getter returns "" before any on-off response.
     */
    private String mPayIkaOnOffCode = "";
    
    public PayIkaService() {
        adapter = new TFPayIkaInsuranceAdapter();
    }
    @Override
    public int getDataFromService(MTHttpParams param,
            NetworkManager.OnHttpDownloadListener httpListener, NetworkManager.OnDataParseListener parseListener) {
        param.getHttpUriRequest();
        mGetPayIkaTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
        return mGetPayIkaTaskId;
    }

    public int getPayIkaOnOffFromService(MTHttpParams param, NetworkManager.OnHttpDownloadListener httpListener) {
        mGetPayIkaOnOffTaskId = NetworkManager.instance().getXML(new NetworkManager.DownLoadTask(param, httpListener, this));
        return mGetPayIkaOnOffTaskId;
    }

    @Override
    public String onDataParse(int id, InputStream is) {
        LogUtils.e("PayIkaService", "onDataParse()");
        String result = null;
        if (id == mGetPayIkaTaskId) {
            try {
                Xml.parse(is, Xml.Encoding.UTF_8, new TFPayIkaInsuranceParser(adapter));
                result = "Success";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == mGetPayIkaOnOffTaskId) {
            try {
                JSONObject jo = new JSONObject(StringUtils.streamToString(is));
                // If parsing or the lookup throws, the earlier code is kept and null is returned.
                mPayIkaOnOffCode = jo.getString("code");
                if (mPayIkaOnOffCode != null) {
                    mPayIkaOnOffCode = mPayIkaOnOffCode.trim();
                }
                Logger.e("onDataParse() -- mPayIkaOnOffCode is " + mPayIkaOnOffCode);
                result = "Success";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }
    
    public String getPayIkaOnOffCode() {
        return mPayIkaOnOffCode;
    }

}

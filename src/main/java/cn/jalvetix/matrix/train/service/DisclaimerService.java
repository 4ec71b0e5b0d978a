/*
 * Downloads a disclaimer text and keeps the whole body as a string. getDataFromService queues the
 * task with this service as parse listener and keeps its id. onDataParse stores the text only for
 * that id, and getDisclaimer returns it.
 */
package cn.jalvetix.matrix.train.service;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.Item;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;
import cn.jalvetix.matrix.service.BasicService;

import java.io.InputStream;

public abstract class DisclaimerService extends BasicService<Item, ItemAdapter<Item>> {

    private int mGetDisclaimerTaskId = -1;
    private String mDisclaimerString = null;

    @Override
    public int getDataFromService(MTHttpParams param,
            NetworkManager.OnHttpDownloadListener httpListener, NetworkManager.OnDataParseListener parseListener) {
        // Only this id is accepted in onDataParse; a newer request replaces it.
        mGetDisclaimerTaskId = NetworkManager.instance().getXML(NetworkManager.getTask(param, httpListener, this));
        return mGetDisclaimerTaskId;
    }

    @Override
    public String onDataParse(int id, InputStream is) {
        LogUtils.e("DisclaimerService", "onDataParse()");
        String result = null;
        if (id == mGetDisclaimerTaskId) {
            try {
                // On any exception the earlier text is kept and null is returned.
                mDisclaimerString = StringUtils.streamToString(is);
                result = "Success";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Null until a matching response has been read.
     */
    public String getDisclaimer() {
        return mDisclaimerString;
    }
}

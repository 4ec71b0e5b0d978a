/*
 * Fetches availability data as XML and parses it into the adapter made in the constructor.
 * getDataFromService queues a download through the NetworkManager singleton with this service as
 * parse listener, and keeps the returned task id. NetworkManager then calls onDataParse with that
 * id and the response stream.
 */
package cn.jalvetix.matrix.train.service;

import android.util.Xml;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.train.AvailabilityItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.adapter.train.TFAvailabilityAdapter;
import cn.jalvetix.matrix.model.parser.train.TFAvailabilityParser;
import cn.jalvetix.matrix.service.BasicService;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class AvailabilityService extends BasicService<AvailabilityItem, TFAvailabilityAdapter> {
    
    /**
     * Only the latest request's id is kept, so responses from earlier tasks fail the id check and
     * are ignored.
     */
    private int mGetAvailabilityTaskId = -1;
    
    public AvailabilityService() {
        adapter = new TFAvailabilityAdapter();
    }

    @Override
    public int getDataFromService(MTHttpParams param,
            NetworkManager.OnHttpDownloadListener httpListener, NetworkManager.OnDataParseListener parseListener) {
        // The parseListener argument is not used; this service always parses its own responses.
        mGetAvailabilityTaskId = NetworkManager.instance().getXML(NetworkManager.getTask(param, httpListener, this));
        return mGetAvailabilityTaskId;
    }

    @Override
    public String onDataParse(int id,InputStream is) {
        LogUtils.e("AvailabilityService", "onDataParse()");
        String result = null;
        if (id == mGetAvailabilityTaskId) {
            try {
                // Parsing fills the adapter through the parser's callbacks. On an IO or SAX error
                // the result stays null, while entries added before the error stay in the adapter.
                Xml.parse(is, Xml.Encoding.UTF_8, new TFAvailabilityParser(adapter));
                result = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}

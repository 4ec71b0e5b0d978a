/*
 * Downloads a city's hotel list and saves the raw XML in a private file named CITY_PRE plus the
 * city id. It then parses that saved file into a HotelItemAdapter and records the version through
 * HotelDao. setCityID and setVersion must be called before the download finishes, because
 * onDataParse uses them for the file name and the DAO update. For example, city id "021" is saved
 * to "city_021".
 */
package cn.jalvetix.matrix.hotel.service;

import android.content.Context;
import android.util.Xml;

import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.dao.HotelDao;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelItemAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelListParser;
import cn.jalvetix.matrix.service.BasicService;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class HotelService extends BasicService<HotelItem,HotelItemAdapter> {

  /**
   * Supplies the cache file name suffix and the DAO key; if it is never set, the name becomes
   * "city_null".
   */
  private String mCityID = null;

  /**
   * Written to the DAO only after a successful parse.
   */
  private String mVersion = null;

  /**
   * Public so other code can build the same cache file name.
   */
  public static final String CITY_PRE = "city_";

  public HotelService() {
    super();
    adapter = new HotelItemAdapter();
  }

  @Override
  public int getDataFromService(MTHttpParams param,
      NetworkManager.OnHttpDownloadListener httpListener,
      NetworkManager.OnDataParseListener parseListener) {
    mDownloadTaskID = NetworkManager.instance().getXML(
        NetworkManager.getTask(param, httpListener, this));
    return mDownloadTaskID;
  }


  public void setCityID(String cityID) {
    mCityID = cityID;
  }

  public void setVersion(String version) {
    mVersion = version;
  }

  @Override
  public String onDataParse(int id, InputStream is) {
    String result = null;
    if (id == mDownloadTaskID) {
      try {
        // MODE_PRIVATE replaces any earlier file for this city on every download.
        FileOutputStream fos = mContext.openFileOutput(
            CITY_PRE + mCityID, Context.MODE_PRIVATE);
        final int BUFFER_SIZE = 1024;
        byte[] buf = new byte[BUFFER_SIZE];
        int size = 0;
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
        while ((size = is.read(buf)) != -1) {
          fos.write(buf, 0, size);
        }
        fos.flush();
        fos.close();
        is.close();
        is = mContext.openFileInput(CITY_PRE + mCityID);
        Xml.parse(is, Xml.Encoding.UTF_8, new HotelListParser(
            (PoiItemAdapter<HotelItem>) adapter));

        // Reached only after parsing succeeds, so a failed download or parse leaves the stored
        // version unchanged.
        HotelDao dao = (HotelDao) DataBaseHelper.getInstance().getDao(
            HotelDao.class);
        dao.update(mCityID, mVersion);
        result = "Success";
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (SAXException e) {
        e.printStackTrace();
      } finally {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Null when the id does not match or any step throws; "Success" only after the parse and the
    // DAO update.
    return result;
  }

}

/*
 * Downloads points of interest as XML into a PoiItemAdapter typed by the item class E. The
 * three-argument getDataFromService passes the caller's dataParser through, so onDataParse only
 * runs when the two-argument overload or the caller supplies this service as parser.
 */
package cn.jalvetix.matrix.service;

import android.util.Xml;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.MTPoiItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.PoiListParser;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class PoiService<E extends MTPoiItem> extends
		BasicService<E, PoiItemAdapter<E>> {

	public int getDataFromService(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener) {

		return getDataFromService(params, outListener, this);

	}

	public PoiService() {
		adapter = new PoiItemAdapter<E>();
	}

	@Override
	public int getDataFromService(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener, NetworkManager.OnDataParseListener dataParser) {

		mDownloadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(params, outListener, dataParser));

		return mDownloadTaskID;
	}

	@Override
	public String onDataParse(int taskId, InputStream stream) {

		String result = null;

		// Returns "Success" after a full parse; returns null when the id is not the latest
		// download or when parsing throws.
		if (taskId == mDownloadTaskID) {

			try {

				Xml.parse(stream, Xml.Encoding.UTF_8, new PoiListParser(
						adapter));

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

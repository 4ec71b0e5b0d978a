/*
 * Runs a point-of-interest search and parses the XML reply with MTPoiSearchParser into the adapter
 * built in the constructor. getDataFromService registers this service as parser whatever
 * dataParser is passed, and keeps the task id so that onDataParse can skip responses from other
 * tasks.
 */
package cn.jalvetix.matrix.service;

import android.util.Xml;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.MTPoiItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.MTPoiSearchParser;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class SearchService<E extends MTPoiItem> extends
		BasicService<E, PoiItemAdapter<E>> {

	public SearchService() {
		adapter = new PoiItemAdapter<E>();
	}

	@Override
	public int getDataFromService(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener, NetworkManager.OnDataParseListener dataParser) {

		mDownloadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(params, outListener, this));

		return mDownloadTaskID;
	}

	@Override
	public String onDataParse(int taskId, InputStream stream) {

		String result = null;

		// Replies to an older request return null, because each call overwrites mDownloadTaskID.
		if (taskId == mDownloadTaskID) {

			try {

				Xml.parse(stream, Xml.Encoding.UTF_8, new MTPoiSearchParser(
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

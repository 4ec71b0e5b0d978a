/*
 * Fetches business recommendations as XML and fills the one BusinessRecommengAdapter created with
 * the service. A request registers the service itself as parser, so NetworkManager calls back
 * onDataParse, which parses the UTF-8 stream into adapter and returns "Success", or null after an
 * IO or SAX error.
 */
package cn.jalvetix.matrix.service;

import android.util.Xml;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.BusinessRecommendItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.BusinessRecommendParser;
import cn.jalvetix.matrix.model.parser.adapter.BusinessRecommengAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class BusinessRecommendService extends
		BasicService<BusinessRecommendItem, BusinessRecommengAdapter> {

	public BusinessRecommendService() {

		adapter = new BusinessRecommengAdapter();

	}

	@Override
	public int getDataFromService(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener,NetworkManager.OnDataParseListener dataParser) {

		// Passes this rather than dataParser, so the response reaches onDataParse below.
		mDownloadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(params, outListener, this));

		return mDownloadTaskID;
	}

	@Override
	public String onDataParse(int taskId, InputStream stream) {


		String result = null;

		// Only the latest request is parsed: after tasks 7 and then 8 are started, a callback for
		// 7 returns null.
		if (taskId == mDownloadTaskID) {

			try {

				Xml.parse(stream, Xml.Encoding.UTF_8,
						new BusinessRecommendParser(adapter));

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

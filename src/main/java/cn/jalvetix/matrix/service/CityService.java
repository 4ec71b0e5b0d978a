/*
 * Downloads the city list as XML and parses it into the CityAdapter built in the constructor. Both
 * request methods route the response back to this service's onDataParse. That method returns
 * "Success" after a full parse, and null for a stale task id or for an IO or SAX error, whose
 * stack trace is printed.
 */
package cn.jalvetix.matrix.service;

import android.util.Xml;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.CityListParser;
import cn.jalvetix.matrix.model.parser.adapter.CityAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class CityService extends
		BasicService<LocationItem, CityAdapter> {

	public CityService() {
		adapter = new CityAdapter();
	}

	@Override
	public int getDataFromService(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener,NetworkManager.OnDataParseListener dataParser) {

		mDownloadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(params, outListener,this));

		return mDownloadTaskID;
	}

	public int getDataFromService(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener) {

		// Delegates with this as the parser; the three-argument form registers this as well.
		return getDataFromService(params, outListener, this);

	}

	@Override
	public String onDataParse(int taskId, InputStream stream) {

		String result = null;

		if (taskId == mDownloadTaskID) {

			try {

				Xml.parse(stream, Xml.Encoding.UTF_8, new CityListParser(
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

/*
 * Downloads weather data as XML into the WeatherAdapter created with the service. The two-argument
 * getDataFromService clears old data and registers this service as parser. The three-argument form
 * passes the caller's dataParser through, so onDataParse only runs if the caller supplies this
 * service.
 */
package cn.jalvetix.matrix.service;

import android.util.Xml;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.WeatherItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.MTWeatherParser;
import cn.jalvetix.matrix.model.parser.adapter.WeatherAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class WeatherService extends
		BasicService<WeatherItem, WeatherAdapter> {

	public WeatherService() {
		adapter = new WeatherAdapter();
	}

	@Override
	public int getDataFromService(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener, NetworkManager.OnDataParseListener dataParser) {

		mDownloadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(params, outListener, dataParser));

		return mDownloadTaskID;
	}
	
	public int getDataFromService(MTHttpParams params, NetworkManager.OnHttpDownloadListener outListener) {
		// Empties the adapter before the request, so readers see no old entries while it is
		// pending.
		adapter.clear();
		return getDataFromService(params, outListener, this);
		
	}

	@Override
	public String onDataParse(int taskId, InputStream stream) {

		String result = null;

		if (taskId == mDownloadTaskID) {

			try {

				// Cleared again right before parsing, so only this response's entries remain in
				// the adapter.
				adapter.clear();

				Xml.parse(stream, Xml.Encoding.UTF_8, new MTWeatherParser(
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

/*
 * Starts a region download through NetworkManager with itself as the parse listener, and parses
 * the matching reply with RegionParser into a new adapter.
 */
package cn.jalvetix.matrix.service;

import android.util.Xml;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.Region;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.RegionParser;
import cn.jalvetix.matrix.model.parser.adapter.RegionAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Loads the hot places (grouped regions) of a city. Each request parses into a fresh adapter, so
 * a reply never mixes with an earlier one.
 */
public class RegionService extends BasicService<Region, RegionAdapter> {

	public RegionService() {
		adapter = new RegionAdapter();
	}

	/**
	 * The dataParser argument is ignored; this service parses the reply itself.
	 */
	@Override
	public int getDataFromService(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener, NetworkManager.OnDataParseListener dataParser) {
		// Each call overwrites the task id, so only the reply to the latest request gets parsed.
		mDownloadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(params, outListener, this));
		return mDownloadTaskID;
	}

	@Override
	public String onDataParse(int taskId, InputStream stream) {
		String result = null;
		// A reply to any other task is ignored and gets null back.
		if (taskId == mDownloadTaskID) {
			// The new adapter replaces the old one before parsing, so after an IOException or
			// SAXException it holds the rows read up to the error while the method returns null.
			adapter = new RegionAdapter();
			try {
				Xml.parse(stream, Xml.Encoding.UTF_8, new RegionParser(adapter));
				// Set only after a complete parse.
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

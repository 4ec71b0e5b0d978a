/*
 * Hotel order service that runs four kinds of request: listing, creating, cancelling and hiding
 * orders, each through NetworkManager with this service as parser. Each request stores its task id
 * in its own field, and onDataParse picks a branch by comparing the callback id against those
 * fields. Listing and creation rebuild adapter from the XML, while cancel and hide callbacks
 * return null.
 */
package cn.jalvetix.matrix.service;

import android.util.Xml;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelOrderAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelOrderListParser;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class OrderService
		extends
		BasicUploadService<HotelOrderItem, HotelOrderAdapter> {

	/**
	 * Each of the three ids stays -1 until its request has been started; onDataParse compares them
	 * against the callback id.
	 */
	private int mCreateTaskID = -1;
	private int mCancelTaskID = -1;
	private int mHiddenTaskID = -1;
	/**
	 * Only type 1 parses order XML; any other value makes list and create callbacks return null
	 * without parsing.
	 */
	private int type = 0;

	public void setType(int type) {
		this.type = type;
	}

	public int getOrderList(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener, NetworkManager.OnDataParseListener dataParser) {
		mDownloadTaskID = NetworkManager.instance().getXML(
				new NetworkManager.DownLoadTask(params, outListener, this));
		return mDownloadTaskID;
	}

	public String onDataParse(int taskId, InputStream stream) {
		String result = null;
		if (mDownloadTaskID == taskId) {
			// A new adapter is made on every list callback, even when type is not 1 and nothing is
			// parsed, so earlier orders are dropped.
			adapter = new HotelOrderAdapter();
			try {
				if (this.type == 1) {
					Xml.parse(stream, Xml.Encoding.UTF_8,
							new HotelOrderListParser(adapter));
					result = "Success";
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskId == mCreateTaskID) {
			try {
				if (this.type == 1) {
					adapter = new HotelOrderAdapter();
					Xml.parse(stream, Xml.Encoding.UTF_8,
							new HotelOrderListParser(adapter));
					result = "Success";
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskId == mCancelTaskID) {

		} else if (taskId == mHiddenTaskID) {

		}
		// Null is also returned for a task id that matches none of the four fields.
		return result;
	}

	public int createOrder(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener, NetworkManager.OnDataParseListener dataParser) {
		mCreateTaskID = NetworkManager.instance().getXML(
				new NetworkManager.DownLoadTask(params, outListener, this));
		return mCreateTaskID;
	}

	public int cancelOrder(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener, NetworkManager.OnDataParseListener dataParser) {
		mCancelTaskID = NetworkManager.instance().getXML(
				new NetworkManager.DownLoadTask(params, outListener, this));
		return mCancelTaskID;
	}

	public int hiddenOrder(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener, NetworkManager.OnDataParseListener dataParser) {
		mHiddenTaskID = NetworkManager.instance().getXML(
				new NetworkManager.DownLoadTask(params, outListener, this));
		return mHiddenTaskID;
	}
}

/*
 * Abstract service for requests that need no adapter or parser of their own. Both
 * getDataFromService overloads pass the caller's listeners straight into a NetworkManager task and
 * keep the returned id in mDownloadTaskID. The database hooks do nothing, and getDataFromDB
 * returns null.
 */
package cn.jalvetix.matrix.service;

import android.content.Context;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.Item;
import cn.jalvetix.matrix.model.param.MTHttpParams;

import java.util.List;

public abstract class BasicSimpleService implements
		IService<Item> {

	Context mContext;

	int mDownloadTaskID;

	@Override
	public void setServiceType(int type) {

	}

	@Override
	public List<Item> getDataFromDB() {
		return null;
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void saveData2DB(Item item) {

	}

	@Override
	public int getDataFromService(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener,NetworkManager.OnDataParseListener dataParser) {

		mDownloadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(params, outListener, dataParser));

		return mDownloadTaskID;
	}
	
	/**
	 * Works like the three-argument form but also hands noResponseListener to the task; each call
	 * overwrites mDownloadTaskID with the newest id.
	 */
	public int getDataFromService(MTHttpParams params,
			NetworkManager.OnHttpDownloadListener outListener,NetworkManager.OnDataParseListener dataParser
			, NetworkManager.OnNoResponseListener noResponseListener) {

		mDownloadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(params, outListener, dataParser,
						noResponseListener));

		return mDownloadTaskID;
	}

}

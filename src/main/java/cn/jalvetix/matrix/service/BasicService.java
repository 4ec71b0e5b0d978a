/*
 * Abstract base for download services that parse a response into one adapter object. Subclasses
 * set adapter in their constructors, start a request that stores its id in mDownloadTaskID, and
 * receive the stream back through onDataParse. The database and loading hooks here do nothing, and
 * getDataFromDB returns null.
 */
package cn.jalvetix.matrix.service;

import android.content.Context;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.Item;
import cn.jalvetix.matrix.model.parser.adapter.BasicAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BasicService<E extends Item, T extends BasicAdapter<E>>
		implements IService<E>, NetworkManager.OnDataParseListener {

	protected int dbType = 0;

	protected Context mContext;

	protected int mDownloadTaskID;

	protected T adapter;

	@Override
	public void setServiceType(int type) {

	}

	@Override
	public List<E> getDataFromDB() {
		return null;
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	public void cancelLoading() {

	}

	@Override
	public void saveData2DB(E item) {

	}

	public void clearDB() {

	}

	public List<T> getDownloadAdapterData() {
		List<T> list = new ArrayList<T>();
		list.add(adapter);
		return list;
	}

	public String onDataParse(int taskId, InputStream stream) {
		return null;
	}

}

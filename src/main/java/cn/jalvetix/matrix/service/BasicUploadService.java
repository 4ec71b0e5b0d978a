/*
 * Abstract base for services that both download and upload, holding a download adapter, an upload
 * adapter and separate ids for download and upload tasks. Subclasses fill adapter and
 * uploadAdapter. getDownloadAdapterData wraps adapter in a one-element list, and
 * getUploadAdapterData returns uploadAdapter as it is, which may be null.
 */
package cn.jalvetix.matrix.service;

import android.content.Context;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.Item;
import cn.jalvetix.matrix.model.parser.adapter.BasicAdapter;
import cn.jalvetix.matrix.model.parser.adapter.DefaultBasicAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicUploadService<E extends Item, T extends BasicAdapter<E>>
		implements IUploadService<E>, NetworkManager.OnDataParseListener {

	Context mContext;

	int mDownloadTaskID;
	
	int mUploadTaskID;

	T adapter;

	DefaultBasicAdapter uploadAdapter;


	@Override
	public List<E> getDataFromDB() {
		return null;
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void saveData2DB(E item) {

	}


	public List<DefaultBasicAdapter> getDownloadAdapterData() {
		List<DefaultBasicAdapter> list = new ArrayList<DefaultBasicAdapter>();
		list.add(adapter);
		return list;
	}


	public DefaultBasicAdapter getUploadAdapterData() {
		return uploadAdapter;
	}

}

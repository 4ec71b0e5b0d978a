/*
 * Keeps one shared map from storage key to the DataItem that a parser chain produced, so later
 * steps can look results up by name. Putting under an existing key replaces the earlier item, and
 * the string readers answer only for items tagged DATA_STRING.
 */
package cn.jalvetix.matrix.train.rules;

import com.jalvetix.train.util.LogUtils;

import java.util.HashMap;

public class DataItemStorage {

	public final static DataItemStorage instance = new DataItemStorage();
	private HashMap<String, DataItem> mDataItemMap = new HashMap<String, DataItem>();

	private DataItemStorage() {

	}

	public void clearData() {
		mDataItemMap.clear();
	}

	public DataItem getDataItem(String key) {
		return mDataItemMap.get(key);
	}

	/**
	 * Returns null both for a missing key and for an item of any other type, even if its string
	 * field was once set.
	 */
	public String getDataItemString(String key) {
		DataItem dataItem = mDataItemMap.get(key);
		if (dataItem != null && dataItem.dataType == DataItem.DATA_STRING) {
			return dataItem.getStringData();
		}

		return null;
	}

	public boolean isAvailableString(String key) {
		DataItem dataItem = mDataItemMap.get(key);
		if (dataItem != null && dataItem.dataType == DataItem.DATA_STRING && dataItem.getStringData() != null && dataItem.getStringData().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each put also logs the string field and, for array items, the array length.
	 */
	public void putDataItem(String key, DataItem data) {
		mDataItemMap.put(key, data);

		LogUtils.e("DataItemStorage", "putDataItem(): key=" + key + ", data.getStringData()=" + data.getStringData());
		if (data.dataType == DataItem.DATA_STRING_ARRAY && data.getStringArrayData() != null) {
			LogUtils.e("DataItemStorage", "data.getStringArrayData().length=" + data.getStringArrayData().length);
		}
		if (data.dataType == DataItem.DATA_STRING_ARRAY_TWO_DIMENSIONAL && data.getStringArrayTwoDimensionalData() != null) {
			LogUtils.e("DataItemStorage", "data.getStringArrayTwoDimensionalData().length=" + data.getStringArrayTwoDimensionalData().length);
		}
	}

	public void removeByKey(String key) {
		mDataItemMap.remove(key);
	}
}

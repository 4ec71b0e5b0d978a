/*
 * Keeps a single shared map of configuration strings by key, with readers that parse a value on
 * each call. getInt returns -1 for a missing or empty value, and the array readers split on commas
 * and return null when there is nothing to split.
 */
package cn.jalvetix.matrix.train.rules;

import java.util.HashMap;

public class ConfigStorage {

	public final static ConfigStorage instance = new ConfigStorage();
	private HashMap<String, String> mConfigItemMap = new HashMap<String, String>();

	private ConfigStorage() {
	}

	public void clearData() {
		mConfigItemMap.clear();
	}

	public String getConfigItem(String key) {
		return mConfigItemMap.get(key);
	}

	public int getInt(String key) {
		String str = mConfigItemMap.get(key);
		if (str != null && str.length() > 0) {
			// A value that is not a plain integer throws NumberFormatException to the caller.
			return Integer.parseInt(str);
		}
		return -1;
	}

	public int[] getIntArr(String key) {
		String str = mConfigItemMap.get(key);
		if (str != null && str.length() > 0) {
			// Integer.parseInt does not trim, so "1,2,3" gives {1,2,3} but "1, 2" throws; a value
			// of just "," splits to no items and yields null.
			String[] arr = str.split(",");
			if (arr != null && arr.length > 0) {
				int[] intArr = new int[arr.length];
				for (int i = 0; i < arr.length; i++) {
					intArr[i] = Integer.parseInt(arr[i]);
				}
				return intArr;
			}
		}

		return null;
	}

	public String[] getStringArr(String key) {
		String str = mConfigItemMap.get(key);
		if (str != null && str.length() > 0) {
			return str.split(",");
		}

		return null;
	}

	public boolean isAvailableString(String key) {
		String str = mConfigItemMap.get(key);
		if (str != null && str.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void putConfigItem(String key, String data) {
		mConfigItemMap.put(key, data);
	}

	public void removeByKey(String key) {
		mConfigItemMap.remove(key);
	}
}

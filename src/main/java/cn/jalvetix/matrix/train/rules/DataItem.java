/*
 * Carries a value between rule steps as one of several forms, such as text, parsed HTML elements,
 * a stream, JSON or string arrays. Each setter stores its value in its own field and sets dataType
 * to match, without clearing the other fields, so a reader must check dataType before trusting a
 * getter. The is*OK methods combine that type check with a non-empty test.
 */
package cn.jalvetix.matrix.train.rules;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.select.Elements;

public class DataItem {
	// 把数据放到一个宽松的盒子里，后面再精细加工

	public final static int DATA_ERROR = -1; // 识别后的数据种类
	public final static int DATA_STRING = 1; // 识别后的数据种类
	public final static int DATA_ELEMENTS = 2; // 识别后的数据种类
	public final static int DATA_STREAM = 3; // 识别后的数据种类
	public final static int DATA_JSON = 4; // 识别后的数据种类
	public final static int DATA_STRING_ARRAY = 5; // 识别后的数据种类
	public final static int DATA_STRING_ARRAY_TWO_DIMENSIONAL = 6; // 识别后的数据种类
	public final static int DATA_JSON_ARRAY = 7; // 识别后的数据种类
	public final static int DATA_OBJECT = 8; // 识别后的数据种类

	/**
	 * Starts as DATA_ERROR until a setter runs; setError marks a failed step without clearing
	 * stored fields.
	 */
	public int dataType = DATA_ERROR;

	private String mStringData;
	private Elements mElementsData;
	private InputStream mStreamData;
	private JSONObject mJsonData;
	private String[] mStringArrayData;
	private String[][] mStringArrayTwoDimensionalData;
	private JSONArray mJsonArrayData;

	private Object mObject;

	/**
	 * Shortcut for an item already tagged DATA_STRING.
	 */
	public static DataItem getStringDataItem(String str) {
		DataItem dataItem = new DataItem();
		dataItem.setStringData(str);
		return dataItem;
	}

	/**
	 * Each getter returns its field whatever dataType says, so it may hold a value from an earlier
	 * set or be null.
	 */
	public Elements getElementsData() {
		return mElementsData;
	}

	public InputStream getInputStreamData() {
		return mStreamData;
	}

	public JSONArray getJSONArrayData() {
		return mJsonArrayData;
	}

	public JSONObject getJSONObjectData() {
		return mJsonData;
	}

	public Object getObjectData() {
		return mObject;
	}

	public String[] getStringArrayData() {
		return mStringArrayData;
	}

	public String[][] getStringArrayTwoDimensionalData() {
		return mStringArrayTwoDimensionalData;
	}

	public String getStringData() {
		return mStringData;
	}

	/**
	 * Only the first row is checked, so later rows may still be null or empty.
	 */
	public boolean isArrayTwoDimensionalOK() {
		if (dataType == DATA_STRING_ARRAY_TWO_DIMENSIONAL && mStringArrayTwoDimensionalData != null && mStringArrayTwoDimensionalData.length > 0
				&& mStringArrayTwoDimensionalData[0] != null && mStringArrayTwoDimensionalData[0].length > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isStringArrayOK() {
		if (dataType == DATA_STRING_ARRAY && mStringArrayData != null && mStringArrayData.length > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isStringOK() {
		// Whitespace-only text such as "  " counts as not OK because of the trim.
		if (dataType == DATA_STRING && mStringData != null && mStringData.trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setElementsData(Elements es) {
		this.mElementsData = es;
		dataType = DATA_ELEMENTS;
	}

	public void setError() {
		dataType = DATA_ERROR;
	}

	public void setInputStreamData(InputStream is) {
		this.mStreamData = is;
		dataType = DATA_STREAM;
	}

	public void setJSONArrayData(JSONArray ja) {
		this.mJsonArrayData = ja;
		dataType = DATA_JSON_ARRAY;
	}

	public void setJSONData(JSONObject js) {
		this.mJsonData = js;
		dataType = DATA_JSON;
	}

	public void setObject(Object obj) {
		this.dataType = DATA_OBJECT;
		this.mObject = obj;
	}

	public void setStringArrayData(String[] arr) {
		this.mStringArrayData = arr;
		dataType = DATA_STRING_ARRAY;
	}

	public void setStringArrayTwoDimensionalData(String[][] arr) {
		this.mStringArrayTwoDimensionalData = arr;
		dataType = DATA_STRING_ARRAY_TWO_DIMENSIONAL;
	}

	public void setStringData(String str) {
		this.mStringData = str;
		dataType = DATA_STRING;
	}
}

/*
 * Name/value pair with an optional key and an encryption flag set from text.
 */
package cn.jalvetix.matrix.model.item.train;

public class TFParamItem {
	
	private boolean mIsEncrypt = false;
	
	public TFParamItem() {
		name = null;
		value = null;
	}
	
	public TFParamItem(String nm, String val) {
		name = nm;
		value = val;
	}

	public boolean getIsEncrypt() {
		return mIsEncrypt;
	}

	/**
	 * Only exactly "Y" sets true; null, "y" or "N" give false.
	 */
	public void setIsEncrypt(String isEncrypt) {
		if (isEncrypt != null && "Y".equals(isEncrypt)) {
			mIsEncrypt = true;
		} else {
			mIsEncrypt = false;
		}
	}
	
	@Override
	public String toString() {
		return "TFParamItem [mIsEncrypt=" + mIsEncrypt + ", name=" + name
				+ ", value=" + value + ", key=" + key + "]";
	}

	/**
	 * Neither constructor sets key.
	 */
	public String name;
	
	public String value;
	
	public String key;
}

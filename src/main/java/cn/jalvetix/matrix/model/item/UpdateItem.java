/*
 * Update notice holding the remote version, its text and download URLs, a force flag and a check
 * against the local version.
 */
package cn.jalvetix.matrix.model.item;

import cn.jalvetix.matrix.common.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class UpdateItem extends Item {
	public String version;
	public String desc;
	public String reason;
	public List<String> urlList;
	private String mForeUpdateString;
	
	public UpdateItem() {
		// Starting with an empty list means callers can append URLs without a null check.
		urlList = new LinkedList<String>();
	}
	
	public void setForceUpdate(String foceUpdateString) {
		this.mForeUpdateString = foceUpdateString;
	}
	
	public boolean getForceUpdate() {
		// This is true only when the stored string equals "Y"; null or any other value gives
		// false.
		return !(mForeUpdateString == null || !mForeUpdateString.equals("Y"));
	}
	
	public boolean isNeedUpdate(String localVersion) {
		if (this.version == null)
			return false;
		// A null remote version means no update; otherwise only a compareVersion result of exactly
		// 1 counts.
		return StringUtils.compareVersion(version, localVersion) == 1;
	}
}

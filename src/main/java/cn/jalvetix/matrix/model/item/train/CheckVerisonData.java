/*
 * Carries the result of a version check: the remote version, url and desc. isNeedUpdate compares
 * that version with the client's, and setForceUpdate turns a text flag into the forceUpdate
 * boolean.
 */
package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;

import com.jalvetix.train.util.StringUtils;

public class CheckVerisonData extends Item {
	
	public boolean forceUpdate = false;
	public String url;
	public String version;
	public String desc;
	private String forceUpdateValue;
	
	public boolean isNeedUpdate(String clientVersion)
	{
		if(StringUtils.compareVersion(version, clientVersion) == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 设置是否强制更新
	 * @param forceUpdate
	 */
	public void setForceUpdate(String forceUpdate)
	{
		forceUpdateValue = forceUpdate;
		// Only the exact, case-sensitive string "Y" enables forcing. Null, "y" or any other text
		// gives false.
		if(forceUpdate != null && forceUpdate.equals("Y"))
		{
			this.forceUpdate = true;
		}
		else
		{
			this.forceUpdate = false;
		}
	}
}

/*
 * Holds one availability row as three strings: levelDesc, levelValue and time. The setters store
 * each value as given and the getters return it unchanged, so every field reads null until it is
 * set.
 */
package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;

public class AvailabilityItem extends Item {
	private String levelDesc;
	/**
	 * 张数
	 */
	private String levelValue;
	/**
	 * 发车或到达的时间
	 */
	private String time;
	
	public String getLevelDesc() {
		return levelDesc;
	}
	
	public String getLevelValue() {
		return levelValue;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setLevelDesc(String levelDesc) {
		this.levelDesc = levelDesc;
	}

	public void setLevelValue(String levelValue) {
		this.levelValue = levelValue;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

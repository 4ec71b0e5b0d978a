package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;

/**
 * Public-field station record extending Item, with no accessors or checks.
 */
public class TFStationItem extends Item {
	public String code;
	public String jianpin;
	public String name;
	public String pinyin;
}

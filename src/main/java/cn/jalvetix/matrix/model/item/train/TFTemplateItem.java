package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;

/**
 * Public-field record extending Item that holds code, template and version strings.
 */
public class TFTemplateItem extends Item
{
	public String code;
	public String template;
	public String version;
}

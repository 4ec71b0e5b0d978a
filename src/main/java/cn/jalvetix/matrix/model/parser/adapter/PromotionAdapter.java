/*
 * Adds public num and version fields, read and written directly, to the promotion list.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import cn.jalvetix.matrix.model.item.PromotionItem;

/**
 * Promotions from promotion/list.xml with the list's num and version attributes.
 */
public class PromotionAdapter extends BasicAdapter<PromotionItem> {

	private static final long serialVersionUID = 1L;

	public String num;

	public String version;
}

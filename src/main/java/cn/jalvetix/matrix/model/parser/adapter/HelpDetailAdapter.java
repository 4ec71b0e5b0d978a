/*
 * Adds a public subSystem field, read and written directly, to the question list.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import cn.jalvetix.matrix.model.item.HelpDetailItem;

/**
 * Questions and answers of one sub system.
 */
public class HelpDetailAdapter extends BasicAdapter<HelpDetailItem> {

	private static final long serialVersionUID = 1L;

	public String subSystem;
}

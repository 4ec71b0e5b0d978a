/*
 * Only fixes the element type of BasicAdapter; it adds no fields or methods.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import cn.jalvetix.matrix.model.item.BusinessRecommendItem;

/**
 * Recommended businesses (name as used by its parser).
 */
public class BusinessRecommengAdapter extends BasicAdapter<BusinessRecommendItem> {

	private static final long serialVersionUID = 1L;
}

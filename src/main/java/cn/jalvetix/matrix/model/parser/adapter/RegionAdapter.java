/*
 * Only fixes ItemAdapter's element type to Region; nothing is added.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import cn.jalvetix.matrix.model.item.Region;

/**
 * Regions of a city (location groups and locations) with the data version.
 */
public class RegionAdapter extends ItemAdapter<Region> {

	private static final long serialVersionUID = 1L;
}

/*
 * Region made of other regions: addRegion appends them in call order, and getRegions returns a
 * read-only view that still shows later additions.
 */
package cn.jalvetix.matrix.model.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationGroup extends Region {

	private final List<Region> mRegionList = new ArrayList<Region>();

	public void addRegion(Region region) {
		this.mRegionList.add(region);
	}

	public List<Region> getRegions() {
		return Collections.unmodifiableList(mRegionList);
	}
}

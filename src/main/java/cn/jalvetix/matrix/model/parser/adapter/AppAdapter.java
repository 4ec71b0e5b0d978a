/*
 * Keeps the recommended-app list and can prune it in place.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import cn.jalvetix.matrix.model.item.AppItem;
import java.util.Iterator;

/**
 * Recommended apps from recommend/app/list.xml.
 */
public class AppAdapter extends BasicAdapter<AppItem> {

	private static final long serialVersionUID = 1L;

	/**
	 * Drops the apps that cannot be downloaded (no url).
	 */
	public void filterApp() {
		// The iterator's remove is used because removing through mList during the loop would throw
		// ConcurrentModificationException.
		for (Iterator<AppItem> it = mList.iterator(); it.hasNext();) {
			AppItem item = it.next();
			if (item == null || item.getUrl() == null || item.getUrl().trim().length() == 0) {
				it.remove();
			}
		}
	}
}

/*
 * Gives SearchManager.getSearchableInfo a real answer by reading the component's searchable
 * meta-data through the package manager of the Robolectric application.
 */
package cn.jalvetix.matrix.shadow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Host part, not the app's: Robolectric's SearchManager answers no searchable info for any
 * activity; this one reads the activity's android.app.searchable meta-data, as the system's
 * search service does.
 */
@Implements(SearchManager.class)
public class ShadowSearchableSearchManager extends ShadowSearchManager {

	@Implementation
	@Override
	protected SearchableInfo getSearchableInfo(ComponentName component) {
		Context context = RuntimeEnvironment.getApplication();
		try {
			// GET_META_DATA is required, or the returned ActivityInfo would lack the meta-data
			// bundle that getActivityMetaData reads.
			return SearchableInfo.getActivityMetaData(context,
					context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A component the package manager does not know yields null instead of an exception.
			return null;
		}
	}
}

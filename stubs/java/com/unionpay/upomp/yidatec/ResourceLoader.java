// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// loads the SDK's images from its class path (/res/...); an image that is not there becomes a
// plain colour: grey by default, darker while pressed ("_click"), blue when selected ("_on").
package com.unionpay.upomp.yidatec;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public final class ResourceLoader {
	public static Drawable loadDrawable(String path) {
		InputStream in = ResourceLoader.class.getResourceAsStream(path);
		if (in != null) {
			Drawable d = Drawable.createFromStream(in, path);
			if (d != null) {
				return d;
			}
		}
		if (path.contains("_on")) {
			return new ColorDrawable(Color.rgb(0, 102, 204));
		}
		return new ColorDrawable(path.contains("_click") ? Color.DKGRAY : Color.LTGRAY);
	}
}

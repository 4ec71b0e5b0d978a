// Stand-in for an internal class of the UnionPay mobile payment SDK (com.unionpay.upomp.yidatec),
// written from the in-tree controller/ActivityController and Nav1/Nav2TouchListener that call it:
// builds one item of the bottom navigation bar: an icon over a label, with the ids given.
package com.unionpay.upomp.yidatec;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class NavItemFactory {
	public static View createNavItem(Context context, int itemId, int labelId, String label, Drawable icon,
			int iconId, int index) {
		LinearLayout item = new LinearLayout(context);
		item.setId(itemId);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER);
		item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		item.setTag(index);
		ImageView image = new ImageView(context);
		image.setId(iconId);
		image.setBackgroundDrawable(icon);
		item.addView(image, new LinearLayout.LayoutParams(48, 48));
		TextView text = new TextView(context);
		text.setId(labelId);
		text.setText(label);
		text.setGravity(Gravity.CENTER);
		item.addView(text);
		return item;
	}
}

/*
 * A LinearLayout that only forwards the two standard constructors, so it can be declared in layout
 * XML or created in code.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MTRecommendBusinessView extends LinearLayout {

	public MTRecommendBusinessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTRecommendBusinessView(Context context) {
		super(context);
	}

}

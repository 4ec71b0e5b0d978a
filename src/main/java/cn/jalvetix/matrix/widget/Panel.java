/*
 * A LinearLayout subclass with only the code constructor, adding no behaviour of its own.
 */
package cn.jalvetix.matrix.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class Panel extends LinearLayout {

	public Panel(Context context) {
		super(context);
		
	}
	
}

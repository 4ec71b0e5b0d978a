/*
 * Inflates its layout straight into this LinearLayout and keeps both text views, so callers set
 * the label and the value without touching the layout.
 */
package cn.jalvetix.matrix.train.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

/**
 * One "name: value" row of the order summary (layout tf_name_value_pair_item_4_order).
 */
public class TFNameValuePairItem4Order extends LinearLayout {

	private TextView mName;
	private TextView mValue;

	public TFNameValuePairItem4Order(Context context) {
		super(context);
		// attachToRoot true adds the layout's views as children of this view, which is why
		// findViewById here finds them.
		LayoutInflater.from(context).inflate(R.layout.tf_name_value_pair_item_4_order, this, true);
		mName = (TextView) findViewById(R.id.tf_pair_name);
		mValue = (TextView) findViewById(R.id.tf_pair_value);
	}

	public void setName(String name) {
		mName.setText(name);
	}

	public void setValue(String value) {
		mValue.setText(value);
	}
}

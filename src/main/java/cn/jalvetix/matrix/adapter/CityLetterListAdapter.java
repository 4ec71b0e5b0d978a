/*
 * Supplies one centred, white, single-line TextView per letter, for a letter index strip; a null
 * array gives an empty list.
 */
package cn.jalvetix.matrix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CityLetterListAdapter extends BaseAdapter {

	private String[] letters;

	private Context mContext;

	public CityLetterListAdapter(String[] letters, Context mContext) {
		this.letters = letters;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return letters == null ? 0 : letters.length;
	}

	@Override
	public String getItem(int position) {
		return letters[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView can only be a TextView made here, so the cast holds. A new view is made only
		// when none is passed in, and all styling is reapplied on every call.
		TextView view = (TextView) convertView;
		String letter = getItem(position);
		if (view == null) {
			view = new TextView(mContext);
		}
		view.setText(letter);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(20);
		view.setSingleLine(true);
		view.setTextColor(Color.WHITE);
		
		return view;
	}

}

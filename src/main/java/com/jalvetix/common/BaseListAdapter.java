/*
 * Counts and indexes the list it is given, keeping the reference rather than a copy; setData tells
 * the attached views to redraw.
 */
package com.jalvetix.common;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * A list adapter over a List the screen hands in. data starts empty, never null unless a caller
 * sets null. Subclasses write getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected List<T> data = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when rows before it are added or removed.
		return position;
	}
}

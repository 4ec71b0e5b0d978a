/*
 * A SimpleAdapter variant that keeps its own data list, layout, and from/to mapping so the data
 * list can be swapped later. Each newly inflated row gets an array of its child views, in the
 * order of the to ids, stored as its tag, and recycled rows reuse that array. bindView then feeds
 * the value under from[i] into holder[i]. A ViewBinder set on the SimpleAdapter gets the first
 * chance; otherwise Checkable views take a Boolean, TextViews take text, and ImageViews take a
 * resource id or a Bitmap.
 */
package cn.jalvetix.matrix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListviewAdapter extends SimpleAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private ViewBinder mViewBinder;
	private List<? extends Map<String, ?>> mData = new ArrayList<Map<String, ?>>();
	private int mResource;
	private String[] mFrom;
	private int[] mTo;

	public ListviewAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);

		mContext = context;
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row uses the layout passed to the constructor.
		return createViewFromResource(position, convertView, parent, mResource);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	public View createViewFromResource(int position, View convertView, ViewGroup parent,
			int resource) {
		View v;
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);

			final int[] to = mTo;
			final int count = to.length;
			// Index i in holder matches to[i] here and from[i] in bindView, so from must have at
			// least as many entries as to.
			final View[] holder = new View[count];

			for (int i = 0; i < count; i++) {
				holder[i] = v.findViewById(to[i]);
			}

			v.setTag(holder);
		} else {
			v = convertView;
		}
		bindView(position, v);
		return v;
	}

	private void bindView(int position, View v) {
		final Map dataSet = mData.get(position);
		if (dataSet == null) {
			return;
		}

		final String[] from = mFrom;
		final int[] to = mTo;
		final ViewBinder binder = getViewBinder();

		// Relies on the row having been built by createViewFromResource; a view whose tag is not
		// this array would fail the cast.
		final View[] holder = (View[]) v.getTag();
		final int count = to.length;

		for (int i = 0; i < count; i++) {
			final View view = holder[i];
			if (view != null) {
				final Object data = dataSet.get(from[i]);
				// A missing value becomes an empty string, so TextViews are cleared rather than
				// left showing old text.
				String text = data == null ? "" : data.toString();
				if (text == null) {
					text = "";
				}

				boolean bound = false;
				if (binder != null) {
					bound = binder.setViewValue(view, data, text);
				}
				if (!bound) {
					if (view instanceof Checkable) {
						if (data instanceof Boolean) {
							((Checkable) view).setChecked((Boolean) data);
						} else {
							throw new IllegalStateException(view.getClass().getName()
									+ "should bound to a Boolean, not a" + data.getClass());
						}
					} else if (view instanceof TextView) {
						((TextView) view).setText(text);
					} else if (view instanceof ImageView) {
						// Any other data type leaves the ImageView as it was, which in a recycled
						// row means the previous image stays.
						if (data instanceof Integer) {
							setViewImage((ImageView) view, (Integer) data);
						} else if (data instanceof Bitmap) {
							((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
							((ImageView) view).setImageBitmap((Bitmap) data);
						}
					} else {
						// A bound view that is none of the handled types is an error rather than
						// being skipped.
						throw new IllegalStateException(v.getClass().getName()
								+ "is not a view ,can not be bounded by the ListAdapter");
					}
				}
			}
		}
	}

	/**
	 * Replaces the rows that bindView, getCount and getItem read.
	 */
	public void notifyDataSetChanged(List<HashMap<String, Object>> theaterList) {
		mData = theaterList;
		super.notifyDataSetChanged();
	}

}

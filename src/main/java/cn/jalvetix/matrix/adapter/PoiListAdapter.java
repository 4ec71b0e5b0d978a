/*
 * Lists POI items from a PoiItemAdapter, one row of main_list_item per item showing its name and
 * address. A null source gives zero rows. setData swaps the source without notifying, so the
 * caller must call notifyDataSetChanged afterward. Rows are recycled through convertView, and
 * getItem casts each entry to MTPoiItem.
 */
package cn.jalvetix.matrix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.MTPoiItem;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;

import com.amap.mapapi.core.GeoPoint;

public class PoiListAdapter extends BaseAdapter{
	private Context mContext;
	private PoiItemAdapter adapter;


	public PoiListAdapter(Context mContext,PoiItemAdapter data){
		this.mContext=mContext;
		this.adapter=data;
	}

	public void setData(PoiItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		return adapter != null ? adapter.size() : 0;
	}

	@Override
	public MTPoiItem getItem(int position) {
		return adapter != null ? (MTPoiItem) adapter.get(position) : null;

	}
	
	public void setGeoPoint(GeoPoint point){

	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		MTPoiItem items=getItem(position);

		if (resultView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so layout params from the item's root are not applied.
			resultView = inflater.inflate(R.layout.main_list_item, null);
		}
		TextView ntv =(TextView) resultView.findViewById(R.id.name);
		ntv.setText(items.getName());

		TextView atv =(TextView) resultView.findViewById(R.id.address);
		atv.setText(items.getAddress());

		return resultView;
	}
}

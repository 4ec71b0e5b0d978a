/*
 * Fills a list view with app entries from an AppAdapter. Each row shows the app's name and
 * description, plus a logo that DisplayUtils loads from the network.
 */
package cn.jalvetix.matrix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.model.item.AppItem;
import cn.jalvetix.matrix.model.parser.adapter.AppAdapter;

public class AppListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
	private static final String tag = "AppListAdapter";

    private Context mContext;

    private AppAdapter mAdapter = null;

    public AppListAdapter(Context context, AppAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    /**
     * Only swaps the backing data; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setData(AppAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * With no data source the count is 0, so getView is never asked for a row and never meets the
     * null that getItem returns.
     */
    public int getCount() {
        return mAdapter != null ? mAdapter.size() : 0;
    }

    public AppItem getItem(int position) {
        return mAdapter != null ? mAdapter.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
        	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when the list has no recycled row to hand over as
            // convertView.
            view = inflater.inflate(R.layout.main_app_item, null);
        }
        AppItem item = getItem(position);

        TextView text = (TextView) view.findViewById(R.id.app_name);
        text.setText(item.getName());
        TextView desc = (TextView) view.findViewById(R.id.app_desc);
        desc.setText(item.getDesc());
        ImageView carImg = (ImageView) view.findViewById(R.id.app_picture);
        // The default icon is set before the network load, so a recycled row does not show the
        // previous app's logo while the new one loads.
        carImg.setImageResource(R.drawable.trainfinder_more_app_default_icon);
        DisplayUtils.showNetPicture(carImg, item.getLogo(), mContext, false, null, this);

        return view;
    }
}

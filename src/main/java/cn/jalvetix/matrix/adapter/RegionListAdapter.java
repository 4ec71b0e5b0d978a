/*
 * Shows a list of regions, one simple_list_item row per region, with its name in the name_text
 * view. A null list gives zero rows. getView reads the list directly, which is only reached when
 * the count is above zero.
 */
package cn.jalvetix.matrix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.Region;

import java.util.List;

/**
 * 地址列表适配器
 */
public class RegionListAdapter extends BaseAdapter {
    private Context mContext;

    private List<Region> mRegionList;

    public RegionListAdapter(Context context, List<Region> regionList) {
        mContext = context;
        mRegionList = regionList;
    }

    @Override
    public int getCount() {
        return mRegionList == null ? 0 : mRegionList.size();
    }

    @Override
    public Object getItem(int i) {
        return mRegionList == null ? null : mRegionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewgroup) {
        View resultView = convertView;
        if (resultView == null) {
            // Rows are inflated only when there is no convertView to reuse, and without a parent,
            // so the root's layout params are not applied.
            resultView = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, null);
        }
        TextView textView = (TextView) resultView.findViewById(R.id.name_text);
        Region region = mRegionList.get(i);
        textView.setText(region.getName());

        return resultView;
    }

}

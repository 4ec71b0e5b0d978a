/*
 * Shows a list of brand name strings as list rows, each row a CheckedTextView holding one name.
 * The list passed to the constructor is kept by reference and read on every call. A null list
 * yields zero rows and null items.
 */
package cn.jalvetix.matrix.model.adapter.hotel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import cn.jalvetix.matrix.R;

import java.util.List;

public class BrandListAdapter extends BaseAdapter {

    private final static String TAG = BrandListAdapter.class.getSimpleName();

    private Context mContext;
    private List<String> mBrandList;

    public BrandListAdapter (Context context, List<String> brandList) {
        mContext = context;
        mBrandList = brandList;
    }

    @Override
    public int getCount() {
        return (mBrandList == null ? 0 : mBrandList.size());
    }

    @Override
    public Object getItem(int position) {
        return (mBrandList == null ? null : mBrandList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is; otherwise the row is inflated from
        // simple_option_list_item. That layout's root must be a CheckedTextView or the cast below
        // fails.
        View resultView = null;
        if (convertView == null) {
            resultView = LayoutInflater.from(mContext).inflate(
                    R.layout.simple_option_list_item, null);
        } else {
            resultView = convertView;
        }
        if (mBrandList != null) {
            CheckedTextView brandTextView = (CheckedTextView) resultView;
            String brand = mBrandList.get(position);
            brandTextView.setText(mBrandList.get(position));
        }
        return resultView;
    }

}

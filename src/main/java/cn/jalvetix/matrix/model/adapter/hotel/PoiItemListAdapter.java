/*
 * Base list adapter that reads its rows from a PoiItemAdapter source, treating a null or empty
 * source as zero rows; subclasses supply the views. setData swaps in a clone of the new source
 * when cloning succeeds, and otherwise the passed object itself.
 */
package cn.jalvetix.matrix.model.adapter.hotel;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.jalvetix.matrix.model.item.MTPoiItem;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;

public abstract class PoiItemListAdapter<E extends MTPoiItem> extends BaseAdapter {

    protected PoiItemAdapter<E> adapter ;
    protected Context mContext;
    
    public PoiItemListAdapter(Context context, PoiItemAdapter<E> adapter) {
        this.adapter = adapter;
        mContext = context;
    }
    
    /**
     * A null argument keeps the old data. Nothing here refreshes the list, so the caller must
     * notify the adapter after setting data.
     */
    public void setData(PoiItemAdapter<E> adapterSrc) {
        if (adapterSrc != null) {
            try {
                adapter = (PoiItemAdapter<E>) adapterSrc.clone();
            } catch (CloneNotSupportedException e) {
                adapter = adapterSrc;
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public int getCount() {
        return (adapter == null || adapter.size() == 0)? 0 : adapter.size();
    }

    @Override
    public E getItem(int position) {
        return (adapter == null || adapter.size() == 0)? null :adapter.get(position);
    }

    @Override
    public long getItemId(int position) {
        
        return 0;
    }

}

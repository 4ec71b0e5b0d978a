/*
 * Lists promotions, one main_promotion_list_item row per item, with the banner loaded through
 * DisplayUtils.showNetPicture over a placeholder. A status badge on each row comes from the item's
 * ended flag and from SharedPreferences "shared_pre_opened_promotions", where each promotion's id
 * maps to whether it was opened. setData swaps the source without notifying, and a null source
 * gives zero rows.
 */
package cn.jalvetix.matrix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.model.item.PromotionItem;
import cn.jalvetix.matrix.model.parser.adapter.PromotionAdapter;

/**
 * the promotion list adapter
 *
 */
public class PromotionListAdapter extends BaseAdapter {
    private static final String TAG = "PromotionListAdapter";

    private Context mContext;
    private PromotionAdapter mAdapter;
    private SharedPreferences sp;

    /**
     * the constructor
     *
     * @param context 
     * @param adapter contains a group of promotion data
     */
    public PromotionListAdapter(Context context, PromotionAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
        // Only read here; whatever marks a promotion as opened must write to this same file, keyed
        // by item id.
        sp = mContext.getSharedPreferences("shared_pre_opened_promotions", Context.MODE_PRIVATE);
    }

    /**
     * set data 
     *
     * @param adapter
     */
    public void setData(PromotionAdapter adapter) {
        mAdapter = adapter;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mAdapter != null ? mAdapter.size() : 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public PromotionItem getItem(int position) {
        return mAdapter != null ? mAdapter.get(position) : null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = convertView;
        if (resultView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resultView = inflater.inflate(R.layout.main_promotion_list_item, null);
        }
        
        PromotionItem item = getItem(position);
        
        //set promotion banner
        ImageView mainView = (ImageView) resultView.findViewById(R.id.imageView_promotion_banner);
        // The placeholder is reset on every bind so a recycled row does not keep showing the
        // previous item's banner while the new one loads.
        mainView.setImageResource(R.drawable.promotion_holder);
        if(item != null) {
            DisplayUtils.showNetPicture(mainView, item.banner, mContext, false, null, this);
            
            //load opened status
            boolean isOpend = sp.getBoolean(item.id, false);
            
            ImageView statusView = (ImageView) resultView.findViewById(R.id.imageView_promotion_status_ended);
            // A badge is shown only when the banner view has a non-null tag after showNetPicture;
            // with no tag the badge is hidden.
            Object haveImg = mainView.getTag();
            // Ended takes priority over new. For example, an ended item that was never opened
            // shows the ended badge, a not-ended unopened item shows the new badge, and an opened
            // not-ended item shows none.
            if (item.getEnded() && haveImg != null) {
                statusView.setImageResource(R.drawable.promotion_ended);
                statusView.setVisibility(View.VISIBLE);
            } else if (!isOpend && haveImg != null) { //not opened
                statusView.setImageResource(R.drawable.promotion_new);
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
        }

        return resultView;
    }

}

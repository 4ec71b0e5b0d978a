/*
 * Shows question-and-answer pairs from a HelpDetailAdapter in a list, one row per entry, and
 * reuses recycled rows.
 */
package cn.jalvetix.matrix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.HelpDetailItem;
import cn.jalvetix.matrix.model.parser.adapter.HelpDetailAdapter;

public class HelpDetailListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
	private static final String tag = "HelpDetailListAdapter";

    private Context mContext;

    private HelpDetailAdapter mAdapter = null;

    public HelpDetailListAdapter(Context context, HelpDetailAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    /**
     * Only replaces the data source; notifyDataSetChanged must follow for the list to show the new
     * data.
     */
    public void setData(HelpDetailAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getCount() {
        // A null source counts as an empty list, and getItem then returns null for any position.
        return mAdapter != null ? mAdapter.size() : 0;
    }

    @Override
    public HelpDetailItem getItem(int position) {
        return mAdapter != null ? mAdapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater =
                            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.user_help_detail_list_item, null);
        }

        HelpDetailItem helpDetail = getItem(position);
        // A null entry leaves the row's text as it was, which on a recycled row means the previous
        // entry's question and answer.
        if (helpDetail != null) {
            TextView textQuestion = (TextView) view.findViewById(R.id.help_item_question);
            textQuestion.setText(helpDetail.question);

            TextView textAnswer = (TextView) view.findViewById(R.id.help_item_answer);
            textAnswer.setText(helpDetail.answer);
        }

        return view;
    }
}

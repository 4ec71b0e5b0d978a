/*
 * AlertDialog that lists strings and reports the tapped one through OnChoiceListener. Data reaches
 * the inner adapter through setChoiceData, which can be called before the dialog is shown because
 * the adapter is built in the constructor. onCreate inflates the layout, applies the title and
 * choice mode and binds the adapter. A tap passes the item text, the type set by setType and the
 * position to the listener, then dismisses the dialog, so one choice is reported per showing even
 * in multiple-choice mode.
 */
package cn.jalvetix.matrix.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

import java.util.ArrayList;
import java.util.List;

public class ChoiceListviewDialog extends AlertDialog implements
        AdapterView.OnItemClickListener {

    private ListView choiceListView;
    private OnChoiceListener mChoiceListener;
    private Context mContext;
    private String mDialogTitle; // Dialog Title
    private String mType;
    private TextView dialogTitle;
    private List<String> mChoiceData = new ArrayList<String>();
    private ChoiceListviewAdapter adapter;
    /**
     * true selects CHOICE_MODE_SINGLE in onCreate, false CHOICE_MODE_MULTIPLE.
     */
    private boolean mChoiceMode;

    public ChoiceListviewDialog(Context context, String title,
            OnChoiceListener choiceListener, boolean singleNeeded) {
        super(context);
        mContext = context;
        mDialogTitle = title;
        mChoiceMode = singleNeeded;
        adapter = new ChoiceListviewAdapter(mContext);
        Window dialog = getWindow();
        // requestFeature has to run before content is set, which happens only later in onCreate,
        // so calling it here meets that order.
        dialog.requestFeature(Window.FEATURE_NO_TITLE);

        setOnChoiceListener(choiceListener);
    }

    public void setOnChoiceListener(OnChoiceListener choiceListener) {
        mChoiceListener = choiceListener;
    }

    public OnChoiceListener getOnChoiceListener() {
        return mChoiceListener;
    }

    public void setChoiceData(List<String> choiceData) {
        // The list is shared with the adapter rather than copied, so later changes to it appear
        // after the next notifyDataSetChanged.
        mChoiceData = choiceData;
        adapter.setData(mChoiceData);
        adapter.notifyDataSetChanged();
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_list_dialog);
        
        dialogTitle = (TextView)findViewById(R.id.dialog_title);
        if (mDialogTitle != null) {
            dialogTitle.setText(mDialogTitle);
        }

        choiceListView = (ListView) findViewById(R.id.single_choice_listview);
        choiceListView.setOnItemClickListener(this);
        if (mChoiceMode) {
            choiceListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        } else {
            choiceListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        }

        choiceListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // A listener must have been set, since getOnChoiceListener() is used without a null check;
        // the dialog and the adapter hold the same list, so position indexes the tapped row.
        getOnChoiceListener().setOnChoiceResult(mChoiceData.get(position),
                mType, position);
        dismiss();
    }

    public interface OnChoiceListener {
        public void setOnChoiceResult(Object data, String choiceType, int index);
    }

    // Inner Class ListView Adapter
    class ChoiceListviewAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List mChoiceData;

        public ChoiceListviewAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setData(List selectData) {
            this.mChoiceData = selectData;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Reports 0 rows until setData has supplied a list.
            int count = 0;
            if (mChoiceData != null) {
                count = mChoiceData.size();
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            if (mChoiceData != null) {
                obj = mChoiceData.get(position);
            }
            return obj;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; a recycled row keeps its
            // layout and just gets new text.
            if (convertView == null) {
                int layout_id;
                layout_id = R.layout.flight_list_simple_item;
                convertView = inflater.inflate(layout_id, null);
            }
            if (mChoiceData != null) {
                TextView contentView;
                String choiceFlightTmp;
                contentView = (TextView) convertView
                        .findViewById(R.id.item_content);
                choiceFlightTmp = (String) mChoiceData.get(position);
                contentView.setText(choiceFlightTmp);
            }
            return convertView;
        }
    }
}

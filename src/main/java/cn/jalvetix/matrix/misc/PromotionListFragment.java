/*
 * Loads promotions from a remote service, lists them in a ListView and opens a detail screen when
 * a row is tapped. Once the activity exists, the views are bound and a request is sent with this
 * fragment as both the parse listener and the download listener. onDataParse fills mAdapter from
 * the XML stream and returns the marker "Success". onHttpDownLoadDone closes the loading dialog
 * and, only on that marker, shows mAdapter or the empty-state text.
 */
package cn.jalvetix.matrix.misc;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.adapter.PromotionListAdapter;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.PromotionItem;
import cn.jalvetix.matrix.model.param.MTPromotionParams;
import cn.jalvetix.matrix.model.parser.MTPromotionParser;
import cn.jalvetix.matrix.model.parser.adapter.PromotionAdapter;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import java.io.InputStream;

public class PromotionListFragment extends Fragment implements NetworkManager.OnDataParseListener,
        NetworkManager.OnHttpDownloadListener, AdapterView.OnItemClickListener {

    /**
     * This is the name of the preferences file, not a key. Inside that file, each opened promotion
     * is stored as its id mapped to true.
     */
    public static final String KEY_SHARED_PRE_OPENED_PROMOTIONS = "shared_pre_opened_promotions";

    private MatrixApplication mApp;
    private TextView mNoPromotionContent;
    private ListView mListView;
    private BasicSimpleService mPromotionService;
    /**
     * Holds the parsed promotions and is replaced on every parse. It stays null until the first
     * parse, and showPromotionDetail treats null as an empty list.
     */
    private PromotionAdapter mAdapter;
    private PromotionListAdapter mListAdapter;
    protected Dialog mProgressDialog;
    private SharedPreferences sp;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mApp = (MatrixApplication) getActivity().getApplication();
        sp = getActivity().getSharedPreferences(KEY_SHARED_PRE_OPENED_PROMOTIONS, Context.MODE_PRIVATE);
        DisplayUtils.clearNetPicRequestHistory();
        // initView uses getView, so it must run after onCreateView has returned the inflated
        // layout, which is the case by this callback. Loading starts only once the views exist.
        initView();
        getPromotionList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_promotion_list_activity, container, false);
    }

    @Override
    public void onResume() {
        // mListAdapter exists only after a load that returned at least one promotion; from then
        // on, the rows are redrawn each time the fragment resumes.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    private void initView() {
        mNoPromotionContent = (TextView) getView().findViewById(R.id.textView_no_promotion_detail);
        mListView = (ListView) getView().findViewById(R.id.listView_promotion_list);
        mListView.setOnItemClickListener(this);
    }

    private void getPromotionList() {
        showLoadingDialog();
        if (mPromotionService == null) {
            mPromotionService = (BasicSimpleService) ServiceFactory.instance().createService(8);
        }
        MTPromotionParams params = new MTPromotionParams();
        // This fragment is passed twice: once to parse the response stream and once to be told
        // when the download ends.
        mPromotionService.getDataFromService(params, this, this);
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        endLoadingDialog();
        if ("Success".equals(result)) {
            showPromotionDetail();
        } else {
            // Once the fragment is detached, getActivity can return null, so the failure toast is
            // skipped in that case.
            if (isAdded()) {
                Toast.makeText(getActivity(), "因网络原因,获取公告信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public String onDataParse(int id, InputStream is) {
        // Stays null if parsing throws, and onHttpDownLoadDone treats anything other than
        // "Success" as a failure.
        String result = null;
        is = LogUtils.xml(is);
        mAdapter = new PromotionAdapter();
        InputStream stream = LogUtils.xml(is);
        try {
            Xml.parse(stream, Xml.Encoding.UTF_8, new MTPromotionParser(mAdapter));
            result = "Success";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void showPromotionDetail() {
        // Null covers a failed or never-run parse. Both that case and zero items show the empty
        // text and hide the list.
        if (mAdapter == null || mAdapter.size() <= 0) {
            mNoPromotionContent.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mListAdapter = new PromotionListAdapter(getActivity(), mAdapter);
            mListView.setAdapter(mListAdapter);
            mListAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
            mNoPromotionContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        PromotionItem promotion = ((PromotionListAdapter) parent.getAdapter()).getItem(position);
        if (promotion != null) {
            // Marks the promotion as opened. commit writes synchronously, before the detail screen
            // starts.
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean(promotion.id, true);
            ed.commit();
            // The item is stored on the application object before launch, since launch receives
            // only the activity.
            mApp.setSelectedPromotionDetail(promotion);
            PromotionDetailActivity.launch(getActivity());
            UmengUtil.onEvent(getActivity(), "select_promotion", promotion.title);
        }
    }

    protected void showLoadingDialog() {
        // A dialog is built only when none is showing, so repeated calls never stack two dialogs.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = DisplayUtils.showLoadingDialog(getActivity(), true);
        }
    }

    protected void showLoadingDialog(String msg) {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = DisplayUtils.showLoadingDialog(getActivity(), true);
        }
        TextView tv = (TextView) mProgressDialog.findViewById(R.id.loading_text);
        tv.setText(msg);
    }

    protected void endLoadingDialog() {
        // Does nothing when no dialog is showing. Clearing the reference makes the next
        // showLoadingDialog build a fresh dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

}

/*
 * Lists promotions fetched from a remote service and opens the detail screen for the one the user
 * taps. onCreate opens the preferences that record opened promotions and requests the list. The
 * service calls onDataParse to fill a PromotionAdapter from XML, then onHttpDownLoadDone, which
 * shows either the list or a no-content message. A tap marks the promotion's id as opened in those
 * preferences, stores the item in MatrixApplication for PromotionDetailActivity to read, launches
 * that screen and logs an analytics event.
 */
package cn.jalvetix.matrix.misc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.adapter.PromotionListAdapter;
import cn.jalvetix.matrix.common.activity.BaseActivity;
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

public class PromotionListActivity extends BaseActivity implements
		NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener,
		AdapterView.OnItemClickListener {

	/**
	 * Name of the private preferences file whose boolean keys are the ids of promotions the user
	 * has opened.
	 */
	public static final String KEY_SHARED_PRE_OPENED_PROMOTIONS = "shared_pre_opened_promotions";
	private MatrixApplication mApp;

	private BasicSimpleService mPromotionService;
	private PromotionAdapter mAdapter;
	private PromotionListAdapter mListAdapter;

	private TextView mNoPromotionContent;
	private ListView mListView;

	private SharedPreferences sp;

	public static void launch(Context context) {
		Intent intent = new Intent(context, PromotionListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_promotion_list_activity);

		mApp = (MatrixApplication) this.getApplication();
		sp = getSharedPreferences(KEY_SHARED_PRE_OPENED_PROMOTIONS,
				Context.MODE_PRIVATE);

		DisplayUtils.clearNetPicRequestHistory();

		initView();
		getPromotionList();
	}

	@Override
	protected void onResume() {

		// The adapter exists only after a successful load; refreshing it here redraws the rows
		// when the user returns from a detail screen.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}

		super.onResume();
	}

	private void initView() {

		mNoPromotionContent = (TextView) findViewById(R.id.textView_no_promotion_detail);
		mListView = (ListView) findViewById(R.id.listView_promotion_list);
		mListView.setOnItemClickListener(this);
	}

	private void getPromotionList() {
		showLoadingDialog();

		if (mPromotionService == null) {
			mPromotionService = (BasicSimpleService) ServiceFactory.instance()
					.createService(8);
		}

		MTPromotionParams params = new MTPromotionParams();

		// The activity serves both as parse listener and as completion listener.
		mPromotionService.getDataFromService(params, this, this);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		endLoadingDialog();
		// Any result other than "Success", including the null returned when parsing throws, shows
		// the no-content message.
		if ("Success".equals(result)) {
			showPromotionDetail();
		} else {
			mNoPromotionContent.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	@Override
	public String onDataParse(int id, InputStream is) {

		is = LogUtils.xml(is);
		// A fresh PromotionAdapter for each response keeps earlier results out.
		mAdapter = new PromotionAdapter();

		String resultstring = null;

		is = LogUtils.xml(is);

		try {
			Xml.parse(is, Xml.Encoding.UTF_8, new MTPromotionParser(mAdapter));
			resultstring = "Success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultstring;
	}

	private void showPromotionDetail() {

		// An empty parse still counts as success in onDataParse, so this size check is what picks
		// the no-content view.
		if (mAdapter != null && mAdapter.size() > 0) {
			// A new list adapter is built for every loaded response rather than updating the old
			// one.
			mListAdapter = new PromotionListAdapter(this, mAdapter);
			mListView.setAdapter(mListAdapter);
			mListAdapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
			mNoPromotionContent.setVisibility(View.GONE);
		} else {
			mNoPromotionContent.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {

		PromotionItem item = ((PromotionListAdapter) parent
				.getAdapter()).getItem(position);
		if (item != null) {
			SharedPreferences.Editor ed = sp.edit();
			// The promotion id is the preference key; commit writes it synchronously before the
			// next screen starts.
			ed.putBoolean(item.id, true);
			ed.commit();

			// Must come before launch, because PromotionDetailActivity reads the selected item in
			// onCreate and for its title.
			mApp.setSelectedPromotionDetail(item);
			PromotionDetailActivity.launch(this);
			
			// Logs a select_promotion event through UmengUtil, with the promotion title as its
			// value.
			UmengUtil.onEvent(this, "select_promotion", item.title);
		}
	}
}

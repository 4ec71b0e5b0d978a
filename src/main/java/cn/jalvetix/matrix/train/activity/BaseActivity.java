/*
 * Abstract base screen for the train activities, built on ActionBarSherlock. onCreate asks the
 * subclass for its action-list key, creates an ActionHelper, restores global state and styles the
 * action bar. The loading and action-list methods only forward to that one helper. onResume and
 * onPause report to UmengUtil and keep mIsActivityShowing current. Subclasses supply the key and
 * both HTTP callbacks, and they must call superInitView after setContentView before they use
 * setTitle or setBackButtonListener.
 */
package cn.jalvetix.matrix.train.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.GlobalStateUtils;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.train.rules.ActionHelper;
import cn.jalvetix.matrix.train.rules.ActionItem;
import cn.jalvetix.matrix.train.service.TFHtmlService;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public abstract class BaseActivity extends SherlockActivity implements
		NetworkManager.OnHttpDownloadListener {

	private final String tag = "BaseActivity";

	protected MatrixApplication mApp;

	private ActionHelper mHelper;

	public String getActionListKey() {
		return mActionListKey;
	}

	protected String mActionListKey = null;

	protected TextView mTitle;

	protected Button mBackButton;

	protected Button mRightButton;

	protected boolean mIsLoading;
	
	/**
	 * Starts true, so the screen counts as showing before the first onResume; onPause is the only
	 * place it becomes false.
	 */
	protected boolean mIsActivityShowing = true;

	public int htmlServiceId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The key is read before super.onCreate and before mApp is assigned, so a subclass's
		// provideActionListKey must not use mApp or views.
		mActionListKey = provideActionListKey();
		mApp = (MatrixApplication) getApplication();
		mHelper = new ActionHelper(this);
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, so it sees the same bundle the framework received; on a
		// first launch that bundle is null.
		GlobalStateUtils.restoreGlobalState(mApp, savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.mx_header_color)));
		String title = getActionBarTitle();
		if (!StringUtils.isTextEmpty(title)) {
			bar.setTitle(title);
		}
		if (title != null && title.equals("empty")) {
			bar.setTitle("");
		}
	}

	
	public void onResume() {
		super.onResume();
		UmengUtil.onResume(this);
		LogUtils.e(tag,("onResume()"));
		mIsActivityShowing = true;
	}
	
	public void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
		LogUtils.e(tag, "onPause()");
		mIsActivityShowing = false;
	}

	public void showLoading() {
		mHelper.showLoading();
	}

	public boolean isLoadingShowing() {
		return mHelper.isLoadingShowing();
	}

	public void endLoading() {
		mHelper.endLoading();
	}

	public void setLoadingMessage(String msg) {
	}

	protected void clearCookieStore() {
		mHelper.clearCookieStore();
	}

	/**
	 * 是否有后续的Action
	 */
	protected boolean isHaveNextAction() {
		return mHelper.isHaveNextAction();
	}

	/**
	 * 获取当前ActionList下正在运行的action
	 */
	protected ActionItem getCurrentRunningAction() {
		return mHelper.getCurrentRunningAction();
	}

	/**
	 * 运行当前ActionList下的下一个ActionItem
	 */
	protected ActionItem runNextActionItem() {
		return mHelper.runNextActionItem();
	}

	/**
	 * 运行指定的ActionItem
	 */
	protected void runHandAction(String actionItem) {
		mHelper.runHandAction(actionItem);
	}

	public TFHtmlService getHtmlService() {
		return mHelper.getHtmlService();
	}

	/**
	 * The current layout must contain back_button, right_button and header_title. If header_title
	 * is missing, findViewById returns null and setSelected throws. Selecting the title lets it
	 * scroll if its layout uses marquee ellipsizing.
	 */
	protected void superInitView() {
		mBackButton = (Button) findViewById(R.id.back_button);
		mRightButton = (Button) findViewById(R.id.right_button);
		mTitle = (TextView) findViewById(R.id.header_title);
		mTitle.setSelected(true);
	}

	protected void setBackButtonListener(View.OnClickListener listener) {
		mBackButton.setOnClickListener(listener);
	}

	/**
	 * Returning null here leaves the action bar title unchanged.
	 */
	protected String getActionBarTitle() {
		return null;
	}
	
	/**
	 * Sets the header TextView found by superInitView, not the action bar title, and it fails if
	 * superInitView has not run.
	 */
	protected void setTitle(String title){
		mTitle.setText(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button was enabled in onCreate. Pressing it finishes this activity instead of
		// starting a parent.
		case android.R.id.home:
			// Back button
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 在子类中设置ActionList Key
	 */
	protected abstract String provideActionListKey();

	@Override
	public abstract void onHttpDownLoadDone(int responseCode,
			String responseData);

	/**
	 * Called to continue with the next action item after one has finished.
	 */
	public abstract void onHttpDownLoadDoneNext(int responseCode,
			String responseData);
}

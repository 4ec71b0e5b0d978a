package cn.jalvetix.matrix.train.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.train.rules.ActionHelper;
import cn.jalvetix.matrix.train.rules.ActionItem;

/**
 * Base for rule-driven fragments. Loading, cookie and action calls all go through mHelper, which
 * exists only after onCreate. Calling them earlier throws NullPointerException.
 */
public abstract class TFBaseFragment extends Fragment implements
		NetworkManager.OnHttpDownloadListener {

	// 当前用户的 app
	protected MatrixApplication mApp;

	// -----------------------------------------------------------------------
	// rule funct
	// -----------------------------------------------------------------------

	// 规则帮助类
	private ActionHelper mHelper;

	// 获取规则文件中定义所的 LIST 标识,每一个页面有惟一的一个 LIST 标识
	public String getActionListKey() {
		// Null until onCreate has run, and null for good if the subclass returns null from
		// provideActionListKey.
		return mActionListKey;
	}

	// 当前页面的 LIST 名称
	protected String mActionListKey = null;

	// The current Activity is in the front? Is show?
	protected boolean mIsActivityShowing = true;

	private final String tag = "TFBaseFragment";
	public int htmlServiceId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The list key and mApp are set before the helper is built and before super.onCreate.
		// getActivity() must be non-null here.
		mActionListKey = provideActionListKey();

		mApp = (MatrixApplication) getActivity().getApplication();

		// helper
		mHelper = new ActionHelper(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.onResume(getActivity());
		LogUtils.e(tag, "onResume()");
		mIsActivityShowing = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPause(getActivity());
		LogUtils.e(tag, "onPause()");
		mIsActivityShowing = false;
	}

	/**
	 * 动态设置 Action LIST 的 KEY
	 */
	protected abstract String provideActionListKey();

	/**
	 * 显示加载效果
	 */
	public void showLoading() {
		mHelper.showLoading();
	}

	/**
	 * 取消加载效果
	 */
	public void endLoading() {
		mHelper.endLoading();
	}

	/**
	 * 清除当前的COOKIE
	 */
	protected void clearCookieStore() {
		mHelper.clearCookieStore();
	}

	/**
	 * 是否还有下一个 Action
	 */
	protected boolean isHaveNextAction() {
		return mHelper.isHaveNextAction();
	}

	/**
	 * 获得当前正在执行的 ACTION
	 */
	protected ActionItem getCurrentRunningAction() {
		return mHelper.getCurrentRunningAction();
	}

	/**
	 * 执行下一个ACTION
	 */
	protected ActionItem runNextActionItem() {
		return mHelper.runNextActionItem();
	}

	/**
	 * 手动执行一个 Action
	 */
	protected void runHandAction(String key) {
		mHelper.runHandAction(key);
	}

	@Override
	public abstract void onHttpDownLoadDone(int taskId, String result);

	public abstract void onHttpDownLoadDoneNext(int taskId, String result);

}

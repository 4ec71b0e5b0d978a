/*
 * Loads action lists from the bundled /rules.xml and steps through one chosen list, running each
 * action as an HTTP request. mRules maps list keys to action lists, and mActionList and
 * mActionRunIndex track the list and position in use. Running an action resolves its parameters
 * from DataItemStorage and fetches through TFHtmlService. It then passes the stream to the current
 * action's netRequestBack via onDataParse and calls onHttpDownLoadDone, which starts the next
 * action at once when that action is auto with no positive delay. The loading callbacks are empty
 * here.
 */
package com.jalvetix.train;

import cn.jalvetix.matrix.model.item.train.TFActionListItem;
import cn.jalvetix.matrix.model.item.train.TFParamItem;
import cn.jalvetix.matrix.model.param.train.TFHtmlParams;
import cn.jalvetix.matrix.model.parser.adapter.train.TFActionAdapter;
import cn.jalvetix.matrix.model.parser.train.TFRulesParser;
import cn.jalvetix.matrix.train.rules.ActionItem;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.train.rules.DataItemStorage;
import cn.jalvetix.matrix.train.rules.Rules;

import com.jalvetix.train.service.TFHtmlService;
import com.jalvetix.train.util.LogUtils;
import com.jalvetix.train.util.Logger;
import com.jalvetix.train.util.StringUtils;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class ActionHelper
		implements
			Listener.OnLoadListener,
			Listener.OnHttpDownloadListener,
			Listener.OnDataParseListener {

	private static final int MSG_RUN_ACTION = 100;

	private Rules mRules = null;
	private TFActionAdapter mTfActionAdapter = null;
	private List<ActionItem> mActionList = null;
	private String mActionListKey = null;
	/**
	 * -1 means no action has run yet; runNextActionItem increments before reading, so its first
	 * call runs element 0.
	 */
	private int mActionRunIndex = -1;

	private TFHtmlService htmlService = null;
	private int htmlServiceId = -1;

	private final String tag = "ActionHelper";

	public ActionHelper() {
		mRules = new Rules();
		mTfActionAdapter = new TFActionAdapter();

		getRuleFromCache();
		htmlService = new TFHtmlService();
	}

	/**
	 * Builds a fresh parameter list. Params without a key pass through unchanged. Keyed params are
	 * resolved from DataItemStorage: type 1 fills the value, type 6 expands into one param per
	 * row, and any other type or a missing item drops the param.
	 */
	private void excuteAction(ActionItem actionItem) throws Exception {
		List<TFParamItem> paramList = actionItem.paramList;
		List<TFParamItem> newParamList = new LinkedList<TFParamItem>();
		for (int j = 0; j < paramList.size(); j++) {
			TFParamItem param = paramList.get(j);
			if (param.key != null) {
				DataItem dataItem = DataItemStorage.instance.getDataItem(param.key);
				// data type 1: single string value
				if (dataItem != null && dataItem.dataType == 1) {
					// This writes into the ActionItem's own param object, so the resolved value
					// stays on the stored action.
					param.value = dataItem.getStringData();
					if (param.getIsEncrypt()) {
						param.value = StringUtils.server_encrypt(param.value);
					}
					newParamList.add(param);
				} else if (dataItem != null
						&& dataItem.dataType == 6) {
					// data type 6: two-dimensional array of name/value pairs
					String[][] datas = dataItem.getStringArrayTwoDimensionalData();
					// Rows shorter than two entries or with an empty name are skipped; for rows
					// {"a","1"}, {"","2"}, {"b"} only a=1 is added.
					for (int i = 0; i < datas.length; i++) {
						String[] re = datas[i];
						if (re != null && re.length >= 2) {
							TFParamItem newParam = new TFParamItem();
							newParam.name = re[0];
							newParam.value = re[1];
							if (newParam.name != null && newParam.name.length() > 0) {
								newParamList.add(newParam);
							}
						}
					}

				}
			} else {
				newParamList.add(param);
			}
		}

		TFHtmlParams params = new TFHtmlParams(newParamList, actionItem.getPost(),
				actionItem.getParseEncode(), actionItem.getIsEncode());

		// The stream is handled right here with id 0 and a null flag, so an auto next action
		// starts inside this same call.
		InputStream inStream = htmlService.getDataFromService(params, this, this);
		onDataParse(0, inStream);
		onHttpDownLoadDone(0, null);
	}

	/**
	 * A missing resource leaves the adapter empty, and parse errors are only printed. Either way
	 * the loop below still copies whatever entries were parsed, skipping null ones.
	 */
	private void getRuleFromCache() {
		InputStream respIs = null;
		try {
			respIs = getClass().getResourceAsStream("/rules.xml");
			if (respIs != null) {
				Xml.parse(respIs, null, new TFRulesParser(mTfActionAdapter));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (respIs != null) {
				try {
					respIs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		for (int i = 0; i < mTfActionAdapter.size(); i++) {
			TFActionListItem list = mTfActionAdapter.get(i);
			if (list != null) {
				mRules.mActionListMap.put(list.getListKey(), list.getActionList());
			}
		}
	}

	public void clearCookieStore() {
		if (htmlService != null) {
			htmlService.clearCookieStore();
		}
	}

	@Override
	public void endLoading() {
	}

	/**
	 * Returns null before the first run (index -1) and after runNextActionItem has moved past the
	 * last action (index equal to size).
	 */
	public ActionItem getCurrentRunningAction() {
		if (mActionList != null && mActionRunIndex >= 0
				&& mActionRunIndex < mActionList.size()) {
			return mActionList.get(mActionRunIndex);
		}
		return null;
	}

	public TFHtmlService getHtmlService() {
		return htmlService;
	}

	/**
	 * Looks at the action after the current one; -1 means there is no such action or its delay is
	 * not positive.
	 */
	public int getNextActionDelayTime() {
		int delayTime = -1;
		if (mActionList != null && mActionRunIndex >= -1
				&& mActionRunIndex + 1 < mActionList.size()) {
			ActionItem action = mActionList.get(mActionRunIndex + 1);
			if (action != null && action.getdelayTime() > 0) {
				delayTime = action.getdelayTime();
			}
		}
		return delayTime;
	}

	/**
	 * When no list is selected yet, the list is looked up lazily by mActionListKey. With a size of
	 * 3, index 1 gives true and index 2 gives false.
	 */
	public boolean isHaveNextAction() {
		if (mActionList == null && mActionListKey != null) {
			mActionList = mRules.mActionListMap.get(mActionListKey);
		}
		boolean isHave = false;

		if (mActionList != null && mActionList.size() > 0) {
			if (mActionRunIndex < mActionList.size() - 1) {
				isHave = true;
			}
		}

		LogUtils.e(tag, "isHaveNextAction():" + "isHave=" + isHave + ", mActionRunIndex="
				+ mActionRunIndex);
		return isHave;
	}

	public boolean isLoadingShowing() {
		return false;
	}

	/**
	 * Requires a following action that is flagged to run automatically; the -1 bound lets this
	 * check the first action before any has run.
	 */
	public boolean isNextActionAuto() {
		if (mActionList != null && mActionRunIndex >= -1
				&& mActionRunIndex + 1 < mActionList.size()) {
			ActionItem action = mActionList.get(mActionRunIndex + 1);

			if (action != null && action.isRunTypeAuto()) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		LogUtils.e(tag, "onDataParse():htmlServiceId=" + htmlServiceId + ",id=" + id);
		if (is == null) {
			LogUtils.e(tag, "onDataParse(): is==null");
		} else {
			LogUtils.e(tag, "onDataParse(): is!=null");
		}
		// Precondition: an action index must already be set, since getCurrentRunningAction returns
		// null otherwise; both run methods set the index before executing.
		ActionItem actionItem = getCurrentRunningAction();
		actionItem.netRequestBack(is);
		return Listener.OnDataParseListener.ERROR_NONE;
	}

	@Override
	public void onHttpDownLoadDone(int id, String flag) throws Exception {
		Logger.w("onHttpDownLoadDone() -- start");
		Logger.w("onHttpDownLoadDone() -- result is " + flag);

		if (Listener.OnHttpDownloadListener.ERROR_NO_CONNECT.equals(flag)) {
			endLoading();
		}

		LogUtils.e(tag, "onHttpDownLoadDone():htmlServiceId=" + htmlServiceId + ",taskId="
				+ id);

		// A positive delay leaves the next action unstarted here. An empty key, or a key ending in
		// action_get_ticket_price_list, ends loading before the action runs.
		if (isHaveNextAction() && isNextActionAuto()) {
			int delayTime = getNextActionDelayTime();
			if (delayTime <= 0) {
				ActionItem nextAction = mActionList.get(mActionRunIndex + 1);
				if (StringUtils.isTextEmpty(nextAction.actionKey)) {
					endLoading();
				} else if (nextAction.actionKey.endsWith("action_get_ticket_price_list")) {
					endLoading();
				}
				runNextActionItem();
			}
		} else if (getCurrentRunningAction().isKeepDialog() == false) {
			endLoading();
		}

		if (Listener.OnHttpDownloadListener.ERROR_NO_CONNECT.equals(flag)) {
			endLoading();
		}
	}

	/**
	 * Switches to the named list and runs the first action whose key matches. It records that
	 * action's index so later automatic steps continue from it. If no key matches, the list is
	 * still switched but nothing runs.
	 */
	public void runHandAction(String listKey, String handActionKey) throws Exception {
		mActionList = mRules.mActionListMap.get(listKey);

		if (mActionList != null) {
			for (int i = 0; i < mActionList.size(); i++) {
				ActionItem action = mActionList.get(i);
				if (action.actionKey != null && action.actionKey.equals(handActionKey)) {
					this.mActionRunIndex = i;
					excuteAction(action);
					break;
				}
			}
		}
	}

	/**
	 * return current run action
	 * 
	 * @throws Exception
	 */
	public ActionItem runNextActionItem() throws Exception {
		ActionItem action = null;
		if (mActionList == null || mActionList.size() == 0) {
			return null;
		} else {
			// The index advances even past the end, so one call after the last action leaves it at
			// size and returns null.
			mActionRunIndex++;
			if (mActionRunIndex < mActionList.size()) {
				action = mActionList.get(mActionRunIndex);
			}
			if (action != null) {
				LogUtils.e(tag, "runActionList():action.actionKey=" + action.actionKey);
				excuteAction(action);
			}
		}
		return action;
	}

	@Override
	public void showLoading() {
	}

	@Override
	public void showLoading(int resId) {
	}

	@Override
	public void showLoading(String message) {
	}

}

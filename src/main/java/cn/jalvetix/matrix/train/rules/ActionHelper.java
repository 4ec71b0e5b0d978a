/*
 * Runs a configured sequence of network actions for a train screen hosted by either an activity or
 * a fragment. The sequence is looked up lazily in the shared rules by the host's action list key,
 * and mActionRunIndex marks the action last sent. Each send builds parameters from the shared data
 * source, starts a request through the HTML service and records its id here and on the host. The
 * matching callbacks pass the response to the current action, notify the host and chain to the
 * next action when it is marked auto, with a loading dialog shown and dismissed around these
 * steps.
 */
package cn.jalvetix.matrix.train.rules;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.OnLoadListener;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.train.TFParamItem;
import cn.jalvetix.matrix.model.param.train.TFHtmlParams;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.train.activity.BaseActivity;
import cn.jalvetix.matrix.train.activity.TFBaseFragment;
import cn.jalvetix.matrix.train.service.TFHtmlService;

import com.jalvetix.util.Logger;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class ActionHelper implements OnLoadListener, NetworkManager.OnHttpDownloadListener,NetworkManager.OnDataParseListener{
	
	private final String tag = "ActionHelper";
	
	public MatrixApplication mApp;
	private Rules mRules;	
	private BaseActivity mBaseActivity = null;
	private TFBaseFragment mBaseFragment = null;
	private TFHtmlService htmlService;
	/**
	 * Id of the last request sent; -1 until the first send. Only callbacks carrying this id are
	 * treated as replies to the current action.
	 */
	private int htmlServiceId = -1;

	private Dialog mDialog;
	private String mActionListKey = null;
	private List<ActionItem> mActionList;
	/**
	 * Index of the action last sent, -1 before any; runNextActionItem increments it before
	 * reading, so the first call runs index 0.
	 */
	private int mActionRunIndex = -1;
	
	public ActionHelper(BaseActivity context){
		mBaseActivity = context;
		mBaseFragment = null;
		this.mApp = (MatrixApplication)mBaseActivity.getApplication();	
		this.mRules = MatrixApplication.mRules;	
		htmlService = (TFHtmlService) ServiceFactory.instance().createService(25);	
		mActionListKey = mBaseActivity.getActionListKey();
	}
	
	public ActionHelper(TFBaseFragment context){
		this.mBaseFragment = context;
		this.mBaseActivity = null;
		this.mApp = (MatrixApplication)mBaseFragment.getActivity().getApplication();
		this.mRules = MatrixApplication.mRules;	
		htmlService = (TFHtmlService) ServiceFactory.instance().createService(25);	
		mActionListKey = mBaseFragment.getActionListKey();
	}
	
	/**
	 * Uses the fragment's activity when built for a fragment, else the activity itself.
	 */
	public Context getContext(){
		if(this.mBaseFragment!=null){
			return this.mBaseFragment.getActivity();
		}
		return this.mBaseActivity;
	} 
	
	/**
	 * Built with the default constructor, so delayed MSG_RUN_ACTION messages run on the looper of
	 * the thread that created this helper, where they advance the sequence.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {           
	            case MSG_RUN_ACTION:	
	            	LogUtils.e(tag,"MSG_RUN_ACTION");
	            	runNextActionItem();
	            	break;
            }
            super.handleMessage(msg);
        }
    };	

	public void clearCookieStore() {
		if(htmlService!= null)
			this.htmlService.clearCookieStore();
	}	
	public TFHtmlService getHtmlService() {
		return htmlService;
	}
	/**
	 * 返回数据解析的实现接口
	 */
	@Override
	public String onDataParse(int id, InputStream stream) {
		LogUtils.e(tag,"onDataParse():htmlServiceId="+htmlServiceId+",id="+id);
		if(stream == null){
			LogUtils.e(tag,"onDataParse(): is==null");
		}
		else{
			LogUtils.e(tag,"onDataParse(): is!=null");
		}
		// Streams for other request ids are ignored, though the method still returns Success.
		if (htmlServiceId == id) {
			ActionItem act = getCurrentRunningAction();
			act.netRequestBack(stream);
		}
		return "Success";
	}
	/**
	 * 返回下载完成的回调
	 */
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		Logger.w("onHttpDownLoadDone() -- start");
		Logger.w("onHttpDownLoadDone() -- result is "+result);
		if ("error_no_connect".equals(result)) {
			endLoading();
		}
		if(mBaseFragment!=null){
			mBaseFragment.onHttpDownLoadDone(taskId, result);
		}
		else{
			mBaseActivity.onHttpDownLoadDone(taskId, result);
		}
		LogUtils.e(tag,"onHttpDownLoadDone():htmlServiceId="+htmlServiceId+",taskId="+taskId);
		// Chaining runs only for the reply to the request sent last. Example: with three actions
		// and index 0, the next is index 1; if it is auto with delay 500, MSG_RUN_ACTION fires
		// after 500 ms, and with no positive delay it runs at once.
		if (taskId == htmlServiceId) {
			if(this.isHaveNextAction() && isNextActionAuto()){
				int delayTime = getNextActionDelayTime();
				if(delayTime> 0){
					mHandler.sendEmptyMessageDelayed(MSG_RUN_ACTION, delayTime);
				}
				else{
					ActionItem a = mActionList.get(mActionRunIndex+1);
					// Before running the next auto action at once, the dialog is closed when that
					// action has no key or its key ends with action_get_ticket_price_list.
					if(StringUtils.isTextEmpty(a.actionKey) || a.actionKey.endsWith("action_get_ticket_price_list")){
						endLoading();
					}
					runNextActionItem();
				}
			}
			else{
				// With no auto action to chain, the dialog stays up only if the current action
				// asks to keep it.
				if(!this.getCurrentRunningAction().isKeepDialog()){
					endLoading();
				}
			}
			if(mBaseFragment!=null){
				mBaseFragment.onHttpDownLoadDoneNext(taskId, result);
			}
			else{
				mBaseActivity.onHttpDownLoadDoneNext(taskId, result);
			}			
		}
		// A no-connection result ends the dialog and shows a network error toast, after the host
		// has already been told.
		if ("error_no_connect".equals(result)) {
			endLoading();
			Toast.makeText(getContext(), R.string.trainfinder2_tips_net_work_error, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void showLoading(String message) {
		
	}
	@Override
	public void showLoading(int resId) {
	}
	/**
	 * Only logs a non-empty message while the dialog is showing; the dialog text itself is left
	 * unchanged.
	 */
	public void setLoadingMessage(String msg){
		if(mDialog!=null && mDialog.isShowing()){
			if(msg!=null && msg.length()>0){
				LogUtils.e(tag,"setLoadingMessage()in="+msg);
			}
		}
	}
	@Override
	public void showLoading() {
		// Any exception from creating or showing the dialog is printed and swallowed rather than
		// thrown.
		try {
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = DisplayUtils.showLoadingDialog(getContext(), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean isLoadingShowing() {
		return mDialog!=null && mDialog.isShowing();
	}
	@Override
	public void endLoading() {
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final int MSG_RUN_ACTION = 100;

	/**
	 * Advances the index and sends the action at that position, returning it. Once the index
	 * passes the end it returns null, though the index still moves. A loading dialog is shown only
	 * for non-auto actions that ask for one.
	 */
	public ActionItem runNextActionItem() {
		if(mActionList == null && mActionListKey!= null){
        	mActionList = this.mRules.mActionListMap.get(mActionListKey);
        	if(mActionList == null || mActionList.size() == 0){
        		return null;
        	}
        }
		ActionItem action = null;
		this.mActionRunIndex ++;
		if(this.mActionRunIndex < mActionList.size()){
			action = mActionList.get(this.mActionRunIndex);
		}
		LogUtils.e(tag,"runNextActionItem():action"+action);
		if(action!= null){
			LogUtils.e(tag,"runActionList():action.actionKey="+action.actionKey);
		}
        if(action!= null){
        	if(!action.isRunTypeAuto()){
        		if(action.isShowDialog())
        			showLoading();
        	}
        	List<TFParamItem> params = action.paramList;
        	List<TFParamItem> tempParams = new LinkedList<TFParamItem>();
        	// Params with a key are resolved from the data source. Type 1 supplies one string
        	// value, encrypted when the param asks for it. Type 6 expands into one param per row
        	// of name and value, skipping rows shorter than two or with empty names. Keyed params
        	// with no data item or another type are dropped, and params without a key pass as they
        	// are.
        	for(int i=0; i<params.size(); i++){
        		TFParamItem p = params.get(i);
        		if(p.key!= null){
        			DataItem dataItem = MatrixApplication.mDataSource.getDataItem(p.key);
        			if(dataItem!= null && dataItem.dataType == 1){
        				// This writes into the action's own param object, so the resolved value
        				// stays on it after the call.
        				p.value = dataItem.getStringData();
        				if(p.getIsEncrypt()){
        					p.value = StringUtils.server_encrypt(p.value);
        				}
        				tempParams.add(p);
        			}
        			else if(dataItem!= null && dataItem.dataType == 6){
        				String[][] temp = dataItem.getStringArrayTwoDimensionalData();
        				for(int j=0; j<temp.length; j++){
        					String[] pair = temp[j];
        					if(pair!= null && pair.length>=2){
        						TFParamItem item = new TFParamItem();
        						item.name = pair[0];
        						item.value = pair[1];
        						if(item.name!= null && item.name.length()>0)
        						tempParams.add(item);
        					}
        				}
        			}
        		}
        		else{
        			tempParams.add(p);
        		}
        	} 
        		TFHtmlParams netParams = new TFHtmlParams(tempParams, action.getPost(), action.getParseEncode(),action.getIsEncode());    	
        		// The returned id is stored here and on the host so later callbacks can be matched
        		// to this request.
        		htmlServiceId = htmlService.getDataFromService(netParams, this, this);
        		if(mBaseFragment!=null){
        			mBaseFragment.htmlServiceId = htmlServiceId;
        		}
        		else{
        			mBaseActivity.htmlServiceId = htmlServiceId;
        		}        	
        }
        return action;
	}
	
	/**
	 * True while an action remains after mActionRunIndex; with three actions, index 1 gives true
	 * and index 2 gives false.
	 */
	public boolean isHaveNextAction(){
		if(mActionList == null && mActionListKey!= null){
        	mActionList = this.mRules.mActionListMap.get(mActionListKey);
        }
		boolean isHave = false;
		if(mActionList == null || mActionList.size()<=0){
			isHave = false;
		}
		else{
			if(this.mActionRunIndex<mActionList.size()-1){
				isHave = true;
			}
			else{
				isHave = false;
			}
		}
		LogUtils.e(tag,"isHaveNextAction():isHave="+ isHave+", mActionRunIndex="+mActionRunIndex);
		return isHave;
	}
	
	/**
	 * Looks only at the action right after the index; false when there is none.
	 */
	public boolean isNextActionAuto(){
		boolean z = false;
		if(mActionList != null && mActionRunIndex >= -1 && mActionRunIndex+1< mActionList.size()){
			ActionItem a = mActionList.get(this.mActionRunIndex+1);
			if(a!= null && a.isRunTypeAuto()){
				z = true;
			}
		}
		return z;
	}
	
	/**
	 * Returns the next action's delay when it is positive, else -1, which the download callback
	 * treats as run now.
	 */
	public int getNextActionDelayTime() {
		int i = -1;
		if(mActionList != null && mActionRunIndex >= -1 && mActionRunIndex+1< mActionList.size()){
			ActionItem a = mActionList.get(this.mActionRunIndex+1);
			if(a!= null && a.getdelayTime()>0 ){
				i = a.getdelayTime();
			}
		}
		return i;
	}
	
	/**
	 * Null before the first send or once the index has passed the last action.
	 */
	public ActionItem getCurrentRunningAction() {
		return mActionList != null && this.mActionRunIndex>= 0 && this.mActionRunIndex<mActionList.size()?mActionList.get(this.mActionRunIndex):null;
	}	
	
	/**
	 * Finds the first action whose key equals the given key and sends it whatever its run type,
	 * showing the dialog when the action asks for one. Params are resolved as in
	 * runNextActionItem, except that empty names from type 6 rows are kept. Moving mActionRunIndex
	 * to that action makes later auto chaining continue from it. An unknown key sends nothing and
	 * leaves the index unchanged.
	 */
	public void runHandAction(String key) {
		Logger.e("runHandAction() -- key is "+key);
		ActionItem a;
		if(mActionList == null && mActionListKey!= null){
        	mActionList = this.mRules.mActionListMap.get(mActionListKey);
        }
		Logger.e("runHandAction() -- mActionList is "+mActionList);
		if(mActionList == null || mActionList.size()<=0)
			return;
		
		for(int i = 0; i<mActionList.size(); i++){
			a = mActionList.get(i);
			Logger.e("runHandAction() -- a is "+a);
			if(a!= null)
			Logger.e("runHandAction() -- a.actionKey is "+a. actionKey);
			if(a.actionKey!= null && a.actionKey.equals(key)){
	        	if(a.isShowDialog()){
	        		showLoading();
	        	}
	        	List<TFParamItem> params = a.paramList;
	        	Logger.e("runHandAction() -- params is "+params);
	        	List<TFParamItem> paramsTemp = new LinkedList<TFParamItem>();
	        	for(int j=0; j<params.size(); j++){
	        		TFParamItem p = params.get(j);
	        		if(p.key!= null){
	        			Logger.e("runHandAction() -- p.key is "+p.key);
	        			DataItem dataItem = MatrixApplication.mDataSource.getDataItem(p.key);
	        			Logger.e("runHandAction() -- dataItem is "+dataItem);
	        			if(dataItem!= null && dataItem.dataType == 1){
	        				p.value = dataItem.getStringData();
	        				if(p.getIsEncrypt()){
	        					p.value = StringUtils.server_encrypt(p.value);
	        				}
	        				paramsTemp.add(p);
	        			}
	        			else if(dataItem!= null && dataItem.dataType == 6){
	        				String[][] temp = dataItem.getStringArrayTwoDimensionalData();        				
	        				for(int k=0; k<temp.length; k++){
	        					String[] pair = temp[k];
	        					if(pair!= null && pair.length>=2){
	        						TFParamItem item = new TFParamItem();
	        						item.name = pair[0];
	        						item.value = pair[1];
	        						paramsTemp.add(item);
	        					}
	        				}
	        			}
	        		}
	        		else{
	        			paramsTemp.add(p);
	        		}
	        	} 
	    		Logger.e("runHandAction() -- a.getPost() is "+a.getPost());
	    		TFHtmlParams netParams = new TFHtmlParams(paramsTemp, a.getPost(), a.getParseEncode(),a.getIsEncode());    	
	    		htmlServiceId = htmlService.getDataFromService(netParams, this, this);
	    		if(mBaseFragment!=null){
	    			mBaseFragment.htmlServiceId = htmlServiceId;
	    		}
	    		else{
	    			mBaseActivity.htmlServiceId = htmlServiceId;
	    		}     
	    		mActionRunIndex = i;
	    		return;
			}
		}
	}
}

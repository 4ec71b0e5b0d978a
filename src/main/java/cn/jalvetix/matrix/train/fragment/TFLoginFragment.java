/*
 * Runs a login screen. It reads a username, password and verification code, puts them into the
 * application's shared data source, and runs rule-driven actions (pre-login, login, verify code).
 * Their results come back through onHttpDownLoadDone, routed by the key of the currently running
 * action. Login and licence choices persist in SharedPreferences. The fragment also compares the
 * local rule version with the server's, downloads newer rules into MatrixApplication.mRules, and,
 * when the application's version data asks for it, downloads an APK on a worker thread that
 * reports progress through updateHandler.
 */
package cn.jalvetix.matrix.train.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.ModuleType;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.train.AvailabilityItem;
import cn.jalvetix.matrix.model.item.train.CheckVerisonData;
import cn.jalvetix.matrix.model.item.train.TFActionListItem;
import cn.jalvetix.matrix.model.item.train.TFLoginSuggestResult;
import cn.jalvetix.matrix.model.item.train.TFUserItem;
import cn.jalvetix.matrix.model.param.train.TFAvaliabilityParams;
import cn.jalvetix.matrix.model.param.train.TFDisclaimerParams;
import cn.jalvetix.matrix.model.param.train.TFRuleVersionParams;
import cn.jalvetix.matrix.model.param.train.TFRuleXmlParams;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;
import cn.jalvetix.matrix.model.parser.adapter.train.TFActionAdapter;
import cn.jalvetix.matrix.model.parser.adapter.train.TFAvailabilityAdapter;
import cn.jalvetix.matrix.model.parser.train.TFRuleVersionParser;
import cn.jalvetix.matrix.model.parser.train.TFRulesParser;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.train.activity.TFBaseFragment;
import cn.jalvetix.matrix.train.activity.TFHelpActivity;
import cn.jalvetix.matrix.train.activity.TFRegisterActivity;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.train.service.AvailabilityService;
import cn.jalvetix.matrix.train.service.DisclaimerService;
import cn.jalvetix.matrix.train.service.TFRulesService;

import com.jalvetix.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.client.CookieStore;

public class TFLoginFragment extends TFBaseFragment implements View.OnClickListener ,
	NetworkManager.OnDataParseListener ,NetworkManager.OnHttpDownloadListener{
    private String tag = "TFLoginActivity";
    //用户登录的相关配置信息
    private static final String SHARED_PRE_SAVE_DATA = "shared_pre_save_data";
    /**
     * Preferences file for the saved login name and password and for the two checkbox flags below.
     */
    private final String SP_USER_CONFIG = "sp_user_config";
    private final String TAG_USER_LISENCE = "tag_user_lisence";
    private final String TAG_USER_PASSWORD = "tag_user_password";
    private final String TAG_USER_LOGIN_NAME = "tag_user_login_name";
    /**
     * Both flag keys are forced to true by initView when they are absent, so a first launch shows
     * both boxes ticked.
     */
    private static final String KEY_IS_SAVE_LOGIN_PASSWORD = "key_is_save_login_password";
    private static final String KEY_IS_AGREE_USER_LICENSE = "key_is_agree_user_license";

    private ImageView mVerfyCode;
    private TextView mVerfyCodeText;
    private EditText mUserName;
    private EditText mPassword;
    private EditText mVerifyCodeInput;
    private Button mLogin;
    private View mVerifyCodeLoading;
    private TextView mCheckAgreeLicense;
    private TextView mSaveLoginPassword;
    private ViewGroup mAvailLayout;
    private TextView mAvailStatusText;

    private static final String KEY_WHICH ="key_which";
    public static final int KEY_GOTO_ORDER_LIST = 1;
    public static final int KEY_GOTO_NONE = -1;
    /**
     * Every result handler compares the incoming task id against its field, so only the most
     * recent request of each kind is acted on.
     */
    private CookieStore mCookie;
    private AvailabilityService availService;
    private DisclaimerService mGetDisclaimerService;
    private int mAvailTaskId = -1;
    private int mGotoWhich = -1;
    private int mGetDisclaimerTaskId = -1;
    private String mDisclaimer = null;
    private int mRuleTaskId = -1;
    private boolean mHasStoped =false;
    private int getRuleTaskEnd = 0;
    private TFRulesService ruleService;
    private int mGetRuleVersionTaskId = -1;
    private BasicSimpleService mGetRuleVersionService;
    /**
     * Set only when the server's version is newer than the local one, and written to
     * SHARED_PRE_SAVE_DATA only after the rules it belongs to have been merged.
     */
    private float mServerRuleVersion = 0;
    /**
     * Filled by onDataParse from the version response and read by the version branch of
     * onHttpDownLoadDone; it stays null until a parse has run.
     */
    private ItemAdapter mAdapter;


    
    
    /**
     * Registered in onCreate; each broadcast it receives triggers another rule-version request.
     */
    private FinishInitRuleReceiver mFinishInitRuleReceiver = new FinishInitRuleReceiver();
    /**
     * Writes the new state straight to SP_USER_CONFIG: the save-password flag for that button, and
     * the licence flag for any other button id.
     */
    CompoundButton.OnCheckedChangeListener checkListener= new CompoundButton.OnCheckedChangeListener() {
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    SharedPreferences sp =getActivity().getSharedPreferences(SP_USER_CONFIG, Context.MODE_PRIVATE);
	    SharedPreferences.Editor ed =sp.edit();
	    if(isChecked){
		if(buttonView.getId()==R.id.save_user_password){
		    ed.putBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, true);
		}else{
		    ed.putBoolean(KEY_IS_AGREE_USER_LICENSE, true);
		}
	    }else{
		if(buttonView.getId()==R.id.save_user_password){
		    ed.putBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, false);
		}else{
		    ed.putBoolean(KEY_IS_AGREE_USER_LICENSE, false);
		}
	    }
	    ed.commit();
	}
    };
    /**
     * The progress widgets and the dialog are created in updateApp and must exist before
     * updateHandler receives its first message.
     */
    ProgressBar mProgress;
    ProgressBar mProgressLarge;
    TextView mProgressText;
    Dialog mProgressDialog;
    /**
     * Written by the download thread and read by updateHandler; isCancelUpdate goes the other way,
     * set by the dialog button and polled by the read loop.
     */
    int progress=0;
    boolean isCancelUpdate =false;
    String apkUrl;
    String apkFile;
    /**
     * Streams apkUrl into the app's files directory as tf_ika.apk in 1024-byte chunks. It sends
     * message 1 after every read and message 2 once the stream ends or the user cancels.
     */
    private Runnable mDownApkRunnable = new Runnable(){

	@Override
	public void run() {
	    URL url;
	    try {
		url = new URL(apkUrl);
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		conn.connect();
		int length=conn.getContentLength();
		InputStream is=conn.getInputStream();
		// Makes sure the files directory exists before openFileOutput writes into it.
		File file=new File(getActivity().getApplication().getFilesDir().getAbsolutePath());
		if(!file.exists()){
		    file.mkdir();
		}
		// Records the full path so installApk can locate the file after the thread ends.
		apkFile=getActivity().getApplication().getFilesDir().getAbsolutePath()+"/tf_ika.apk";
		FileOutputStream fos=getActivity().openFileOutput("tf_ika.apk", Context.MODE_WORLD_READABLE);
	        int count=0;
	        byte buf[]=new byte[1024];
	        do{   
		      int numread=is.read(buf);
		      count+=numread;
		      // Percentage of the declared length; for example, 512000 bytes of 1024000 gives 50.
		      // When the length is unknown, getContentLength returns -1 and the value is negative,
		      // which updateHandler filters out.
		      progress=(int)(((float)count/length)*100);
		          //更新进度
		      updateHandler.sendEmptyMessage(1);
		      // read returns -1 at end of stream; the loop breaks before writing, so only positive
		      // counts ever reach fos.
		      if(numread<=0){   
		          //下载完成通知安装
		          break;
		      }
		      fos.write(buf,0,numread);
	         }while(!isCancelUpdate);//点击取消就停止下载.
	        fos.close();
	        is.close();
	        updateHandler.sendEmptyMessage(2);
	    } catch (MalformedURLException e) {
		e.printStackTrace();
	    }catch(IOException e){
	        e.printStackTrace();
	    }
	}
	
    };
    /**
     * Runs on the thread that constructed the fragment. Message 1 swaps the indeterminate spinner
     * for the determinate bar and its text; message 2 closes the dialog and finishes the activity,
     * installing first unless the download was cancelled.
     */
    Handler updateHandler=new Handler(){
	public void handleMessage(Message msg){
	    switch(msg.what){
	    case 1:
	        mProgress.setVisibility(View.VISIBLE);
	        mProgressText.setVisibility(View.VISIBLE);
	        mProgressLarge.setVisibility(View.GONE);
	            // Skips values outside 0 to 100, such as a negative figure from an unknown content
	            // length.
	            if(progress>=0&&progress<=100){
	              mProgress.setProgress(progress);
	              mProgressText.setText(progress+"%");
	            }
	            break;
	    case 2:
	            if(isCancelUpdate){
	                mProgressDialog.dismiss();
	                getActivity().finish();
	            }else{
	                // Installs before finish, because installApk needs getActivity to start the
	                // installer.
	                installApk();
	                mProgressDialog.dismiss();
	                getActivity().finish();
	            }
	        break;   
	    }
	    super.handleMessage(msg);
	}
    };

    @Override
    protected String provideActionListKey() {
        return "list_action_login";
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The broadcast causes requestRuleVersionFromServer, which covers the case where the rules
	// were not loaded yet when onCreate ran.
	getActivity().registerReceiver(mFinishInitRuleReceiver, new IntentFilter("cn.jalvetix.matrix.action_finish_init_rule"));
	// The version check starts here only if the rule map already has entries; otherwise it waits
	// for the broadcast.
	if(mApp != null && MatrixApplication.mRules != null && MatrixApplication.mRules.mActionListMap!= null
		&& MatrixApplication.mRules.mActionListMap.size() > 0){
	    Logger.w("onCreate() -- start to get rule version from server");
	    requestRuleVersionFromServer();
	}else{
	    Logger.w("onCreate() -- need to get xml rule from server");
	}
	
    }
    
    /**
     * Passes this as both parse listener and download listener, so onDataParse fills mAdapter and
     * onHttpDownLoadDone then compares versions. The service is created once and reused for later
     * calls.
     */
    private void requestRuleVersionFromServer(){
 	Logger.e("requestRuleVersion() -- start");
	
 	if(mGetRuleVersionService == null){
 		mGetRuleVersionService = (BasicSimpleService)ServiceFactory.instance().createService(8);
 	}
    	TFRuleVersionParams params = new TFRuleVersionParams();
    	mGetRuleVersionTaskId = mGetRuleVersionService.getDataFromService(params, this, this);
    }
    

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        View parent =inflater.inflate(R.layout.tf_login_activity, null); 
        initView(parent);
        return parent;
    }
    

    private void initView(View parent) {
	// Runs first, so the update dialog can appear before the form is built.
	initData();
	mVerfyCode =(ImageView) parent.findViewById(R.id.imageView_verify_code);
	mVerfyCodeText =(TextView) parent.findViewById(R.id.imageView_verify_code_text);
	parent.findViewById(R.id.imageView_verify_code_parent_layout).setOnClickListener(this);
	mVerifyCodeLoading =parent.findViewById(R.id.login_verify_code_loading);
	// Shown from the start and hidden when an action_verify_code result arrives.
	mVerifyCodeLoading.setVisibility(View.VISIBLE);
	mUserName =(EditText) parent.findViewById(R.id.username_text);
	mPassword =(EditText) parent.findViewById(R.id.password_text);
	mVerifyCodeInput =(EditText) parent.findViewById(R.id.verify_text);
	mLogin =(Button) parent.findViewById(R.id.login_button);
	mLogin.setOnClickListener(this);
	parent.findViewById(R.id.train_login_register).setOnClickListener(this);
	parent.findViewById(R.id.train_login_look_at_help).setOnClickListener(this);
	mCheckAgreeLicense=(TextView)parent.findViewById(R.id.check_agree_user_license);
	mCheckAgreeLicense.setOnClickListener(this);
	mSaveLoginPassword=(TextView)parent.findViewById(R.id.save_user_password);
	mSaveLoginPassword.setOnClickListener(this);
	SharedPreferences sp =getActivity().getSharedPreferences(SP_USER_CONFIG, Context.MODE_PRIVATE);
	String userNameS =sp.getString(TAG_USER_LOGIN_NAME,null);
	String passworS =sp.getString(TAG_USER_PASSWORD,null);
	// The defaults are committed before they are read below, so the getBoolean fallbacks of false
	// never apply here.
	if(!sp.contains(KEY_IS_SAVE_LOGIN_PASSWORD)){
	    SharedPreferences.Editor e =sp.edit();
	    e.putBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, true);
	    e.commit();
	}
	if(!sp.contains(KEY_IS_AGREE_USER_LICENSE)){
	    SharedPreferences.Editor e =sp.edit();
	    e.putBoolean(KEY_IS_AGREE_USER_LICENSE, true);
	    e.commit();
	}
 	Drawable leftDrawableOn =getActivity().getResources().getDrawable(R.drawable.trainfinder_button_bg_check_on);
	leftDrawableOn.setBounds(0, 0, leftDrawableOn.getMinimumWidth(), leftDrawableOn.getMinimumHeight());
	Drawable leftDrawableOff =getActivity().getResources().getDrawable(R.drawable.trainfinder_button_bg_check_off);
	leftDrawableOff.setBounds(0, 0, leftDrawableOff.getMinimumWidth(), leftDrawableOff.getMinimumHeight());
	if(sp.getBoolean(KEY_IS_AGREE_USER_LICENSE, false)){
	    mCheckAgreeLicense.setCompoundDrawables(leftDrawableOn, null, null, null);
	    mCheckAgreeLicense.refreshDrawableState();
	}else{
	    mCheckAgreeLicense.setCompoundDrawables(leftDrawableOff, null, null, null);
	}
	// Saved credentials are restored only while the save-password flag is on; a null entry leaves
	// its field empty.
	if(sp.getBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, false)){
	    mSaveLoginPassword.setCompoundDrawables(leftDrawableOn, null, null, null);
	    if(userNameS!=null)
	    	    mUserName.setText(userNameS);
	    if(passworS!=null)
	    	    mPassword.setText(passworS);
	}else{
	    mSaveLoginPassword.setCompoundDrawables(leftDrawableOff, null, null, null);
	}
	parent.findViewById(R.id.textView_user_lisence).setOnClickListener(this);
    }
    
    
    /**
     * Shows the update dialog when the application's stored check data reports an update for the
     * current VERSION_NAME; null data shows nothing.
     */
    private void initData() {
	CheckVerisonData data = mApp.getCheckVerisonData();
	if(data != null &&  data.isNeedUpdate(MatrixApplication.VERSION_NAME)){
	    showVersionUpdateUI(data);
	}
    }
    
    /**
     * Reads the flag for the clicked view, writes its inverse and swaps the icon to match. Any
     * other view id commits an empty edit.
     */
    private void changeSavePasswordUserLicense(View v) {
	SharedPreferences sp =getActivity().getSharedPreferences(SP_USER_CONFIG, Context.MODE_PRIVATE);
	SharedPreferences.Editor ed =sp.edit();
	boolean isPassChecked =sp.getBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, false);
	boolean isLicenseChecked =sp.getBoolean(KEY_IS_AGREE_USER_LICENSE, false);
	Drawable leftDrawableOn =getActivity().getResources().getDrawable(R.drawable.trainfinder_button_bg_check_on);
	leftDrawableOn.setBounds(0, 0, leftDrawableOn.getMinimumWidth(), leftDrawableOn.getMinimumHeight());
	Drawable leftDrawableOff =getActivity().getResources().getDrawable(R.drawable.trainfinder_button_bg_check_off);
	leftDrawableOff.setBounds(0, 0, leftDrawableOff.getMinimumWidth(), leftDrawableOff.getMinimumHeight());
	if(v.getId()==R.id.save_user_password){
	    if(isPassChecked){
		ed.putBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, false);
		mSaveLoginPassword.setCompoundDrawables(leftDrawableOff, null, null, null);
	    }else{
		ed.putBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, true);
		mSaveLoginPassword.setCompoundDrawables(leftDrawableOn, null, null, null);
	    }
	}else if(v.getId()==R.id.check_agree_user_license){
	    if(isLicenseChecked){
		ed.putBoolean(KEY_IS_AGREE_USER_LICENSE, false);
		mCheckAgreeLicense.setCompoundDrawables(leftDrawableOff, null, null, null);
	    }else{
		ed.putBoolean(KEY_IS_AGREE_USER_LICENSE, true);
		mCheckAgreeLicense.setCompoundDrawables(leftDrawableOn, null, null, null);
	    }
	}
	ed.commit();
	
    }
    
    @Override
    public void onClick(View v) {
	switch(v.getId()) {
	case R.id.login_button:
                // Clears the inputs and results of any earlier attempt, so loginFail and the login
                // branch never read stale values.
                mApp.mDataSource.removeByKey("input_login_user_name");
                mApp.mDataSource.removeByKey("input_login_user_password");
                mApp.mDataSource.removeByKey("input_login_rand_code");
                mApp.mDataSource.removeByKey("res_login_error_1");
                mApp.mDataSource.removeByKey("res_login_error_2");
                mApp.mDataSource.removeByKey("res_login_error_3");
                mApp.mDataSource.removeByKey("res_login_error_4");
                mApp.mDataSource.removeByKey("res_login_login_name");
                Editable userName =mUserName.getText();
                Editable password =mPassword.getText();
                Editable verifyCode =mVerifyCodeInput.getText();
                SharedPreferences sp =getActivity().getSharedPreferences(SP_USER_CONFIG, Context.MODE_PRIVATE);
                boolean isAgreeUserLicense =sp.getBoolean(KEY_IS_AGREE_USER_LICENSE,false);
                // All three fields must be non-empty and the licence must be agreed to; otherwise
                // nothing is stored and a tip is shown instead.
                if(userName!=null&&userName.length()>0&&password!=null&&password.length()>0&&verifyCode!=null&&verifyCode.length()>0&&isAgreeUserLicense){
                    DataItem dataItem = new DataItem();
                    dataItem.setStringData(userName.toString());
                    mApp.mDataSource.putDataItem("input_login_user_name", dataItem);
                    DataItem dataItem1 = new DataItem();
                    dataItem1.setStringData(password.toString());
                    mApp.mDataSource.putDataItem("input_login_user_password", dataItem1);
                    DataItem dataItem2 = new DataItem();
                    dataItem2.setStringData(verifyCode.toString());
                    mApp.mDataSource.putDataItem("input_login_rand_code", dataItem2);
                    // Only pre-login runs here; action_login runs later, from onHttpDownLoadDone,
                    // once the pre-login result has loginCheck "Y".
                    runHandAction("action_pre_login");
                    // Credentials are saved or removed at submit time, before the server has
                    // answered.
                    SharedPreferences.Editor ed =sp.edit();
                    if(sp.getBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, false)){
                        ed.putString(TAG_USER_LOGIN_NAME, userName.toString());
                        ed.putString(TAG_USER_PASSWORD, password.toString());
                    }else{
                        ed.remove(TAG_USER_LOGIN_NAME);
                        ed.remove(TAG_USER_PASSWORD);
                    }
                    ed.commit();
		}else{
		    // The licence tip takes priority, so an unagreed licence is reported even when fields
		    // are empty.
		    if(!isAgreeUserLicense){
			Toast.makeText(getActivity(), R.string.trainfinder2_tips_agree_user_license_first, Toast.LENGTH_SHORT).show();
		     }else{
			Toast.makeText(getActivity(), R.string.trainfinder2_tips_input_username_password_verifycode, Toast.LENGTH_SHORT).show();
		    }
		}
		break;
	case R.id.imageView_verify_code_parent_layout:
		// Shows the refresh background and the spinner while a new code image is requested.
		mVerfyCode.setImageResource(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
		mVerfyCodeText.setVisibility(View.GONE);
		mVerifyCodeLoading.setVisibility(View.VISIBLE);
		runHandAction("action_verify_code");
		break;
	case R.id.save_user_password:
	    changeSavePasswordUserLicense(v);
	    break;
	case R.id.check_agree_user_license:
	    changeSavePasswordUserLicense(v);
	    break;
	case R.id.textView_user_lisence:
	    showUserLisenceDialog();
	    break;
	case R.id.train_login_look_at_help:
	    TFHelpActivity.launch(getActivity());
	    break;
	case R.id.train_login_register:
	    TFRegisterActivity.launch(getActivity());
	    break;
	}
    }
    /**
     * Shows the first of the four error entries that is string data (type 1) longer than one
     * character after trimming; for example, " x " trims to "x" and is skipped. If none qualifies,
     * a generic failure tip is shown.
     */
    private void loginFail(){
	DataItem data1 = mApp.mDataSource.getDataItem("res_login_error_1");
	DataItem data2 = mApp.mDataSource.getDataItem("res_login_error_2");
	DataItem data3 = mApp.mDataSource.getDataItem("res_login_error_3");
	DataItem data4 = mApp.mDataSource.getDataItem("res_login_error_4");
	if(data1!=null&&data1.dataType == 1&&data1.getStringData()!=null&&data1.getStringData().trim().length()>1){
	    Toast.makeText(getActivity(), data1.getStringData().trim(), Toast.LENGTH_SHORT).show();
	}else if(data2!=null&&data2.dataType == 1&&data2.getStringData()!=null&&data2.getStringData().trim().length()>1){
	    Toast.makeText(getActivity(), data2.getStringData().trim(), Toast.LENGTH_SHORT).show();
	}else if(data3!=null&&data3.dataType == 1&&data3.getStringData()!=null&&data3.getStringData().trim().length()>1){
	    Toast.makeText(getActivity(), data3.getStringData().trim(), Toast.LENGTH_SHORT).show();
	}else if(data4!=null&&data4.dataType == 1&&data4.getStringData()!=null&&data4.getStringData().trim().length()>1){
	    Toast.makeText(getActivity(), data4.getStringData().trim(), Toast.LENGTH_SHORT).show();
	}else {
	    Toast.makeText(getActivity(), R.string.trainfinder2_tips_login_fail, Toast.LENGTH_SHORT).show();
	}
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
	// htmlServiceId covers all rule actions, so the branch is chosen by the key of the action
	// currently running.
	if(taskId == htmlServiceId){
	    String key =getCurrentRunningAction().actionKey;
	    if(key!=null&&key.equals("action_login")){
		DataItem data =mApp.mDataSource.getDataItem("res_login_login_name");
		// The login name comes as string-array data (type 5); its first element becomes realName.
		if(data!=null&&data.dataType == 5){
		    if(data.getStringArrayData()!=null&&data.getStringArrayData().length>0){
			TFUserItem user =new TFUserItem();
			DataItem userName =mApp.mDataSource.getDataItem("input_login_user_name");
			DataItem userPassword =mApp.mDataSource.getDataItem("input_login_user_password");
			// These inputs were stored by onClick; notUsedInPage below removes them, so they must
			// be read before that call.
			user.userName=userName.getStringData();
			user.password=userPassword.getStringData();
			user.realName=data.getStringArrayData()[0];
			mApp.setUser(user);
			mApp.setTrainFinderLogin(true);
			((HomeActivity)getActivity()).gotoModule(ModuleType.TRAIN);
		    }else{
			loginFail();
		    }
		}else{
		    loginFail();
		}
		// Runs after both success and failure, clearing the credentials and error entries from the
		// shared data source.
		notUsedInPage();
	    }else if(key!=null&&key.equals("action_pre_login")){
		DataItem preLogin =mApp.mDataSource.getDataItem("res_login_pre_login");
		// Accepted only as object data (type 8) holding a TFLoginSuggestResult; anything else is
		// treated as null.
		TFLoginSuggestResult preLoginResult =preLogin!=null&&preLogin.dataType == 8&&preLogin.getObjectData() instanceof TFLoginSuggestResult?(TFLoginSuggestResult)preLogin.getObjectData():null;
		if(preLoginResult!=null&&preLoginResult.getData()!=null&&"Y".equals(preLoginResult.getData().getLoginCheck())){
		    runHandAction("action_login");
		}else{
		    List<String> messages =preLoginResult!=null?preLoginResult.getMessages():null;
		    // Shows the server's first message, or the network error string when there is no
		    // result or no messages.
		    Toast.makeText(getActivity(), messages!=null&&!messages.isEmpty()?messages.get(0):getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
		    // Requests a fresh code image, so a retry needs a newly entered code.
		    mVerfyCode.setImageResource(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
		    mVerfyCodeText.setVisibility(View.GONE);
		    mVerifyCodeLoading.setVisibility(View.VISIBLE);
		    runHandAction("action_verify_code");
		}
	    }else if(key!=null&&key.equals("action_verify_code")){
                DataItem verifyData = mApp.mDataSource.getDataItem("res_login_verify_code");
                // Image data arrives as a stream (type 3). A successful decode enables login and
                // clears the old code input; a failed decode shows the retry text and a tip.
                if(verifyData!=null&&verifyData.dataType==3){
                    Bitmap mVerifyCodeBitmap =BitmapFactory.decodeStream(verifyData.getInputStreamData());
                    if(mVerifyCodeBitmap!=null){
                	mVerfyCode.setImageBitmap(mVerifyCodeBitmap);
                	mLogin.setEnabled(true);
                	mVerifyCodeInput.setText(null);
                	mVerfyCodeText.setVisibility(View.GONE);
                    }else{
                	mVerfyCode.setImageResource(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
                	mVerfyCodeText.setVisibility(View.VISIBLE);
                	Toast.makeText(getActivity(), R.string.trainfinder2_tips_load_verify_code_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                // Hidden in every case, including when the data entry is missing or of another
                // type.
                mVerifyCodeLoading.setVisibility(View.GONE);
	    }
	}else if(taskId == mAvailTaskId){
           // availability result is not shown here
         }else if( taskId== mGetDisclaimerTaskId){
             // Stores the disclaimer so the next licence dialog shows it in place of the built-in
             // text.
             showDisclaimer();
         }else  if (taskId == mRuleTaskId){
             Logger.e("onHttpDownloadDone() -- taskId == mRuleTaskId");
             //get rule
             if("Success".equals(result) && ruleService != null){
                     if(ruleService.getAdapter() != null && ruleService.getAdapter().size() > 0){
                	 Logger.e("onHttpDownloadDone() -- error_none");
                	 TFActionAdapter adapter = ruleService.getAdapter();
                	 if(adapter != null && adapter.size() > 0){
                	     for(int i = 0; i < adapter.size(); i++){
                		 TFActionListItem actionListItem = adapter.get(i);
                		 if (actionListItem != null){
                		     MatrixApplication.mRules.mActionListMap.put(actionListItem.getListKey(), actionListItem.getActionList());
                		 }
                	     }
                	     SharedPreferences preferences = getActivity().getSharedPreferences(SHARED_PRE_SAVE_DATA, 0);
                	     SharedPreferences.Editor editor = preferences.edit();
                	     editor.putFloat("rule_version", mServerRuleVersion);
                	     editor.commit();
                	     // The read-back value is only logged.
                	     float version = preferences.getFloat("rule_version", 0);
                	     Logger.e("onHttpDownloadDone() -- version is "+version);
                	     Logger.e("onHttpDownloadDone() -- get rule from server success");
                	     executeNextActionIfExist();
                	 }
                     }
             }
         }else if(taskId == mGetRuleVersionTaskId){
     	    // The local version comes from the application's adapter and the server version from
     	    // mAdapter. Any parse failure, including a null adapter, leaves the value at 0. For
     	    // example, local "1.2" and server "1.3" starts a rule download, while server "abc"
     	    // becomes 0 and the pending action runs directly.
     	    if("Success"==result && mAdapter!= null){
        		TFActionAdapter tfActionAdapter = mApp.getTFActionAdapter();
        		float localRuleVersion = 0;
        		try{
        			localRuleVersion = Float.valueOf(tfActionAdapter.getVersion());
        		}catch(Exception ex){
        			
        		}
        		
        		Logger.e("onHttpDownloadDone() -- mAdapter.getVersion() is " + mAdapter.getVersion());
        		float serverRuleVersion = 0;
        		try{
        			serverRuleVersion = Float.valueOf(mAdapter.getVersion());
        		}catch(Exception ex){
        			
        		}
        		
        		Logger.e("onHttpDownloadDone() -- localRuleVersion is " + localRuleVersion);
        		Logger.e("onHttpDownloadDoen() -- serverRuleVersion is " + serverRuleVersion);
        		if(serverRuleVersion > localRuleVersion){
        		    mServerRuleVersion = serverRuleVersion;
        		    Logger.e("onHttpDownloadDone() -- serverRuleVersion>localRuleVersion");
        		    getRuleFromXML();
        		}else{
        			executeNextActionIfExist();
        		}
     	    }else{
     		    executeNextActionIfExist();
     	    }
         }
    }
    
    /**
     * Runs the queued action only if the base class reports one, clearing the cookie store first.
     */
    private void executeNextActionIfExist(){
	if(isHaveNextAction()){
	    clearCookieStore();
	    runNextActionItem();
	}
    }
    @Override
    public void onHttpDownLoadDoneNext(int taskId, String result) {
	if(taskId == htmlServiceId){
            String key =getCurrentRunningAction().actionKey;
            if(key!=null&&key.equals("action_login")){
                DataItem data =mApp.mDataSource.getDataItem("res_login_login_name");
                if(data==null||data.dataType != 5||data.getStringArrayData()==null||data.getStringArrayData().length<=0){
                    mVerfyCode.setImageResource(R.drawable.trainfinder_round_rect_verify_code_refresh_bg);
                    mVerfyCodeText.setVisibility(View.GONE);
            	    mVerifyCodeLoading.setVisibility(View.VISIBLE);
                    runHandAction("action_verify_code");
                }
            }	
	}
    }
    
    /**
     * Unlike onClick, this also removes the cached verify-code image.
     */
    private void notUsedInPage(){
	mApp.mDataSource.removeByKey("input_login_user_name");
	mApp.mDataSource.removeByKey("input_login_user_password");
	mApp.mDataSource.removeByKey("res_login_verify_code");
	mApp.mDataSource.removeByKey("input_login_rand_code");
	mApp.mDataSource.removeByKey("res_login_error_1");
	mApp.mDataSource.removeByKey("res_login_error_2");
	mApp.mDataSource.removeByKey("res_login_error_3");
	mApp.mDataSource.removeByKey("res_login_error_4");
        mApp.mDataSource.removeByKey("res_login_login_name");
    }
    
    /**
     * Uses the downloaded disclaimer when there is one, otherwise the built-in text. Only an agree
     * button exists; it sets the licence flag and ticks the box.
     */
    private void showUserLisenceDialog(){
	final SharedPreferences sp =getActivity().getSharedPreferences(SP_USER_CONFIG, Context.MODE_PRIVATE);
	AlertDialog.Builder builder =new AlertDialog.Builder(getActivity());
	builder.setTitle(R.string.trainfinder2_title_user_lisence);
	if (mDisclaimer != null) {
		builder.setMessage(mDisclaimer);
	} else {
		builder.setMessage(R.string.trainfinder2_tip_user_lisence);
	}
	builder.setPositiveButton(R.string.trainfinder2_title_agree, new DialogInterface.OnClickListener() {
	    
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor spEditor =sp.edit();
		spEditor.putBoolean(KEY_IS_AGREE_USER_LICENSE, true);
		spEditor.commit();
 		Drawable leftDrawableOn =getActivity().getResources().getDrawable(R.drawable.trainfinder_button_bg_check_on);
		leftDrawableOn.setBounds(0, 0, leftDrawableOn.getMinimumWidth(), leftDrawableOn.getMinimumHeight());
		mCheckAgreeLicense.setCompoundDrawables(leftDrawableOn, null, null, null);
	    }
	});
	builder.create().show();
    }
    
    private void getDisclaimer() {
  	if (mGetDisclaimerService == null) {
  		mGetDisclaimerService = (DisclaimerService) ServiceFactory
  				.instance().createService(41);
  	}

  	// Passes null as the parse listener, so onDataParse is never called for this task; the text is
  	// read back from the service in showDisclaimer.
  	mGetDisclaimerTaskId = mGetDisclaimerService.getDataFromService(
  			new TFDisclaimerParams(), this, null);
      }
      
      private void showDisclaimer() {
  	if (mGetDisclaimerService != null) {
  		mDisclaimer = mGetDisclaimerService.getDisclaimer();
  		if (mDisclaimer != null) {
  			// Replaces each run of whitespace, with any comma before it, by a newline; for
  			// example, "a, b c" becomes "a\nb\nc".
  			mDisclaimer = mDisclaimer.replaceAll(",?\\s+", "\n");
  		}
  	}
      }

    private void getAvail() {
	if (availService == null) {
	    availService = (AvailabilityService) ServiceFactory.instance()
		    .createService(39);
	}

	// Like getDisclaimer, this passes no parse listener, and the result is read from the service
	// afterwards.
	mAvailTaskId = availService.getDataFromService(
		new TFAvaliabilityParams(), this, null);
    }

    /**
     * Shows only the first item of the first downloaded adapter, and only when that item has a
     * level description.
     */
    private void showAvail() {
	if (availService != null) {
	    List<TFAvailabilityAdapter> list = availService
		    .getDownloadAdapterData();
	    if (list.size() > 0) {
		TFAvailabilityAdapter adapter = list.get(0);
		if (adapter != null && adapter.size() > 0) {
		    AvailabilityItem item = adapter.get(0);
		    if (item != null && item.getLevelDesc() != null) {
			mAvailLayout.setVisibility(View.VISIBLE);
			mAvailStatusText.setText(Html
				.fromHtml(formatTextColor(item)));
		    }
		}
	    }
	}
    }

    /**
     * Level values "1" to "4" each wrap the description in a font tag with a fixed colour. For
     * example, level "2" with description "X" gives <font color="#e2925e">X</font>. Another value
     * yields an empty string, and a null value or description yields null.
     */
    private String formatTextColor(AvailabilityItem item) {
	StringBuilder sb = new StringBuilder();
	String s = null;
	if (item.getLevelValue() != null && item.getLevelDesc() != null) {
	    if (item.getLevelValue().equals("1")) {
		sb.append(String.format(
			"<font color=\"#%x\">%s</font>", 0x72951e,
			item.getLevelDesc()));
	    } else if (item.getLevelValue().equals("2")) {
		sb.append(String.format(
			"<font color=\"#%x\">%s</font>", 0xe2925e,
			item.getLevelDesc()));
	    } else if (item.getLevelValue().equals("3")) {
		sb.append(String.format(
			"<font color=\"#%x\">%s</font>", 0xe3007a,
			item.getLevelDesc()));
	    } else if (item.getLevelValue().equals("4")) {
		sb.append(String.format(
			"<font color=\"#%x\">%s</font>", 0x960000,
			item.getLevelDesc()));
	    }
	    s = sb.toString();
	}
	return s;
    }
    
    private void getRuleFromXML(){
	if(ruleService == null){
	    ruleService = (TFRulesService) ServiceFactory.instance()
		    .createService(32);
	}
	// The context is set before the request is started.
	ruleService.setContext(getActivity());
	mRuleTaskId = ruleService.getDataFromService(
		new TFRuleXmlParams(), this, null);
    }
     
   /**
    * Prefers the readable cache file cacheruleika and falls back to the bundled rules.xml asset.
    * Any exception is printed, and the adapter is returned empty or partly filled.
    */
   private TFActionAdapter getRuleFromLocal(){
	TFActionAdapter adapter = new TFActionAdapter();
	try{
	    String catchRuleXmlPath = getActivity().getCacheDir().getAbsolutePath() + "/cacheruleika";
	    File fileRule = new File(catchRuleXmlPath);
	    InputStream is;
	    if (fileRule.exists() && fileRule.isFile() && fileRule.canRead()) {
		is = new FileInputStream(fileRule);
	    }
	    else {
		is = getActivity().getResources().getAssets().open("rules.xml");

	    }
	    Xml.parse(is, Xml.Encoding.UTF_8, new TFRulesParser(adapter));
	}catch(Exception e){
	    e.printStackTrace();
	}
	return adapter;
   }
    
    /**
     * OK stores the download URL and starts the update. Cancel or back finishes the activity only
     * when forceUpdate is set; otherwise the dialog just closes.
     */
    private void showVersionUpdateUI(CheckVerisonData cd) {
	AlertDialog.Builder builder =new AlertDialog.Builder(getActivity());
	builder.setTitle(R.string.trainfinder2_title_version_update);
	builder.setMessage(cd.desc);
	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		apkUrl=cd.url;
		updateApp();
	    }

	});
	builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	    
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		if (cd.forceUpdate) {
		    getActivity().finish();
		}
	    }
	});
	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    
	    @Override
	    public void onCancel(DialogInterface dialog) {
		if (cd.forceUpdate) {
		    getActivity().finish();
		}
	    }
	    
	});
	builder.create().show();
    }
    
    /**
     * The dialog cannot be dismissed by back; its only button sets isCancelUpdate, after which the
     * thread stops and message 2 finishes the activity.
     */
    private void updateApp(){
	LayoutInflater mInflater =(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View view =mInflater.inflate(R.layout.tf_download_apk_progress_item, null);
	mProgress=(ProgressBar)view.findViewById(R.id.progressBar_download);
	mProgressLarge=(ProgressBar)view.findViewById(R.id.progressBar_large);
	mProgress.setProgress(0);
	mProgressText=(TextView) view.findViewById(R.id.textView_download_percent);
	mProgressText.setText("0%");
	mProgressDialog =new AlertDialog.Builder(getActivity()).setTitle(R.string.trainfinder2_title_is_downloading).setView(view)
		.setPositiveButton(R.string.trainfinder2_title_cancel_download, new DialogInterface.OnClickListener() {
		    
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			isCancelUpdate =true;
		    }
		}).create();
	mProgressDialog.setCancelable(false);
	mProgressDialog.show();
	
	downloadStart();
    }
    
    private void downloadStart(){
	Thread downloadThread =new Thread(mDownApkRunnable);
	downloadThread.start();
    }
    
    private void installApk(){
	// Uses the path recorded by the download thread; nothing happens if the file is missing.
	File apkfile=new File(apkFile);
	if(apkfile.exists()){
	    Intent i=new Intent(Intent.ACTION_VIEW);
	    i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
	    getActivity().startActivity(i);
	}
    }


    @Override
    public String onDataParse(int id, InputStream is) {
        Logger.e("onDataParse() -- start");
    	String result = null;
    	if(id == mGetRuleVersionTaskId){
    	    Logger.e("onDataParse() -- id== mGetRuleVersionTaskId");
    		mAdapter = new ItemAdapter<>();
   			try {
   				Xml.parse(is, Xml.Encoding.UTF_8, new TFRuleVersionParser(mAdapter));
   			    Logger.e("onDataParse() -- mAdapter is " + mAdapter);
   			    result = "Success";
   			} catch (Exception e) {
   				e.printStackTrace();
   			}
    	}
    	return result;
    	
    }
    
    /**
     * Reacts to the finish-init-rule broadcast registered in onCreate by asking the server for the
     * rule version.
     */
    private class FinishInitRuleReceiver extends BroadcastReceiver{


	@Override
	public void onReceive(Context context, Intent intent) {
	    requestRuleVersionFromServer();
	}
	
    }

}

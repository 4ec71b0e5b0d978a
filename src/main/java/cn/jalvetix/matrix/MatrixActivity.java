/*
 * Runs at launch to check the app version with the server, set up session data and then hand off
 * to HomeActivity. With a network, onCreate sends a version request whose XML onDataParse parses
 * into mMatrixVersionAdapter before onHttpDownLoadDone decides. A code of "0" leads to a version
 * comparison and possibly an update dialog; any other outcome goes straight to initData. initData
 * starts login or a temporary-user lookup, location and the city version request, then opens
 * HomeActivity and finishes this activity. Without a network, a dialog that cannot be cancelled
 * offers the network settings or exits, and onResume reruns initData after returning from settings
 * or an update.
 */
package cn.jalvetix.matrix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.common.util.UpdateApp;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.train.TFActionListItem;
import cn.jalvetix.matrix.model.map.LocationListenerProxy;
import cn.jalvetix.matrix.model.param.MTCityVersionParams;
import cn.jalvetix.matrix.model.param.MTTempUserParams;
import cn.jalvetix.matrix.model.param.MTUserParams;
import cn.jalvetix.matrix.model.param.MTVersionParams;
import cn.jalvetix.matrix.model.param.train.TFRuleXmlParams;
import cn.jalvetix.matrix.model.parser.MatrixVersionParser;
import cn.jalvetix.matrix.model.parser.adapter.CityAdapter;
import cn.jalvetix.matrix.model.parser.adapter.MatrixVersionAdapter;
import cn.jalvetix.matrix.model.parser.adapter.train.TFActionAdapter;
import cn.jalvetix.matrix.model.parser.train.TFRulesParser;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;
import cn.jalvetix.matrix.train.service.TFRulesService;

import com.amap.mapapi.geocoder.Geocoder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * 校验Matrix版本与初始化数据
 */
public class MatrixActivity extends Activity implements
		NetworkManager.OnHttpDownloadListener,
		NetworkManager.OnDataParseListener, UpdateApp.OnUpdateAppListener {

	private static final String TAG = MatrixActivity.class.getSimpleName();
	private final int LOCATION_FAIL = 1;
	private MatrixApplication mApp;

	private BasicSimpleService mMatrixVersionService;
	/**
	 * Task id returned by the version request; -1 until getMatrixVersion runs. The two callbacks
	 * compare incoming ids against it to recognise the version result.
	 */
	private int mMatrixVersionTaskId = -1;
	private MatrixVersionAdapter mMatrixVersionAdapter;

	private BasicSimpleService mMatrixCityListVersionService;
	private CityAdapter mCityAdapter;

	private BasicSimpleService mMatrixAutoLoginService;

	private BasicSimpleService mMatrixTempUserService;
	private TFRulesService ruleService;
	/**
	 * Task id of the rule request, -1 until getRuleFromXML runs; onHttpDownLoadDone matches it to
	 * pick the rule branch.
	 */
	private int mRuleTaskId = -1;
	private boolean mHasStoped = false;
	private int getRuleTaskEnd = 0;

	private final int MINI_UPDATE_TIME = 1000;
	private final float MINI_UPDATE_DISTANCE = 10.0f;

	private Geocoder mLocationGeocoder;
	private LocationItem mLocationCity;
	private LocationListenerProxy mLocationListener;
	private String locationCityName;
	private boolean isTimeout;
	private boolean isLocationEnd;
	private String mLocationLat;
	private String mLocationLon;
	private boolean isCityListEnd = false;
	private boolean isGotoMainActivity = false;
	/**
	 * Set by the network dialog and the update dialog; onResume checks them to decide whether to
	 * run initData after the user comes back.
	 */
	private boolean isGotoNetworkSetting = false;
	private boolean isGotoUpdate = false;
	private boolean isOnBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MatrixApplication) getApplication();
		mApp.setmShouldExit(false);
		isDialogShow = false;
		Intent intent = getIntent();
		// Copies the auth_code and app_id extras of the launching intent onto the application;
		// each is null when the intent lacks that extra.
		mApp.alipayAuthToken = intent.getStringExtra("auth_code");
		mApp.alipayAppId = intent.getStringExtra("app_id");
		MobclickAgent.onError(this);
		mApp.refreshCurrentCityInfo();
		setContentView(R.layout.main);

		// Only with a network is the version requested, and the departure and arrival cities are
		// cleared in the same branch. Without one, showNetworkNotice sets isDialogShow, so the
		// onResume that follows does not show a second dialog.
		if (mApp.getNetworkState()) {
			// get matrix version and check the update version
			getMatrixVersion();
			mApp.setFlightDepartureCity(null);
			mApp.setFlightArriveCity(null);
		} else
			showNetworkNotice(this);

	}

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);

		// onResume also runs right after onCreate, but both flags are false then, so initData runs
		// here only when returning from the wireless settings screen or from the update flow.
		if (mApp.getNetworkState()) {
			// 如果从设置网络界面返回,或从检查更新返回,初始化数据
			if (isGotoNetworkSetting || isGotoUpdate) {
				initData();
			}

		} else {
			if (!isDialogShow)
				showNetworkNotice(this);
		}

    }

	/**
	 * 初始化数据：登录或获取临时用户，定位，获取城市版本号，进入首页
	 * */
	private void initData() {
		// Auto login is tried only when the flag is set and a stored password exists; otherwise a
		// temporary uid is requested and the login state is set to false.
		boolean isAutoLogin = mApp.getAutoLoginFlag();
		if (isAutoLogin && mApp.getUserLoginPwd() != null) {
			autoLogin();// 自动登录
		} else {
			mApp.getTempUidFormService();// 获得临时用户ID
			mApp.setLoginState(false);
		}

		enableLocation();// 定位
	
		getMatrixCityVersion();// 获取城市版本号

		
		// The login, location and city requests are only started above, and their results go to
		// the application, so HomeActivity opens without waiting for them.
		gotoMainActivity();// 进入HomeActivity
	}
	
	
	//判断是否已经有一份Matrix在运行
	private boolean isRunningMatrix(){
		
		boolean flag = false;
		
		 ActivityManager ams = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);  
		 
		 // Asks for at most one running task, the most recent, and reports true only when that
		 // task's base activity has the FrontActivity class name.
		 List<ActivityManager.RunningTaskInfo> mTaskInfoList = ams.getRunningTasks(1);  
         if (mTaskInfoList != null && mTaskInfoList.size() > 0)  
         {  
            String baseActivity = mTaskInfoList.get(0).baseActivity.getClassName(); 
            if("cn.jalvetix.matrix.activity.FrontActivity".equals(baseActivity))
            	flag = true;
            
         }
		
		
		return flag;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag is set after the default handling, which finishes the activity.
		isOnBack = true;
	}

	// 跳转到起始页
	private void gotoMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		intent.putExtra("location", true);
		// Forwards the "from" extra of the intent that started this activity, which is null if it
		// was absent.
		intent.putExtra("from", getIntent().getStringExtra("from"));
		startActivity(intent);
		// Finishing means back navigation from HomeActivity does not return to this screen.
		finish();
	}

	// 获取更新版本
	private void getMatrixVersion() {
		// The service is created once and reused; this activity acts as both callback listeners,
		// and the returned id identifies the reply.
		if (mMatrixVersionService == null)
			mMatrixVersionService = (BasicSimpleService) ServiceFactory
					.instance().createService(8);
		MTVersionParams params = new MTVersionParams("0");
		mMatrixVersionTaskId = mMatrixVersionService.getDataFromService(params,
				this, this);
	}

	// 获取城市版本号
	private void getMatrixCityVersion() {
		if (mMatrixCityListVersionService == null)
			mMatrixCityListVersionService = (BasicSimpleService) ServiceFactory
					.instance().createService(8);
		MTCityVersionParams params = new MTCityVersionParams("0");
		// The task id is kept on MatrixApplication and the application receives both callbacks, so
		// the city version result never reaches this activity.
		MatrixApplication.mCityVersionTaskId = mMatrixCityListVersionService
				.getDataFromService(params, mApp, mApp);
	}

	// 获取临时的userId
	private void getTempUid() {
		// A stored temporary uid is reused at once; only when none exists is a request sent, with
		// its id kept on MatrixApplication and the application as listener.
		String tempUid = mApp.getTempUid();
		if (tempUid != null) {
			mApp.setUid(tempUid);
		} else {
			if (mMatrixTempUserService == null)
				mMatrixTempUserService = (BasicSimpleService) ServiceFactory
						.instance().createService(8);

			MatrixApplication.mUserTempIdTaskId = mMatrixTempUserService
					.getDataFromService(new MTTempUserParams(mApp), mApp, mApp);
		}
	}

	// 自动登录
	private void autoLogin() {
		if (mMatrixAutoLoginService == null)
			mMatrixAutoLoginService = (BasicSimpleService) ServiceFactory
					.instance().createService(8);
		// The stored password is passed through StringUtils.server_encrypt before it goes into the
		// request together with the login name.
		MTUserParams params = new MTUserParams(mApp.getUserLoginName(),
				StringUtils.server_encrypt(mApp.getUserLoginPwd()));//传送用户名和密码
		MatrixApplication.mUserIdTaskId = mMatrixAutoLoginService.getDataFromService(
				params, mApp, mApp);
	}

	private void getRuleFromXML() {
		if (ruleService == null)
			ruleService = (TFRulesService) ServiceFactory.instance()
					.createService(32);
		// The context is set on the service before the request is made; the returned id lets
		// onHttpDownLoadDone send the result to its rule branch.
		ruleService.setContext(this);
		mRuleTaskId = ruleService.getDataFromService(new TFRuleXmlParams(),
				this, null);
	}

	// 优先读取缓存的规则文件，否则读取assets中的rules.xml
	private TFActionAdapter getRuleFromLocal() {

		TFActionAdapter adapter = new TFActionAdapter();
		try {
			final String rulepath = this.getCacheDir().getAbsolutePath()
					+ "/cacheruleika";
			File fileRule = new File(rulepath);
			InputStream is;
			// A readable regular file in the cache directory takes precedence over the bundled
			// rules.xml asset. Any exception is only printed, and the adapter is returned holding
			// whatever was parsed so far, possibly nothing.
			if (fileRule.exists() && fileRule.isFile() && fileRule.canRead()) {
				is = new FileInputStream(fileRule);
			} else {
				is = getResources().getAssets().open("rules.xml");
			}
			Xml.parse(is, Xml.Encoding.UTF_8,
					new TFRulesParser(adapter));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return adapter;
	}

	@Override
	public String onDataParse(int id, InputStream is) {

		// Stays null unless the id is the version task and the XML parses without an IOException
		// or SAXException, in which case it becomes "Success".
		String result = null;// 解析结果

		// 版本号
		if (mMatrixVersionTaskId == id) {
			mMatrixVersionAdapter = new MatrixVersionAdapter();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new MatrixVersionParser(
						mMatrixVersionAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Keeps network dialogs from stacking: set when the notice is shown, cleared when either
	 * button is pressed.
	 */
	private boolean isDialogShow = false;

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {// 结果回调
		// For the version task, a parsed reply with code "0" goes to the version comparison; any
		// other code, or a result other than "Success", goes straight to initData, so startup goes
		// on even when the check fails.
		if (mMatrixVersionTaskId == taskId) {
			if ("Success".equals(result)) {
				if ("0".equals(mMatrixVersionAdapter.getCode())) {
					updateMatrixVersion();
				} else {
					initData();
				}
			} else {
				initData();
			}
		} else if (taskId == mRuleTaskId) {
			// When the download succeeded and the service adapter is not empty, its items fill
			// MatrixApplication.mRules.mActionListMap; otherwise the same map is filled from
			// getRuleFromLocal. Null items are skipped, and a later item with the same list key
			// replaces an earlier one.
			if ("Success".equals(result) && ruleService != null
					&& ruleService.getAdapter() != null
					&& ruleService.getAdapter().size() > 0) {

				TFActionAdapter adapter = ruleService.getAdapter();
				if (adapter != null && adapter.size() > 0) {
					for (int i = 0; i < adapter.size(); i++) {
						TFActionListItem actionListItem = adapter.get(i);
						if (actionListItem != null) {
							MatrixApplication.mRules.mActionListMap.put(
									actionListItem.getListKey(),
									actionListItem.getActionList());
						}
					}

				}
			} else {

				TFActionAdapter adapter = getRuleFromLocal();
				if (adapter != null && adapter.size() > 0) {
					for (int i = 0; i < adapter.size(); i++) {
						TFActionListItem actionListItem = adapter.get(i);
						if (actionListItem != null) {
							MatrixApplication.mRules.mActionListMap.put(
									actionListItem.getListKey(),
									actionListItem.getActionList());
						}
					}

				}

			}

		}

	}

	private void enableLocation() {
		mApp.enableLocation();
	}

	public void showNetworkNotice(Context context) {
		isDialogShow = true;
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogview = inflater.inflate(R.layout.dialog_notice, null);
		TextView dialogTitle = (TextView) dialogview
				.findViewById(R.id.dialog_notcie_title);
		TextView content = (TextView) dialogview
				.findViewById(R.id.error_msg_content);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		dialogTitle.setText(R.string.common_attention_notice);
		content.setText(R.string.common_no_open_wifi_error);

		builder.setView(dialogview);
		// Back and outside touches cannot close the dialog, so one of the two buttons must be
		// chosen.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.common_set_network_connect,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isDialogShow = false;
						dialog.dismiss();
						// Setting this flag before leaving makes onResume run initData once the
						// user returns from the wireless settings.
						isGotoNetworkSetting = true;
						Intent intent = new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(intent);
					}
				});
		builder.setNegativeButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isDialogShow = false;
						System.exit(0);
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	private void updateMatrixVersion() {

		String oldVersion = MatrixApplication.VERSION_NAME;
		String newVersion = mMatrixVersionAdapter.getVersion();

		// Only a result of exactly -1 from compareVersion on (installed VERSION_NAME, server
		// version) opens the update dialog; any other result continues with initData.
		if (StringUtils.compareVersion(oldVersion, newVersion) == -1) {
			showVersionUpdateDialog();
		} else {
			initData();
		}
	}

	private void showVersionUpdateDialog() {
		StringBuilder sb = new StringBuilder();

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogview = inflater.inflate(R.layout.notice_dialog_view, null);
		TextView noticeTitle = (TextView) dialogview
				.findViewById(R.id.notice_style_name);
		TextView noticeContent = (TextView) dialogview
				.findViewById(R.id.notice_content);
		String desc = mMatrixVersionAdapter.getDesc();

		String foruceUpdate = mMatrixVersionAdapter.getForceUpdate();
		noticeTitle.setText(R.string.notice_information_title);
		final String appName = getString(R.string.app_name);
		// The message is the version line, then the forced-update notice when forceUpdate is "Y",
		// then the server description if it is not empty, each on its own line.
		sb.append(getString(R.string.matrix_version_update_infor,
				mMatrixVersionAdapter.getVersion()));

		if ("Y".equals(foruceUpdate)) {
			sb.append("\n" + getString(R.string.common_force_update_notice));
		}

		if (desc != null && desc.length() > 0)
			sb.append("\n" + desc);

		noticeContent.setText(sb.toString());

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

		builder1.setView(dialogview);
		builder1.setCancelable(false);

		builder1.setPositiveButton(R.string.common_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// The flag is set before the download starts so that onResume reruns
						// initData on return.
						isGotoUpdate = true;
						UpdateApp updateApp = new UpdateApp(MatrixActivity.this, appName, mMatrixVersionAdapter
								.getUrl(),MatrixActivity.this, true);
						// The download needs mounted external storage. Without it, a forced update
						// ends the process and an optional one continues with initData.
						if (Environment.getExternalStorageState()
								.equals(Environment.MEDIA_MOUNTED)) {
							updateApp.updateApp();
						} else {
							Toast.makeText(
									MatrixActivity.this,
									R.string.common_no_sdcard_update_failsure,
									Toast.LENGTH_SHORT).show();

							if ("Y".equals(mMatrixVersionAdapter.getForceUpdate())) {
								Toast.makeText(
										MatrixActivity.this,
										R.string.common_give_up_force_update_notice,
										Toast.LENGTH_SHORT).show();
								System.exit(0);
							} else {
								dialog.dismiss();
								initData();
							}
						}
					}
				});
		builder1.setNegativeButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {	
						// Cancelling a forced update ends the process; cancelling an optional one
						// lets startup continue.
						if ("Y".equals(mMatrixVersionAdapter.getForceUpdate())) {
							System.exit(0);
						} else {
							dialog.dismiss();
							initData();
						}
					}
				});

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	@Override
	public void updateEnd() {

	}

	@Override
	public void updateCancel() {

			// Same rule as the dialog's cancel button: a forced update ("Y") exits and any other
			// value continues with initData.
			if ("Y".equals(mMatrixVersionAdapter.getForceUpdate())) {
				System.exit(0);
			} else {
				initData();
			}
	}
}

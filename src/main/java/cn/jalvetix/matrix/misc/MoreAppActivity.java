/*
 * Shows a list of downloadable apps fetched from a remote service and, once the user confirms,
 * downloads the chosen APK and hands it to the system installer. onCreate requests the list. The
 * service then calls onDataParse with the XML stream, which fills an AppAdapter, and afterwards
 * onHttpDownLoadDone, which shows or hides the list depending on that result. Tapping a row stores
 * the app URL in apkUrl, and updateApp opens a progress dialog and starts a worker thread. The
 * worker reports to updateHandler with message codes 1 (progress), 2 (finished or cancelled) and 3
 * (failed), and it shares progress, isCancelUpdate, apkUrl and apkFile with the UI thread.
 */
package cn.jalvetix.matrix.misc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.adapter.AppListAdapter;
import cn.jalvetix.matrix.common.activity.BaseActivity;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.AppItem;
import cn.jalvetix.matrix.model.param.MTMoreAppsParams;
import cn.jalvetix.matrix.model.parser.MTAppListParser;
import cn.jalvetix.matrix.model.parser.adapter.AppAdapter;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class MoreAppActivity extends BaseActivity 
		implements NetworkManager.OnHttpDownloadListener, View.OnClickListener,
		AdapterView.OnItemClickListener, NetworkManager.OnDataParseListener {

    private String tag = MoreAppActivity.class.getSimpleName();
	
	private BasicSimpleService mGetMoreAppsService;
	private AppAdapter mAdapter;
	private AppListAdapter mListAdapter;
	private ListView mListView;
	/**
	 * Bound to mListAdapter in initView; it is made visible only when a parsed response carries
	 * code "0" and at least one app.
	 */
	private ListView mAppList;
			
	public static void launch(Context context) {
		Intent intent = new Intent(context, MoreAppActivity.class);
		
		context.startActivity(intent);
	}
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more_apps_activity);
		
		initView();
		getAppList();
	}
	
    private void initView() {
    	initData();
    	
    	// Starts with no data; getAppListDataEnd later hands it the parsed AppAdapter.
    	mListAdapter = new AppListAdapter(this, null);
    	
    	mAppList = (ListView)findViewById(R.id.listView_more_apps);
    	mAppList.setAdapter(mListAdapter);
    	mAppList.setOnItemClickListener(this);
	}
	
	@Override
    protected String getActionBarTitle() {
    	return getString(R.string.trainfinder2_title_more_app_item);
	}

    private void initData() {
    	
	}

	private void getAppList() {
		showLoadingDialog();
		
		// The service is created once and reused if the list is requested again.
		if (mGetMoreAppsService == null) {
			mGetMoreAppsService = (BasicSimpleService) ServiceFactory.instance().createService(8);
		}

		MTMoreAppsParams params = new MTMoreAppsParams();
		
		// Passing this twice registers the activity both as the parse listener (onDataParse) and
		// as the completion listener (onHttpDownLoadDone).
		mGetMoreAppsService.getDataFromService(params, this, this);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View v, final int position,
			long id) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
		builder.setTitle(R.string.trainfinder2_title_notice);
		builder.setMessage(R.string.trainfinder2_tips_sure_download);
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				
			    // The item is looked up only when OK is pressed, using the parent and position
			    // captured as final parameters.
			    AppItem app = (AppItem)parent.getAdapter().getItem(position);
			    apkUrl = app.getUrl();
			    LogUtils.e(tag, "apkUrl=" + apkUrl);
			    // An app without a URL does nothing; otherwise apkUrl must be set before
			    // updateApp, because the worker thread reads it when it runs.
			    if (apkUrl != null && !apkUrl.equals("")) {
			    	updateApp();
			    }
			}
		});
		builder.setNegativeButton(getString(android.R.string.cancel), null);
		builder.create().show();
	}
	
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * filterApp runs on the parsed data before it becomes the list's data source, and only then is
	 * the list redrawn and shown.
	 */
	private void getAppListDataEnd() {
		mAdapter.filterApp();
		mListAdapter.setData(mAdapter);
		mListAdapter.notifyDataSetChanged();
		mAppList.setVisibility(View.VISIBLE);
	}

	private void getAppListDataFailed() {
		mAppList.setVisibility(View.GONE);
	}
	
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		endLoadingDialog();
		// result is what onDataParse returned: "Success" when parsing finished, or null when it
		// threw, which falls to the last branch and hides the list.
		if ("Success".equals(result)) {
			// A response counts only if mAdapter exists, its code is "0" and it holds at least one
			// app; anything else hides the list.
			if (mAdapter != null && mAdapter.getCode().equals("0") && mAdapter.size() > 0) {
				getAppListDataEnd();
			} else {
				getAppListDataFailed();
			}

		} else if ("error_no_connect".equals(result)) {
			Toast.makeText(this, R.string.trainfinder2_tips_net_work_error, Toast.LENGTH_SHORT).show();
		} else {
			getAppListDataFailed();
		}
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		String resultstring = null;
		// A new AppAdapter is made for each response, so a repeated request never mixes its
		// results with an earlier one.
		mAdapter = new AppAdapter();
		is = LogUtils.xml(is);
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, new MTAppListParser(mAdapter));
			resultstring = "Success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultstring;
	}


    /* download new version apk*/
    private Dialog mProgressDialog;
    private ProgressBar mProgress, mProgressLarge;
    private TextView mProgressText;
    /**
     * Percentage written by the download thread and read by updateHandler; values outside 0..100
     * mean the total size is unknown.
     */
    private int progress = 0;
    /**
     * Set by the dialog's cancel button and checked once per buffer by the download loop.
     */
    private boolean isCancelUpdate = false;
    private String apkUrl;
    
    private void updateApp() {
	    // Reset so that a new download is not stopped by an earlier cancel.
	    isCancelUpdate = false;
	    View v = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
			R.layout.tf_download_apk_progress_item, null);
	    mProgress = (ProgressBar) v.findViewById(R.id.progressBar_download);
	    mProgressLarge = (ProgressBar) v.findViewById(R.id.progressBar_large);
	    mProgress.setProgress(0);
	    mProgressText = (TextView) v.findViewById(R.id.textView_download_percent);
	    mProgressText.setText("0%");
		
	    mProgressDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.trainfinder2_title_is_downloading)
					.setView(v)
					.setPositiveButton(R.string.trainfinder2_title_cancel_download,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// stop
									isCancelUpdate = true;
									
								}
							}).create();
		mProgressDialog.setCancelable(false);// neither back key nor outside touch closes it
		mProgressDialog.show();
		// The dialog and its progress views are assigned before the thread starts, so the
		// handler's first progress message finds them in place.
		downloadStart();
	}


    private Runnable mDownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				// On a mobile connection reported as cmwap or 3gwap, the HTTP proxy system
				// properties are set before connecting.
				if(isConnectionWithCmwap(getActiveNetworkInfo(MoreAppActivity.this))){
					Properties props = System.getProperties();
					props.setProperty("proxySet","true");// 如果是代理，加上这句      
					props.setProperty("http.proxyHost", "10.0.0.172");    
					props.setProperty("http.proxyPort","80");    
					LogUtils.e("DisplayU", "is wap ---");
				}
				conn.connect();
				// getContentLength returns -1 when the server sends no length, which makes
				// progress negative below.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(MoreAppActivity.this.getApplication().getFilesDir().getAbsolutePath());
				if (!file.exists()) {
					file.mkdir();
				}
				// apkFile records the full path of the file that openFileOutput writes in the same
				// files directory, so installApk can open it later.
				apkFile = MoreAppActivity.this.getApplication().getFilesDir().getAbsolutePath() + "/temp_ika.apk";
				FileOutputStream fos = openFileOutput("temp_ika.apk", 1);

				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					count += numread;

					// callback progress
					progress = (int) (((float) count / length) * 100);
					// update progress
					updateHandler.sendEmptyMessage(1);
					// A read of 0 or -1 ends the loop before writing, so only bytes actually read
					// reach the file.
					if (numread <= 0) {
						//download finished
						break;
					}
					// write to file
					fos.write(buf, 0, numread);
				} while (!isCancelUpdate);// click cancel, download stop

				// Message 2 is sent both after completion and after cancel; the handler tells the
				// two apart by isCancelUpdate.
				fos.close();
				is.close();
				//cancel dialog
				updateHandler.sendEmptyMessage(2);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Any I/O failure, whether from connecting, reading or writing the file, reports
				// code 3, so the UI closes the dialog and shows an error toast.
				updateHandler.sendEmptyMessage(3);
			} catch (IOException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(3);
			}

		}
	};


	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * touch the views that the worker thread must not.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A value outside 0..100 swaps in the indeterminate large bar and hides the
				// percent bar and its text.
				if (progress > 100 || progress < 0) {
					//preparing
					mProgressText.setVisibility(View.GONE);
					mProgress.setVisibility(View.GONE);
					mProgressLarge.setVisibility(View.VISIBLE);
					
				} else {
					//downloading
					mProgressText.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.VISIBLE);
					mProgressLarge.setVisibility(View.GONE);
					
					mProgress.setProgress(progress);
					mProgressText.setText(progress + "%");
				}
				break;
			case 2:
				// reset progress
				progress = 0;
				// This is the same flag the loop checked; installApk runs only for an
				// uninterrupted download.
				if (isCancelUpdate) {// cancel download
					mProgressDialog.dismiss();	
				} else {// download complete
					installApk();//update
					mProgressDialog.dismiss();
				}
				break;
			case 3:
				// download failed
				progress = 0;
				mProgressDialog.dismiss();
				Toast.makeText(MoreAppActivity.this, R.string.trainfinder2_tips_net_work_error, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void downloadStart() {
		Thread downloadThread = new Thread(mDownApkRunnable);
		downloadThread.start();
		progress = 0;
	}


	private String apkFile;
	
	private void installApk() {
        File apkfile = new File(apkFile);
        // Returns silently when the downloaded file is missing.
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type lets the system package installer handle the file URI.
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        startActivity(i);
    }


	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}


	private static boolean isConnectionWithCmwap(NetworkInfo activeNetworkInfo) {
		// Only a non-null active network of mobile type whose extra info equals cmwap or 3gwap,
		// ignoring case, counts; no network gives false.
		if (activeNetworkInfo != null
				&& activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
				&& ("cmwap".equalsIgnoreCase(activeNetworkInfo.getExtraInfo()) 
					|| "3gwap".equalsIgnoreCase(activeNetworkInfo.getExtraInfo()))) {
			return true;
		} else {
			return false;
		}
	}


}

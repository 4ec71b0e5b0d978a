/*
 * Downloads an APK from a URL into external storage on a background thread while a modal dialog
 * shows progress, then launches the package installer. The thread talks to the UI only through
 * updateHandler: code 7100 refreshes progress, 7200 means the loop ended, and 7300 means an error.
 * The shared progress and isCancelUpdate fields link the thread, the dialog's cancel button and
 * the handler. The caller learns the outcome through OnUpdateAppListener.
 */
package cn.jalvetix.matrix.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateApp {
	
	/**
	 * Written by the download thread and read by the handler on each 7100 message; -1 means the
	 * server gave no content length.
	 */
	private int progress = 0;  
	private Dialog mProgressDialog = null;
	private ProgressBar mProgress = null;
	private TextView mProgressText = null;
	private Context mContext;
	private String mAppName;
	private String fileURL;
	/**
	 * Set by the download thread and read later by installApk, so it is only valid after a 7200
	 * message.
	 */
	private String apkFile;
	/**
	 * Set by the dialog button and polled by the download loop after each chunk is written, so
	 * cancelling stops at the next 1024-byte boundary.
	 */
	private boolean isCancelUpdate = false;
	/**
	 * Decides only whether a failed download shows the retry dialog; otherwise a failure just
	 * closes the progress dialog and no listener callback fires.
	 */
	private boolean isUpdateMyApp;
	private OnUpdateAppListener updateAppListener;
	
	/**
	 * The listener must be non-null, because the callbacks below call it without checking.
	 */
	public UpdateApp(Context context, String appName, String Url, OnUpdateAppListener listener, boolean updateMyApp) {
		mContext = context;
		mAppName = appName;
		fileURL = Url;
		setOnUpdateAppListener(listener);
		isUpdateMyApp = updateMyApp;
	}

	public interface OnUpdateAppListener {
		void updateEnd();
		void updateCancel();
	}

	public void setOnUpdateAppListener(OnUpdateAppListener listener) {
		updateAppListener = listener;
	}

	public OnUpdateAppListener getOnUpdateAppListener() {
		return updateAppListener;
	}
	
	/**
	 * Must run before the download starts, because the handler writes into mProgress and
	 * mProgressText, which are created here.
	 */
	public void updateApp() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.common_update_progress, null);
        mProgress = (ProgressBar) layout.findViewById(R.id.progress);
        mProgress.setProgress(0);
        mProgressText = (TextView) layout.findViewById(R.id.progress_num);
        mProgressText.setText("0%");
        mProgressDialog = new AlertDialog.Builder(mContext)
        	.setTitle(R.string.common_download_software)
            .setView(layout)
            .setPositiveButton(R.string.common_download_cancel, new DialogInterface.OnClickListener() {
               
                public void onClick(DialogInterface dialog, int which) {
                    isCancelUpdate = true; 
                }
            })
            .create();
        mProgressDialog.setCancelable(false);   //Can't cancel the dialog with BACK key
        mProgressDialog.show();
        downloadStart();
	}
	
	/**
	 * Assumes updateApp has already created the dialog.
	 */
	public void closeUpdateDialog() {
		mProgressDialog.dismiss();
	}

	private Runnable mDownApkRunnable = new Runnable() {	
		public void run() {
	        URL url;
	        InputStream is = null;
	        FileOutputStream apkOutput = null;
			try {
				url = new URL(fileURL);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.connect();
		        int length = conn.getContentLength();     //Get file length
		        is = conn.getInputStream(); 
				File file = Environment.getExternalStorageDirectory();
				if(!file.exists()){
					file.mkdir();
				}
				apkFile = new File(file, mAppName + ".apk").getPath();   //Save path
				File ApkFile = new File(apkFile);
				if(ApkFile.exists()){
					ApkFile.delete(); 
				}
				apkOutput = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];			
				// Each pass sends a progress update before checking for end of stream, so the
				// final read of -1 still posts one last refresh.
				do{
					int numread = is.read(buf);
					count += numread;       
					if (length != -1) {     //If the file length is undefined, the progress will be undefined
						// Example: with 512 of 2048 bytes read, (512/2048)*100 gives 25.
						progress = (int) (((float) count / length) * 100);
					} else {
						progress = -1;
					}
					updateHandler.sendEmptyMessage(7100);
					if(numread < 0){
						progress = 100;
						break;
					}
					// Writes only numread bytes, because the last read can fill just part of the
					// buffer.
					apkOutput.write(buf, 0, numread);
				} while(!isCancelUpdate); 				
				apkOutput.flush();
				if (apkOutput != null) {
					apkOutput.close();
					apkOutput = null;
				}
				if (is != null) {
					is.close();
					is = null;
				}
				// Sent whether the loop ended at end of stream or by cancel; the handler uses
				// isCancelUpdate to tell which.
				updateHandler.sendEmptyMessage(7200);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(7300);
			} catch (IOException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(7300);
			} finally {
				try {
					if (apkOutput != null) {
						apkOutput.close();
						apkOutput = null;
					}
					if (is != null) {
						is.close();
						is = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendEmptyMessage(7300);
				}
			}
		}
	};
	
	
	private void downloadStart() {
		Thread downloadThread = new Thread(mDownApkRunnable);
		downloadThread.start();
		
	}
	
	/**
	 * Runs on the thread that created the handler, so dialog and view updates happen there and not
	 * on the download thread.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7100:
				mProgress.setProgress(progress);
				if (progress != -1) {
					mProgressText.setText(progress+"%");
				} else {
					mProgressText.setText(mContext.getString(R.string.common_app_download_notice));
				}
				break;
			case 7200:
				closeUpdateDialog();
				if(isCancelUpdate) {
					getOnUpdateAppListener().updateCancel();
				} else installApk();
				break;
			case 7300:
				doCancelUpdate();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * When isUpdateMyApp is set, the user can either open the store search, which reports
	 * updateEnd, or decline, which reports updateCancel.
	 */
	private void doCancelUpdate() {
		closeUpdateDialog();
		if(isUpdateMyApp) {
			new AlertDialog.Builder(mContext)
				.setTitle(R.string.common_update_fail_title)
				.setMessage(R.string.common_update_fail_content)
				.setPositiveButton(R.string.common_goto_market, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
			                    Uri.parse("market://search?q=pname:cn.jalvetix.chumener"));
			            getOnUpdateAppListener().updateEnd();
						mContext.startActivity(intent);
						dialog.dismiss();
					}
				})
	            .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	getOnUpdateAppListener().updateCancel();
	                	dialog.dismiss();
	                }
	            })
	            .show();
		}
	}
	
	private void installApk() {
		File apkfile = new File(apkFile);
		if(apkfile.exists()) {
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    // The new-task flag lets the intent start from a context that is not an Activity.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		    // The listener hears updateEnd before the installer opens; if the file is missing, no
		    // callback fires at all.
		    getOnUpdateAppListener().updateEnd();
		    mContext.startActivity(intent);
		}	    
	}
}

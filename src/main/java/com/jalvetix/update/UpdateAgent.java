/*
 * Checks a remote APK against the running version, asks the user, downloads the file and opens the
 * installer. update() reads the file size on a worker thread, then on handler's thread compares
 * versions and either shows the dialog or reports NO_NEW_VERSION. The dialog's upgrade button
 * starts DownloadThread, which streams the file to external storage and posts progress, finish or
 * error messages back to handler. handler reports to the optional listener and, on finish, calls
 * installApk with the file name the thread stored.
 */
package com.jalvetix.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvetix.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateAgent {

	private UpdateInfo updateInfo;//版本更新信息
	private ProgressDialog progressDialog;
	private Activity context;
	private UpdateListener updateListener;

	/**
	 * Download directory, created on demand by DownloadThread; installApk rebuilds the file path
	 * from it and saveFileName.
	 */
	private String savePath = Environment.getExternalStorageDirectory() + "/download";//保存的路径
	private String saveFileName;//保存的文件名
	/**
	 * Set by the progress dialog's cancel listener and polled by the download loop between reads,
	 * so a cancel stops after the current 1024-byte chunk.
	 */
	private boolean updateCanceled;//更新工作是否取消掉了
	
	private static final int MSG_DOWNLOAD_PROGRESS = 1;//下载进度消息
	private static final int MSG_DOWNLOAD_FINISH = 2;//下载完成消息
	private static final int MSG_DOWNLOAD_ERROR = 3;
	/**
	 * 下载线程消息处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_PROGRESS://下载进度更新
				// arg1 is the running byte total, measured against the max the download thread set
				// from the content length.
				progressDialog.setProgress(msg.arg1);//更新进度
				break;
			case MSG_DOWNLOAD_FINISH://下载完成
				if(updateListener != null) updateListener.onUpdateReturned(UpdateListener.UPDATE_SUCCESS);
				installApk();//调用安装
				break;
			case MSG_DOWNLOAD_ERROR://下载错误
				if(updateListener != null) updateListener.onUpdateReturned(UpdateListener.UPDATE_FAIL);
				break;
			}
		}
	};

	/**
	 * Construct on a thread with a Looper, normally the UI thread, because handler is created with
	 * this object and runs every callback and dialog step there.
	 */
	public UpdateAgent(Activity context) {
		this.context = context;
	}
	
	public void update(final UpdateInfo updateInfo) {
		this.updateInfo = updateInfo;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Failures here are only printed; the version check below still runs with size
				// left as it was.
				try {
					URL url = new URL(updateInfo.url);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					updateInfo.size = conn.getContentLength();
					conn.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Posted to handler so the dialog is built on its thread rather than the
						// worker.
						if (hasNewVersion(updateInfo.currentVersion,updateInfo.latestVersion)) {
							showUpdateDialog(updateInfo);
						} else {
							if(updateListener != null) updateListener.onUpdateReturned(UpdateListener.NO_NEW_VERSION);
						}						
					}
				});
			}
		}).start();
	}
	
	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	public boolean hasNewVersion(String currentVersion,String latestVersion) {
		return getVersionValue(latestVersion) > getVersionValue(currentVersion);
	}

	private int getVersionValue(String versionName) {
		int versionValue = 0;
		String version[] = versionName.split("\\.");

		for (int i = 0; i < version.length; i++) {
			int intVer = 0;
			try {
				intVer = Integer.valueOf(version[i]);
			} catch (NumberFormatException e) {
			}

			// 权重1:xxx.xxx.xxx.xxx 权重2:xxx.xxx.xxx 权重3:xxx.xxx 权重4:xxx
			versionValue += intVer * Math.pow(100, 4 - i);
		}

		return versionValue;
	}

	/**
	 * 显示版本更新对话框
	 */
	private void showUpdateDialog(UpdateInfo updateInfo) {
		AlertDialog.Builder updateDialogbuilder = new AlertDialog.Builder(context);
		// Back and outside touches cannot close it, so when mustUpdate leaves out the negative
		// button, upgrading is the only choice.
		updateDialogbuilder.setCancelable(false);
		updateDialogbuilder.setTitle("发现新版本");
		updateDialogbuilder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog = new ProgressDialog(context);// 进度条，在下载的时候实时更新进度
				progressDialog.setTitle("正在下载");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						updateCanceled = true;
						if (updateListener != null) updateListener.onUpdateReturned(UpdateListener.UPDATE_CANCEL);
					}
				});

				progressDialog.show();
				new DownloadThread().start();
			}
		});
		
		StringBuilder sb = new StringBuilder();
		sb.append("最新版本：").append(updateInfo.latestVersion).append("\n");
		// Bytes to megabytes, e.g. 5242880 shows as "5.00 M".
		float megabyte = updateInfo.size/1024f/1024f;
		sb.append("新版大小：").append(String.format("%.2f", megabyte)).append(" M").append("\n");
		sb.append("\n");
		
		if(updateInfo.mustUpdate){
			Logger.d("must update to "+updateInfo.latestVersion);
			String message = "您使用的 "+updateInfo.currentVersion+" 版已经不能继续使用，请升级到最新的 "+updateInfo.latestVersion+" 版";
			sb.append(message);
		}else{
			Logger.d("better to update to "+updateInfo.latestVersion);
			sb.append("更新内容").append("\n");
			sb.append(updateInfo.updateLog);
			updateDialogbuilder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(updateListener != null) updateListener.onUpdateReturned(UpdateListener.UPDATE_CANCEL);
				}
			});
		}
		
		updateDialogbuilder.setMessage(sb.toString());
		// Skipped while the activity is finishing, in which case the listener gets no callback.
		if (!context.isFinishing()) updateDialogbuilder.show();
	}

	private class DownloadThread extends Thread {

		public void run() {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					URL url = new URL(updateInfo.url);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					// Progress is then counted in bytes out of this length.
					progressDialog.setMax(length);

					InputStream is = conn.getInputStream();

					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdir();
					}
					// The timestamp gives each download a new file; installApk reads this field
					// only after the finish message, which is sent after this assignment.
					saveFileName = System.currentTimeMillis() + ".apk";
					File apkFile = new File(savePath, saveFileName);
					FileOutputStream fos = new FileOutputStream(apkFile);

					byte buf[] = new byte[1024];
					int byteRead, totalRead = 0;
					while (!updateCanceled) {
						byteRead = is.read(buf);// 读取src数据
						if (byteRead == -1){  // 读取完毕之后，退出循环
							break;
						}
						fos.write(buf, 0, byteRead);// 写出到文件
						totalRead += byteRead;

						Message msg = new Message();//发消息更新进度
						msg.what = MSG_DOWNLOAD_PROGRESS;
						msg.arg1 = totalRead;
						handler.sendMessage(msg);
					}
					// Finish needs every announced byte, or an unknown length (-1) without a
					// cancel; a cancelled download sends neither finish nor error.
					if(totalRead == length || (length < 0 && !updateCanceled)){
						handler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);//发消息下载完成
					}
					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
					e.printStackTrace();
				}
			} else {
				// Toast 必须在主线程显示
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "SD卡没有准备好", Toast.LENGTH_SHORT).show();
					}
				});
				handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
			}
			// Reached on every path, including errors and unmounted storage.
			progressDialog.dismiss();//取消对话框
		}
	}

	private void installApk() {
		File apkfile = new File(savePath, saveFileName);
		// Returns silently when no file was written.
		if (!apkfile.exists()) {
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package MIME type hands the APK to the system installer.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(i);
	}
	
	/**
	 * 更新进度监听
	 */
	public interface UpdateListener{
		//更新成功
		public static final int UPDATE_SUCCESS = 1;
		//更新失败
		public static final int UPDATE_FAIL = 2;
		//取消更新
		public static final int UPDATE_CANCEL = 3;
		//无新版本
		public static final int NO_NEW_VERSION = 4;
		
		/**
		 * Called on handler's thread with one of the constants above; UPDATE_SUCCESS comes when
		 * the download finishes, before installation.
		 */
		public void onUpdateReturned(int updateStatus);
	}
	
}

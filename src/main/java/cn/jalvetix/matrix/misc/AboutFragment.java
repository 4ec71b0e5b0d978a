/*
 * Shows the About screen, routes its rows to feedback, contact, share, more-apps and web actions,
 * and runs an in-app update and APK download flow. A version check goes through a service that
 * parses the XML reply in onDataParse and then reports back in onHttpDownLoadDone, which opens an
 * update dialog when the first parsed item says a newer version exists. Confirming an update or a
 * banner download sets apkUrl and calls updateApp, which opens a progress dialog and starts a
 * background thread. That thread writes the APK to app storage and posts messages 1 and 2 to
 * updateHandler so the UI thread can redraw. mProgressDialog is shared by the loading spinner and
 * the download dialog.
 */
package cn.jalvetix.matrix.misc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;
import cn.jalvetix.matrix.common.util.UpdateApp;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.UpdateItem;
import cn.jalvetix.matrix.model.param.MTUpdateParams;
import cn.jalvetix.matrix.model.parser.MTUpdateParser;
import cn.jalvetix.matrix.model.parser.adapter.UpdateAdapter;
import cn.jalvetix.matrix.service.BasicSimpleService;
import cn.jalvetix.matrix.service.ServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AboutFragment extends Fragment implements View.OnClickListener,
		NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener,
		UpdateApp.OnUpdateAppListener {

	private String tag = "AboutFragment";
	/**
	 * Holds whichever dialog is current: the loading spinner from showLoadingDialog or the
	 * download dialog built in updateApp.
	 */
	Dialog mProgressDialog;
	private TextView mVersionText;
	private MatrixApplication mApp;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept for checkUpdate's request params and for the download thread, which needs the
		// application's files directory.
		mApp = (MatrixApplication) getActivity().getApplication();
		// initView uses getView(), which only returns the inflated layout after onCreateView has
		// returned, so it is called here.
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_about_activity, container, false);
	}

	private void initView() {
		String channelId = getString(R.string.channel_id);
		// Some build channels hide the recommendation banners or the more-apps row. INVISIBLE
		// keeps their space in the layout, unlike GONE.
		if (channelId != null) {
			if (channelId.equals("91_Union")) {
				View hfView = getView().findViewById(R.id.hf_recommend_banner);
				if (hfView != null) {
					hfView.setVisibility(View.INVISIBLE);
				}
				View trainView = getView().findViewById(
						R.id.train_recommend_banner);
				if (trainView != null) {
					trainView.setVisibility(View.INVISIBLE);
				}
			}
			if (channelId.equals("Anzhi") || channelId.equals("hiapk")
					|| channelId.equals("91_Union")) {
				View lastDivider = getView().findViewById(R.id.last_divider);
				if (lastDivider != null) {
					lastDivider.setVisibility(View.INVISIBLE);
				}
				View moreAppView = getView().findViewById(
						R.id.textView_more_apps);
				if (moreAppView != null) {
					moreAppView.setVisibility(View.INVISIBLE);
				}
			}
		}

		// Every clickable view here sends its clicks to onClick, which dispatches on the view id.
		getView().findViewById(R.id.textView_hot_line_title)
				.setOnClickListener(this);
		getView().findViewById(R.id.imageView_about_logo).setOnClickListener(
				this);
		getView().findViewById(R.id.textView_test_update).setOnClickListener(
				this);
		getView().findViewById(R.id.textView_feedback).setOnClickListener(this);
		getView().findViewById(R.id.textView_test_update).setOnClickListener(
				this);
		getView().findViewById(R.id.textView_share).setOnClickListener(this);
		getView().findViewById(R.id.textView_more_apps).setOnClickListener(
				this);
		getView().findViewById(R.id.textView_contact_us).setOnClickListener(
				this);

		getView().findViewById(R.id.hf_recommend_banner).setOnClickListener(
				this);
		getView().findViewById(R.id.train_recommend_banner).setOnClickListener(
				this);

		mVersionText = (TextView) getView().findViewById(
				R.id.textView_test_update_version);
		mVersionText.setText(MatrixApplication.VERSION_NAME);
	}

	@Override
	public void onClick(View v) {
		// The two banner ids map to downLoadApp type 0 and type 1, which select the message and
		// APK address.
		switch (v.getId()) {
		case R.id.textView_test_update:
			UmengUtil.onEvent(getActivity(), "about_check_version_click");
			checkUpdate();
			break;
		case R.id.textView_feedback:
			UmengUtil.onEvent(getActivity(), "about_feedback_click");
			FeedbackActivity.launch(getActivity());
			break;
		case R.id.textView_contact_us:
			ContactUsActivity.launch(getActivity());
			break;
		case R.id.textView_share:
			startActivity(createShareIntent());
			break;
		case R.id.textView_more_apps:
			MoreAppActivity.launch(getActivity());
			break;
		case R.id.hf_recommend_banner:
			downLoadApp(0);
			break;
		case R.id.train_recommend_banner:
			downLoadApp(1);
			break;
		case R.id.textView_hot_line_title:

			Uri uri = Uri.parse("http://www.vendor.example");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		}
	}

	/**
	 * Wrapping the send intent in a chooser lets the user pick the target app with a titled
	 * picker.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.main_about_share_content));
		return Intent.createChooser(shareIntent,
				getString(R.string.main_about_share_title));
	}

	/**
	 * The spinner is shown first so that onHttpDownLoadDone has a dialog to close. The service is
	 * created once and then reused, and this fragment is passed as both the parse listener and the
	 * done listener.
	 */
	private void checkUpdate() {
		showLoadingDialog();
		if (mCheckUpdateService == null) {
			mCheckUpdateService = (BasicSimpleService) ServiceFactory
					.instance().createService(8);
		}
		MTUpdateParams params = new MTUpdateParams();
		params.setUserId(mApp);

		mCheckUpdateService.getDataFromService(params, this, this);
	}

	private BasicSimpleService mCheckUpdateService;
	private UpdateAdapter mUpdateAdapter;

	/**
	 * Closes the spinner for any result. An update is shown only when onDataParse returned
	 * "Success" and the adapter holds at least one item; otherwise no message appears.
	 */
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		endLoadingDialog();
		if ("Success".equals(result)
				&& mUpdateAdapter != null && mUpdateAdapter.size() > 0) {
			showUpdate(mUpdateAdapter.get(0));
		}
	}

	/**
	 * A new adapter is made on each call, so items from an earlier check never mix with this one.
	 * The stream is passed through LogUtils.xml and its return value is what gets parsed. Any
	 * parse exception leaves the result null.
	 */
	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null;
		mUpdateAdapter = new UpdateAdapter();

		is = LogUtils.xml(is);

		try {
			Xml.parse(is, Xml.Encoding.UTF_8, new MTUpdateParser(
					mUpdateAdapter));
			result = "Success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A newer version opens the update dialog. Otherwise a server error description is shown only
	 * when the code is not "0", so a code of "0" with a description still shows the already-latest
	 * message.
	 */
	private void showUpdate(final UpdateItem item) {
		if (item != null) {
			if (item.isNeedUpdate(MatrixApplication.VERSION_NAME)) {
				showVersionUpdateUI(item);
			} else {
				if (mUpdateAdapter != null
						&& mUpdateAdapter.getErrorDescription() != null
						&& !"0".equals(mUpdateAdapter.getCode())) {
					Toast.makeText(getActivity(),
							mUpdateAdapter.getErrorDescription(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							getActivity(),
							R.string.main_about_check_update_already_the_latest,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The title falls back to a fixed string when reason is null. The message is trimmed. OK
	 * downloads from the first address in urlList.
	 */
	private void showVersionUpdateUI(final UpdateItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (item.reason != null)
			builder.setTitle(item.reason);
		else
			builder.setTitle(R.string.trainfinder2_title_version_update);

		if (item.desc != null) {
			builder.setMessage(item.desc.trim());
		}

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						apkUrl = item.urlList.get(0);
						updateApp();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/** 下载地址 */
	String apkUrl;
	/** 记录进度条数量 */
	int progress = 0;
	/** 是否取消更新 */
	boolean isCancelUpdate = false;
	ProgressBar mProgress;
	TextView mProgressText;

	ProgressBar mProgressLarge;

	/**
	 * The cancel flag is reset so that a cancel from an earlier download does not stop this one at
	 * once. The dialog is not cancelable, so only its button can stop the download. That button
	 * only sets the flag, and the thread checks it before reading the next chunk.
	 */
	private void updateApp() {
		isCancelUpdate = false;
		// 构造软件下载对话框
		Context ctx = getActivity();
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.tf_download_apk_progress_item,
				null);

		mProgress = (ProgressBar) view.findViewById(R.id.progressBar_download);
		// The large indeterminate bar stays visible until the first progress message swaps it for
		// the percent bar.
		mProgressLarge = (ProgressBar) view.findViewById(R.id.progressBar_large);
		mProgress.setProgress(0);
		mProgressText = (TextView) view
				.findViewById(R.id.textView_download_percent);
		mProgressText.setText("0%");
		mProgressDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.trainfinder2_title_is_downloading)
				.setView(view)
				.setPositiveButton(R.string.trainfinder2_title_cancel_download,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isCancelUpdate = true;
							}
						}).create();
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		downloadStart();
	}

	private void downloadStart() {
		Thread downloadThread = new Thread(mDownApkRunnable);
		downloadThread.start();
	}

	String apkFile;

	/**
	 * Reads the response in 1024-byte chunks into the file named mt_ika.apk. It posts message 1
	 * after each read, including the last, empty one, and stops at end of stream or on cancel.
	 * Message 2 is sent only after both streams close without an IOException.
	 */
	private Runnable mDownApkRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(
						mApp.getFilesDir().getAbsolutePath());
				if (!file.exists())
					file.mkdir();
				// The path matches the name given to openFileOutput, so installApk opens the same
				// file that was written.
				apkFile = mApp.getFilesDir().getAbsolutePath()
						+ "/mt_ika.apk";
				FileOutputStream fos = getActivity()
						.openFileOutput("mt_ika.apk", Context.MODE_WORLD_READABLE);
				int count = 0;
				byte buf[] = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					// Example: 512 bytes read of a 2048-byte body gives (512/2048)*100 = 25.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					// UI主线程中更新UI
					updateHandler.sendEmptyMessage(1);
					if (numread <= 0) {
						break;
					}
					fos.write(buf, 0, numread);
				} while (!isCancelUpdate);// 点击取消就停止下载.
				fos.close();
				is.close();
				updateHandler.sendEmptyMessage(2);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Created on the fragment's thread, so its messages run on the UI thread, which may touch the
	 * views the download thread cannot.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mProgress.setVisibility(View.VISIBLE);
				mProgressText.setVisibility(View.VISIBLE);
				mProgressLarge.setVisibility(View.GONE);
				// 设置进度条
				if (progress >= 0 && progress <= 100) {
					mProgress.setProgress(progress);
					mProgressText.setText(progress + "%");
				}
				break;
			// After a cancel, only the dialog is closed and the partial file is left in place.
			// After a full download, the installer is started, then the dialog closes and the host
			// activity finishes.
			case 2:
				// 下载完成后关闭对话框
				if (isCancelUpdate)
					mProgressDialog.dismiss();
				else {
					// 下载完成后关闭对话框
					installApk();
					mProgressDialog.dismiss();
					getActivity().finish();
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 安装apk文件
	 */
	private void installApk() {
		// Returns without any message when the file is missing, so nothing is launched.
		File apkfile = new File(apkFile);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	@Override
	public void updateCancel() {

	}

	@Override
	public void updateEnd() {
	}

	/**
	 * A new spinner is made only when none is showing, so repeated calls do not stack dialogs.
	 */
	protected void showLoadingDialog() {
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = DisplayUtils.showLoadingDialog(getActivity(),
					false);
		}
	}

	protected void showLoadingDialog(String message) {
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = DisplayUtils.showLoadingDialog(getActivity(),
					false);
		}

		// Expects the spinner layout from DisplayUtils to contain a loading_text view.
		TextView text = (TextView) mProgressDialog
				.findViewById(R.id.loading_text);
		text.setText(message);
	}

	protected void endLoadingDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Clearing the field makes the next showLoadingDialog build a new spinner.
			mProgressDialog = null;
		}
	}

	/**
	 * Type 0 or 1 selects the message and APK address. Any other type leaves the message empty and
	 * apkUrl unchanged.
	 */
	private void downLoadApp(int type) {
		String dialogContent = "";
		switch (type) {
		case 0:
			dialogContent = getString(R.string.mx_about_download_hf);
			apkUrl = "https://download.vendor.example/apk/HotelFinder-app.apk";
			break;
		case 1:
			dialogContent = getString(R.string.mx_about_download_train);
			apkUrl = "https://download.vendor.example/apk/TrainFinder-app.apk";
			break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.trainfinder2_title_notice);
		builder.setMessage(dialogContent);
		builder.setPositiveButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtils.e(tag, "apkUrl=" + apkUrl);
						// Downloads only when an address is set, so an unset or empty apkUrl
						// closes the dialog and does nothing else.
						if (apkUrl != null && !"".equals(apkUrl)) {
							updateApp();
						}
					}
				});
		builder.setNegativeButton(getString(android.R.string.cancel), null);
		builder.create().show();
	}

}

/*
 * Base Activity that builds a four-item bottom navigation bar, runs a set of numbered alert
 * dialogs and a progress dialog, and holds static state shared across screens and listeners. Each
 * show method stores a title, message and listeners in fields, records the dialog id and calls
 * showDialog. Android then calls onCreateDialog once per id and onPrepareDialog before each
 * showing, and onPrepareDialog copies those fields into the dialog. Every show method calls
 * dismissDialogs first. onCreate registers an exit broadcast receiver that onDestroy unregisters,
 * and the instance-state callbacks save and restore PaymentState.
 */
package com.unionpay.upomp.yidatec.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jalvetix.matrix.R;

import com.unionpay.upomp.yidatec.NavItemFactory;
import com.unionpay.upomp.yidatec.ActiveInstance;
import com.unionpay.upomp.yidatec.PaymentState;
import com.unionpay.upomp.yidatec.TaskResult;
import com.unionpay.upomp.yidatec.SessionData;
import com.unionpay.upomp.yidatec.ControllerHandler;
import com.unionpay.upomp.yidatec.Nav1ClickListener;
import com.unionpay.upomp.yidatec.Nav1TouchListener;
import com.unionpay.upomp.yidatec.Nav2TouchListener;
import com.unionpay.upomp.yidatec.Nav3TouchListener;
import com.unionpay.upomp.yidatec.Nav4TouchListener;
import com.unionpay.upomp.yidatec.Nav2ClickListener;
import com.unionpay.upomp.yidatec.Nav3ClickListener;
import com.unionpay.upomp.yidatec.Nav4ClickListener;
import com.unionpay.upomp.yidatec.ErrorConfirmListener;
import com.unionpay.upomp.yidatec.DefaultConfirmListener;
import com.unionpay.upomp.yidatec.ErrorPositiveListener;
import com.unionpay.upomp.yidatec.ErrorNegativeListener;
import com.unionpay.upomp.yidatec.ShowMessageTask;
import com.unionpay.upomp.yidatec.PostResultTask;
import com.unionpay.upomp.yidatec.ControllerCallback;
import com.unionpay.upomp.yidatec.UiText;
import com.unionpay.upomp.yidatec.ResourceLoader;
import com.unionpay.upomp.yidatec.LoadingDialog;
import com.unionpay.upomp.yidatec.transactionmanage.SplashActivity;

public class ActivityController extends Activity implements ControllerCallback {
	/**
	 * Selected navigation item: 1 to 4 for an item, 0 for none. The touch listeners skip press
	 * feedback for the matching item, and onStart shows that item's "on" image.
	 */
	public static int navIndex;
	/**
	 * Created lazily by getSession and cleared by clearSession and resetState; all instances share
	 * it.
	 */
	private static SessionData sessionData;
	/**
	 * Created by the first initHandler call and reused by later instances. showMessage and
	 * postAction post to it, so onCreate or onRestoreInstanceState must have run before either is
	 * called.
	 */
	protected static Handler handler;
	public static Context appContext;
	/**
	 * Id of the numbered dialog last opened through a show method, or -1 when there is none.
	 * dismissDialogs uses it to close that dialog.
	 */
	private int pendingDialogId;
	/**
	 * Appended after a "|" to the error message of dialog 16.
	 */
	private String errorDetail;
	/**
	 * The show methods write this dialog content just before showDialog, and onPrepareDialog reads
	 * it back, so it must be set before that call. The values persist from one dialog to the next.
	 */
	private String dialogTitle;
	private String dialogMessage;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private Dialog progressDialog;
	protected RelativeLayout rootLayout;
	public static int screenWidth;
	private static int screenHeight;
	/**
	 * Kept so onDestroy can unregister the same receiver object that onCreate registered.
	 */
	private ActivityController$ExitListenerReceiver exitReceiver;
	public View navView1, navView2, navView3, navView4;

	static
	{
		navIndex = 0;
		appContext = null;
	}

	public ActivityController()
	{
		pendingDialogId = -1;
		errorDetail = "";
	}

	/**
	 * Worked case: the first call builds a SessionData in NO_SESSION_STATE and returns null. The
	 * second call finds the field already set and returns that same instance.
	 */
	public static SessionData getSession()
	{
		// 新建的会话状态无效时本次返回null，但仍保留该实例
		if ((sessionData == null) && (sessionData = new SessionData()).state.equals(UiText.NO_SESSION_STATE)) {
			return null;
		}
		return sessionData;
	}

	/**
	 * Drops both SplashActivity's cached session and this class's copy and sets
	 * SplashActivity.restartRequired. The next getSession then builds a fresh SessionData.
	 */
	public static void clearSession()
	{
	    SplashActivity.cachedSession = null;
		sessionData = null;
		SplashActivity.restartRequired = true;
	}

	private void initHandler()
	{
		// The guard keeps a single shared handler across activities.
		if (handler == null) {
			handler = new ControllerHandler(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (appContext == null) {
			appContext = getApplicationContext();
		}
		initHandler();
		rootLayout = new RelativeLayout(this);
		// Full-width bar whose height is 9/48 of the screen width. Multiplying first keeps integer
		// precision: a 480 px wide screen gives 480*9/48 = 90 px.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 9 / 48);
		layoutParams.addRule(12);
		LinearLayout navBar = new LinearLayout(this);
		navBar.setOrientation(LinearLayout.HORIZONTAL);
		navBar.setLayoutParams(layoutParams);
		// Each item gets its background id, container id, label, default icon, the id of its icon
		// ImageView and its position from 1 to 4. The touch listeners and onStart look the icon up
		// again by that same image id, so the ids must stay in step.
		navView1 = NavItemFactory.createNavItem(this, R.xml.city_list, R.xml.searchable, UiText.NAV_HOME_LABEL, ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav1_default.png"), R.xml.train_station, 1);
		navView2 = NavItemFactory.createNavItem(this, R.id.nav_order_bg, R.id.nav_order, UiText.NAV_ORDER_LABEL, ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav2_default.png"), 2131034117, 2);
		navView3 = NavItemFactory.createNavItem(this, R.id.nav_purse_bg, R.id.nav_purse, UiText.NAV_PURSE_LABEL, ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav3_default.png"), R.id.nav_purse_img, 3);
		navView4 = NavItemFactory.createNavItem(this, R.id.nav_my_bg, R.id.nav_my, UiText.NAV_MY_LABEL, ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav4_default.png"), R.id.nav_my_img, 4);
		// Click listeners handle navigation and touch listeners handle the pressed image. The
		// touch listeners return false, so clicks still arrive.
		navView1.setOnClickListener(new Nav1ClickListener(this));
		navView1.setOnTouchListener(new Nav1TouchListener(this));
		navView2.setOnTouchListener(new Nav2TouchListener(this));
		navView3.setOnTouchListener(new Nav3TouchListener(this));
		navView4.setOnTouchListener(new Nav4TouchListener(this));
		navView2.setOnClickListener(new Nav2ClickListener(this));
		navView3.setOnClickListener(new Nav3ClickListener(this));
		navView4.setOnClickListener(new Nav4ClickListener(this));
		navBar.addView(navView1);
		navBar.addView(navView2);
		navBar.addView(navView3);
		navBar.addView(navView4);
		rootLayout.addView(navBar);
		ActivityController$ExitListenerReceiver receiver = new ActivityController$ExitListenerReceiver(this);
		IntentFilter filter = new IntentFilter();
		// The action is the package name plus ".ExitListenerReceiver", for example "a.b" gives
		// "a.b.ExitListenerReceiver".
		filter.addAction(new StringBuilder(String.valueOf(getPackageName())).append(".").append("ExitListenerReceiver").toString());
		registerReceiver(receiver, filter);
		exitReceiver = receiver;
	}

	@Override
	public void onDestroy()
	{
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		// Shows the "on" icon for the selected item before the activity becomes visible. 0 and any
		// value without a case leave the default icons built in onCreate.
		switch (navIndex)
		{
			case 0:
			default:
			break;
			case 1:
				((ImageView) navView1.findViewById(R.xml.train_station)).setBackgroundDrawable(ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav1_on.png"));
				break;
			case 2:
				((ImageView) navView2.findViewById(2131034117)).setBackgroundDrawable(ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav2_on.png"));
				break;
			case 3:
				((ImageView) navView3.findViewById(R.id.nav_purse_img)).setBackgroundDrawable(ResourceLoader.loadDrawable("/res/drawable-hdpi/upomp_bypay_nav3_on.png"));
				break;
		}
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		// Reads back the static payment fields that onSaveInstanceState wrote under the same keys.
		// The flag uses the key "lll" on both sides, so the two methods must change together.
		PaymentState.setAccount(bundle.getString(PaymentState.KEY_ACCOUNT));
		PaymentState.setMerchant(bundle.getString(PaymentState.KEY_MERCHANT));
		PaymentState.setOrder(bundle.getString(PaymentState.KEY_ORDER));
		PaymentState.setPhone(bundle.getString(PaymentState.KEY_PHONE));
		PaymentState.setCard(bundle.getString(PaymentState.KEY_CARD));
		PaymentState.setStateFlag(bundle.getBoolean("lll"));
		// Repeats onCreate's guarded setup; the guards make this a no-op when the values already
		// exist.
		if (appContext == null) {
			appContext = getApplicationContext();
		}
		initHandler();
		super.onRestoreInstanceState(bundle);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		bundle.putString(PaymentState.KEY_ACCOUNT, PaymentState.getAccount());
		bundle.putString(PaymentState.KEY_MERCHANT, PaymentState.getMerchant());
		bundle.putString(PaymentState.KEY_ORDER, PaymentState.getOrder());
		bundle.putString(PaymentState.KEY_PHONE, PaymentState.getPhone());
		bundle.putString(PaymentState.KEY_CARD, PaymentState.getCard());
		bundle.putBoolean("lll", PaymentState.getStateFlag());
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Results from activities started by this one are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}

	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		Dialog dialog;
		// Builds each numbered dialog once. 0 and 128 get a title and two buttons, 8 a title and
		// OK, 64 a title, message and OK, 16 an error prompt, 32 a message only, and 256 a title,
		// message and two buttons. The single-space texts and null listeners are placeholders that
		// onPrepareDialog replaces.
		switch (dialogId)
		{
		default:
			// Ids without a case go to the framework default.
			dialog = super.onCreateDialog(dialogId);
			break;
		case 0:
		case 128:
			dialog = new AlertDialog.Builder(this).setTitle(" ").setPositiveButton(UiText.BUTTON_OK, null)
					.setNegativeButton(UiText.BUTTON_CANCEL, null).create();
			break;
		case 8:
			dialog = new AlertDialog.Builder(this).setTitle(" ").setPositiveButton(UiText.BUTTON_OK, null).create();
			break;
		case 64:
			dialog = new AlertDialog.Builder(this).setTitle(" ").setMessage(" ")
					.setPositiveButton(UiText.BUTTON_OK, null).create();
			break;
		case 16:
			dialog = new AlertDialog.Builder(this).setTitle(UiText.ERROR_TITLE)
					.setMessage(UiText.ERROR_MESSAGE).setPositiveButton(UiText.ERROR_POSITIVE_BUTTON, new ErrorConfirmListener(this))
					.setNegativeButton(UiText.ERROR_NEGATIVE_BUTTON, null).create();
			break;
		case 32:
			dialog = new AlertDialog.Builder(this).setMessage(" ")
					.setPositiveButton(UiText.MESSAGE_BUTTON, null).create();
			break;
		case 256:
			dialog = new AlertDialog.Builder(this).setTitle(" ").setMessage(" ")
					.setPositiveButton(UiText.BUTTON_OK, null).setNegativeButton(UiText.BUTTON_CANCEL, null).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		// Runs before every showing and copies the current fields into the reused dialog. Case 256
		// falls into the 0/128 block and then the 64 block, which set the title and buttons again.
		// 128 also reaches the 64 block, so it receives dialogMessage as well.
		switch (dialogId)
		{
		case 256:
			if (dialog instanceof AlertDialog) {
				AlertDialog alertDialog = (AlertDialog)dialog;
				alertDialog.setTitle(dialogTitle);
				alertDialog.setMessage(dialogMessage);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, null, positiveListener);
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, null, negativeListener);
			}
			// 继续执行下一分支
		case 0:
		case 128:
			if (dialog instanceof AlertDialog) {
				AlertDialog alertDialog = (AlertDialog)dialog;
				// Only id 0 replaces the stored positive listener and title with the default
				// confirm listener and CONFIRM_TITLE.
				if (dialogId == 0) {
					positiveListener = new DefaultConfirmListener(this);
					dialogTitle = UiText.CONFIRM_TITLE;
				}
				alertDialog.setTitle(dialogTitle);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, null, positiveListener);
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, null, negativeListener);
			}
			// 继续执行下一分支
		case 64:
			if (dialog instanceof AlertDialog) {
				AlertDialog alertDialog = (AlertDialog)dialog;
				alertDialog.setTitle(dialogTitle);
				alertDialog.setMessage(dialogMessage);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, null, positiveListener);
			}
			break;
		case 8:
			if (dialog instanceof AlertDialog) {
				AlertDialog alertDialog = (AlertDialog)dialog;
				alertDialog.setTitle(dialogTitle);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, null, positiveListener);
			}
			break;
		case 16:
			if (dialog instanceof AlertDialog) {
				AlertDialog alertDialog = (AlertDialog)dialog;
				alertDialog.setTitle(UiText.ERROR_TITLE);
				// For example, errorDetail "timeout" shows ERROR_MESSAGE followed by "|timeout";
				// the empty default leaves a trailing "|".
				alertDialog.setMessage(new StringBuilder(String.valueOf(UiText.ERROR_MESSAGE)).append("|").append(errorDetail).toString());
				// New button listeners are created for each showing.
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, null, new ErrorPositiveListener(this));
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, null, new ErrorNegativeListener(this));
			}
			break;
		case 32:
			if (dialog instanceof AlertDialog) {
				AlertDialog alertDialog = (AlertDialog)dialog;
				alertDialog.setMessage(dialogMessage);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, null, positiveListener);
			}
			break;
		default:
			break;
		}
		super.onPrepareDialog(dialogId, dialog);
	}

	public final void showErrorDialog(String errorMsg)
	{
		// Clears any progress or numbered dialog first, so only one is tracked at a time.
		dismissDialogs();
		errorDetail = errorMsg;
		pendingDialogId = 16;
		// The id is recorded before showDialog so a later dismissDialogs can close this dialog.
		showDialog(16);
	}

	public final void showProgressDialog(String title, boolean isCancelable, DialogInterface.OnCancelListener listener)
	{
		dismissDialogs();
		// The cancel listener is attached only when the dialog is cancelable; otherwise back-press
		// cancelling is turned off.
		LoadingDialog progressDialog = new LoadingDialog(this, isCancelable, listener);
		if (isCancelable)
		{
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(listener);
		} else {
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
		// Kept so dismissDialogs can close it later.
		this.progressDialog = progressDialog;
	}

	public final void showAlert(String errorTitle, String errorMsg)
	{
		showMessageDialog(UiText.ERROR_TITLE, errorMsg, null);
	}

	public final void showMessageDialog(String title, String message,
			DialogInterface.OnClickListener listener)
	{
		dismissDialogs();
		positiveListener = listener;
		dialogTitle = title;
		dialogMessage = message;
		pendingDialogId = 64;
		showDialog(64);
	}

	public final void showTitleDialog(String title, 
			DialogInterface.OnClickListener listener)
	{
		dismissDialogs();
		positiveListener = listener;
		dialogTitle = title;
		pendingDialogId = 8;
		showDialog(8);
	}

	public final void showTwoButtonDialog(String message, String title, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener)
	{
		dismissDialogs();
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		dialogTitle = message;
		dialogMessage = title;
		pendingDialogId = 256;
		showDialog(256);
	}

	public final void showTitleTwoButtonDialog(String title, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener)
	{
		dismissDialogs();
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		dialogTitle = title;
		pendingDialogId = 128;
		showDialog(128);
	}

	public final void dismissDialogs()
	{
		// Any Throwable is swallowed, for example from dismissDialog when that id was never shown,
		// so callers can always call this before showing a dialog.
		try {
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();
			}
			if (pendingDialogId != -1)
			{
				dismissDialog(pendingDialogId);
				// Reset so a second call does not dismiss the same id again.
				pendingDialogId = -1;
			}
			return;
		} catch (Throwable throwable) {
			return;
		}
	}

	@Override
	public void showMessage(String title, String message)
	{
		// Hands the work to the shared handler as a posted task instead of showing the dialog
		// directly.
		handler.post(new ShowMessageTask(this, message, title));
	}

	public void resetState() {
		// Releases the current active instance, if there is one, before the shared statics are
		// cleared.
		if ((ActiveInstance.current != null)) {
			ActiveInstance.current.release();
		}
		sessionData = null;
		appContext = null;
		// Also clears SplashActivity's cached session and sets its restart flag.
		clearSession();
	}

	@Override
	public final void postAction(TaskResult result) {
		// Like showMessage, this posts a task to the shared handler rather than acting on the
		// result immediately.
		handler.post(new PostResultTask(this, result));
	}
}

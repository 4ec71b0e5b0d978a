/*
 * Base activity for screens with an action bar, with one look for the header and dialogs. On
 * creation it restores global state from the saved bundle and sets up an up-enabled action bar
 * with a fixed header colour and an optional title from the subclass. It saves global state back
 * before the framework saves its own. Loading feedback comes in two separate forms: an in-layout
 * view toggled by showLoading/endLoading, which sets mIsLoading, and a modal dialog held in
 * mProgressDialog. The handler turns messages into an error dialog, a toast, or showing and
 * dismissing the loading dialog.
 */
package cn.jalvetix.matrix.common.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.common.util.GlobalStateUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.common.util.UmengUtil;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * 顶部及对话框统一样式的Activity
 *
 */
public abstract class BaseActivity extends SherlockFragmentActivity implements OnLoadListener,
		DialogInterface.OnCancelListener {
	/**
	 * Message codes read by handler; for the alert, toast and loading codes msg.obj must be a
	 * String, while the dismiss code ignores obj.
	 */
	public static final int BaseActivity_Msg_Alert_Dialog = 0;

	public static final int BaseActivity_Msg_Toast = 1;

	public static final int BaseActivity_Msg_Loading = 2;

	public static final int BaseActivity_Msg_Loading_Dismiss = 3;

	protected MatrixApplication mApplication;

	protected Dialog mProgressDialog;

	protected boolean mIsLoading;

	/**
	 * Built without an explicit Looper, so it binds to the looper of the thread that constructs
	 * the activity and handleMessage runs on that thread.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case BaseActivity_Msg_Alert_Dialog:
				BaseActivity.this.showErrorDialog(null, (String) msg.obj);
				break;
			case BaseActivity_Msg_Loading:
				BaseActivity.this.showProgressDialog(null, (String) msg.obj);
				break;
			case BaseActivity_Msg_Loading_Dismiss:
				BaseActivity.this.dismissProgressDialog();
				break;
			case BaseActivity_Msg_Toast:
				Toast.makeText(BaseActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}

	};

	/**
	 * The title argument has no effect: the later setTitle with R.string.notice_error_title
	 * replaces it, so every dialog from here shows that fixed title.
	 */
	protected void showErrorDialog(final String title, final String msg) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setTitle(R.string.notice_error_title);
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Dismissing first means a message always lands in a freshly created dialog; the title
	 * parameter is not used.
	 */
	protected void showProgressDialog(final String title, final String msg) {

		dismissProgressDialog();

		showLoadingDialog(msg);
	}

	protected void dismissProgressDialog() {

		endLoadingDialog();
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	protected void superInitView() {

	}

	/**
	 * Unlike showLoading(), this looks up loading_view without a null check, so the layout must
	 * contain loading_view and loading_text; a null information keeps the current text.
	 */
	@Override
	public void showLoading(String information) {

		mIsLoading = true;
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
		final TextView textView = (TextView) findViewById(R.id.loading_text);
		if (information != null) {
			textView.setText(information);
		}
	}

	/**
	 * Tolerates layouts without loading_view, but mIsLoading is set to true either way.
	 */
	@Override
	public void showLoading() {

		mIsLoading = true;
		final View loadingView = findViewById(R.id.loading_view);
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void endLoading() {

		mIsLoading = false;
		final View loadingView = findViewById(R.id.loading_view);
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void showLoading(int resId) {

		mIsLoading = true;
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
		final TextView textView = (TextView) findViewById(R.id.loading_text);
		textView.setText(resId);
	}

	/**
	 * Reuses a dialog that is still showing and creates one only when none exists or the last was
	 * dismissed; mIsLoading is not touched by the dialog methods.
	 */
	protected void showLoadingDialog() {
    	if(mProgressDialog == null || !mProgressDialog.isShowing()) {
    		mProgressDialog = DisplayUtils.showLoadingDialog(this, false);
    	}
	}
    
	protected void showLoadingDialog(String message) {
    	if(mProgressDialog == null || !mProgressDialog.isShowing()) {
    		mProgressDialog = DisplayUtils.showLoadingDialog(this, false);
    	}
    	
    	// The dialog built by DisplayUtils must contain a loading_text view for this lookup to
    	// succeed.
    	final TextView text = (TextView)mProgressDialog.findViewById(R.id.loading_text);
    	text.setText(message);
	}
    
	protected void endLoadingDialog() {
    	if(mProgressDialog != null && mProgressDialog.isShowing()) {
    		mProgressDialog.dismiss();
    		// Nulling the field makes the next show create a new dialog instead of re-checking a
    		// dismissed one.
    		mProgressDialog = null;
    	}
	}
    
	protected boolean isLoading() {
        return mIsLoading;
    }

	/**
	 * Subclass hook; a null or empty result leaves the default action bar title in place.
	 */
	protected String getActionBarTitle() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (MatrixApplication) getApplication();
		GlobalStateUtils.restoreGlobalState(mApplication, savedInstanceState);
		
	    final ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setHomeButtonEnabled(true);
	    actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mx_header_color)));
	    String title = getActionBarTitle();
		if (!StringUtils.isTextEmpty(title)) {
			actionBar.setTitle(title);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		GlobalStateUtils.saveGlobalState(mApplication, outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
            
    /**
     * The action bar home/up item finishes this activity and reports it handled; all other items
     * go to the superclass.
     */
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        boolean ret = false;
        switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
        	ret = true;
        	break;
        default:
        	ret = super.onOptionsItemSelected(item);
        	break;
        }
        
        return ret;
    } 
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Paired with UmengUtil.onPause in onPause so each resume reported has a matching pause.
    	UmengUtil.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	UmengUtil.onPause(this);
    }
}

/*
 * Base for map screens built on the AMap MapActivity, sharing the OnLoadListener loading contract
 * with the other base activities. It restores global state from the bundle on creation and saves
 * it after the framework saves its own. It reports that no route is displayed and offers both an
 * in-layout loading view and a loading dialog. Unlike BaseActivity, the dialog methods here also
 * set mIsLoading, so isLoading reflects either form of loading.
 */
package cn.jalvetix.matrix.common.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.common.util.GlobalStateUtils;

import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapView;

public abstract class BaseMapActivity extends MapActivity implements OnLoadListener{

    protected MapView mMapView;

    private MatrixApplication mApplication;
    
    protected boolean mIsLoading;
    
    protected Dialog mProgressDialog;
    
    @Override
    protected void onCreate(Bundle data) {
      super.onCreate(data);
      mApplication = (MatrixApplication)this.getApplication();      
      GlobalStateUtils.restoreGlobalState(mApplication, data); 
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * Returning false tells the map framework that this screen shows no route information.
     */
    @Override
    protected boolean isRouteDisplayed() {
      return false;
    }
    
    @Override
    protected void onResume() {
      super.onResume();
    }
    
    protected void superInitView() {  
	}
    
    @Override
    public void showLoading(String information) {
    	mIsLoading = true;
    	findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    	TextView textView = (TextView)findViewById(R.id.loading_text);
    	if (information != null) {
    		textView.setText(information);
    	}
    }
    
    /**
     * Resets the text to the default loading notice every time; the text view is looked up inside
     * loadingView, so it must be a child of it.
     */
    @Override
    public void showLoading() {
    	mIsLoading = true;
    	final View loadingView = findViewById(R.id.loading_view);
    	final TextView tv = (TextView)loadingView.findViewById(R.id.loading_text);
    	tv.setText(R.string.loading_notice);
    	loadingView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void showLoading(int resId) {
    	mIsLoading = true;
    	findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    	TextView textView = (TextView)findViewById(R.id.loading_text);
    	textView.setText(resId);
    }
    
    /**
     * No null check: the layout must contain loading_view.
     */
    @Override
    public void endLoading() {
    	mIsLoading = false;
    	findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
    }
    
    protected void showLoadingDialog() {
    	// The flag is set even when an already showing dialog is reused.
    	mIsLoading = true;
    	if(mProgressDialog == null || !mProgressDialog.isShowing()) {
    		mProgressDialog = DisplayUtils.showLoadingDialog(this, false);
    	}
	}
    
    protected void showLoadingDialog(String message) {
    	mIsLoading = true;
    	if(mProgressDialog == null || !mProgressDialog.isShowing()) {
    		mProgressDialog = DisplayUtils.showLoadingDialog(this, false);
    	}
    	
    	final TextView text = (TextView)mProgressDialog.findViewById(R.id.loading_text);
    	text.setText(message);
	}
    
    protected void endLoadingDialog() {
    	// The flag is cleared even when no dialog is showing.
    	mIsLoading = false;
    	if(mProgressDialog != null && mProgressDialog.isShowing()) {
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
	}
    
    public boolean isLoading() {
        return mIsLoading;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		GlobalStateUtils.saveGlobalState(mApplication, outState);
    }
    
}
